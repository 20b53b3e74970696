/*
 * Runs the in-game screen of a J2ME game. paintGame picks one render path each frame: first-time
 * setup, fade, game over, result, pause, story mode, open dialog, or the live level. The live path
 * draws the map, effects, projectiles, floating texts and the HUD. Projectiles live in a static
 * int table that addBullet grows and removeBullet shrinks one row at a time, while paintGame
 * draws, moves and collision-tests them. drawHud draws the bars, skill slots and an optional
 * minimap, and also reads the keys that open the menu or system screen. Shared state sits in
 * static fields here and in GameBase, so behaviour depends on GameBase.state and flags set
 * elsewhere.
 */
package main;
import javax.microedition.lcdui.Image;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.EffectPool;
import unnamed.ImageLoader;
import unnamed.LoadState;
import unnamed.Metrics;
import unnamed.RandomUtil;

/**
 * Resources and counters are static so static helpers such as addBullet, startCombo and setNumber
 * work without a screen instance; instance fields hold only per-screen flags such as paused, page
 * and the wave animation.
 */
public final class GameScreen extends GameBase implements Metrics {
    /**
     * Shared objects created once at class load and reused every frame; effects is updated and
     * drawn from paintGame, dialog pauses the live loop while open, and effectPool is cleared when
     * the system screen opens.
     */
    public static ItemCatalog catalog = new ItemCatalog();
    public static EffectPool effectPool = new EffectPool();
    public static Effects effects = new Effects();
    public static Dialog dialog = new Dialog();
    static Image[] frameImages;
    static Image[] digitImages = new Image[3];
    private Image comboPanel;
    static Image backgroundImage;
    static Image[] buttonImages = new Image[3];
    private static Image pointImage;
    private static Image[] splashImages = new Image[5];
    private static Image[] hudImages;
    /**
     * Set by setNumber for a non-negative number and cleared for a negative one.
     */
    private static boolean countActive = false;
    static boolean storyMode = false;
    static int selectedIndex;
    static int frameCounter = 0;
    static int loadProgress;
    static byte[] recordData;
    static boolean loaded;
    /**
     * When true, paintGame draws the frozen scene with the pause overlay instead of advancing the
     * level.
     */
    private boolean paused;
    static String statusText;
    private static boolean softKeysHidden;
    /**
     * Chooses where the exit key in drawInfoPage returns: state 9 with subState 0 when true, state
     * 5 otherwise.
     */
    private boolean openedFromGame;
    /**
     * Selects the page drawInfoPage renders: 2 sound setting, 3 help text, 4 about text; any other
     * value draws nothing but still honours the exit key.
     */
    private byte page;
    /**
     * Slot 0 is filled lazily with the two-frame sprite for type 2 bullets.
     */
    private static Image[] bulletImages;
    // One row per bullet: type, x, y, speed x, speed y, owner index, animation frame
    private static int[][] bullets;
    public static boolean fadingOut;
    /**
     * Millisecond timestamp of the latest startCombo; drawCountdown measures the 2000 ms combo
     * window from it.
     */
    private static long comboTime;
    private static int comboCount;
    /**
     * Frames since the combo step began; values 0 and 1 draw the ones digit raised.
     */
    private static int comboBounce;
    static boolean comboStarted;
    /**
     * Frames left to show the level name and hint, counted down once per live frame in state 7.
     */
    private int titleTimer;
    /**
     * Four base-100 groups written by setNumber, least significant first.
     */
    private static int[] digits;
    private static int digitStep;
    static int viewMode;
    // One row per floating text: active flag, y, color
    private static int[][] popups;
    private static String[] popupTexts;
    private boolean minimapVisible;
    private Image[] waveImages;
    /**
     * 0 while waveOffset climbs to 20, 1 while it falls back to 0.
     */
    private int waveDirection;
    private int waveOffset;

    /**
     * Renders one page and handles its keys in the same call, so it must run every frame while the
     * page is shown; the exit key is checked before anything is drawn.
     */
    private void drawInfoPage() {
        // Bit 0x10000 of GameBase.keyBits leaves the page, and DialogBox.close runs on both exit
        // routes.
        if ((GameBase.keyBits & 0x10000) != 0) {
            if (!openedFromGame) {
                GameBase.state = 5;
            } else {
                GameBase.subState = 0;
                GameBase.state = 9;
            }
            DialogBox.close();
            return;
        }
        if (page == 2) {
            Draw.fillScreen(GameBase.graphics, 0);
            // (30 - FONT_HEIGHT) >> 1 centres the title in a 30-pixel header because subtraction
            // binds tighter than the shift; with a 16-pixel font it gives 7.
            DialogBox.drawText(GameBase.graphics, "Ca\u0300i \u0111\u0103\u0323t", -1, 30 - Metrics.FONT_HEIGHT >> 1, 15597476, 6895442, 20);
            String label = GameBase.soundOn ? "\u00c2m thanh: on" : "\u00c2m thanh: off";
            // The same idiom centres the label across the 240-pixel width: a 100-pixel label
            // starts at (240 - 100) >> 1 = 70.
            DialogBox.drawText(GameBase.graphics, label, 240 - Metrics.FONT.stringWidth(label) >> 1, 160, 0, 16777215, 20);
            DialogBox.drawSoftKeys(GameBase.graphics, "Thay \u0111\u1ed5i", "Thoa\u0301t");
            // Sound 0 is played right after the flip as feedback for the change.
            if (keyPressed(49184)) {
                GameBase.soundOn = !GameBase.soundOn;
                playSound(0);
                return;
            }
        } else if (page == 4) {
            // The scroll text is drawn before the title, so the header is painted over anything
            // scrolled beneath it.
            DialogBox.drawScrollText(GameBase.graphics, GameData.aboutText, 120, 39, 280, null, null);
            DialogBox.drawText(GameBase.graphics, "Th\u00f4ng tin", -1, 30 - Metrics.FONT_HEIGHT >> 1, 15597476, 6895442, 20);
            // The up and down masks are tested separately, so a frame with both pressed scrolls up
            // and then down.
            if (keyPressed(5140)) {
                DialogBox.scrollUp();
            }
            if (keyPressed(10560)) {
                DialogBox.scrollDown();
                return;
            }
        } else if (page == 3) {
            DialogBox.drawScrollText(GameBase.graphics, GameData.helpText, 120, 39, 280, null, null);
            DialogBox.drawText(GameBase.graphics, "H\u01b0\u01a1\u0301ng d\u00e2\u0303n", -1, 30 - Metrics.FONT_HEIGHT >> 1, 15597476, 6895442, 20);
            if (keyPressed(5140)) {
                DialogBox.scrollUp();
            }
            if (keyPressed(10560)) {
                DialogBox.scrollDown();
            }
        }
    }

    /**
     * Appends one bullet row by reallocating the table to length + 1 and copying every existing
     * row, so each call costs time linear in the number of live bullets; the first call creates a
     * one-row table.
     */
    public static void addBullet(Sprite owner, int type, int x, int y, boolean facingLeft, int speedY) {
        if (bullets == null) {
            bullets = new int[1][7];
            initBullet(0, owner, type, x, y, facingLeft, speedY);
            return;
        }
        // Rows are copied element by element; the new last row stays zero until initBullet fills
        // it.
        int[][] grown = new int[bullets.length + 1][7];
        for (int i = 0; i < bullets.length; i++) {
            for (int j = 0; j < bullets[i].length; j++) {
                grown[i][j] = bullets[i][j];
            }
        }
        bullets = null;
        bullets = grown;
        initBullet(grown.length - 1, owner, type, x, y, facingLeft, speedY);
    }

    /**
     * Positions are fixed point with 8 fractional bits. The spawn point is 14080 (55 pixels) ahead
     * of x in the facing direction and 8192 (32 pixels) above y minus the owner's bounds()[1].
     * Horizontal speed is a fixed 10 in whole-pixel units, shifted by 8 when paintGame applies it.
     */
    private static void initBullet(int index, Sprite owner, int type, int x, int y, boolean facingLeft, int speedY) {
        bullets[index][0] = type;
        bullets[index][1] = x - (facingLeft ? 14080 : -14080);
        bullets[index][2] = y - owner.bounds()[1] - 8192;
        bullets[index][3] = facingLeft ? -10 : 10;
        bullets[index][4] = speedY;
        // Owner index 0 marks a player bullet and any other value an enemy bullet; paintGame also
        // uses it to look up the shooter in GameBase.actors.
        bullets[index][5] = owner.index;
        bullets[index][6] = 0;
    }

    /**
     * Builds a table one row shorter: the first loop copies the rows before index and stops there,
     * and the second shifts every later row down by one. index must be a valid row of a non-empty
     * table; removing the last row leaves a zero-length array, never null.
     */
    private static void removeBullet(short index) {
        int[][] shrunk = new int[bullets.length - 1][7];
        for (int i = 0; i < shrunk.length && index != i; i++) {
            for (int j = 0; j < shrunk[i].length; j++) {
                shrunk[i][j] = bullets[i][j];
            }
        }
        for (int i = index; i < shrunk.length; i++) {
            for (int j = 0; j < shrunk[i].length; j++) {
                shrunk[i][j] = bullets[i + 1][j];
            }
        }
        bullets = null;
        bullets = shrunk;
    }

    /**
     * Each render path returns early, in priority order, so only one runs per frame. The overlay
     * paths still draw the map, effects and HUD so the scene stays visible, but only the final
     * live path runs Player.update, dialog.update and the bullet logic.
     */
    private void paintGame() {
        // First frame only: loads splash images 1 to 4, leaving slot 0 untouched, then hands off
        // to state 5 through a transition instead of drawing.
        if (GameBase.needsInit) {
            prepareMenu(true);
            for (int i = 1; i <= 4; i++) {
                splashImages[i] = ImageLoader.load(new StringBuffer("/UI/splash").append(i).append(".png").toString());
            }
            playSound(0);
            Music.play(GameData.musicFiles[0]);
            GameBase.pendingState = 5;
            GameBase.transitionMode = 1;
            return;
        }
        if (fadingOut) {
            // fadeStep returns true once the fade is complete; until then nothing else is drawn.
            if (Draw.fadeStep(GameBase.graphics, true, 2, 1)) {
                fadingOut = false;
                Music.update();
            }
            return;
        }
        if (GameBase.gameOver) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            effects.draw();
            drawHud();
            drawGameOver();
            return;
        }
        if (loaded) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            effects.draw();
            drawHud();
            drawResult();
            return;
        }
        if (paused) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            effects.draw();
            drawHud();
            drawPaused();
            return;
        }
        if (storyMode) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            effects.draw();
            drawEffects();
            drawHud();
            return;
        }
        // While a dialog is open, effects keep animating and the combo panel stays up, but
        // LoadState.draw, Player.update and the bullet logic are skipped.
        if (dialog.isOpen()) {
            drawCountdown(148, 90);
            effects.update(true);
            effects.draw();
            drawHud();
            return;
        }
        // Music and effects are advanced before the map is drawn. Scripted scenes skip
        // Player.update so input does not move the player.
        Music.update();
        effects.update(true);
        Music.flush();
        LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
        if (!GameBase.scripted) {
            Player.update();
        }
        dialog.update();
        // Everything below is drawn only in state 7; other states get just the map and the updates
        // above.
        if (GameBase.state == 7) {
            drawCountdown(148, 90);
            effects.draw();
            // Levels are grouped by hundreds, so levels 100 to 399 get the animated wave layers.
            if (GameBase.level / 100 == 1 || GameBase.level / 100 == 2 || GameBase.level / 100 == 3) {
                Draw.drawImage(GameBase.graphics, waveImages[0], 0, 190 + waveOffset);
                Draw.drawImage(GameBase.graphics, waveImages[1], 0, 150 + waveOffset / 2);
                Draw.drawImage(GameBase.graphics, waveImages[1], 0, 180 - waveOffset / 2);
                Draw.drawImage(GameBase.graphics, waveImages[2], 0, 170 - waveOffset);
                // waveOffset ping-pongs between 0 and 20, one pixel per frame. The layers shift by
                // the full or half offset in opposite directions.
                switch (waveDirection) {
                    case 0:
                        waveOffset++;
                        if (waveOffset >= 20) {
                            waveDirection = 1;
                        }
                        break;
                    case 1:
                        waveOffset--;
                        if (waveOffset == 0) {
                            waveDirection = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (titleTimer > 0) {
                titleTimer--;
                // Levels 1 and 2 show no title. For other levels the index is level / 100 - 1, so
                // level 205 shows levelNames[1] and levelHints[1].
                if (GameBase.level != 1 && GameBase.level != 2) {
                    String name = levelNames[GameBase.level / 100 - 1];
                    DialogBox.drawText(GameBase.graphics, name, -1, 320 - Metrics.FONT_HEIGHT >> 1, 0, 16777215, 20);
                    DialogBox.drawText(GameBase.graphics, levelHints[GameBase.level / 100 - 1], -1, (320 - Metrics.FONT_HEIGHT >> 1) + Metrics.FONT_HEIGHT + 3, 0, 16777215,
                            20);
                }
            }
            // Bullet coordinates are fixed point, so >> 8 turns them into pixels before the camera
            // is subtracted.
            int cameraX = GameBase.cameraX;
            int cameraY = GameBase.cameraY;
            // When GameBase.frozen is set, bullets are neither drawn, moved nor tested.
            if (!GameBase.frozen) {
                if (bullets != null) {
                    for (short s = 0; s < bullets.length; s++) {
                        switch (bullets[s][0]) {
                            // Type 1 is drawn as a 6x3 block of three coloured one-pixel rows,
                            // clipped to that size.
                            case 1:
                                {
                                    int x = (bullets[s][1] >> 8) - cameraX;
                                    int y = (bullets[s][2] >> 8) - cameraY;
                                    GameBase.graphics.setClip(x, y, 6, 3);
                                    GameBase.graphics.setColor(16252928);
                                    GameBase.graphics.fillRect(x, y, 6, 1);
                                    GameBase.graphics.setColor(16279552);
                                    GameBase.graphics.fillRect(x, y + 1, 6, 1);
                                    GameBase.graphics.setColor(9961472);
                                    GameBase.graphics.fillRect(x, y + 2, 6, 1);
                                    break;
                                }
                            case 2:
                                {
                                    int x = (bullets[s][1] >> 8) - cameraX;
                                    int y = (bullets[s][2] >> 8) - cameraY;
                                    // Type 2 uses a strip of two frames stacked vertically. The
                                    // clip shows half the height, and the image is shifted up by
                                    // frame * height / 2 while column 6 toggles 0, 1, 0.
                                    if (bulletImages[0] == null) {
                                        bulletImages[0] = ImageLoader.load("/Bullet/Bullet1.png");
                                    }
                                    GameBase.graphics.setClip(x, y, bulletImages[0].getWidth(), bulletImages[0].getHeight() / 2);
                                    GameBase.graphics.drawImage(bulletImages[0], x, y - bullets[s][6] * bulletImages[0].getHeight() / 2, 0);
                                    bullets[s][6]++;
                                    if (bullets[s][6] >= 2) {
                                        bullets[s][6] = 0;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        // Speeds are converted to fixed point with << 8, so a speed of 10 adds
                        // 2560 units, or 10 pixels; rows with type 0 stay still.
                        for (int i = 0; i < bullets.length; i++) {
                            if (bullets[i][0] > 0) {
                                bullets[i][1] += bullets[i][3] << 8;
                                bullets[i][2] += bullets[i][4] << 8;
                            }
                        }
                    }
                }
                if (bullets != null) {
                    // After removeBullet the table is a new array and never null, so a removal
                    // always leaves this pass. At most one bullet is removed per frame, and the
                    // rest are tested again next frame.
                    outer: for (short s = 0; s < bullets.length; s++) {
                        Sprite player = GameBase.actors[0];
                        Sprite shooter = GameBase.actors[bullets[s][5]];
                        if (bullets[s][5] == 0) {
                            // The player's bullet: test it against every visible actor near the player
                            for (int i = 1; i < GameBase.actorCount; i++) {
                                Sprite target;
                                if ((target = GameBase.actors[i]) != null && target.flags[3]) {
                                    // Only visible actors within 240 pixels horizontally of the
                                    // player are tested; the shift binds tighter than the
                                    // comparison, so the distance is converted to pixels first.
                                    if (Math.abs(target.posX - GameBase.actors[0].posX) >> 8 < 240) {
                                        // hitsWall tests the sprite's own position, so the target
                                        // is moved onto the bullet for the check and restored on
                                        // both outcomes; the flag passed is whether the bullet
                                        // moves right.
                                        int savedX = target.posX;
                                        int savedY = target.posY;
                                        target.posX = bullets[s][1];
                                        target.posY = bullets[s][2];
                                        if (target.hitsWall(bullets[s][3] > 0) || Sprite.outOfBounds(bullets[s][1] >> 8, bullets[s][3] > 0)) {
                                            target.posX = savedX;
                                            target.posY = savedY;
                                            removeBullet(s);
                                            s = 0;
                                            if (bullets != null) {
                                                break outer;
                                            }
                                            break;
                                        }
                                        target.posX = savedX;
                                        target.posY = savedY;
                                        // Offsets of -3 to 3 on each axis form the bullet's box
                                        // for hitTest.
                                        int[] box = {-3, -3, 3, 3};
                                        if (target.hitTest(bullets[s][1], bullets[s][2], box, 0)) {
                                            removeBullet(s);
                                            target.hurtTimer = 0;
                                            target.changeState(3, true);
                                            // Damage is attack * 20, so attack 5 deals 100, and it
                                            // counts as critical above Player.criticalLimit(0). A
                                            // negative product is clamped to 1. The floating
                                            // number adds RandomUtil.nextInt(60) on top, so it can
                                            // exceed the health actually removed.
                                            int damage = Player.attack(0) * 20;
                                            boolean critical = damage > Player.criticalLimit(0);
                                            int dealt = damage < 0 ? 1 : damage;
                                            target.health -= dealt;
                                            int shown = dealt + RandomUtil.nextInt(60);
                                            target.damageText.show(target.posX >> 8, (target.posY >> 8) + target.anchor[1], shown, critical);
                                            s = 0;
                                            if (bullets != null) {
                                                break outer;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // An enemy bullet: test it against the player
                            int savedX = player.posX;
                            // The same move, test and restore step on the player: hitting a wall
                            // or leaving the bounds removes the bullet with no effect.
                            int savedY = player.posY;
                            player.posX = bullets[s][1];
                            player.posY = bullets[s][2];
                            if (player.hitsWall(bullets[s][3] > 0) || Sprite.outOfBounds(bullets[s][1] >> 8, bullets[s][3] > 0)) {
                                player.posX = savedX;
                                player.posY = savedY;
                                removeBullet(s);
                                break;
                            }
                            player.posX = savedX;
                            player.posY = savedY;
                            int[] box = {-3, -3, 3, 3};
                            // On a hit the shooter handles the result through bulletHit, and the
                            // bullet is removed afterwards.
                            if (player.hitTest(bullets[s][1], bullets[s][2], box, 0)) {
                                shooter.bulletHit();
                                removeBullet(s);
                                break;
                            }
                        }
                    }
                }
            }
            drawEffects();
            // Active floating texts rise 2 pixels per frame and switch off once y falls below 270;
            // popups and popupTexts must have the same length.
            for (int i = 0; i < popups.length; i++) {
                if (popups[i][0] == 1) {
                    Draw.resetClip(GameBase.graphics);
                    GameBase.graphics.setColor(16777215);
                    GameBase.graphics.setFont(Metrics.FONT);
                    DialogBox.drawText(GameBase.graphics, popupTexts[i], 240, popups[i][1], popups[i][2], 0, 40);
                    popups[i][1] -= 2;
                    if (popups[i][1] < 270) {
                        popups[i][0] = 0;
                    }
                }
            }
            drawHud();
            return;
        }
    }

    /**
     * Draws the HUD and also reads the skill, menu and system keys, so hiding it through
     * LoadState.hudHidden turns those keys off. The menu and system keys are further gated below.
     */
    private void drawHud() {
        if (LoadState.hudHidden) {
            return;
        }
        Draw.drawImage(GameBase.graphics, hudImages[0], 0, 0);
        // The HP bar width scales the bar image: with a 61-pixel image, hp 30 of maxHp 60 draws 30
        // pixels. The HP bar is taken from the image's top half.
        Draw.drawRegion(GameBase.graphics, hudImages[3], 42, 10, hudImages[3].getWidth() * Player.hp(0) / Player.maxHp(0), hudImages[3].getHeight() / 2, 0, 0);
        // MP uses a fixed 61-pixel full width and reads from source row 9 of the same image.
        Draw.drawRegion(GameBase.graphics, hudImages[3], 42, 19, 61 * Player.mp(0) / Player.maxMp(0), hudImages[3].getHeight() / 2 + 1, 0, 9);
        // The weapon strip has three equal cells, and Player.weapon(0) from 0 to 2 picks the cell.
        Draw.drawRegion(GameBase.graphics, hudImages[1], 25, 27, hudImages[1].getWidth() / 3, hudImages[1].getHeight(), hudImages[1].getWidth() / 3 * Player.weapon(0), 0);
        // firstGroup and secondGroup become 1 when the player owns a skill with id 0–3 or 4–7; the
        // loop can stop once both are found.
        int firstGroup = 0;
        int secondGroup = 0;
        for (int i = 0; i < Player.skillCount(); i++) {
            if (firstGroup == 0 && Player.skillAt(1, i) == 0 || Player.skillAt(1, i) == 1 || Player.skillAt(1, i) == 2 || Player.skillAt(1, i) == 3) {
                firstGroup = 1;
            } else if (secondGroup == 0 && Player.skillAt(1, i) == 4 || Player.skillAt(1, i) == 5 || Player.skillAt(1, i) == 6 || Player.skillAt(1, i) == 7) {
                secondGroup = 1;
            } else if (secondGroup != 0 && firstGroup != 0) {
                break;
            }
        }
        // Each slot behind the skill bar is lit white when usable and grey otherwise. Positions
        // come from one fifth of the bar image's width, and both mana slots light at 15 MP or
        // more.
        GameBase.graphics.setColor(firstGroup != 0 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 - hudImages[2].getWidth() / 5 / 2 - hudImages[2].getWidth() / 5 + 6, 320 - hudImages[2].getHeight() + 6, 18, 16);
        GameBase.graphics.setColor(Player.mp(0) >= 15 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 - hudImages[2].getWidth() / 5 / 2 + 3, 320 - hudImages[2].getHeight() + 6, 17, 17);
        GameBase.graphics.setColor(secondGroup != 0 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 + hudImages[2].getWidth() / 5 / 2 + 5, 320 - hudImages[2].getHeight() + 3, 17, 16);
        GameBase.graphics.setColor(Player.mp(0) >= 15 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 + hudImages[2].getWidth() / 5 + hudImages[2].getWidth() / 5 / 2 + 6, 320 - hudImages[2].getHeight() + 4, 15, 22);
        Draw.drawImage(GameBase.graphics, hudImages[2], 120 - hudImages[2].getWidth() / 2, 320 - hudImages[2].getHeight());
        // Bit 262144 selects the first owned skill with id 0–3 and bit 524288 the first with id
        // 4–7; the earliest in skill order wins.
        if (keyPressed(262144)) {
            for (int i = 0; i < Player.skillCount(); i++) {
                if (Player.skillAt(1, i) == 0 || Player.skillAt(1, i) == 1 || Player.skillAt(1, i) == 2 || Player.skillAt(1, i) == 3) {
                    Player.selectSkill(0, Player.skillAt(1, i));
                    break;
                }
            }
        } else if (keyPressed(524288)) {
            for (int i = 0; i < Player.skillCount(); i++) {
                if (Player.skillAt(1, i) == 4 || Player.skillAt(1, i) == 5 || Player.skillAt(1, i) == 6 || Player.skillAt(1, i) == 7) {
                    Player.selectSkill(0, Player.skillAt(1, i));
                    break;
                }
            }
        }
        // Clamp example: cameraX 160 gives left 160 / 8 - 25 = -5, raised to 0. The right and
        // bottom checks keep the 80x60 window inside the map scaled down by 8.
        if (minimapVisible) {
            // Minimap at 1/8 scale, kept inside the map bounds
            int left = GameBase.cameraX / 8 - 25;
            int top = GameBase.cameraY / 8 - 10;
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            if (left + 80 > LoadState.columns * LoadState.tileWidth / 8) {
                left = LoadState.columns * LoadState.tileWidth / 8 - 80;
            }
            if (top + 60 > LoadState.rows * LoadState.tileHeight / 8) {
                top = LoadState.rows * LoadState.tileHeight / 8 - 60;
            }
            // All minimap drawing is offset to (155, 5). The end step subtracts the current
            // translation, which resets it to zero.
            GameBase.graphics.translate(155, 5);
            LoadState.drawMinimap(GameBase.graphics, left, top, 80, 60);
            Draw.fillAlpha(GameBase.graphics, GameBase.cameraX / 8 - left, GameBase.cameraY / 8 - top, 30, 40, 587202559);
            Draw.drawBorder(GameBase.graphics, 0, 0, 80, 60);
            // Loaded actors with flags[3] set get green markers if ally and red if enemy. Empty
            // slots fall back to actorData, where the row at i * actorStride holds flags at +2 and
            // coordinates at +7 and +8; those coordinates are divided by 8 without the fixed-point
            // shift.
            for (int i = 0; i < GameBase.actorCount; i++) {
                Sprite actor;
                if ((actor = GameBase.actors[i]) != null) {
                    if (actor.flags[3]) {
                        if (actor.ally) {
                            GameBase.graphics.setColor(65280);
                            GameBase.graphics.fillRect((actor.posX >> 8) / 8 - left - 2, (actor.posY >> 8) / 8 - top - 4, 4, 5);
                        } else if (actor.enemy) {
                            GameBase.graphics.setColor(16711680);
                            GameBase.graphics.fillRect((actor.posX >> 8) / 8 - left - 2, (actor.posY >> 8) / 8 - top - 4, 4, 5);
                        }
                    }
                } else if ((GameBase.actorData[i * GameBase.actorStride + 2] & 8) != 0) {
                    if ((GameBase.actorData[i * GameBase.actorStride + 2] & 0x80) != 0) {
                        GameBase.graphics.setColor(16711680);
                        GameBase.graphics.fillRect(GameBase.actorData[i * GameBase.actorStride + 7] / 8 - left - 2, GameBase.actorData[i * GameBase.actorStride + 8] / 8 - top - 4, 4, 5);
                    } else if ((GameBase.actorData[i * GameBase.actorStride + 2] & 0x40) != 0) {
                        GameBase.graphics.setColor(16711680);
                        GameBase.graphics.fillRect(GameBase.actorData[i * GameBase.actorStride + 7] / 8 - left - 2, GameBase.actorData[i * GameBase.actorStride + 8] / 8 - top - 4, 4, 5);
                    }
                }
            }
            // The player's marker is drawn last and one pixel taller, so it sits on top of the
            // other markers.
            GameBase.graphics.setColor(65280);
            GameBase.graphics.fillRect((GameBase.actors[0].posX >> 8) / 8 - left - 2, (GameBase.actors[0].posY >> 8) / 8 - top - 5, 4, 6);
            GameBase.graphics.translate(-GameBase.graphics.getTranslateX(), -GameBase.graphics.getTranslateY());
        }
        // On the game-over and result screens the soft keys are not drawn and the menu keys are
        // ignored.
        if (!GameBase.gameOver && !loaded) {
            if (!softKeysHidden) {
                DialogBox.drawSoftKeys(GameBase.graphics, "H\u1ec7 th\u1ed1ng", "Menu");
            }
            if (!GameBase.scripted && GameBase.state == 7) {
                // Key 65536 opens the in-game menu in state 17. If the player is on the ground in
                // action 1, 26 or 30, the attack flag is cleared and an animation chosen by weapon
                // is set first.
                if (keyPressed(65536)) {
                    DialogBox.setActive(false);
                    Sprite player;
                    if ((player = GameBase.actors[0]).airState == 0 && (player.action == 1 || player.action == 26 || player.action == 30)) {
                        player.attacking = false;
                        player.setFrame(0);
                        switch (Player.weapon(0)) {
                            case 0:
                                player.setAnimation(0, 25);
                                break;
                            case 1:
                                player.setAnimation(0, 0);
                                break;
                            case 2:
                                player.setAnimation(0, 29);
                                break;
                            default:
                                break;
                        }
                    }
                    // Splash 1 is released, and splash 2 and the point image are loaded only if
                    // missing, before openMenu reads GameBase.menuData.
                    splashImages[1] = null;
                    prepareMenu(false);
                    if (splashImages[2] == null) {
                        splashImages[2] = ImageLoader.load("/UI/splash2.png");
                    }
                    if (pointImage == null) {
                        pointImage = ImageLoader.load("/UI/point.png");
                    }
                    openMenu(-1, GameBase.menuData);
                    GameBase.state = 17;
                    return;
                }
                // Key 32768 switches to state 9 with subState 0 and clears the effect pool; splash
                // 2 is reloaded every time here.
                if (keyPressed(32768)) {
                    GameBase.state = 9;
                    GameBase.transitionMode = 0;
                    GameBase.subState = 0;
                    effectPool.clear();
                    prepareMenu(false);
                    splashImages[2] = ImageLoader.load("/UI/splash2.png");
                }
            }
        }
    }

    /**
     * Counts one combo step and restarts the 2000 ms window. Calls while comboStarted is true do
     * nothing, so the count rises once per reset of that flag.
     */
    public static void startCombo() {
        if (!comboStarted) {
            comboTime = System.currentTimeMillis();
            comboCount++;
            comboBounce = 0;
            comboStarted = true;
        }
    }

    /**
     * The timer bar shrinks from 68 pixels to 0 over 2000 ms: at 500 ms it is 68 - 500 * 68 / 2000
     * = 51 pixels. After 2000 ms the count drops to 0 following this draw, which hides the panel
     * from the next frame.
     */
    private void drawCountdown(int x, int y) {
        if (comboCount < 1) {
            return;
        }
        int elapsed = (int) (System.currentTimeMillis() - comboTime);
        Draw.drawRegion(GameBase.graphics, comboPanel, 240 - comboPanel.getWidth(), 78, 141, 49, 0, 0);
        Draw.drawRegion(GameBase.graphics, comboPanel, 240 - comboPanel.getWidth() + 69, 119, 68 - elapsed * 68 / 2000, 7, 69, 49);
        // The tens digit is drawn only for counts of 10 or more.
        if (comboCount / 10 > 0) {
            Draw.drawDigit(GameBase.graphics, digitImages[0], comboCount / 10, 148, 90, 29, 27, 1);
        }
        // The ones digit jumps up for the first two frames
        switch (comboBounce) {
            case 0:
            case 1:
                Draw.drawDigit(GameBase.graphics, digitImages[0], comboCount % 10, 148, 86, 29, 27, 0);
                comboBounce++;
                break;
            default:
                Draw.drawDigit(GameBase.graphics, digitImages[0], comboCount % 10, 148, 90, 29, 27, 0);
                break;
        }
        if (elapsed >= 2000) {
            comboCount = 0;
        }
    }

    /**
     * Splits a non-negative number into base-100 groups and restarts digitStep: 1234567 gives 67,
     * 45, 23 and 1. A negative number is copied into all four slots and switches countActive off.
     */
    public static void setNumber(int number, int unused) {
        if (number < 0) {
            digits[0] = number;
            digits[1] = number;
            digits[2] = number;
            digits[3] = number;
            countActive = false;
            return;
        }
        digitStep = 0;
        // Split the number into two-digit groups
        digits[0] = number % 100;
        digits[1] = number / 100 % 100;
        digits[2] = number / 10000 % 100;
        // The top group is not reduced mod 100, so a number of 100000000 or more leaves a value
        // above 99 in digits[3].
        digits[3] = number / 1000000;
        countActive = true;
    }
}
