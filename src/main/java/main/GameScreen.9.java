/*
 * Draws and drives several overlays on the shared `screen` canvas: a blinking key-sequence prompt
 * above an actor, a queue of sliding messages, a two-step exit confirmation, an animated menu, a
 * framed confirm box with the money total, and a paged dialogue box with speaker portraits. Most
 * state is static, so other code starts these with setCodeDigits, addMessage and startDialog, and
 * the per-frame draw methods then use that state and move it forward on key presses. Images load
 * lazily inside the draw methods. The call that loads them draws nothing, and drawing starts on
 * the next frame. These methods leave their screen by setting GameBase.screenId.
 */
package main;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.ImageDraw;
import unnamed.ImageLoader;
import unnamed.Metrics;

public final class GameScreen extends GameBase implements Metrics {
    public static MenuData dialogStore;

    private Image moneyIcon;

    private Image frameImage;

    private static Image[] splashImages;

    private static Image bottomBar;

    private static Image spriteSheet;

    /**
     * Four two-digit parts of the current code, with index 0 holding the lowest. A part above zero
     * is drawn and still waits for its key. Zero or negative parts are skipped.
     */
    private static int[] digits;

    /**
     * Index into GameBase.actors of the actor the prompt floats above. Actor 0 gets the per-value
     * layout; any other actor stacks every icon at one spot.
     */
    private static int actorIndex;

    /**
     * Counts drawCodeDigits calls. Modulo 6 it picks one of two blink frames, each held for three
     * calls.
     */
    private int frameCounter;

    /**
     * True while a code is set. drawCodeDigits returns at once when this is false.
     */
    private static boolean hasDigits;

    /**
     * True while the prompt still accepts key presses. It is set and cleared together with
     * hasDigits in setCodeDigits.
     */
    static boolean digitsMoving;

    public static boolean firstRun;

    private int titleIndex;

    /**
     * Current drawn width of each drawRightMenu entry. The array is created once with the length
     * of the first menu passed in.
     */
    private int[] titleCounters;

    private Image framePanel;

    private Image[] menuImages;

    private Image[] frameImages;

    private Image[] markerImages;

    static String title;

    private static boolean acceptedTerms;

    private boolean aiming;

    static int frameCount;

    /**
     * One row per message slot: [0] is 1 when the slot is in use, [1] is the position, which
     * starts at 320, and [2] is the value passed as st. dialogLines holds the text at the same
     * index.
     */
    private static int[][] dialogRows;

    private static String[] dialogLines;

    /**
     * Slot of the message added most recently. addMessage measures the spacing of a new message
     * against it.
     */
    private static int lastSlot;

    /**
     * 0 shows the exit question and 1 shows the follow-up page. Leaving either one resets it to 0
     * or switches the screen.
     */
    private int dialogState;

    private Image cachedImage;

    /**
     * Cycles 1 to 6 while drawConfirmBox is called with b true. Halved, it pushes the two arrow
     * markers outward by 0 to 3 pixels.
     */
    private byte arrowOffset;

    /**
     * Holds the dialogIndex given to startDialog, which selects the entry of GameText.dialogues.
     */
    private static int pauseCount;

    private static int lineIndex;

    /**
     * The mapIndex from startDialog. Its ones digit picks where the lines come from (only 0 loads
     * them), and its tens digit picks the layout: 0 is the bottom bar with a portrait, 1 is
     * centred text on a cleared screen.
     */
    private static int lastPageIndex;

    /**
     * Lines of the dialogue being shown. lineIndex walks through them, and the array is set to
     * null when the last one is dismissed.
     */
    private static String[] extraNames;

    /**
     * True once the current line's speaker has matched a portrait. It stays false for an unmatched
     * speaker, so the name lookup runs again on every frame for that line.
     */
    private boolean hasHead;

    private boolean buyMode;

    static int lastFrame;

    static byte[] saveData;

    static boolean loaded;

    static {
        dialogStore = new MenuData();

        hasDigits = false;
        digitsMoving = false;
        firstRun = true;
        // Five slots are allocated, and initSplash fills indices 1 to 4.
        splashImages = new Image[5];
    }

    /** A negative code clears the digits; otherwise it is split into four two-digit parts. */
    public static void setCodeDigits(int code, int actor) {
        // A negative code copies the same negative value into every part, so no icon passes the
        // digits[k] > 0 test. For example, -1 hides the whole prompt.
        if (code < 0) {
            GameScreen.digits[0] = code;
            GameScreen.digits[1] = code;
            GameScreen.digits[2] = code;
            GameScreen.digits[3] = code;
            hasDigits = false;
            digitsMoving = false;
            // Only when cheatEnabled is set does clearing the code also write 99 into column 7 of
            // the playerStats row indexed by frameCount.
            if (cheatEnabled) {
                playerStats[frameCount][7] = 99;
            }
        } else {
            // A negative actor falls back to actor 0.
            if (actor < 0) {
                GameScreen.actorIndex = 0;
            } else {
                GameScreen.actorIndex = actor;
            }
            // The code is read in base-100 digits. Example: 3020104 gives digits[0]=4,
            // digits[1]=1, digits[2]=2, digits[3]=3, and digits[3] is the first one asked for.
            // Parts above 99 cannot be held in the top slot without spilling past the prompt's
            // icon set.
            GameScreen.digits[0] = code % 100;
            GameScreen.digits[1] = code / 100 % 100;
            GameScreen.digits[2] = code / 10000 % 100;
            GameScreen.digits[3] = code / 1000000;
            hasDigits = true;
            digitsMoving = true;
        }
    }

    private void drawCodeDigits() {
        if (!hasDigits) {
            return;
        }
        // Actor positions are fixed-point with 8 fractional bits, so >> 8 gives pixels.
        // Subtracting the camera gives screen space, and the -9 and -18 set the anchor relative to
        // the actor.
        final int i = (GameBase.actors[actorIndex].x >> 8) - GameBase.cameraX - 9;
        final int j = (GameBase.actors[actorIndex].y >> 8) - GameBase.cameraY - 18;
        int sx = 0;
        int sy = 0;
        for (int k = 0; k < digits.length; k++) {
            if (digits[k] > 0) {
                // For actor 0 the icon's place comes from its value: 1 sits highest, 2 sits left,
                // 4 sits right, and every other value sits straight above. Equal values therefore
                // overlap.
                if (actorIndex == 0) {
                    switch (digits[k]) {
                        case 1:
                            sx = i;
                            sy = j - 18 - 48;
                            break;
                        case 2:
                            sx = i - 18;
                            sy = j - 14;
                            break;
                        case 4:
                            sx = i + 18;
                            sy = j - 14;
                            break;
                        default:
                            sx = i;
                            sy = j - 48;
                            break;
                    }
                } else {
                    sx = i;
                    sy = j + GameBase.actors[actorIndex].offsets[1];
                }
                // Each icon is an 18x18 frame from spriteSheet. The clip cuts the frame out of the
                // sheet, which is drawn shifted by -24 in y. Anchor 20 is the MIDP TOP|LEFT
                // anchor.
                screen.setClip(sx, sy, 18, 18);

                // The two blink phases use sheet columns 0 and -18 for the frame. The inner 12x12
                // clip then picks the glyph for value v at x offset (v-1)*12, on row 0 or 12
                // depending on the phase.
                if (this.frameCounter % 6 < 3) {
                    screen.drawImage(spriteSheet, sx, sy - 24, 20);
                    screen.setClip(sx + 3, sy + 3, 12, 12);
                    screen.drawImage(spriteSheet, sx + 3 - (digits[k] - 1) * 12, sy + 3, 20);
                } else {
                    screen.drawImage(spriteSheet, sx - 18, sy - 24, 20);
                    screen.setClip(sx + 3, sy + 3, 12, 12);
                    screen.drawImage(spriteSheet, sx + 3 - (digits[k] - 1) * 12, sy + 3 - 12, 20);
                }
            }
        }
        // Only one part is checked per call, from index 3 down to 0, so the keys have to be
        // pressed in that order. Each isXxxPressed(true) call is made only for the key the part's
        // value names. Clearing the last part calls setCodeDigits(-1), which hides the prompt.
        if (digitsMoving) {
            // The highest remaining digit waits for its key; the last one clears the whole code
            boolean b = false;
            if (digits[3] > 0) {
                switch (digits[3]) {
                    case 1:
                        b = isDownPressed(true);
                        break;
                    case 2:
                        b = isRightPressed(true);
                        break;
                    case 3:
                        b = isUpPressed(true);
                        break;
                    case 4:
                        b = isMenuPressed(true);
                        b |= isActionPressed(true);
                        break;
                    case 5:
                        b = isActionPressed(true);
                        break;
                    case 6:
                        b = isFirePressed(true);
                        break;
                    case 7:
                        b = isSoftLeftPressed(true);
                    case 8:
                        b |= isSoftRightPressed(true);
                        break;
                    case 9:
                        b = isExtraPressed(true);
                        break;
                    case 10:
                        b = isSpecialPressed(true);
                        break;
                }
                if (b) {
                    digits[3] = 0;
                }
            } else if (digits[2] > 0) {
                switch (digits[2]) {
                    case 1:
                        b = isDownPressed(true);
                        break;
                    case 2:
                        b = isRightPressed(true);
                        break;
                    case 3:
                        b = isUpPressed(true);
                        break;
                    case 4:
                        b = isMenuPressed(true);
                        b |= isActionPressed(true);
                        break;
                    case 5:
                        b = isActionPressed(true);
                        break;
                    case 6:
                        b = isFirePressed(true);
                        break;
                    case 7:
                        b = isSoftLeftPressed(true);
                    case 8:
                        b |= isSoftRightPressed(true);
                        break;
                    case 9:
                        b = isExtraPressed(true);
                        break;
                    case 10:
                        b = isSpecialPressed(true);
                        break;
                }
                if (b) {
                    digits[2] = 0;
                }
            } else if (digits[1] > 0) {
                switch (digits[1]) {
                    case 1:
                        b = isDownPressed(true);
                        break;
                    case 2:
                        b = isRightPressed(true);
                        break;
                    case 3:
                        b = isUpPressed(true);
                        break;
                    case 4:
                        b = isMenuPressed(true);
                        b |= isActionPressed(true);
                        break;
                    case 5:
                        b = isActionPressed(true);
                        break;
                    case 6:
                        b = isFirePressed(true);
                        break;
                    case 7:
                        b = isSoftLeftPressed(true);
                    case 8:
                        b |= isSoftRightPressed(true);
                        break;
                    case 9:
                        b = isExtraPressed(true);
                        break;
                    case 10:
                        b = isSpecialPressed(true);
                        break;
                }
                if (b) {
                    digits[1] = 0;
                }
            } else if (digits[0] > 0) {
                switch (digits[0]) {
                    case 1:
                        b = isDownPressed(true);
                        break;
                    case 2:
                        b = isRightPressed(true);
                        break;
                    case 3:
                        b = isUpPressed(true);
                        break;
                    case 4:
                        b = isMenuPressed(true);
                        b |= isActionPressed(true);
                        break;
                    case 5:
                        b = isActionPressed(true);
                        break;
                    case 6:
                        b = isFirePressed(true);
                        break;
                    case 7:
                        b = isSoftLeftPressed(true);
                    case 8:
                        b |= isSoftRightPressed(true);
                        break;
                    case 9:
                        b = isExtraPressed(true);
                        break;
                    case 10:
                        b = isSpecialPressed(true);
                        break;
                }
                if (b) {
                    setCodeDigits(-1, actorIndex);
                }
            }
        }
        // Counts every call while a code is shown, including the calls that only wait for keys,
        // which keeps the blink steady.
        this.frameCounter++;
    }

    /**
     * Puts the message in the first free slot. When every slot is in use, the message is dropped
     * without any signal.
     */
    public static void addMessage(final String msg, final int st) {
        for (int i = 0; i < GameScreen.dialogRows.length; i++) {
            if (GameScreen.dialogRows[i][0] == 0) {
                GameScreen.dialogLines[i] = msg;
                GameScreen.dialogRows[i][0] = 1;
                GameScreen.dialogRows[i][1] = 320;
                GameScreen.dialogRows[i][2] = st;
                // When the previous message has moved less than 20 from its start of 320, the new
                // one starts 20 behind it. Example: the last is at 310, so the gap is 10 and the
                // new one starts at 330. An older message that has moved further leaves the new
                // one at 320.
                if (320 - GameScreen.dialogRows[lastSlot][1] <= 20) {
                    GameScreen.dialogRows[i][1] = 340 - (320 - GameScreen.dialogRows[lastSlot][1]);
                }
                lastSlot = i;
                break;
            }
        }
    }

    private void updateExitDialog() {
        switch (this.dialogState) {
            case 0:
                // The first call only loads the background, so the question appears one frame
                // later. If loading fails, the state keeps retrying every frame.
                if (this.cachedImage == null) {
                    try {
                        this.cachedImage = Image.createImage("/gjlogo/exit_bg.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    screen.drawImage(this.cachedImage, 0, 0, 0);
                    DialogBox.drawText(screen, "X\u00e1c nh\u1eadn thoa\u0301t?", -1, 160, 16777215, 0, 0);
                    DialogBox.drawSoftKeys(screen, "Co\u0301", "Kh\u00f4ng");
                    // The first key mask moves on to the follow-up page. The second returns to
                    // screen 5, or to screen 9 with cursor reset when aiming is set, and it drops
                    // the background image and asks for a garbage collection.
                    if (isKeyDown(32768)) {
                        this.dialogState = 1;
                    } else if (isKeyDown(65536)) {
                        if (!aiming) {
                            GameBase.screenId = 5;
                        } else {
                            cursor = 0;
                            GameBase.screenId = 9;
                        }
                        this.dialogState = 0;
                        this.cachedImage = null;
                        System.gc();
                    }
                }
                break;
            case 1:
                // cachedImage is still held from state 0, so this state normally draws at once
                // without reloading.
                if (this.cachedImage == null) {
                    try {
                        this.cachedImage = Image.createImage("/gjlogo/exit_bg.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    screen.drawImage(this.cachedImage, 0, 0, 20);
                    // The three lines are centred on the screen height: the middle line sits at
                    // (320 - lineHeight) / 2 and the others sit one lineHeight above and below it.
                    DialogBox.drawText(screen, "Tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n", -1, (320 - Metrics.lineHeight >> 1) - Metrics.lineHeight, 16777215, 0, 0);
                    DialogBox.drawText(screen, "Do trong c\u00e1c k\u00eanh game", -1, 320 - Metrics.lineHeight >> 1, 16777215, 0, 0);
                    DialogBox.drawText(screen, "Http://portal.example", -1, (320 - Metrics.lineHeight >> 1) + Metrics.lineHeight, 16777215, 0, 0);
                    DialogBox.drawSoftKeys(screen, "OK", "Thoa\u0301t");
                    // Both keys end on screenId 0. The first also asks the platform to open a web
                    // page and ignores any failure from that request.
                    if (isKeyDown(32768)) {
                        try {
                            ((MIDlet) cMIDlet.instance).platformRequest("http://portal.example");
                        } catch (Exception exception1) {
                        }
                        GameBase.screenId = 0;
                    } else if (isKeyDown(65536)) {
                        GameBase.screenId = 0;
                    }
                }
                break;
        }
    }

    /**
     * Makes the same platform request as the exit page's first key, then sets screenId 0.
     */
    private static void openHomepage() {
        try {
            ((MIDlet) cMIDlet.instance).platformRequest("http://portal.example");
        } catch (Exception exception) {
        }
        GameBase.screenId = 0;
    }

    /**
     * Redraws the main screen every call, then draws the menu over it. While the panel image is
     * still loading, only the main screen shows.
     */
    private void drawRightMenu(String[] data, int selected) {
        drawMainScreen();
        // Every entry starts 120 pixels wide.
        if (this.titleCounters == null) {
            this.titleCounters = new int[data.length];
            for (int i = 0; i < this.titleCounters.length; i++) {
                this.titleCounters[i] = 120;
            }
        }
        int menuWidth = 176;
        if (this.framePanel != null) {
            for (int i = 0; i < data.length; i++) {
                // The selected entry widens, the others shrink back
                if (selected == i) {
                    // Widths move by 5 per call. The selected entry grows while it is under 136,
                    // so it goes 120, 125, 130, 135, 140 and stops. Other entries shrink while
                    // they are above 116, so they settle at 115.
                    if (this.titleCounters[i] < menuWidth - 40) {
                        this.titleCounters[i] = this.titleCounters[i] + 5;
                    }
                } else if (this.titleCounters[i] > 120 - 4) {
                    this.titleCounters[i] = this.titleCounters[i] - 5;
                }
                int h = Metrics.lineHeight + 8;
                // The panel is centred in the band from x 32 to 208. Rows are spaced by 220 / (n +
                // 2). Example: three entries give 44, so the rows sit at y 94, 138 and 182.
                ImageDraw.draw(screen, this.framePanel, 32 + (menuWidth - this.titleCounters[i]) / 2, 50 + 220 / (data.length + 2) * (i + 1), this.titleCounters[i], h);
                DialogBox.drawText(screen, data[i], 120, 50 + 220 / (data.length + 2) * (i + 1) + (h - Metrics.lineHeight) / 2, (selected == i) ? 15597476 : 12377147, 6362880, 17);
            }
        } else if (this.framePanel == null) {
            this.framePanel = ImageLoader.load("/UI/rightmenu.png");
        }
    }

    /**
     * Returns true only on calls where every image is ready and the box was drawn. Otherwise it
     * loads whatever is still null and returns false, so callers have to keep calling until it
     * draws. Here title is the parameter, which hides the static field of the same name.
     */
    private boolean drawConfirmBox(final String title, final boolean b) {
        if (this.frameImages == null) {
            this.frameImages = new Image[4];
        }
        if (this.menuImages == null) {
            this.menuImages = new Image[2];
        }
        if (this.markerImages == null) {
            this.markerImages = new Image[2];
        }
        if (this.framePanel != null && this.frameImages[0] != null && this.frameImages[1] != null && this.frameImages[2] != null && this.frameImages[3] != null && this.menuImages[0] != null && this.markerImages[0] != null && this.markerImages[1] != null && this.moneyIcon != null) {
            final int h = Metrics.lineHeight + 6;
            // The background is centred on the screen with MIDP anchor 3 (HCENTER|VCENTER). The
            // frame body then fills the band from x 32 to 208 and from y 56 down to where the
            // bottom strip starts.
            screen.drawImage(this.frameImages[2], 120, 160, 3);
            ImageDraw.draw(screen, this.frameImages[0], 32, 56, 176, 208 - this.frameImages[1].getHeight());
            screen.setColor(6568729);
            screen.fillRect(40, 56 + h + 5 + 3, 160, 208 - h - 5 - 3 - this.frameImages[1].getHeight());
            screen.setColor(6568729);
            screen.fillRect(32 + (176 - this.menuImages[0].getWidth()) / 2 - 3, 264 - this.frameImages[1].getHeight() - 1 - this.menuImages[0].getHeight() - 3, this.menuImages[0].getWidth() + 6, this.menuImages[0].getHeight() - 3);
            screen.drawImage(this.menuImages[1], 120, 56 + h + 5 + 3 + 3, 17);
            screen.drawImage(this.menuImages[0], 32 + (176 - this.menuImages[0].getWidth()) / 2, 264 - this.frameImages[1].getHeight() - 1, 34 + 2);
            screen.drawImage(this.frameImages[1], 32, 264, 34 + 2);
            screen.drawImage(this.frameImages[3], 32 + (176 - this.frameImages[3].getWidth()) / 2, 264 - this.frameImages[1].getHeight() - 2, 20);
            ImageDraw.draw(screen, this.framePanel, 47, 61, 146, h);
            if (b) {
                if (this.arrowOffset >= 6) {
                    this.arrowOffset = 0;
                }
                this.arrowOffset++;
            }
            // The arrows sit either side of the title. The title's half width is estimated as its
            // character count times the width of one fixed sample string, halved. The left arrow
            // uses the first quarter of point.png and the right arrow uses the second quarter.
            ImageDraw.drawRegion(screen, this.markerImages[0], 120 - title.length() * Metrics.font.stringWidth("V\u00e0o") / 2 - 3 - this.arrowOffset / 2, 61 + (h - this.markerImages[0].getHeight()) / 2, 0, 0, this.markerImages[0].getWidth() / 4, this.markerImages[0].getHeight(), 24);
            ImageDraw.drawRegion(screen, this.markerImages[0], 120 + title.length() * Metrics.font.stringWidth("V\u00e0o") / 2 + 3 + this.arrowOffset / 2, 61 + (h - this.markerImages[0].getHeight()) / 2, this.markerImages[0].getWidth() / 4, 0, this.markerImages[0].getWidth() / 4, this.markerImages[0].getHeight(), 20);
            DialogBox.drawText(screen, title, 120, 61 + (h - Metrics.lineHeight) / 2, 15597476, 6362880, 17);
            Draw.drawRegion(screen, this.markerImages[1], 32 + (176 - this.frameImages[3].getWidth()) / 2 + 7, 264 - this.frameImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
            // Draws ItemUtil.moneyValue with moneyIcon as a strip of 11 equal glyphs, centred in
            // the space left after the label inside the rightmenu3 strip.
            Draw.drawNumber(screen, this.moneyIcon, ItemUtil.moneyValue, 32 + (176 - this.frameImages[3].getWidth()) / 2 + 7 + this.markerImages[1].getWidth() / 7 + (this.frameImages[3].getWidth() - this.markerImages[1].getWidth() / 7 - 7) / 2, 264 - this.frameImages[1].getHeight() - 2 + 3 + 2, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 2);
            return true;
        }
        // Each missing image is loaded here independently. A load that returns null is simply
        // tried again on the next call.
        if (this.framePanel == null) {
            this.framePanel = ImageLoader.load("/UI/rightmenu.png");
        }
        if (this.frameImages[2] == null) {
            this.frameImages[2] = ImageLoader.load("/UI/rightmenu2.png");
        }
        if (this.frameImages[0] == null) {
            this.frameImages[0] = ImageLoader.load("/UI/rightmenu0.png");
        }
        if (this.frameImages[1] == null) {
            this.frameImages[1] = ImageLoader.load("/UI/rightmenu1.png");
        }
        if (this.frameImages[3] == null) {
            this.frameImages[3] = ImageLoader.load("/UI/rightmenu3.png");
        }
        if (this.menuImages[1] == null) {
            this.menuImages[1] = ImageLoader.load("/UI/textbox2.png");
        }
        if (this.menuImages[0] == null) {
            this.menuImages[0] = ImageLoader.load("/UI/textbox0.png");
        }
        if (this.markerImages[0] == null) {
            this.markerImages[0] = ImageLoader.load("/UI/point.png");
        }
        if (this.markerImages[1] == null) {
            this.markerImages[1] = ImageLoader.load("/UI/word1.png");
        }
        if (this.moneyIcon == null) {
            this.moneyIcon = ImageLoader.load("/UI/moneynum.png");
        }
        return false;
    }

    /**
     * Frees the previous screen's images through releaseImages(true), loads splash1 to splash4
     * into slots 1 to 4, resets the menu cursor, page and aiming, opens dialog 0 and switches to
     * screen 5.
     */
    public final void initSplash() {
        releaseImages(true);
        for (int i = 1; i <= 4; i++) {
            GameScreen.splashImages[i] = ImageLoader.load(new StringBuffer().append("/UI/splash").append(i).append(".png").toString());
        }
        cursor = 0;
        GameBase.page = 1;
        aiming = false;
        this.titleIndex = 0;
        showDialog(0);
        GameBase.screenId = 5;
    }

    /**
     * With b false only the run flags, the music and the first save byte are cleared. With b true
     * it also restores firstRun, sets nextLevel to 101 and sets every other save byte to 1. The
     * flag is passed on to ItemUtil.resetItems.
     */
    private void reset(final boolean b) {
        GameState.stage = 0;
        GameScreen.acceptedTerms = false;
        pending = false;
        GameScreen.lastFrame = 0;
        dialogActive = false;
        GameScreen.loaded = false;
        this.titleIndex = 0;
        Music.stop();
        Music.currentTrack = null;
        GameScreen.saveData[0] = 0;
        if (b) {
            Music.currentTrack = null;
            firstRun = true;
            nextLevel = 101;
            for (int i = 1; i < GameScreen.saveData.length; i++) {
                GameScreen.saveData[i] = 1;
            }
        }
        ItemUtil.resetItems(b);
    }

    public static void startDialog(final int dialogIndex, final int mapIndex) {
        // A call made while a dialogue is still showing is ignored, so the current lines are never
        // replaced halfway through.
        if (!dialogActive) {
            GameScreen.lastPageIndex = mapIndex;
            GameScreen.lineIndex = 0;
            GameScreen.pauseCount = dialogIndex;
            dialogActive = true;
            DialogBox.reset(false);
            // Only a ones digit of 0 loads lines from GameText.dialogues. Any other ones digit
            // keeps whatever extraNames already holds. Example: mapIndex 10 loads the lines and,
            // through its tens digit 1, shows them in the centred layout.
            switch (GameScreen.lastPageIndex % 10) {
                case 0:
                    extraNames = GameText.dialogues[GameScreen.pauseCount];
                    break;
                default:
                    break;
            }
        }
    }

    private void drawDialog() {
        if (!dialogActive) {
            return;
        }
        final int textColor = 15597476;
        int x = 0;
        // The bar's size sets the text area in both layouts: the wrap width is its width minus 8,
        // centred on the 240-pixel screen.
        final int h = GameScreen.bottomBar.getHeight();
        final int w = GameScreen.bottomBar.getWidth() - 8;
        if (GameScreen.lastPageIndex / 10 == 0) {
            if (!this.hasHead) {
                // The speaker name runs up to the full-width colon
                String name = "";
                int k = 0;
                do {
                    name += GameScreen.extraNames[GameScreen.lineIndex].charAt(k);
                } while (GameScreen.extraNames[GameScreen.lineIndex].charAt(k++) != '\uff1a' && k < GameScreen.extraNames[GameScreen.lineIndex].length());
                this.hasHead = true;
                this.buyMode = false;
                String headFile = "";
                // The name is compared with a fixed set of speakers to choose a portrait file. Any
                // other name leaves hasHead false, and the line is drawn without a portrait.
                if (name.equals("Hou Jie:")) {
                    headFile = "head1.png";
                } else if (name.equals("Net nl:")) {
                    headFile = "head2.png";
                } else if (name.equals("Cao Man:")) {
                    headFile = "head3.png";
                } else if (name.equals("Gi\u00e1c ng\u1ed9:")) {
                    headFile = "head4.png";
                } else {
                    this.hasHead = false;
                }
                try {
                    if (this.hasHead) {
                        this.frameImage = Image.createImage(new StringBuffer().append("/h_image/").append(headFile).toString());
                    }
                } catch (Exception exception) {
                }
            }
            if (this.hasHead) {
                // The portrait sits in the bottom-right corner, behind the bar that is drawn next.
                Draw.drawImage(screen, this.frameImage, 240 - this.frameImage.getWidth(), 320 - this.frameImage.getHeight());
            }
            Draw.drawImage(screen, GameScreen.bottomBar, 0, 320 - h);
            // The text box is two lines tall and sits 6 pixels above the bottom edge, over the
            // bar.
            DialogBox.drawWrapped(screen, GameScreen.extraNames[GameScreen.lineIndex], textColor, 240 - w >> 1, 320 - (Metrics.lineHeight << 1) - 6, w, Metrics.lineHeight << 1);
        } else if (GameScreen.lastPageIndex / 10 == 1) {
            final int y = 320 - h >> 1;
            Draw.clear(screen, 0);
            DialogBox.drawWrapped(screen, GameScreen.extraNames[GameScreen.lineIndex], 16777215, 240 - w >> 1, y + (h - (Metrics.lineHeight << 1) >> 1), w, Metrics.lineHeight << 1);
        }
        // A line advances only once DialogBox reports that it has finished drawing, so a key press
        // during drawing is ignored. The portrait is dropped so the next line resolves its own
        // speaker.
        if (isKeyDown(49184) && DialogBox.isFinished()) {
            DialogBox.reset(false);
            GameScreen.lineIndex++;
            this.frameImage = null;
            this.hasHead = false;
            System.gc();
            // After the last line the dialogue closes and its lines are released. Only then does
            // startDialog accept a new dialogue.
            if (GameScreen.lineIndex >= GameScreen.extraNames.length) {
                GameScreen.lineIndex = 0;
                dialogActive = false;
                GameScreen.extraNames = null;
            }
        }
    }

}
