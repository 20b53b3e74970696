/*
 * Runs one 240×320 screen of a MIDP game, one frame per call to render. Each call first works out
 * which keys went down since the last frame. It then either draws a pause overlay, yields to
 * ItemCatalog, or dispatches on the inherited state code. Some states draw inline: logo sequences,
 * two music prompts, a chain of intro film scenes, a main menu with per-item enable flags, a
 * dialog view and a return-to-menu confirmation. The other states call methods of the wider class.
 * Progress lives in counters such as frameTicks, frameCounter3, scenePhase, maxLevel and menuState
 * that survive between frames, so each branch zeroes or sets them for whichever branch it hands
 * over to.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Delay;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.EffectPool;
import unnamed.ImageLoader;
import unnamed.Metrics;

/**
 * Most per-sequence state is static, so counters and loaded images keep their values across
 * frames. The menu-selection data is per instance.
 */
public final class GameScreen extends GameBase implements Metrics {
    /**
     * In render this pool is used once, to start a clip when music is accepted at the title
     * prompt.
     */
    public static EffectPool dialogs = new EffectPool();
    public static MenuData dialogStore = new MenuData();
    /**
     * render reads slots 0 (music prompt backdrop), 1 (menu and dialog backdrop), 3 (a vertical
     * strip of 18-pixel-high menu labels) and 4 (the arrow beside the label). render never loads
     * these, so they must be set before states 5, 8 or 16 run.
     */
    private static Image[] splashImages = new Image[5];
    /**
     * Logo frames for the opening sequences, drawn centred on a solid fill; most draws are skipped
     * while the image is null.
     */
    private static Image boxImage;
    private static Image logoImageB;
    private static Image kingImage;
    /**
     * render zeroes this at every hand-off out of the logo sequences and after any menu choice,
     * and never reads it.
     */
    static int frameCounter2;
    /**
     * The skip test in every film scene breaks out only while this is true and the skip key is up,
     * so with false the skip path would run on every frame.
     */
    private static boolean canSkip = true;
    /**
     * Inside state 4 this picks the film scene, from -4 to 9, and each scene moves the film on by
     * rewriting it. The logo hand-offs set it to 5 before they leave.
     */
    static int maxLevel = 9;
    /**
     * Frame counter for the current film phase, used for slide offsets, blink timing and timeouts.
     * Every phase change resets it, so each phase counts from 0.
     */
    static int frameCounter3 = 0;
    /**
     * Sub-step inside the current film scene. Each scene's switch only knows its own phase
     * numbers, so code that changes maxLevel must also set the phase the next scene starts at.
     */
    private static int scenePhase = 0;
    /**
     * Lazily filled cache of film frames, indexed by the number in each resource name. Skips and
     * the final scene null it or its entries so the bitmaps can be reclaimed, and state 4 rebuilds
     * it when it is null.
     */
    private static Image[] filmImages = null;
    static int lastFrame;
    static boolean loaded;
    static String title;
    /**
     * Set to true when menu item 1 is chosen, just before the switch to state 18.
     */
    private boolean isFromGame;
    /**
     * Sub-state shared by the title prompt (state 1, variant 1) and the music prompt (state 8).
     * State 8 puts it back to 0 when it leaves; the title branch leaves it as it is.
     */
    private int menuState;
    /**
     * Set from menu items 2 to 4 just before state 11; it ends up equal to the chosen menuIndex.
     */
    private byte direction;
    public static boolean exitRequested;
    /**
     * Only its length is used here, as the wrap-around bound for the 1-based menuIndex, so
     * itemEnabled needs at least that many entries.
     */
    private String[] menuItems3;
    /**
     * Enable flag per menu item, 0-based, so entry menuIndex - 1 belongs to the current item.
     * Navigation steps over false entries, so at least one entry must be true or the skip loops
     * never end.
     */
    private boolean[] itemEnabled;
    /**
     * Runs 0..11 in the main menu; animFrame / 3 % 3 gives the arrows a sway of 0, 1 or 2 pixels
     * that changes every three frames.
     */
    private int animFrame;
    /**
     * Dropped in state 23 before System.gc(), whichever answer is given.
     */
    private Image cachedImage;

    // Draws one frame and advances the current state.
    public final void render(Graphics g) {
        // Edge detection: a bit is set only for keys that are down now and were up last frame.
        // Example: keyPrevious 0x8000 and keyState 0x18000 give keyPressed 0x10000, so a held key
        // fires once.
        keyPressed = ~keyPrevious & keyState;
        // Stored after use, so the next frame compares against this frame's keys.
        keyPrevious = keyState;
        // gfx is only valid during this call; every exit path below sets it back to null.
        gfx = g;
        // Each frame starts with the whole screen as the clip, so a clip left by a film scene does
        // not carry into this frame.
        Draw.clip(g, 0, 0, 240, 320);
        try {
            // While paused, only the overlay is drawn and the method returns early, so no state,
            // counter or scene advances.
            if (paused) {
                Draw.fillScreen(gfx, 0);
                // The overlay width is the wider prompt line plus a 40-pixel margin, and halving
                // the leftover centres it. Example: a text width of 180 gives w = 220 and left =
                // (240 - 220) >> 1 = 10.
                int w = font.stringWidth("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c") + 40;
                int left = (240 - w) >> 1;
                gfx.setColor(0xffffff);
                gfx.drawLine(left, 160, left + w, 160);
                // The title sits on top of the rule line at 160 (its top is fontHeight + 2 above
                // it), and the second line starts just below at 162.
                DialogBox.drawText(gfx, "\u0110\u00ecnh ch\u1ec9", -1, 160 - fontHeight - 2, 0xffffff, 0xba0012, 20);
                DialogBox.drawText(gfx, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", -1, 162, 0xffffff, 0xba0012, 20);
                // This early return skips the shared tail of the method, so the key-clear handling
                // and the gfx release are repeated here.
                if (keyClearFlag != 0) {
                    keyState = 0;
                }
                keyClearFlag = 0;
                gfx = null;
                return;
            }

            // While ItemCatalog is active, render draws nothing and runs no state; only the key
            // bookkeeping happens.
            if (ItemCatalog.isActive()) {
                if (keyClearFlag != 0) {
                    keyState = 0;
                }
                keyClearFlag = 0;
                gfx = null;
                return;
            }

            // State codes not listed in this switch draw nothing and change nothing, apart from
            // the key handling at the end.
            switch (state) {
                case 1:
                    switch (variant) {
                        case 0:
                            // frameTicks is pre-incremented, so the first image shows for ticks
                            // 1-19, the second for 20-39 and the third for 40-59; the hand-off
                            // happens on tick 60.
                            if (++frameTicks < 20) {
                                gfx.setColor(0xff9000);
                                gfx.fillRect(0, 0, 240, 320);
                                if (boxImage != null) {
                                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on
                                    // the screen centre (120, 160).
                                    gfx.drawImage(boxImage, 120, 160, 3);
                                }
                            } else if (frameTicks < 40) {
                                gfx.setColor(0xff9000);
                                gfx.fillRect(0, 0, 240, 320);
                                if (logoImageB != null) {
                                    gfx.drawImage(logoImageB, 120, 160, 3);
                                }
                            } else if (frameTicks < 60) {
                                gfx.setColor(0xffffff);
                                gfx.fillRect(0, 0, 240, 320);
                                if (logoImageB != null) {
                                    gfx.drawImage(kingImage, 120, 160, 3);
                                }
                            } else {
                                // The hand-off goes to the state 8 music prompt. All frame
                                // counters are zeroed so the next state starts clean, and maxLevel
                                // is preset to 5.
                                state = 8;
                                maxLevel = 5;
                                frameCounter3 = 0;
                                frameTicks = 0;
                                frameCounter2 = 0;
                            }
                            break;

                        case 1:
                            switch (menuState) {
                                case 0:
                                    gfx.setColor(0);
                                    gfx.fillRect(0, 0, 240, 320);

                                    // The prompt and its key check both depend on the title image.
                                    // Until it is loaded the screen stays black and the yes/no
                                    // keys are ignored.
                                    if (TitleScene.image != null) {
                                        gfx.drawImage(TitleScene.image, 120, 160, 3);
                                        // The two lines stack upward from the bottom edge at one
                                        // line pitch each. Example: fontHeight 14 puts them at 320
                                        // - 48 = 272 and 320 - 32 = 288.
                                        DialogBox.drawText(gfx, "Khuy\u00ea\u0301n khi\u0301ch: k\u00f4 n\u00ean b\u00e2\u0323t", -1, 320 - (fontHeight + 2) * 3, 0xffe45f, 0, 20);
                                        DialogBox.drawText(gfx, "M\u1edf \u00e2m nh\u1ea1c?", -1, 320 - ((fontHeight + 2) << 1), 0xffe45f, 0, 20);
                                        DialogBox.drawSoftKeys(gfx, "Co\u0301", "Kh\u00f4ng");
                                        // keyPressed is used rather than keyState, so a key still
                                        // held from an earlier screen does not answer the prompt.
                                        // 0x8000 accepts music and starts the clip; 0x10000
                                        // declines. Either answer moves to menuState 1.
                                        if ((keyPressed & 0x8000) != 0) {
                                            dialogs.play("gjlogo/gj", false, 1);
                                            musicOn = true;
                                            menuState = 1;
                                        } else if ((keyPressed & 0x10000) != 0) {
                                            musicOn = false;
                                            menuState = 1;
                                        }
                                    }
                                    break;
                                case 1:
                                    // render never moves menuState past 1 here, so the default
                                    // branch only runs once something else changes it.
                                    TitleScene.update();
                                    break;
                                default:
                                    // The closing logos, on white, show for ticks 1-19 and 20-39.
                                    // Tick 40 releases the title scene and moves to state 6.
                                    if (++frameTicks < 20) {
                                        gfx.setColor(0xffffff);
                                        gfx.fillRect(0, 0, 240, 320);
                                        if (boxImage != null) {
                                            gfx.drawImage(boxImage, 120, 160, 3);
                                        }
                                    } else if (frameTicks < 40) {
                                        gfx.setColor(0xffffff);
                                        gfx.fillRect(0, 0, 240, 320);
                                        if (logoImageB != null) {
                                            gfx.drawImage(logoImageB, 120, 160, 3);
                                        }
                                    } else {
                                        // The title scene is released before the state changes, so
                                        // its resources are not kept once state 6 runs.
                                        TitleScene.release();
                                        state = 6;
                                        maxLevel = 5;
                                        frameCounter3 = 0;
                                        frameTicks = 0;
                                        frameCounter2 = 0;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;

                case 2:
                    updatePlaying();
                    break;

                // Film sequence; each scene can be skipped with the right soft key.
                case 4:
                    // The cache is created on first entry and again after a skip or the last scene
                    // nulls it, so every scene may index it directly.
                    if (filmImages == null) {
                        filmImages = new Image[21];
                    }
                    // The whole screen is cleared to black each frame, and each scene redraws its
                    // backdrop on top.
                    Draw.fillScreen(gfx, 0);
                    // Scenes run in this order: -4, -3, -1, 0, 1, -2, 2, 3, 4, 5, and 5 then
                    // leaves the film for state 2. Scenes 6-9 use separate methods with the same
                    // film origin.
                    switch (maxLevel) {
                        case -4: {
                            // x1 and y1 are passed swapped in the draw calls: y1 = 36 is the left
                            // edge and x1 = 52 the top of the film area, which is 176 wide.
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[10] == null) {
                                filmImages[10] = ImageLoader.load("/film/film10.png");
                            }
                            switch (scenePhase) {
                                case 0:
                                    // The frame scrolls up by frameCounter3 / 2, up to 27 pixels.
                                    // The two black fills then mask what passes above y 52 and the
                                    // band from 125 to 155.
                                    Draw.drawImage(gfx, filmImages[10], 36, 52 - frameCounter3 / 2);
                                    Draw.fillRect(gfx, 0, 0, 0, 240, 52);
                                    Draw.fillRect(gfx, 0, 0, 125, 240, 30);
                                    Draw.resetClip(gfx);
                                    DialogBox.typeText(gfx, "Cao Manbing: nhanh ch\u00f3ng, Hou Jie \u0111\u00e3 \u0111i v\u00e0o b\u00ean trong ng\u00f4i \u0111\u1ec1n, v\u00e0 ch\u00fang t\u00f4i nhanh ch\u00f3ng \u0111\u00e3 d\u1ea1y t\u00f4i ph\u1ea3i gi\u1ebft m\u1ed9t 1000 D\u01b0\u01a1ng Hou Jie!", 0xffffff, 36, 162, 176, 100);
                                    // This clamp makes the counter alternate between 55 and 54
                                    // instead of growing. A check at 54 lets it reach 55, and the
                                    // next check resets it to 54. Both values halve to 27, so the
                                    // image does not jitter.
                                    if (frameCounter3++ > 54) {
                                        frameCounter3 = 54;
                                    }
                                    // All three conditions must hold on the same frame.
                                    // frameCounter3 equals 54 only on every other frame, so the
                                    // hand-off waits for one of those frames.
                                    if (DialogBox.isDone() && frameCounter3 == 54 && Delay.elapsed(10)) {
                                        frameCounter3 = 0;
                                        scenePhase = 0;
                                        maxLevel = -3;
                                        // The cutscene trigger fires on the way into scene -3. The
                                        // skip path below repeats it, so both routes leave the
                                        // same state behind.
                                        Cutscene.trigger(102, 48, 720, 0);
                                        DialogBox.reset(false);
                                    }
                                    break;
                            }

                            // The skip label is anchored at the bottom-right corner (240, 320) and
                            // drawn every frame of the scene.
                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            // The code after this test only runs on a frame where the skip key is
                            // down, or whenever canSkip is false.
                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            // A skip from the first scene also drops the array itself, so the next
                            // frame in state 4 allocates a new, empty cache.
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmImages = null;
                            maxLevel = -3;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            Cutscene.trigger(102, 48, 720, 0);
                            break;
                        }

                        case -3: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[0] == null) {
                                filmImages[0] = ImageLoader.load("/film/film0.png");
                            }
                            switch (scenePhase) {
                                case 0:
                                    // The same caption is typed in all three phases, so the text
                                    // keeps building while the backdrop fades in, holds and fades
                                    // out.
                                    DialogBox.typeText(gfx, "Thi\u00ea\u0301u L\u00e2m, co\u0301 la\u0303nh chu\u0301a Marshal trong vu\u0300ng va\u0300 c\u00e1c l\u1ef1c l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t trong \u0111o\u0301 co\u0301 Hou Jie-tuy nhi\u00ean c\u00e2\u0323u \u00e2\u0301y kh\u00f4ng bi\u1ebft tai h\u1ecda gi\u0300 s\u1eafp x\u1ea3y ra ... ...", 0xffffff, 36, 72, 176, 100);
                                    drawFilmBackdrop();
                                    // Phase 0 waits until Draw.fade reports completion, then
                                    // starts the hold with the counter at zero.
                                    if (Draw.fade(gfx, false, 0, 1)) {
                                        scenePhase = 1;
                                        frameCounter3 = 0;
                                    }
                                    break;

                                case 1:
                                    DialogBox.typeText(gfx, "Thi\u00ea\u0301u L\u00e2m, co\u0301 la\u0303nh chu\u0301a Marshal trong vu\u0300ng va\u0300 c\u00e1c l\u1ef1c l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t trong \u0111o\u0301 co\u0301 Hou Jie-tuy nhi\u00ean c\u00e2\u0323u \u00e2\u0301y kh\u00f4ng bi\u1ebft tai h\u1ecda gi\u0300 s\u1eafp x\u1ea3y ra ... ...", 0xffffff, 36, 72, 176, 100);
                                    // With post-increment the check first passes when the counter
                                    // is 41, so the hold lasts 42 frames before the fade-out.
                                    if (frameCounter3++ > 40) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                    }
                                    drawFilmBackdrop();
                                    break;

                                case 2:
                                    DialogBox.typeText(gfx, "Thi\u00ea\u0301u L\u00e2m, co\u0301 la\u0303nh chu\u0301a Marshal trong vu\u0300ng va\u0300 c\u00e1c l\u1ef1c l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t trong \u0111o\u0301 co\u0301 Hou Jie-tuy nhi\u00ean c\u00e2\u0323u \u00e2\u0301y kh\u00f4ng bi\u1ebft tai h\u1ecda gi\u0300 s\u1eafp x\u1ea3y ra ... ...", 0xffffff, 36, 72, 176, 100);
                                    // Once the fade completes, the film jumps to scene -1; scene
                                    // -2 is reached later, from scene 1.
                                    if (Draw.fade(gfx, true, 2, 1)) {
                                        scenePhase = 0;
                                        maxLevel = -1;
                                        frameCounter3 = 0;
                                        DialogBox.reset(false);
                                    }
                                    drawFilmBackdrop();
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            // A skip here empties the cache slots but keeps the array, so the next
                            // scene reuses the same 21-slot array.
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            maxLevel = -1;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }

                        case -2: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[9] == null) {
                                filmImages[9] = ImageLoader.load("/film/film9.png");
                            }
                            switch (scenePhase) {
                                case 0:
                                    // This scene pans left by frameCounter3 / 2, up to 29 pixels.
                                    // The fills mask everything right of x 212 and left of x 36.
                                    Draw.drawImage(gfx, filmImages[9], 36 - frameCounter3 / 2, 52);
                                    Draw.fillRect(gfx, 0, 212, 0, 212, 125);
                                    Draw.fillRect(gfx, 0, 0, 0, 36, 125);
                                    Draw.resetClip(gfx);
                                    DialogBox.typeText(gfx, "Cao Man v\u1edbi s\u01b0\u0323 tr\u1eadt t\u1ef1, c\u00e1c Shuaifu \u0110\u00e0 ch\u00e1y, ch\u00e1y d\u1eef d\u1ed9i, c\u00e1c Marshal Young b\u1ecb m\u1eafc k\u1eb9t trong Shuaifu va\u0300 ka\u0309 Hou Jie!", 0xffffff, 36, 162, 176, 100);
                                    // This uses the same clamp as scene -4, with the counter
                                    // alternating 58 and 59. Both halve to 29, so the frame at
                                    // rest is stable while the hand-off waits for a frame with 58.
                                    if (frameCounter3++ > 58) {
                                        frameCounter3 = 58;
                                    }
                                    if (DialogBox.isDone() && frameCounter3 == 58 && Delay.elapsed(10)) {
                                        frameCounter3 = 0;
                                        scenePhase = 0;
                                        maxLevel = 2;
                                        DialogBox.reset(false);
                                    }
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            maxLevel = 2;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }

                        case -1: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[8] == null) {
                                filmImages[8] = ImageLoader.load("/film/film8.png");
                            }
                            if (filmImages[5] == null) {
                                filmImages[5] = ImageLoader.load("/film/film5.png");
                            }
                            if (filmImages[7] == null) {
                                filmImages[7] = ImageLoader.load("/film/film7.png");
                            }
                            // The backdrop and the figure region are drawn under every phase, so
                            // each phase adds only its own layer.
                            Draw.drawImage(gfx, filmImages[8], 36, 52);
                            Draw.drawRegion(gfx, filmImages[5], 125, 55, 88, 70, 80, 3);
                            switch (scenePhase) {
                                case 0:
                                    if (Draw.fade(gfx, false, 0, 1)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The slide moves in 9-pixel steps every three frames: x = 36
                                    // + frameCounter3 / 3 * 9 - 54. It starts at -18, and at the
                                    // clamp value 21 (or 22) gives 36 + 63 - 54 = 45, the fixed x
                                    // that phase 2 uses.
                                    Draw.drawImage(gfx, filmImages[7], 36 + frameCounter3 / 3 * 9 - 54, 82);
                                    Draw.fillRect(gfx, 0, 0, 0, 36, 125);
                                    Draw.resetClip(gfx);
                                    DialogBox.typeText(gfx, "Cao Man Bing: T\u1ed5ng Cao b\u00e1o c\u00e1o, ch\u00fang t\u00f4i \u0111\u00e3 bao v\u00e2y Nh\u00e0 Young Marshal, s\u1eb5n s\u00e0ng t\u1ea5n c\u00f4ng.", 0xffffff, 36, 162, 176, 100);
                                    // This clamps the counter at 21/22, so the slide stops at x 45
                                    // while the text and delay finish.
                                    if (frameCounter3++ > 21) {
                                        frameCounter3 = 21;
                                    }
                                    if (DialogBox.isDone() && frameCounter3 == 21 && Delay.elapsed(16)) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                        DialogBox.reset(false);
                                    }
                                    break;

                                case 2:
                                    Draw.drawImage(gfx, filmImages[7], 45, 81);
                                    // The detail blinks on for 6 frames out of every 12 (counter
                                    // values 6-11, 18-23 and so on); the counter below keeps
                                    // running for that.
                                    if (frameCounter3 / 6 % 2 == 1) {
                                        Draw.drawRegion(gfx, filmImages[5], 168, 92, 13, 7, 157, 104);
                                    }
                                    DialogBox.typeText(gfx, "Cao Man: Marshal sau khi h\u00f4m nay t\u00f4i, t\u00f4i t\u1ea5n c\u00f4ng n\u1eafm b\u1eaft nh\u1eefng Jie Hou!", 0xffffff, 36, 162, 176, 100);
                                    // Phase 2 ends on text completion plus the delay alone, not on
                                    // the counter, which is used here only for the blink.
                                    if (DialogBox.isDone() && Delay.elapsed(16)) {
                                        DialogBox.reset(false);
                                        frameCounter3 = 0;
                                        scenePhase = 3;
                                    }
                                    frameCounter3++;
                                    break;

                                case 3:
                                    Draw.drawImage(gfx, filmImages[7], 45, 81);
                                    DialogBox.typeText(gfx, "Cao Man Bing: C\u00f3! !!", 0xffffff, 36, 162, 176, 100);
                                    frameCounter3++;
                                    // Phase 3 also needs more than 20 frames, so a short caption
                                    // still stays on screen for a minimum time.
                                    if (DialogBox.isDone() && frameCounter3 > 20 && Delay.elapsed(16)) {
                                        DialogBox.reset(false);
                                        frameCounter3 = 0;
                                        scenePhase = 4;
                                        // The next scene's switch only handles phases 4 and 5, so
                                        // scene 0 must be entered at phase 4. The skip path sets
                                        // the same value.
                                        maxLevel = 0;
                                    }
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            maxLevel = 0;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 4;
                            break;
                        }

                        case 0: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[8] == null) {
                                filmImages[8] = ImageLoader.load("/film/film8.png");
                            }
                            if (filmImages[1] == null) {
                                filmImages[1] = ImageLoader.load("/film/film1.png");
                            }
                            // Scene 0 numbers its phases from 4, continuing on from the value left
                            // by scene -1.
                            switch (scenePhase) {
                                case 4:
                                    Draw.drawImage(gfx, filmImages[8], y1, x1);
                                    // Two ticks per frame over counter values 0-15 give animation
                                    // frames 0-7; repeated cases reuse the same source region.
                                    switch (frameCounter3 / 2) {
                                        case 0:
                                            Draw.drawRegion(gfx, filmImages[1], 176, 78, 38, 50, 0, 0);
                                            break;

                                        case 1:
                                            Draw.drawRegion(gfx, filmImages[1], 156, 72, 58, 55, 0, 0);
                                            break;

                                        case 2:
                                        case 4:
                                        case 5:
                                            Draw.drawRegion(gfx, filmImages[1], 139, 66, 74, 61, 0, 0);
                                            break;

                                        case 3:
                                            Draw.drawRegion(gfx, filmImages[1], 131, 63, 82, 64, 0, 0);
                                            break;

                                        case 6:
                                        case 7:
                                            Draw.drawRegion(gfx, filmImages[1], 135, 65, 78, 62, 0, 0);
                                            break;
                                    }

                                    // The check passes at 15, so this animation lasts 16 frames
                                    // before phase 5.
                                    if (frameCounter3++ > 14) {
                                        frameCounter3 = 0;
                                        scenePhase = 5;
                                    }
                                    break;

                                case 5:
                                    // The two drawings alternate every 2 frames, and phase 5 lasts
                                    // 58 frames (counter 0-57).
                                    if ((frameCounter3 / 2) % 2 == 0) {
                                        Draw.drawRegion(gfx, filmImages[1], y1, x1, 176, 73, 0, 72);
                                    } else {
                                        Draw.drawRegion(gfx, filmImages[1], 135, 65, 78, 62, 0, 0);
                                        Draw.drawRegion(gfx, filmImages[1], 171, 65, 48, 22, 88, 2);
                                    }

                                    DialogBox.typeText(gfx, "\u0110u\u0300ng...\u0111u\u0300ng...\u0111u\u0300ng", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ > 56) {
                                        frameCounter3 = 0;
                                        scenePhase = 0;
                                        maxLevel = 1;
                                        DialogBox.reset(false);
                                    }
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            maxLevel = 1;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 1: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[2] == null) {
                                filmImages[2] = ImageLoader.load("/film/film2.png");
                            }
                            // The backdrop is made from one 88×73 source region: drawn as is on
                            // the left half and mirrored at x + 88 on the right half.
                            Draw.drawRegion(gfx, filmImages[2], y1, x1, 88, 73, 0, 0);
                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1, 88, 73, 88, 0);

                            switch (scenePhase) {
                                case 0:
                                    // Frame pairs pick a 173-pixel band offset by up to 2 pixels.
                                    // Even values 12 and 14 match no case, so the band is not
                                    // drawn on those frames.
                                    switch (frameCounter3 / 2) {
                                        case 0:
                                        case 2:
                                        case 4:
                                        case 6:
                                        case 8:
                                        case 10:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 40, 173, 33, 0, 73);
                                            break;

                                        case 1:
                                        case 5:
                                        case 9:
                                        case 0xd:
                                            Draw.drawRegion(gfx, filmImages[2], y1 + 2, x1 + 38, 173, 35, 0, 73);
                                            break;

                                        case 3:
                                        case 7:
                                        case 0xb:
                                        case 0xf:
                                            Draw.drawRegion(gfx, filmImages[2], y1 - 2, x1 + 38, 173, 35, 0, 73);
                                            break;
                                    }
                                    DialogBox.typeText(gfx, "C\u1ea3nh s\u00e1t: M\u1ed9t s\u1ed1 cu\u1ed9c t\u1ea5n c\u00f4ng, ah ah ah.....", 0xffffff, y1 + 10, 162, 176, 100);

                                    // This phase lasts 30 frames (counter 0-29).
                                    if (frameCounter3++ > 28) {
                                        frameCounter3 = 0;
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The band slides down by one pixel per frame while its height
                                    // shrinks by the same amount, so it reaches height 0 at
                                    // counter 33, the last frame of this phase.
                                    Draw.drawRegion(gfx, filmImages[2], y1, x1 + 40 + frameCounter3, 173, 33 - frameCounter3, 0, 73);

                                    DialogBox.typeText(gfx, "C\u1ea3nh s\u00e1t: M\u1ed9t s\u1ed1 cu\u1ed9c t\u1ea5n c\u00f4ng, ah ah ah.....", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ > 32) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                        // The caption is reset here because phase 2 types a
                                        // different line.
                                        DialogBox.reset(false);
                                    }
                                    break;

                                case 2:
                                    // Each layout holds for 8 frames: values 0-7, then 8-15, then
                                    // 16-17 using the third layout.
                                    switch (frameCounter3 / 8) {
                                        case 0:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 57, 85, 16, 88, 43);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 57, 85, 16, 0, 43);
                                            break;

                                        case 1:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 46, 85, 27, 88, 43);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 46, 85, 27, 0, 43);
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 54, 85, 19, 88, 17);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 54, 85, 19, 0, 17);
                                            break;

                                        case 2:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 43, 85, 30, 88, 43);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 43, 85, 30, 0, 43);
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 47, 85, 26, 88, 108);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 47, 85, 26, 0, 108);
                                            break;
                                    }

                                    DialogBox.typeText(gfx, "Man Bing Cao: Cao Man \u0111\u00e3 l\u00e0m cho vi\u1ec7c b\u1eaft gi\u1eef T\u1ed5ng Hou Jie, th\u01b0\u1edfng h\u00e0o ph\u00f3ng D\u01b0\u01a1ng 1000", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ > 16) {
                                        frameCounter3 = 0;
                                        scenePhase = 3;
                                    }
                                    break;

                                case 3:
                                    Draw.drawRegion(gfx, filmImages[2], y1 + 5, x1 + 43, 85, 30, 88, 43);
                                    Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 43, 85, 30, 0, 43);
                                    // The layouts cycle every 32 frames, and steps 1 and 3 share a
                                    // layout. The phase lasts 62 frames, then moves on to scene
                                    // -2.
                                    switch (frameCounter3 / 8 % 4) {
                                        case 0:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 47, 85, 26, 0, 108);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 47, 85, 26, 88, 108);
                                            break;

                                        case 1:
                                        case 3:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 47, 85, 26, 88, 108);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 47, 85, 26, 0, 108);
                                            break;

                                        case 2:
                                            Draw.drawRegion(gfx, filmImages[2], y1, x1 + 47, 85, 26, 88, 17);
                                            Draw.drawRegionMirrored(gfx, filmImages[2], y1 + 88, x1 + 47, 85, 26, 0, 17);
                                            break;
                                    }
                                    DialogBox.typeText(gfx, "Man Bing Cao: Cao Man \u0111\u00e3 l\u00e0m cho vi\u1ec7c b\u1eaft gi\u1eef T\u1ed5ng Hou Jie, th\u01b0\u1edfng h\u00e0o ph\u00f3ng D\u01b0\u01a1ng 1000", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ > 60) {
                                        frameCounter3 = 0;
                                        scenePhase = 0;
                                        maxLevel = -2;
                                        DialogBox.reset(false);
                                    }
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            maxLevel = -2;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }
                        case 2: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[3] == null) {
                                filmImages[3] = ImageLoader.load("/film/film3.png");
                            }
                            // The clip covers the 176×80 film area at (36, 52). Each phase draws
                            // the frame inside it, then resets the clip before typing the caption.
                            Draw.clip(gfx, y1, x1, 176, 80);
                            switch (scenePhase) {
                                case 0:
                                    // Anchor 0 means top-left in MIDP, so the image starts 73
                                    // pixels left of the film area's left edge.
                                    gfx.drawImage(filmImages[3], -37, 52, 0);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Con trai c\u1ee7a Hou Jie b\u1ecb th\u01b0\u01a1ng n\u1eb7ng trong s\u1ef1 nh\u1ea7m l\u1eabn, d\u00e2\u0303n \u0111\u00ea\u0301n ch\u1ebft!", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (Draw.fade(gfx, false, 0, 1)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The frame slides right half a pixel per frame, and the last
                                    // frame (counter 144) puts it at -37 + 72 = 35, next to the
                                    // fixed x 36 of phase 2.
                                    gfx.drawImage(filmImages[3], -37 + frameCounter3 / 2, 52, 0);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Con trai c\u1ee7a Hou Jie b\u1ecb th\u01b0\u01a1ng n\u1eb7ng trong s\u1ef1 nh\u1ea7m l\u1eabn, d\u00e2\u0303n \u0111\u00ea\u0301n ch\u1ebft!", 0xffffff, y1 + 10, 162, 176, 100);

                                    // This phase lasts 145 frames (counter 0-144).
                                    if (frameCounter3++ > 143) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                    }
                                    break;

                                case 2:
                                    gfx.drawImage(filmImages[3], 36, 52, 0);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Con trai c\u1ee7a Hou Jie b\u1ecb th\u01b0\u01a1ng n\u1eb7ng trong s\u1ef1 nh\u1ea7m l\u1eabn, d\u00e2\u0303n \u0111\u00ea\u0301n ch\u1ebft!", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (Draw.fade(gfx, true, 2, 1)) {
                                        scenePhase = 0;
                                        maxLevel = 3;
                                        DialogBox.reset(false);
                                        frameCounter3 = 0;
                                    }
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }

                            maxLevel = 3;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 3: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[8] == null) {
                                filmImages[8] = ImageLoader.load("/film/film8.png");
                            }
                            if (filmImages[4] == null) {
                                filmImages[4] = ImageLoader.load("/film/film4.png");
                            }

                            // The backdrop and caption in this scene sit 3 pixels higher than in
                            // the other scenes.
                            Draw.drawImage(gfx, filmImages[8], y1, x1 - 3);

                            switch (scenePhase) {
                                case 0:
                                    DialogBox.typeText(gfx, "Hou S\u01a1n: Cha t\u00f4i!\nmu\u1ed1n ch\u1ebft.... \nmu\u1ed1n ch\u1ebft....\nNh\u01b0ng t\u00f4i kh\u00f4ng mu\u1ed1n....", 0xffffff, y1 + 10, 162 - 3, 176, 100);

                                    Draw.drawRegion(gfx, filmImages[4], 96, 61, 60, 68, 60, 0);
                                    if (Draw.fade(gfx, false, 0, 1)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The counter runs 0-132 in phase 1. Before 81 the first
                                    // figure slides right from x 96 to 122. Frame 81 resets the
                                    // caption. From 82 to 132 a second line plays while two
                                    // figures move.
                                    if (frameCounter3 < 81) {
                                        DialogBox.typeText(gfx, "Hou S\u01a1n: Cha t\u00f4i!mu\u1ed1n ch\u1ebft....mu\u1ed1n ch\u1ebft....kh\u00f4ng mu\u1ed1n....", 0xffffff, y1 + 10, 162 - 3, 176, 100);

                                        Draw.drawRegion(gfx, filmImages[4], 96 + frameCounter3 / 3, 61, 60, 68, 60, 0);
                                    } else if (frameCounter3 == 81) {
                                        DialogBox.typeText(gfx, "Hou S\u01a1n: Cha t\u00f4i!\nmu\u1ed1n ch\u1ebft.... \nmu\u1ed1n ch\u1ebft....\nkh\u00f4ng mu\u1ed1n....", 0xffffff, y1 + 10, 162 - 3, 176, 100);

                                        DialogBox.reset(false);
                                    } else if (frameCounter3 <= 132) {
                                        DialogBox.typeText(gfx, "Cao Man: Ha ha ha, b\u1ea1n \u0111ang th\u1ef1c s\u1ef1 may m\u1eafn cho T\u1ed5ng ah......", 0xffffff, y1 + 10, 162 - 3, 176, 100);

                                        // The left figure steps 4 pixels every three frames from
                                        // -24, and the right one moves 1 pixel every four frames
                                        // from 123. At counter 132 they reach -24 + 17 * 4 = 44
                                        // and 123 + 12 = 135, the fixed positions of phase 2.
                                        Draw.drawRegion(gfx, filmImages[4], -24 + (((frameCounter3 - 81) / 3) << 2), 56, 60, 73, 0, 0);
                                        Draw.drawRegion(gfx, filmImages[4], 123 + (frameCounter3 - 81) / 4, 61, 60, 68, 60, 0);
                                        // A black fill covers x 0-36 so the figure entering from
                                        // the left is hidden outside the film area.
                                        Draw.fillRect(gfx, 0, 0, 0, 36, 129);
                                    }

                                    // The >= test passes at 132, so phase 1 lasts 133 frames.
                                    if (frameCounter3++ >= 132) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                    }
                                    break;

                                case 2:
                                    Draw.drawRegion(gfx, filmImages[4], 135, 61, 60, 68, 60, 0);
                                    Draw.drawRegion(gfx, filmImages[4], 44, 56, 60, 73, 0, 0);
                                    DialogBox.typeText(gfx, "Cao Man: Ha ha ha, b\u1ea1n \u0111ang th\u1ef1c s\u1ef1 may m\u1eafn cho T\u1ed5ng ah......", 0xffffff, y1 + 10, 162 - 3, 176, 100);

                                    // Because of short-circuit evaluation, Draw.fade is only
                                    // called once the counter has passed 50, so the fade-out
                                    // starts after a 51-frame hold.
                                    if (frameCounter3++ >= 50 && Draw.fade(gfx, true, 2, 1)) {
                                        scenePhase = 0;
                                        maxLevel = 4;
                                        frameCounter3 = 0;
                                        DialogBox.reset(false);
                                    }
                                    break;
                            }
                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            maxLevel = 4;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }
                        case 4: {
                            int x1 = 52;
                            int y1 = 36;

                            if (filmImages[8] == null) {
                                filmImages[8] = ImageLoader.load("/film/film8.png");
                            }
                            if (filmImages[5] == null) {
                                filmImages[5] = ImageLoader.load("/film/film5.png");
                            }
                            Draw.drawImage(gfx, filmImages[8], y1, x1);
                            // From phase 6 on, the film area is blanked over the backdrop, so the
                            // later phases draw on black.
                            if (scenePhase >= 6) {
                                Draw.fillRect(gfx, 0, y1, x1, 176, 73);
                            }
                            switch (scenePhase) {
                                case 0:
                                    // The small detail blinks on for 6 frames out of every 12; the
                                    // phase ends after 67 frames.
                                    Draw.drawRegion(gfx, filmImages[5], 145, 52, 68, 73, 0, 0);

                                    if (frameCounter3 / 6 % 2 == 1) {
                                        Draw.drawRegion(gfx, filmImages[5], 145 + 18, 103, 12, 12, 68, 51);
                                    }

                                    DialogBox.typeText(gfx, "Hou Jie: Cao \u0111\u1eb9p! Y\u0301 nghi\u0303a l\u0103\u0301m!", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ >= 66) {
                                        frameCounter3 = 0;
                                        scenePhase = 1;
                                        DialogBox.reset(false);
                                    }
                                    break;

                                case 1:
                                    // The figure slides right one pixel per frame. The fill from x
                                    // 212 masks the part past the film area's right edge, and the
                                    // phase lasts 69 frames.
                                    Draw.drawRegion(gfx, filmImages[5], 145 + frameCounter3, 52, 68, 73, 0, 0);
                                    Draw.fillRect(gfx, 0, 212, 0, 176, 132);

                                    if (frameCounter3++ >= 68) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                        DialogBox.reset(false);
                                    }
                                    break;

                                case 2:
                                    // The figure slides in from x -52 at half a pixel per frame
                                    // and reaches 36 at counter 176. Its blinking detail at +43
                                    // ends at 79; both match the fixed positions of phase 3.
                                    Draw.drawRegion(gfx, filmImages[5], -52 + frameCounter3 / 2, 52, 88, 73, 80, 0);

                                    if (frameCounter3 / 6 % 2 == 1) {
                                        Draw.drawRegion(gfx, filmImages[5], -52 + frameCounter3 / 2 + 43, 103 - 11, 13, 7, 157, 104);
                                    }
                                    // A black fill covers x 0-36 so the part of the figure left of
                                    // the film area stays hidden while it slides in.
                                    Draw.fillRect(gfx, 0, 0, 0, 36, 132);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Cao Man: T\u00f4i \u0111\u00e3 kh\u00f4ng h\u00e0i l\u00f2ng v\u1edbi b\u1ea1n. V\u00ec t\u00f4i la\u0300 tr\u01a1\u0323 thu\u0309 c\u1ee7a b\u1ea1n, kh\u00f4ng c\u00f3 v\u1ea5n \u0111\u1ec1 g\u00ec t\u00f4i n\u00f3i l\u00e0 sai, nh\u01b0 b\u1ea1n, b\u1ea5t t\u00e0i, kh\u00f4ng ph\u00f9 h\u1ee3p \u0111\u1ec3 \u0111\u01b0\u1ee3c n\u00f3i chung.", 0xffffff, y1 + 10, 162, 176, 150);

                                    if (frameCounter3++ >= 176) {
                                        frameCounter3 = 0;
                                        scenePhase = 3;
                                        DialogBox.reset(false);
                                    }
                                    break;

                                case 3:
                                    Draw.drawRegion(gfx, filmImages[5], 36, 52, 88, 73, 80, 0);
                                    Draw.drawRegion(gfx, filmImages[5], 79, 103 - 11, 13, 7, 157, 104);
                                    Draw.fillRect(gfx, 0, 0, 0, 36, 132);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Cao Man: H\u00f4m nay, kh\u00f4ng ch\u1ec9 c\u1ee7a gia \u0111\u00ecnh, th\u1eadm ch\u00ed b\u1ea1n Feisibuke.", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ >= 40) {
                                        frameCounter3 = 0;
                                        scenePhase = 4;
                                    }
                                    break;

                                case 4:
                                    Draw.drawRegion(gfx, filmImages[5], 36, 52, 88, 73, 80, 0);
                                    // Each step holds for 3 frames and raises the region toward y
                                    // 91 in shrinking steps (119, 109, 99, 95, 92, 91). Step 6
                                    // adds a second region. On the last frame (counter 21) the
                                    // step is 7, which matches no case, so neither region is
                                    // drawn.
                                    switch (frameCounter3 / 3) {
                                        case 0:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 119, 53, 34, 0, 73);
                                            break;

                                        case 1:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 109, 53, 34, 0, 73);
                                            break;

                                        case 2:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 99, 53, 34, 0, 73);
                                            break;

                                        case 3:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 95, 53, 34, 0, 73);
                                            break;

                                        case 4:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 92, 53, 34, 0, 73);
                                            break;

                                        case 5:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 91, 53, 34, 0, 73);
                                            break;

                                        case 6:
                                            Draw.drawRegion(gfx, filmImages[5], 119, 91, 53, 34, 0, 73);
                                            Draw.drawRegion(gfx, filmImages[5], 132, 69, 79, 56, 53, 73);
                                            break;
                                    }
                                    // The rising region starts below the film area, so a black
                                    // fill from y 125 hides it until it passes the lower edge.
                                    Draw.fillRect(gfx, 0, y1, 125, 176, 70);
                                    if (frameCounter3++ >= 21) {
                                        frameCounter3 = 0;
                                        scenePhase = 5;
                                    }
                                    break;

                                case 5:
                                    Draw.drawRegion(gfx, filmImages[5], 36, 52, 88, 73, 80, 0);
                                    Draw.drawRegion(gfx, filmImages[5], 119, 91, 53, 34, 0, 73);
                                    Draw.drawRegion(gfx, filmImages[5], 132, 69, 79, 56, 53, 73);
                                    // Phases 5 to 7 use Draw.fadeArea, which limits the fade to
                                    // the 176×73 film rectangle and leaves the caption area alone.
                                    if (Draw.fadeArea(gfx, true, 2, 1, y1, x1, 176, 73)) {
                                        scenePhase = 6;
                                        frameCounter3 = 0;
                                    }
                                    break;

                                case 6:
                                    Draw.fillRect(gfx, 0, y1, x1, 176, 73);
                                    Draw.drawRegion(gfx, filmImages[5], y1 + 2, x1 + 3, 174, 65, 0, 135);

                                    if (Draw.fadeArea(gfx, true, 0, 1, y1, x1, 176, 73)) {
                                        scenePhase = 7;
                                        frameCounter3 = 0;
                                    }
                                    break;

                                case 7:
                                    Draw.drawRegion(gfx, filmImages[5], y1 + 2, x1 + 3, 174, 65, 0, 135);

                                    if (Draw.fadeArea(gfx, true, 2, 1, y1, x1, 176, 73)) {
                                        scenePhase = 8;
                                        frameCounter3 = 0;
                                    }
                                    break;

                                case 8:
                                    // The film area is filled white for 4 frames (counter 0-3),
                                    // then the film moves to scene 5.
                                    Draw.fillRect(gfx, 0xffffff, y1, x1, 176, 73);
                                    if (frameCounter3++ >= 3) {
                                        scenePhase = 0;
                                        frameCounter3 = 0;
                                        maxLevel = 5;
                                        DialogBox.reset(false);
                                    }
                                    break;

                            }
                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }

                            maxLevel = 5;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 5: {
                            int x1 = 52;
                            int y1 = 36;
                            if (filmImages[6] == null) {
                                filmImages[6] = ImageLoader.load("/film/film6.png");
                            }
                            // The film area is filled white every frame, under the frame drawn in
                            // each phase.
                            Draw.fillRect(gfx, 0xffffff, y1, x1, 176, 73);
                            switch (scenePhase) {
                                case 0:
                                    Draw.clip(gfx, y1, x1, 176, 73);
                                    gfx.drawImage(filmImages[6], 52, 30, 0);

                                    if (Draw.fadeArea(gfx, true, 0, 1, y1, x1, 176, 73)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    Draw.clip(gfx, y1, x1, 176, 73);
                                    // The frame drifts down one pixel every six frames, from y 30
                                    // to 30 + 90 / 6 = 45, the fixed y used by phases 2 and 3.
                                    gfx.drawImage(filmImages[6], 52, 30 + (frameCounter3 / 6), 0);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Gi\u00e1c ng\u1ed9: Hou Jie, b\u1ea1n l\u00e0 anh em v\u00e0 b\u00e1n ra, \u0111\u00e3 ch\u1ebft, b\u1ea1n c\u00f3 mu\u1ed1n th\u00f4ng qua b\u00e0i h\u1ecdc n\u00e0y cho m\u1ed9t cu\u1ed9c s\u1ed1ng m\u1edbi, t\u00f4i s\u1ebd ch\u1edd \u0111\u1ee3i b\u1ea1n \u1edf ch\u00e2n c\u1ee7a Thi\u1ebfu L\u00e2m, \u0111\u1ebfn s\u1ef1 l\u1ef1a ch\u1ecdn c\u1ee7a b\u1ea1n v\u1edbi l\u00fd do kh\u00f4ng c\u00f3!", 0xffffff, y1 + 10, 162, 176, 320);

                                    // Phase 1 lasts 91 frames, and phase 2 then holds the frame at
                                    // rest for 61 frames.
                                    if (frameCounter3++ >= 90) {
                                        frameCounter3 = 0;
                                        scenePhase = 2;
                                        DialogBox.reset(false);
                                    }
                                    break;

                                case 2:
                                    Draw.clip(gfx, y1, x1, 176, 73);
                                    gfx.drawImage(filmImages[6], 52, 45, 0);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Hou Jie: b\u1ea1n...l\u00e0...ai!", 0xffffff, y1 + 10, 162, 176, 100);

                                    if (frameCounter3++ >= 60) {
                                        scenePhase = 3;
                                        frameCounter3 = 0;
                                    }
                                    break;

                                case 3:
                                    Draw.clip(gfx, y1, x1, 176, 73);
                                    gfx.drawImage(filmImages[6], 52, 45, 0);
                                    Draw.resetClip(gfx);

                                    DialogBox.typeText(gfx, "Hou Jie: b\u1ea1n...l\u00e0...ai!", 0xffffff, y1 + 10, 162, 176, 100);

                                    // The final fade ends the film. The cache is released, the
                                    // game moves to state 2, and maxLevel is set to -3, so a later
                                    // entry into state 4 starts at scene -3 rather than -4.
                                    if (Draw.fade(gfx, true, 2, 1)) {
                                        for (int j = 0; j < filmImages.length; j++) {
                                            filmImages[j] = null;
                                        }
                                        scenePhase = 0;
                                        maxLevel = -3;
                                        frameCounter3 = 0;
                                        filmImages = null;
                                        DialogBox.reset(false);
                                        state = 2;
                                    }
                                    break;
                            }

                            DialogBox.drawText(gfx, "B\u1ecf qua", 240, 320, 0xffffff, -1, 40);

                            if (!isKeyDown(0x10000) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }

                            // Skipping the last scene leaves the same state as its natural end.
                            state = 2;
                            filmImages = null;
                            maxLevel = -3;
                            DialogBox.reset(false);
                            frameCounter3 = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 6:
                            playFilmScene(36, 52);
                            break;
                        case 7:
                            drawFilmEnding(36, 52);
                            break;
                        case 8:
                            playFilmSequence(36, 52);
                            break;
                        case 9:
                            playFilmClip(36, 52);
                            break;
                    }

                    break;

                case 5:
                    // Each variant sets which of the eight items can be selected; variant 1 also
                    // enables item 5. For any other variant the flags stay as they were.
                    switch (variant) {
                        case 0:
                            itemEnabled[0] = true;
                            itemEnabled[1] = true;
                            itemEnabled[2] = true;
                            itemEnabled[3] = true;
                            itemEnabled[4] = false;
                            itemEnabled[5] = false;
                            itemEnabled[6] = false;
                            itemEnabled[7] = true;
                            break;

                        case 1:
                            itemEnabled[0] = true;
                            itemEnabled[1] = true;
                            itemEnabled[2] = true;
                            itemEnabled[3] = true;
                            itemEnabled[4] = true;
                            itemEnabled[5] = false;
                            itemEnabled[6] = false;
                            itemEnabled[7] = true;
                            break;

                        case 2:
                            itemEnabled[0] = true;
                            itemEnabled[1] = true;
                            itemEnabled[2] = true;
                            itemEnabled[3] = true;
                            itemEnabled[4] = false;
                            itemEnabled[5] = false;
                            itemEnabled[6] = false;
                            itemEnabled[7] = true;
                            break;
                    }
                    // The red fill is covered by the backdrop drawn from the top-left corner
                    // (anchor 20 is TOP | LEFT).
                    Draw.fillScreen(gfx, 0xff0000);
                    Draw.clip(gfx, 0, 0, 240, 320);
                    gfx.drawImage(splashImages[1], 0, 0, 20);
                    // A half-opaque black band (alpha 0x7f) is laid across y 295-314 behind the
                    // selection row.
                    Draw.fillAlphaRect(gfx, 0, 295, 240, 20, 0x7f000000);
                    // The selected label is cut from the strip at source y (menuIndex - 1) * 18;
                    // for example menuIndex 3 reads rows 36-53. The row's y centres a line of
                    // fontHeight in a 26-pixel band from 267.
                    Draw.drawRegion(gfx, splashImages[3], (240 - splashImages[3].getWidth()) >> 1, 267 + ((26 - fontHeight) >> 1), splashImages[3].getWidth(), 18, 0, (menuIndex - 1) * 18);
                    // The left arrow sits outside the label and sways outward: x = 120 -
                    // labelWidth / 2 - arrowWidth - sway. Example: a 100-pixel label, a 12-pixel
                    // arrow and sway 2 give 120 - 50 - 12 - 2 = 56.
                    Draw.drawImage(gfx, splashImages[4], 120 - (splashImages[3].getWidth() >> 1) - splashImages[4].getWidth() - animFrame / 3 % 3, 267 + ((26 - fontHeight) >> 1));
                    // The right arrow is the same image mirrored, placed at 120 + labelWidth / 2 +
                    // sway, so both arrows move apart in step.
                    Draw.drawRegionMirrored(gfx, splashImages[4], 120 + (splashImages[3].getWidth() >> 1) + animFrame / 3 % 3, 267 + ((26 - fontHeight) >> 1), 12, 17, 0, 0);

                    // Wrapping at 12 keeps animFrame / 3 % 3 cycling 0, 1, 2, 0 over four
                    // three-frame steps.
                    animFrame++;
                    animFrame %= 12;
                    if (isKeyDown(49184)) {
                        switch (menuIndex) {
                            case 1:
                                // Item 1 empties every ItemUtil slot before it opens state 18.
                                for (int j = 0; j < ItemUtil.slots.length; j++) {
                                    ItemUtil.clearSlot(j);
                                }
                                isFromGame = true;
                                state = 18;
                                break;

                            case 2:
                            case 3:
                            case 4: {
                                // max ends up as menuIndex + 1, so direction = max - 1 is the
                                // menuIndex itself: 2, 3 or 4. For example item 3 gives direction
                                // 3.
                                int max = 1;
                                max += menuIndex;
                                frameTicks = 0;
                                direction = (byte) (max - 1);
                                state = 11;
                                break;
                            }

                            case 5:
                                state = 21;
                                break;

                            case 6:
                                state = 0;
                                break;

                            case 7:
                                DialogBox.reset(false);
                                state = 86;
                                break;

                            case 8:
                                // The last item goes to state 0 in variants 0 and 2 and to state
                                // 22 in variant 1.
                                switch (variant) {
                                    case 0:
                                    case 2:
                                        state = 0;
                                        break;

                                    case 1:
                                        state = 22;
                                        break;
                                }
                                break;
                        }
                        // The counters are zeroed after any confirmed choice, even one that
                        // matches no case. The up/down checks below still run on the same frame.
                        frameTicks = 0;
                        frameCounter2 = 0;
                    }
                    if (isKeyDown(5140)) {
                        // Up moves to the previous item, wrapping from 1 to the last. Disabled
                        // items are then skipped. Example in variant 0: from 8, up gives 7, 6 and
                        // 5, all disabled, and stops at 4.
                        if (--menuIndex < 1) {
                            menuIndex = menuItems3.length;
                        }
                        while (!itemEnabled[menuIndex - 1]) {
                            if (--menuIndex < 1) {
                                menuIndex = menuItems3.length;
                            }
                        }
                        // The break leaves state 5 at once, so up and down are never both handled
                        // on the same frame.
                        break;
                    }
                    if (isKeyDown(10560)) {
                        // Down moves forward with wrap-around from the last item to 1. Example in
                        // variant 0: from 4 it passes the disabled 5-7 and lands on 8.
                        if (++menuIndex > menuItems3.length) {
                            menuIndex = 1;
                        }
                        while (!itemEnabled[menuIndex - 1]) {
                            if (++menuIndex > menuItems3.length) {
                                menuIndex = 1;
                            }
                        }
                    }
                    break;

                case 6:
                    drawLoadingProgress();
                    break;

                case 7:
                    updateScreen();
                    break;

                case 8:
                    switch (menuState) {
                        case 0:
                            // menuState 0 only arms the prompt, so it first appears one frame
                            // after state 8 is entered.
                            menuState = 1;
                            break;

                        case 1:
                            Draw.fillScreen(gfx, 0);
                            gfx.drawImage(splashImages[0], 0, 0, 20);
                            // The question is centred in the same 26-pixel band from 267 that the
                            // main menu uses for its selection row.
                            DialogBox.drawText(gfx, "M\u1edf \u00e2m nh\u1ea1c?", -1, 267 + ((26 - fontHeight) >> 1), 0xffe45f, 0, 20);
                            DialogBox.drawSoftKeys(gfx, "Co\u0301", "Kh\u00f4ng");

                            // Both answers move to state 6 and reset menuState. Only accepting
                            // music also calls showDialog(0).
                            if ((keyPressed & 0x8000) != 0) {
                                state = 6;
                                showDialog(0);
                                musicOn = true;
                                menuState = 0;
                            } else if ((keyPressed & 0x10000) != 0) {
                                state = 6;
                                musicOn = false;
                                menuState = 0;
                            }
                            break;
                    }
                    break;

                case 9:
                    handleOptionsMenu();
                    break;

                case 11:
                    drawMenu();
                    break;

                case 14:
                    updateState2();
                    break;

                case 16:
                    Draw.drawImage(gfx, splashImages[1], 0, 0);
                    // drawDialog returning true ends the dialog and goes back to returnState,
                    // which must be set before entering state 16. Until then, the 65536 key calls
                    // DialogBox.skip.
                    if (DialogBox.drawDialog(gfx)) {
                        state = returnState;
                    } else if (isKeyDown(65536)) {
                        DialogBox.skip();
                    }
                    break;

                case 17:
                    updateState();
                    break;

                case 18:
                    drawSaveSlots();
                    break;

                case 19:
                    updateMapSelection();
                    break;

                case 20:
                    updateMenu();
                    break;

                case 21:
                    updateExitDialog();
                    break;

                case 22:
                    updateExtraScreen();
                    break;

                case 23:
                    Draw.fillScreen(gfx, 0);
                    Draw.clip(gfx, 0, 0, 240, 320);

                    DialogBox.drawText(gfx, "X\u00e1c nh\u1eadn tr\u1edf l\u1ea1i menu ch\u00ednh?", -1, 160, 0xffffff, 0, 0);
                    DialogBox.drawSoftKeys(gfx, "Co\u0301", "Kh\u00f4ng");

                    // 32768 confirms and returns to the main menu; 65536 goes back to state 9 with
                    // frameTicks zeroed. Both answers drop cachedImage and call System.gc().
                    if (isKeyDown(32768)) {
                        returnToMainMenu();
                        cachedImage = null;
                        System.gc();
                    } else if (isKeyDown(65536)) {
                        frameTicks = 0;
                        state = 9;
                        cachedImage = null;
                        System.gc();
                    }
                    break;

                case 86:
                    drawFilmScene();
                    break;

            }

            // keyClearFlag makes this frame's keys be forgotten, so the next frame sees no held
            // keys and the edge test does not fire on them.
            if (keyClearFlag != 0) {
                keyState = 0;
            }

            keyClearFlag = 0;
            gfx = null;

        } catch (Exception e) {
            // An exception is only printed. The rest of the tail is skipped for that frame, so
            // keyClearFlag is not acted on and gfx is not cleared until a later call.
            e.printStackTrace();
        }
    }


}
