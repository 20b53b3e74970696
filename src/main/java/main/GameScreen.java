/*
 * Runs the game's main screen: shared item, effect and dialog objects, image caches, menu text
 * tables and the frame loop. loadLevelImages fills the UI, hit, tile and dialog images for a stage
 * id and then calls loadActorImages, whose slots depend on ItemUtil.get(0) and actorData.
 * releaseImages drops those references again, and its flag picks between clearing each actor's
 * image and calling Effects.release. runGameLoop loads start-up images when runState is 1, then
 * renders paced frames until runState becomes 0, and then closes GameData and destroys the MIDlet.
 */
package main;

import javax.microedition.lcdui.Image;
import unnamed.Draw;
import unnamed.EffectPool;
import unnamed.ImageLoader;
import unnamed.LoadState;
import unnamed.Metrics;

public final class GameScreen extends GameBase implements Metrics {

    /**
     * Public statics, so every other class reaches the same catalog, effect pool, dialog store and
     * dialog through GameScreen rather than through an instance.
     */
    public static ItemCatalog itemCatalog = new ItemCatalog();
    public static EffectPool effectPool = new EffectPool();
    public static Effects dialogStore = new Effects();
    public static Dialog dialog = new Dialog();
    /**
     * Slots are indexed by actor image number: ItemUtil.get(0)+1, 7, 8 and the numbers in
     * actorData. The array must exist and be long enough before loadActorImages runs.
     * releaseImages nulls every slot but keeps the array.
     */
    static Image[] actorImages;
    private Image mainImage;
    private Image auxImage;
    private Image frameImages[];
    private Image panelImage;
    private Image extraImage;
    /**
     * Three slots filled from hitnum1 to hitnum3 by loadLevelImages and nulled by releaseImages.
     */
    static Image hitNumberImages[] = new Image[3];
    private Image hitFrameImage;
    static Image cursorImage;
    /**
     * Filled from attflash1 to attflash3 only where a slot is null, so a slot stays loaded until
     * releaseImages clears it.
     */
    static Image attFlashImages[] = new Image[3];
    private static Image backgroundImage;
    /**
     * Only slots 0 and 1 are filled here: runGameLoop loads slot 1 and derives slot 0 from it with
     * Draw.convert. releaseImages clears all five.
     */
    private static Image splashImages[] = new Image[5];
    private static Image boxImage;
    private static Image logoImageB;
    private static Image kingImage;
    private static Image bottomBar;
    private static Image actor5Image;
    static Image dialogImage;
    private static Image uiImages[];
    static int frameCounter2;
    private static boolean screenReady = false;
    static boolean gameStarted = false;
    public static boolean firstRun = true;
    private int scrollOffset;
    private int menuLevel = 0;
    private static int pageIndex = 0;
    private int optionIndex;
    private String menuItems[];
    private int choiceIndex;
    private String helpTexts[];
    static int amount;
    private int selectedIndex;
    private short difficulty;
    private String menuItems2[];
    private static short filteredIds[];
    private static boolean canSkip = true;
    static int maxLevel = 9;
    static int frameCounter3 = 0;
    private static int y = 0;
    private static int hh = 0;
    private static int scrollY = 0;
    private static Image filmImages[] = null;
    private int effects[][];
    static int lastFrame;
    /**
     * Six entries, the same count as characterDescriptions, stageNames and stageIds. The rows of
     * stageNames differ in length (6, 8, 2, 3, 6 and 8 names).
     */
    private static String characterNames[] = {
        "\u0110\u1ec1n n\u00fai", "Thi\u1ebfuL\u00e2mT\u1ef1", "Tr\u01b0\u01a1\u0300ng Thi\u1ebfu L\u00e2m", "\u00d4ng Lane g\u1ed7", "\u0110\u00e0 Shuaifu", "Thi\u1ebfuL\u00e2mT\u1ef1"
    };
    private static String characterDescriptions[] = {
        "\u0110\u01b0\u1ee3c gi\u1edbi thi\u1ec7u nh\u00e2n v\u1eadt c\u1ea5p (1-8)", "\u0110\u01b0\u1ee3c gi\u1edbi thi\u1ec7u nh\u00e2n v\u1eadt c\u1ea5p\uff088-15\uff09", "", "\u0110\u01b0\u1ee3c gi\u1edbi thi\u1ec7u nh\u00e2n v\u1eadt c\u1ea5p\uff0815-20\uff09", "\u0110\u01b0\u1ee3c gi\u1edbi thi\u1ec7u nh\u00e2n v\u1eadt c\u1ea5p\uff0820-25\uff09", "\u0110\u01b0\u1ee3c gi\u1edbi thi\u1ec7u nh\u00e2n v\u1eadt c\u1ea5p\uff0825-30\uff09"
    };
    private static String stageNames[][] = {
        {
            "\u0110\u1ec1n n\u00fai 1", "\u0110\u1ec1n n\u00fai 2", "\u0110\u1ec1n n\u00fai 3", "\u0110\u1ec1n n\u00fai 4", "\u0110\u1ec1n n\u00fai 5", "\u0110\u1ec1n n\u00fai 6"
        }, {
            "Thi\u1ebfuL\u00e2mT\u1ef11", "Thi\u1ebfuL\u00e2mT\u1ef12", "Thi\u1ebfuL\u00e2mT\u1ef13", "Thi\u1ebfuL\u00e2mT\u1ef14", "Thi\u1ebfuL\u00e2mT\u1ef15", "Thi\u1ebfuL\u00e2mT\u1ef16", "Thi\u1ebfuL\u00e2mT\u1ef17", "Thi\u1ebfuL\u00e2mT\u1ef17"
        }, {
            "Tr\u01b0\u01a1\u0300ng Thi\u1ebfu L\u00e2m", "Tr\u01b0\u01a1\u0300ng Thi\u1ebfu L\u00e2m"
        }, {
            "\u00d4ng Lane g\u1ed7 1", "\u00d4ng Lane g\u1ed7 2", "\u00d4ng Lane g\u1ed7 3"
        }, {
            "\u0110\u00e0 Shuaifu 1", "\u0110\u00e0 Shuaifu 2", "\u0110\u00e0 Shuaifu 3", "\u0110\u00e0 Shuaifu 4", "\u0110\u00e0 Shuaifu 5", "\u0110\u00e0 Shuaifu 6"
        }, {
            "Thi\u1ebfuL\u00e2mT\u1ef17", "Thi\u1ebfuL\u00e2mT\u1ef16", "Thi\u1ebfuL\u00e2mT\u1ef15", "Thi\u1ebfuL\u00e2mT\u1ef14", "Thi\u1ebfuL\u00e2mT\u1ef13", "Thi\u1ebfuL\u00e2mT\u1ef12", "Thi\u1ebfuL\u00e2mT\u1ef11", "Thi\u1ebfuL\u00e2mT\u1ef1"
        }
    };
    /**
     * Each id is group*100+1, and loadLevelImages recovers the group with levelId/100. For example
     * 601/100 = 6, which loads the level2 tile files.
     */
    private int stageIds[] = {
        101, 201, 301, 401, 501, 601
    };
    static byte saveData[] = {
        0, 1, 1, 1, 1, 1
    };
    private int selectCoords[] = {
        80, 180, 146, 76, 69, 35, 143, 39, 197, 180, 146, 76
    };
    private int nodeCoords[] = {
        58, 174, 119, 76, 50, 57, 132, 18, 157, 189, 119, 76
    };
    private int selScrollChg;
    static boolean loaded = false;
    private static String messageStrings[] = new String[10];
    private boolean paused;
    private boolean detailsExpanded;
    private int fadeTimer;
    private int cursor;
    private boolean isEquipped;
    private int itemIndex;
    private int flashTimer;
    private Image effectImages[];
    private Image menuBackground;
    private Image wordImages[];
    private Image rightMenuImages[];
    private Image iconImages[];
    private int menuSelection;
    private int cachedCounts[];
    static String title;
    private int comboCount;
    private boolean isFromGame;
    private int menuState;
    private static String mainMenuNames[] = {
        "Ti\u00ea\u0301p tu\u0323c", "B\u1ea3n \u0111\u1ed3", "\u00c2m thanh", "H\u01b0\u01a1\u0301ng d\u00e2\u0303n", "Menu chi\u0301nh"
    };
    private static boolean acceptedTerms;
    private int loadProgress;
    private boolean endFlag2;
    private byte direction;
    private static Image bulletSprites[] = new Image[1];
    private static int bgLayers[][] = (int[][]) null;
    public static boolean exitRequested = false;
    private static long lastTickTime;
    private static int animTick;
    private static int animStep = 0;
    static boolean loaded2 = false;
    private int countdown;
    private int frameCounter;
    private static int codeDigits[] = new int[4];
    private static int actorIndex = 0;
    static int frameCount = 0;
    private static int levelTable[][] = new int[10][3];
    private static String messageTexts[] = new String[10];
    private static int lastSlot;
    private boolean mapEnabled;
    private String menuItems3[] = {
        "B\u1eaft \u0111\u1ea7u ch\u01a1i", "Ca\u0300i \u0111\u0103\u0323t", "H\u01b0\u01a1\u0301ng d\u00e2\u0303n", "Th\u00f4ng tin",
        "Th\u00eam Tr\u00f2 ch\u01a1i", "QQGame Center", "\u0110\u1ec1 ngh\u1ecb M\u1ef9 game", "Thoa\u0301t game"
    };
    private boolean itemEnabled[] = {
        true, true, true, true, true, true, true, true
    };
    private int animFrame;
    private int dialogState;
    private Image cachedImage;
    private byte blinkTick;
    private static int pauseCount;
    private static int lineIndex;
    private static int lastPageIndex;
    private static String extraNames[];
    private boolean hasHead;
    private boolean buyMode;
    private Image dialogs[] = new Image[3];
    private int animLoop;
    private int animDelay;

    /**
     * Sets menu and state defaults, initializes the item catalog and starts the effect pool on its
     * "menu" entry. Building a second GameScreen repeats ItemCatalog.init.
     */
    public GameScreen() {
        byte[] levelOrder = {1, 2, 3, 5, 5, 6, 7, 8};
        optionIndex = 0;
        menuItems = (new String[]{
            "Crystal trao \u0111\u1ed5i", "S\u1ef1 thay \u0111\u1ed5i", "B\u1ea3n ch\u1ea5t thay \u0111\u1ed5i"
        });
        choiceIndex = 0;
        helpTexts = (new String[]{
            "\u0110\u1ec1 ngh\u1ecb M\u1ef9 game", "\u300aThi\u00ea\u0301u L\u00e2m II\u300b", "\u300aEnd of the Sword Love Th\u1ebf gi\u1edbi\u300b"
        });
        difficulty = 1;
        menuItems2 = (new String[] {
            "C\u00e1c y.t\u1ed1 t.h\u1ee3p", "Qua\u0309n ly\u0301", "Crystal Restore", "Tho\u00e1t Store"
        });
        // Twenty rows of seven ints, all zero until written.
        effects = new int[20][7];
        paused = false;
        detailsExpanded = false;
        cursor = 0;
        isEquipped = false;
        itemIndex = 0;
        flashTimer = 0;
        menuSelection = 0;
        comboCount = 0;
        isFromGame = false;
        menuState = 0;
        countdown = 0;
        frameCounter = 0;
        mapEnabled = false;
        animFrame = 0;
        dialogState = 0;
        blinkTick = 0;
        hasHead = false;
        buyMode = false;
        ItemCatalog.init();
        effectPool.play("menu", true, 1);
    }

    /**
     * Loads everything a stage needs. Most slots load only when null, so calling it for a second
     * stage without releaseImages keeps the earlier images. The tile files depend on levelId/100.
     */
    private void loadLevelImages(int levelId)//加载大图
    {
        // A new array is made on every call, so the null check below is always true here and ui1
        // to ui4 are reloaded each time.
        uiImages = new Image[4];
        for (int i = 0; i < uiImages.length; i++) {
            if (uiImages[i] == null) {
                uiImages[i] = ImageLoader.load(new StringBuffer("/UI/ui").append(i + 1).append(".png").toString());
            }
        }
        for (int i = 0; i < attFlashImages.length; i++) {
            if (attFlashImages[i] == null) {
                attFlashImages[i] = ImageLoader.load(new StringBuffer("/UI/attflash").append(i + 1).append(".png").toString());
            }
        }
        if (actor5Image == null) {
            actor5Image = ImageLoader.load("/m_s_image/Actor5.png");
        }
        if (hitNumberImages[0] == null) {
            hitNumberImages[0] = ImageLoader.load("/UI/hitnum1.png");
        }
        if (hitNumberImages[1] == null) {
            hitNumberImages[1] = ImageLoader.load("/UI/hitnum2.png");
        }
        if (hitNumberImages[2] == null) {
            hitNumberImages[2] = ImageLoader.load("/UI/hitnum3.png");
        }
        // hitFrameImage is not cleared by releaseImages, so it loads once per GameScreen.
        if (hitFrameImage == null) {
            hitFrameImage = ImageLoader.load("/UI/hitkuang.png");
        }
        // level 6 uses the tiles of level 2
        LoadState.loadTiles(new StringBuffer("/m_image/level").append(levelId / 100 == 6 ? 2 : levelId / 100).append("_tile.png").toString(),
                new StringBuffer("/m_image/level").append(levelId / 100 == 6 ? 2 : levelId / 100).append("_0_tile.png").toString(),
                new StringBuffer("/m_image/level").append(levelId / 100 == 6 ? 2 : levelId / 100).append("_bk.png").toString(),
                false);
        // dialogs is an instance array that releaseImages never touches, so suny1 to suny3 load
        // once per GameScreen.
        for (int i = 0; i < dialogs.length; i++) {
            if (dialogs[i] == null) {
                dialogs[i] = ImageLoader.load((new StringBuffer("/UI/suny")).append(i + 1).append(".png").toString());
            }
        }
        // Runs last and reads ItemUtil.get(0), which must already hold the value for this stage.
        loadActorImages();
    }

    /**
     * Each slot loads only when null, so a number repeated in actorData or in the special cases is
     * read from disk once.
     */
    private static void loadActorImages() {
        // The main actor image sits one above ItemUtil.get(0). For example get(0) = 2 loads
        // Actor3.png into slot 3.
        if (actorImages[ItemUtil.get(0) + 1] == null) {
            actorImages[ItemUtil.get(0) + 1] = ImageLoader.load((new StringBuffer("/m_s_image/Actor")).append(ItemUtil.get(0) + 1).append(".png").toString());
        }
        // Only the values 2 and 0 pull in an extra image: 2 loads Actor7 and 0 loads Actor8. Any
        // other value adds nothing.
        switch (ItemUtil.get(0)) {
            case 2:
                if (actorImages[7] == null) {
                    actorImages[7] = ImageLoader.load("/m_s_image/Actor7.png");
                }
                break;

            case 0:
                if (actorImages[8] == null) {
                    actorImages[8] = ImageLoader.load("/m_s_image/Actor8.png");
                }
                break;
        }
        // every actorDataStride-th entry holds an actor image number
        for (int i = 0; i < actorData.length; i += actorDataStride) {
            if (actorImages[actorData[i]] == null) {
                actorImages[actorData[i]] = ImageLoader.load((new StringBuffer("/m_s_image/Actor")).append(actorData[i]).append(".png").toString());
            }
        }

    }

    /**
     * Drops image references so the next screen can load its own. When leave is false, each actor
     * in actors loses its image. When leave is true, Effects.release runs instead and the actors
     * keep theirs.
     */
    private void releaseImages(boolean leave) {
        backgroundImage = null;
        mainImage = null;
        uiImages = null;
        for (int i = 0; i < attFlashImages.length; i++) {
            attFlashImages[i] = null;
        }

        for (int i = 0; i < hitNumberImages.length; i++) {
            hitNumberImages[i] = null;
        }

        // Clears every slot, including the ones loadActorImages filled, so a later stage reloads
        // them from disk.
        for (int i = 0; i < actorImages.length; i++) {
            actorImages[i] = null;
        }

        panelImage = null;
        for (int i = 0; i < splashImages.length; i++) {
            splashImages[i] = null;
        }

        actor5Image = null;
        if (!leave) {
            for (int j = 0; j < actors.length; j++) {
                actors[j].image = null;
            }

        } else {
            Effects.release();
        }
        for (int k = 0; k < bulletSprites.length; k++) {
            bulletSprites[k] = null;
        }
        // player and LoadState are handled the same way on both branches.
        player.image = null;
        LoadState.release();
        // Asks for a collection once every reference above is null, so the freed images can be
        // reclaimed before the next load.
        System.gc();
    }

    /**
     * Blocks the calling thread for the whole session. It only returns after the exit path below
     * has run.
     */
    public final void runGameLoop() {
        Thread.yield();
        // Start-up images load only when runState is 1. If any createImage or load throws, the
        // rest of the try is skipped and Progress.step runs a second time.
        if (runState == 1) {
            Progress.step();
            try {
                boxImage = Image.createImage("/box.png");
                logoImageB = Image.createImage("/sp.png");
                kingImage = Image.createImage("/king86.png");
                splashImages[1] = ImageLoader.load("/UI/splash1.png");
                // Slot 0 is built from slot 1, so slot 1 must be loaded first.
                splashImages[0] = Draw.convert(splashImages[1]);
            } catch (Exception exception) {
                Progress.step();
            }
        }
        do {
            // Runs on every pass, even while suspended, and before the exit check, so the catalog
            // gets one last update on the pass that ends the loop.
            ItemCatalog.update();
            // Setting runState to 0 from anywhere ends the loop and leads to the GameData.close
            // and destroyApp calls.
            if (runState == 0) {
                break;
            }
            Thread.yield();
            // While suspended, a pass does only the catalog update and a yield: no render and no
            // delayTicks countdown.
            if (!suspended) {
                // Counts down once per rendered frame and stops at zero.
                if (delayTicks > 0) {
                    delayTicks--;
                }

                frameStartTime = System.currentTimeMillis();
                Renderer.render();
                long l1 = 0L;
                // Pacing caps a frame at about 80 ms. If render takes 30 ms, the loop yields for
                // roughly 50 ms more. If render takes 100 ms, it goes straight on. In fastMode
                // frames run back to back.
                if (!fastMode) {
                    // wait until 80 ms have passed since the frame started
                    while (true) {
                        Thread.yield();
                        l1 = System.currentTimeMillis() - frameStartTime;
                        // An elapsed time of zero or less also ends the wait, so the loop never
                        // spins forever if the clock steps back.
                        if (l1 >= 80L || l1 <= 0L) {
                            break;
                        }
                    }
                }
            }
        } while (true);
        // GameData is closed before the MIDlet is destroyed.
        GameData.close();
        cMIDlet.instance.destroyApp(true);
    }
}
