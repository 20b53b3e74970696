/*
 * Runs the game's main screen: shared item, effect and dialog objects, image caches, menu text
 * tables and the frame loop. loadLevelImages fills the UI, hit, tile and dialog images for a stage
 * id and then calls loadActorImages, whose slots depend on Player.getEquippedSlot(0) and actorData.
 * releaseImages drops those references again, and its flag picks between clearing each actor's
 * image and calling Effects.release. runGameLoop loads start-up images when runState is 1, then
 * renders paced frames until runState becomes 0, and then closes ItemCatalog and destroys the MIDlet.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.ImageDraw;
import unnamed.ImageLoader;
import unnamed.LoadState;
import unnamed.Metrics;
import unnamed.SoundPlayer;

public final class GameScreen extends GameBase implements Metrics {

    /**
     * Public statics, so every other class reaches the same catalog, sound player, actor manager
     * and dialog through GameScreen rather than through an instance.
     */
    public static ItemCatalog itemCatalog = new ItemCatalog();
    /**
     * Plays the game's music, one MIDI track at a time.
     * Menu state and assets; most fields are static, so they persist across instances and are
     * reachable from other classes in the package.
     */
    public static SoundPlayer soundPlayer = new SoundPlayer();
    public static Effects actorManager = new Effects();
    /**
     * Shared list and prompt helper. Its selected() picks the item or recipe that the screens
     * act on, so it is reset whenever the list changes.
     */
    public static Dialog dialog = new Dialog();
    /**
     * Slots are indexed by actor image number: Player.getEquippedSlot(0)+1, 7, 8 and the numbers in
     * actorData. The array must exist and be long enough before loadActorImages runs.
     * releaseImages nulls every slot but keeps the array.
     * Sized to 41 in loadAnims, matching the number of animation slots.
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
    private Image comboPanel;
    static Image keyIconImage;
    /**
     * Filled from attflash1 to attflash3 only where a slot is null, so a slot stays loaded until
     * releaseImages clears it.
     */
    static Image attFlashImages[] = new Image[3];
    private static Image backgroundImage;
    /**
     * runGameLoop loads slot 1 and derives slot 0 from it with Draw.convert; initSplash loads
     * slots 1 to 4. releaseImages clears all five.
     * render reads slots 0 (music prompt backdrop), 1 (menu and dialog backdrop), 3 (a vertical
     * strip of 18-pixel-high menu labels) and 4 (the arrow beside the label), so they must be set
     * before states 5, 8 or 16 run.
     * Slot 2 is the backdrop of the upgrade details screen (state 50) and of pages 81 and 200.
     * Index 0 is also the loading-screen background. Index 1 is also the menu backdrop, which
     * drawMainScreen loads lazily.
     */
    private static Image splashImages[] = new Image[5];
    /**
     * Logo frames for the opening sequences, drawn centred on a solid fill; most draws are skipped
     * while the image is null.
     */
    private static Image boxImage;
    private static Image spImage;
    private static Image kingImage;
    private static Image bottomBar;
    private static Image actor5Image;
    static Image listIconImage;
    private static Image hudImages[];
    /**
     * Holds the current step of the save-slot dialog in drawSaveSlots: 0 is slot selection and 1
     * to 7 are the prompts. Every prompt returns to 0 when it is confirmed, cancelled or backed
     * out of.
     */
    static int saveSlotStep;
    private static boolean screenReady = false;
    static boolean gameStarted = false;
    public static boolean firstRun = true;
    private int menuLevel = 0;
    private static int pageIndex = 0;
    /**
     * Selected row in updateMenu; kept in 0..crystalMenuItems.length-1 by wrapping in both
     * directions.
     */
    private int optionIndex;
    private String crystalMenuItems[];
    /**
     * Selected button on the download page; it wraps within 0..downloadTitles.length-2, so the last
     * downloadTitles entry is never an index target.
     */
    private int choiceIndex;
    private String downloadTitles[];
    /**
     * Current page code of the store and the in-game menu; tens, hundreds and thousands multiples
     * of a base page are its nested steps, e.g. 3 and 30, or 7, 70, 700 and 7000. In the shops a
     * list value such as 9 becomes 90 on Select (quantity entry) and 900 on Select again
     * (confirmation). drawQuantity's Back divides by 10, and handleTrade divides by 100 to return
     * to the list value. drawStore hides the item name once it reaches 100.
     */
    static int menuPage;
    /**
     * Cursor into storeMenuItems while menuPage is 0; it wraps at both ends.
     */
    private int selectedIndex;
    /**
     * Holds the quantity chosen in drawQuantity; it stays at least 1
     * and is reset to 1 after each trade attempt or Back.
     */
    private short tradeQuantity;
    private String storeMenuItems[];
    /**
     * Item ids listed by the current shop screen; rebuilt by buildSellableList,
     * initFilteredList or buildCombinedList when a menu entry is chosen, and nulled when the shop
     * or the synthesis screen is left, so it must be rebuilt before the next draw.
     */
    private static short filteredIds[];
    /**
     * The skip test in every film scene breaks out only while this is true and the skip key is up,
     * so with false the skip path would run on every frame.
     */
    private static boolean canSkip = true;
    /**
     * Inside state 4 this picks the film scene, from -4 to 9, and each scene moves the film on by
     * rewriting it. The logo hand-offs set it to 5 before they leave.
     * Written by startFilm with its argument; set to -3 when a film ends or is skipped, and when
     * a new game is started from the save screen.
     */
    static int filmScene = 9;
    /**
     * Frame counter for the current film phase, used for slide offsets, blink timing and timeouts.
     * Every phase change resets it, so each phase counts from 0.
     */
    static int phaseFrame = 0;
    private static int y = 0;
    private static int hh = 0;
    private static int scrollY = 0;
    /**
     * Lazily filled cache of film frames, indexed by the number in each resource name. Skips and
     * the final scene null it or its entries so the bitmaps can be reclaimed, and state 4 rebuilds
     * it when it is null.
     * Shared film image cache indexed by film number; it must be allocated with at least 21
     * entries before a film method runs, and it is set to null when a scene ends.
     */
    private static Image filmImages[] = null;
    /**
     * Sprite slots for the drifting layer; the layout of each row is given at spawnEffect.
     */
    private int effects[][];
    static int lastFrame;
    /**
     * Six entries, the same count as levelHints, stageNames and stageIds. The rows of
     * stageNames differ in length (6, 8, 2, 3, 6 and 8 names).
     */
    private static String levelNames[] = {
        "\u0110\u1ec1n n\u00fai", "Thi\u1ebfuL\u00e2mT\u1ef1", "Tr\u01b0\u01a1\u0300ng Thi\u1ebfu L\u00e2m", "\u00d4ng Lane g\u1ed7", "\u0110\u00e0 Shuaifu", "Thi\u1ebfuL\u00e2mT\u1ef1"
    };
    private static String levelHints[] = {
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
    /**
     * Per-stage map state: 1 draws the stage's node image, and only 0 lets the stage be chosen.
     */
    static byte stageLocked[] = {
        0, 1, 1, 1, 1, 1
    };
    /**
     * Interleaved x,y pairs: entry i uses indices 2i and 2i+1, so stage 3 reads indices 6 and 7.
     */
    private int selectCoords[] = {
        80, 180, 146, 76, 69, 35, 143, 39, 197, 180, 146, 76
    };
    private int nodeCoords[] = {
        58, 174, 119, 76, 50, 57, 132, 18, 157, 189, 119, 76
    };
    private int selScrollChg;
    /**
     * True while dialogQueue holds at least one entry; drawQueuedDialog clears it once the queue is
     * empty.
     */
    static boolean dialogQueued = false;
    /**
     * Fixed-size queue where null marks a free slot; the lowest occupied index is shown first.
     */
    private static String dialogQueue[] = new String[10];
    /**
     * When true, paintGame draws the frozen scene with the pause overlay instead of advancing the
     * level.
     */
    private boolean paused;
    private boolean detailsExpanded;
    /**
     * Holds the index of the info entry shown by drawChoicePanel, not a timer.
     */
    private int choicePanelIndex;
    /**
     * Cleared to 0 when the menu closes back to gameplay.
     */
    private int cursor;
    /**
     * Captured when an equipment entry is confirmed on page 7, so that pages 70 and 700 offer
     * removal instead of equipping.
     */
    private boolean isEquipped;
    /**
     * Cleared when the props page is left with the back key.
     */
    private int itemIndex;
    /**
     * Set to 0 whenever a nested step returns to its base page or the stats page closes.
     */
    private int flashTimer;
    private Image effectImages[];
    /**
     * Stats page title strip, loaded together with rightMenuImages and wordImages; the page draws
     * nothing until all of them are present.
     */
    private Image menuBackground;
    /**
     * Index 1 is a row of 27 x 13 label cells addressed by offsets 0, 27, 54 and so on; index 0 is
     * only loaded and checked for presence.
     */
    private Image wordImages[];
    private Image rightMenuImages[];
    private Image iconImages[];
    /**
     * 1-based row of the top menu; 0 means no row has been chosen yet, and the next frame of page
     * 0 bumps it to 1.
     */
    private int menuSelection;
    private int cachedCounts[];
    static String title;
    /**
     * Index of the highlighted save slot. It stays in 0..2 and wraps at both ends.
     */
    private int selectedSlot;
    /**
     * Set to true when menu item 1 is chosen, just before the switch to state 18.
     * Chooses which prompts a slot leads to in drawSaveSlots. It is cleared whenever the save
     * screen is left through a finished load, a new game or the back key.
     */
    private boolean openedFromTitle;
    /**
     * Sub-state shared by the title prompt (state 1, variant 1) and the music prompt (state 8).
     * State 8 puts it back to 0 when it leaves; the title branch leaves it as it is.
     */
    private int menuState;
    private static String optionsMenuNames[] = {
        "Ti\u00ea\u0301p tu\u0323c", "B\u1ea3n \u0111\u1ed3", "\u00c2m thanh", "H\u01b0\u01a1\u0301ng d\u00e2\u0303n", "Menu chi\u0301nh"
    };
    /**
     * Set to true only by showFailedPage and never cleared here. It switches handleOptionsMenu
     * from the options list to the continue/exit screen.
     */
    private static boolean failedPageShown;
    private int loadProgress;
    private boolean endFlag2;
    /**
     * Set from menu items 2 to 4 just before state 11; it ends up equal to the chosen menuIndex.
     * Selects the page drawInfoPage renders: 2 sound setting, 3 help text, 4 about text; any other
     * value draws nothing but still honours the exit key.
     */
    private byte infoPage;
    /**
     * Slot 0 is filled lazily with the two-frame sprite for type 2 bullets.
     */
    private static Image bulletImages[] = new Image[1];
    private static int bgLayers[][] = null;
    public static boolean exitRequested = false;
    private static long lastTickTime;
    private static int animTick;
    private static int animStep = 0;
    static boolean loaded2 = false;
    /**
     * Set to -1 at the start of each level load.
     */
    private int countdown;
    /**
     * Four base-100 groups written by setNumber, least significant first.
     * Four two-digit parts of the current code, with index 0 holding the lowest. A part above zero
     * is drawn and still waits for its key. Zero or negative parts are skipped.
     */
    private static int digits[] = new int[4];
    /**
     * Index into GameBase.actors of the actor the prompt floats above. Actor 0 gets the per-value
     * layout; any other actor stacks every icon at one spot.
     */
    private static int actorIndex = 0;
    static int scriptRow = 0;
    /**
     * Only column 0 of each row is touched here: step 0 of updateLevelLoad zeroes it for every
     * row.
     * One row per message slot: [0] is 1 when the slot is in use, [1] is the position, which
     * starts at 320, and [2] is the value passed as st. popupTexts holds the text at the same
     * index.
     */
    private static int popups[][] = new int[10][3];
    private static String popupTexts[] = new String[10];
    /**
     * Slot of the message added most recently. addMessage measures the spacing of a new message
     * against it.
     */
    private static int lastSlot;
    private boolean mapEnabled;
    /**
     * Only its length is used here, as the wrap-around bound for the 1-based menuIndex, so
     * itemEnabled needs at least that many entries.
     */
    private String mainMenuItems[] = {
        "B\u1eaft \u0111\u1ea7u ch\u01a1i", "Ca\u0300i \u0111\u0103\u0323t", "H\u01b0\u01a1\u0301ng d\u00e2\u0303n", "Th\u00f4ng tin",
        "Th\u00eam Tr\u00f2 ch\u01a1i", "QQGame Center", "\u0110\u1ec1 ngh\u1ecb M\u1ef9 game", "Thoa\u0301t game"
    };
    /**
     * Enable flag per menu item, 0-based, so entry menuIndex - 1 belongs to the current item.
     * Navigation steps over false entries, so at least one entry must be true or the skip loops
     * never end.
     */
    private boolean itemEnabled[] = {
        true, true, true, true, true, true, true, true
    };
    /**
     * Runs 0..11 in the main menu; animFrame / 3 % 3 gives the arrows a sway of 0, 1 or 2 pixels
     * that changes every three frames.
     */
    private int animFrame;
    /**
     * 0 shows the exit question and 1 shows the follow-up page. Leaving either one resets it to 0
     * or switches the screen.
     */
    private int dialogState;
    /**
     * Dropped in state 23 before System.gc(), whichever answer is given.
     */
    private Image exitBackground;
    private byte blinkTick;
    /**
     * Holds the dialogIndex given to startDialog, which selects the entry of GameText.dialogues.
     */
    private static int dialogueIndex;
    private static int lineIndex;
    /**
     * The mapIndex from startDialog. Its ones digit picks where the lines come from (only 0 loads
     * them), and its tens digit picks the layout: 0 is the bottom bar with a portrait, 1 is
     * centred text on a cleared screen.
     */
    private static int dialogueStyle;
    /**
     * Lines of the dialogue being shown. lineIndex walks through them, and the array is set to
     * null when the last one is dismissed.
     */
    private static String dialogueLines[];
    /**
     * True once the current line's speaker has matched a portrait. It stays false for an unmatched
     * speaker, so the name lookup runs again on every frame for that line.
     */
    private boolean hasHead;
    private boolean buyMode;
    private Image waveImages[] = new Image[3];
    private int animLoop;
    private int animDelay;

    /**
     * Sets menu and state defaults, initializes the item catalog and starts the sound player on its
     * "menu" entry. Building a second GameScreen repeats ItemCatalog.init.
     */
    public GameScreen() {
        optionIndex = 0;
        crystalMenuItems = new String[]{
            "Crystal trao \u0111\u1ed5i", "S\u1ef1 thay \u0111\u1ed5i", "B\u1ea3n ch\u1ea5t thay \u0111\u1ed5i"
        };
        choiceIndex = 0;
        downloadTitles = new String[]{
            "\u0110\u1ec1 ngh\u1ecb M\u1ef9 game", "\u300aThi\u00ea\u0301u L\u00e2m II\u300b", "\u300aEnd of the Sword Love Th\u1ebf gi\u1edbi\u300b"
        };
        tradeQuantity = 1;
        storeMenuItems = new String[]{
            "C\u00e1c y.t\u1ed1 t.h\u1ee3p", "Qua\u0309n ly\u0301", "Crystal Restore", "Tho\u00e1t Store"
        };
        // Twenty rows of seven ints, all zero until written.
        effects = new int[20][7];
        paused = false;
        detailsExpanded = false;
        cursor = 0;
        isEquipped = false;
        itemIndex = 0;
        flashTimer = 0;
        menuSelection = 0;
        selectedSlot = 0;
        openedFromTitle = false;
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
        soundPlayer.play("menu", true, 1);
    }

    /**
     * Loads everything a stage needs. Most slots load only when null, so calling it for a second
     * stage without releaseImages keeps the earlier images. The tile files depend on levelId/100.
     */
    private void loadLevelImages(int levelId)//加载大图
    {
        // A new array is made on every call, so the null check below is always true here and ui1
        // to ui4 are reloaded each time.
        hudImages = new Image[4];
        for (int i = 0; i < hudImages.length; i++) {
            if (hudImages[i] == null) {
                hudImages[i] = ImageLoader.load(new StringBuffer("/UI/ui").append(i + 1).append(".png").toString());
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
        // comboPanel is not cleared by releaseImages, so it loads once per GameScreen.
        if (comboPanel == null) {
            comboPanel = ImageLoader.load("/UI/hitkuang.png");
        }
        // level 6 uses the tiles of level 2
        LoadState.loadTiles(new StringBuffer("/m_image/level").append(levelId / 100 == 6 ? 2 : levelId / 100).append("_tile.png").toString(),
                new StringBuffer("/m_image/level").append(levelId / 100 == 6 ? 2 : levelId / 100).append("_0_tile.png").toString(),
                new StringBuffer("/m_image/level").append(levelId / 100 == 6 ? 2 : levelId / 100).append("_bk.png").toString(),
                false);
        // waveImages is an instance array that releaseImages never touches, so suny1 to suny3 load
        // once per GameScreen.
        for (int i = 0; i < waveImages.length; i++) {
            if (waveImages[i] == null) {
                waveImages[i] = ImageLoader.load(new StringBuffer("/UI/suny").append(i + 1).append(".png").toString());
            }
        }
        // Runs last and reads Player.getEquippedSlot(0), which must already hold the value for this stage.
        loadActorImages();
    }

    /**
     * Each slot loads only when null, so a number repeated in actorData or in the special cases is
     * read from disk once.
     */
    private static void loadActorImages() {
        // The main actor image sits one above Player.getEquippedSlot(0). For example getEquippedSlot(0) = 2 loads
        // Actor3.png into slot 3.
        if (actorImages[Player.getEquippedSlot(0) + 1] == null) {
            actorImages[Player.getEquippedSlot(0) + 1] = ImageLoader.load(new StringBuffer("/m_s_image/Actor").append(Player.getEquippedSlot(0) + 1).append(".png").toString());
        }
        // Only the values 2 and 0 pull in an extra image: 2 loads Actor7 and 0 loads Actor8. Any
        // other value adds nothing.
        switch (Player.getEquippedSlot(0)) {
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
                actorImages[actorData[i]] = ImageLoader.load(new StringBuffer("/m_s_image/Actor").append(actorData[i]).append(".png").toString());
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
        hudImages = null;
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
        for (int k = 0; k < bulletImages.length; k++) {
            bulletImages[k] = null;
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
                spImage = Image.createImage("/sp.png");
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
            // Setting runState to 0 from anywhere ends the loop and leads to the ItemCatalog.close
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
                // Pacing caps a frame at about 80 ms. If render takes 30 ms, the loop yields for
                // roughly 50 ms more. If render takes 100 ms, it goes straight on. In fastMode
                // frames run back to back.
                if (!fastMode) {
                    // wait until 80 ms have passed since the frame started
                    while (true) {
                        Thread.yield();
                        long elapsed = System.currentTimeMillis() - frameStartTime;
                        // A negative elapsed time also ends the wait, so the loop never spins
                        // forever if the clock steps back.
                        if (elapsed >= 80L || elapsed < 0L) {
                            break;
                        }
                    }
                }
            }
        } while (true);
        // ItemCatalog is closed before the MIDlet is destroyed.
        ItemCatalog.close();
        cMIDlet.instance.destroyApp(true);
    }

    /*
     * Runs one 240×320 screen of a MIDP game, one frame per call to render. Each call first works out
     * which keys went down since the last frame. It then either draws a pause overlay, yields to
     * ItemCatalog, or dispatches on the inherited state code. Some states draw inline: logo sequences,
     * two music prompts, a chain of intro film scenes, a main menu with per-item enable flags, a
     * dialog view and a return-to-menu confirmation. The other states call methods of the wider class.
     * Progress lives in counters such as frameTicks, phaseFrame, scenePhase, filmScene and menuState
     * that survive between frames, so each branch zeroes or sets them for whichever branch it hands
     * over to.
     */
    /**
     * Most per-sequence state is static, so counters and loaded images keep their values across
     * frames. The menu-selection data is per instance.
     */

    /**
     * Sub-step inside the current film scene. Each scene's switch only knows its own phase
     * numbers, so code that changes filmScene must also set the phase the next scene starts at.
     * Phase 0 to 4 of drawFilmScene; each phase moves on to the next only when its own condition
     * is met.
     * Current step of playFilmScene, 0 to 4; reset to 0 when the scene ends so it can replay
     * from the start.
     */
    private static int scenePhase = 0;

    // Draws one frame and advances the current state.
    public final void render(Graphics g) {
        // Edge detection: a bit is set only for keys that are down now and were up last frame.
        // Example: keysPrev 0x8000 and keyState 0x18000 give keysNow 0x10000, so a held key
        // fires once.
        keysNow = ~keysPrev & keyState;
        // Stored after use, so the next frame compares against this frame's keys.
        keysPrev = keyState;
        graphics = g;
        // Each frame starts with the whole screen as the clip, so a clip left by a film scene does
        // not carry into this frame.
        Draw.clip(g, 0, 0, 240, 320);
        try {
            // While paused, only the overlay is drawn and the method returns early, so no state,
            // counter or scene advances.
            if (systemPaused) {
                Draw.clear(g, 0);
                // The overlay width is the wider prompt line plus a 40-pixel margin, and halving
                // the leftover centres it. Example: a text width of 180 gives w = 220 and left =
                // (240 - 220) >> 1 = 10.
                int w = font.stringWidth("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c") + 40;
                int left = (240 - w) >> 1;
                g.setColor(0xffffff);
                g.drawLine(left, 160, left + w, 160);
                // The title sits on top of the rule line at 160 (its top is fontHeight + 2 above
                // it), and the second line starts just below at 162.
                DialogBox.drawText(g, "\u0110\u00ecnh ch\u1ec9", -1, 160 - fontHeight - 2, 0xffffff, 0xba0012, Graphics.TOP | Graphics.LEFT);
                DialogBox.drawText(g, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", -1, 162, 0xffffff, 0xba0012, Graphics.TOP | Graphics.LEFT);
                // This early return skips the shared tail of the method, so the key-clear handling
                // is repeated here.
                if (keyClearFlag != 0) {
                    keyState = 0;
                }
                keyClearFlag = 0;
                return;
            }

            // While ItemCatalog is active, render draws nothing and runs no state; only the key
            // bookkeeping happens.
            if (ItemCatalog.isActive()) {
                if (keyClearFlag != 0) {
                    keyState = 0;
                }
                keyClearFlag = 0;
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
                                g.setColor(0xff9000);
                                g.fillRect(0, 0, 240, 320);
                                if (boxImage != null) {
                                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on
                                    // the screen centre (120, 160).
                                    g.drawImage(boxImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                                }
                            } else if (frameTicks < 40) {
                                g.setColor(0xff9000);
                                g.fillRect(0, 0, 240, 320);
                                if (spImage != null) {
                                    g.drawImage(spImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                                }
                            } else if (frameTicks < 60) {
                                g.setColor(0xffffff);
                                g.fillRect(0, 0, 240, 320);
                                if (kingImage != null) {
                                    g.drawImage(kingImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                                }
                            } else {
                                // The hand-off goes to the state 8 music prompt. All frame
                                // counters are zeroed so the next state starts clean, and filmScene
                                // is preset to 5.
                                state = 8;
                                filmScene = 5;
                                phaseFrame = 0;
                                frameTicks = 0;
                                saveSlotStep = 0;
                            }
                            break;

                        case 1:
                            switch (menuState) {
                                case 0:
                                    g.setColor(0);
                                    g.fillRect(0, 0, 240, 320);

                                    // The prompt and its key check both depend on the title image.
                                    // Until it is loaded the screen stays black and the yes/no
                                    // keys are ignored.
                                    if (TitleScene.image != null) {
                                        g.drawImage(TitleScene.image, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                                        // The two lines stack upward from the bottom edge at one
                                        // line pitch each. Example: fontHeight 14 puts them at 320
                                        // - 48 = 272 and 320 - 32 = 288.
                                        DialogBox.drawText(g, "Khuy\u00ea\u0301n khi\u0301ch: k\u00f4 n\u00ean b\u00e2\u0323t", -1, 320 - (fontHeight + 2) * 3, 0xffe45f, 0, Graphics.TOP | Graphics.LEFT);
                                        DialogBox.drawText(g, "M\u1edf \u00e2m nh\u1ea1c?", -1, 320 - ((fontHeight + 2) << 1), 0xffe45f, 0, Graphics.TOP | Graphics.LEFT);
                                        DialogBox.drawSoftKeys(g, "Co\u0301", "Kh\u00f4ng");
                                        // keysNow is used rather than keyState, so a key still
                                        // held from an earlier screen does not answer the prompt.
                                        // 0x8000 accepts music and starts the clip; 0x10000
                                        // declines. Either answer moves to menuState 1.
                                        if ((keysNow & 0x8000) != 0) {
                                            soundPlayer.play("gjlogo/gj", false, 1);
                                            soundOn = true;
                                            menuState = 1;
                                        } else if ((keysNow & Dialog.KEY_BACK) != 0) {
                                            soundOn = false;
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
                                        g.setColor(0xffffff);
                                        g.fillRect(0, 0, 240, 320);
                                        if (boxImage != null) {
                                            g.drawImage(boxImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                                        }
                                    } else if (frameTicks < 40) {
                                        g.setColor(0xffffff);
                                        g.fillRect(0, 0, 240, 320);
                                        if (spImage != null) {
                                            g.drawImage(spImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                                        }
                                    } else {
                                        // The title scene is released before the state changes, so
                                        // its resources are not kept once state 6 runs.
                                        TitleScene.release();
                                        state = 6;
                                        filmScene = 5;
                                        phaseFrame = 0;
                                        frameTicks = 0;
                                        saveSlotStep = 0;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;

                case 2:
                    updateLevelLoad();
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
                    Draw.clear(g, 0);
                    // Scenes run in this order: -4, -3, -1, 0, 1, -2, 2, 3, 4, 5, and 5 then
                    // leaves the film for state 2. Scenes 6-9 use separate methods with the same
                    // film origin.
                    switch (filmScene) {
                        case -4: {
                            if (filmImages[10] == null) {
                                filmImages[10] = ImageLoader.load("/film/film10.png");
                            }
                            switch (scenePhase) {
                                case 0:
                                    // The frame scrolls up by phaseFrame / 2, up to 27 pixels.
                                    // The two black fills then mask what passes above y 52 and the
                                    // band from 125 to 155.
                                    Draw.drawImage(g, filmImages[10], 36, 52 - phaseFrame / 2);
                                    Draw.fillRect(g, 0, 0, 0, 240, 52);
                                    Draw.fillRect(g, 0, 0, 125, 240, 30);
                                    Draw.resetClip(g);
                                    DialogBox.typeText(g, "Cao Manbing: nhanh ch\u00f3ng, Hou Jie \u0111\u00e3 \u0111i v\u00e0o b\u00ean trong ng\u00f4i \u0111\u1ec1n, v\u00e0 ch\u00fang t\u00f4i nhanh ch\u00f3ng \u0111\u00e3 d\u1ea1y t\u00f4i ph\u1ea3i gi\u1ebft m\u1ed9t 1000 D\u01b0\u01a1ng Hou Jie!", 0xffffff, 36, 162, 176, 100);
                                    // This clamp makes the counter alternate between 55 and 54
                                    // instead of growing. A check at 54 lets it reach 55, and the
                                    // next check resets it to 54. Both values halve to 27, so the
                                    // image does not jitter.
                                    if (phaseFrame++ > 54) {
                                        phaseFrame = 54;
                                    }
                                    // All three conditions must hold on the same frame.
                                    // phaseFrame equals 54 only on every other frame, so the
                                    // hand-off waits for one of those frames.
                                    if (DialogBox.isDone() && phaseFrame == 54 && ImageDraw.rollPercent(10)) {
                                        phaseFrame = 0;
                                        scenePhase = 0;
                                        filmScene = -3;
                                        // The stage transfer to 102 starts on the way into scene -3. The
                                        // skip path below repeats it, so both routes leave the
                                        // same state behind.
                                        Music.gotoStage(102, 48, 720, 0);
                                        DialogBox.setActive(false);
                                    }
                                    break;
                            }

                            // The skip label is anchored at the bottom-right corner (240, 320) and
                            // drawn every frame of the scene.
                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            // The code after this test only runs on a frame where the skip key is
                            // down, or whenever canSkip is false.
                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            // A skip from the first scene also drops the array itself, so the next
                            // frame in state 4 allocates a new, empty cache.
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmImages = null;
                            filmScene = -3;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            Music.gotoStage(102, 48, 720, 0);
                            break;
                        }

                        case -3: {
                            if (filmImages[0] == null) {
                                filmImages[0] = ImageLoader.load("/film/film0.png");
                            }
                            switch (scenePhase) {
                                case 0:
                                    // The same caption is typed in all three phases, so the text
                                    // keeps building while the backdrop fades in, holds and fades
                                    // out.
                                    DialogBox.typeText(g, "Thi\u00ea\u0301u L\u00e2m, co\u0301 la\u0303nh chu\u0301a Marshal trong vu\u0300ng va\u0300 c\u00e1c l\u1ef1c l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t trong \u0111o\u0301 co\u0301 Hou Jie-tuy nhi\u00ean c\u00e2\u0323u \u00e2\u0301y kh\u00f4ng bi\u1ebft tai h\u1ecda gi\u0300 s\u1eafp x\u1ea3y ra ... ...", 0xffffff, 36, 72, 176, 100);
                                    updateEffects();
                                    // Phase 0 waits until Draw.fade reports completion, then
                                    // starts the hold with the counter at zero.
                                    if (Draw.fade(g, false, 0, 1)) {
                                        scenePhase = 1;
                                        phaseFrame = 0;
                                    }
                                    break;

                                case 1:
                                    DialogBox.typeText(g, "Thi\u00ea\u0301u L\u00e2m, co\u0301 la\u0303nh chu\u0301a Marshal trong vu\u0300ng va\u0300 c\u00e1c l\u1ef1c l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t trong \u0111o\u0301 co\u0301 Hou Jie-tuy nhi\u00ean c\u00e2\u0323u \u00e2\u0301y kh\u00f4ng bi\u1ebft tai h\u1ecda gi\u0300 s\u1eafp x\u1ea3y ra ... ...", 0xffffff, 36, 72, 176, 100);
                                    // With post-increment the check first passes when the counter
                                    // is 41, so the hold lasts 42 frames before the fade-out.
                                    if (phaseFrame++ > 40) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                    }
                                    updateEffects();
                                    break;

                                case 2:
                                    DialogBox.typeText(g, "Thi\u00ea\u0301u L\u00e2m, co\u0301 la\u0303nh chu\u0301a Marshal trong vu\u0300ng va\u0300 c\u00e1c l\u1ef1c l\u01b0\u1ee3ng m\u1ea1nh nh\u1ea5t trong \u0111o\u0301 co\u0301 Hou Jie-tuy nhi\u00ean c\u00e2\u0323u \u00e2\u0301y kh\u00f4ng bi\u1ebft tai h\u1ecda gi\u0300 s\u1eafp x\u1ea3y ra ... ...", 0xffffff, 36, 72, 176, 100);
                                    // Once the fade completes, the film jumps to scene -1; scene
                                    // -2 is reached later, from scene 1.
                                    if (Draw.fade(g, true, 2, 1)) {
                                        scenePhase = 0;
                                        filmScene = -1;
                                        phaseFrame = 0;
                                        DialogBox.setActive(false);
                                    }
                                    updateEffects();
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            // A skip here empties the cache slots but keeps the array, so the next
                            // scene reuses the same 21-slot array.
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmScene = -1;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }

                        case -2: {
                            if (filmImages[9] == null) {
                                filmImages[9] = ImageLoader.load("/film/film9.png");
                            }
                            switch (scenePhase) {
                                case 0:
                                    // This scene pans left by phaseFrame / 2, up to 29 pixels.
                                    // The fills mask everything right of x 212 and left of x 36.
                                    Draw.drawImage(g, filmImages[9], 36 - phaseFrame / 2, 52);
                                    Draw.fillRect(g, 0, 212, 0, 212, 125);
                                    Draw.fillRect(g, 0, 0, 0, 36, 125);
                                    Draw.resetClip(g);
                                    DialogBox.typeText(g, "Cao Man v\u1edbi s\u01b0\u0323 tr\u1eadt t\u1ef1, c\u00e1c Shuaifu \u0110\u00e0 ch\u00e1y, ch\u00e1y d\u1eef d\u1ed9i, c\u00e1c Marshal Young b\u1ecb m\u1eafc k\u1eb9t trong Shuaifu va\u0300 ka\u0309 Hou Jie!", 0xffffff, 36, 162, 176, 100);
                                    // This uses the same clamp as scene -4, with the counter
                                    // alternating 58 and 59. Both halve to 29, so the frame at
                                    // rest is stable while the hand-off waits for a frame with 58.
                                    if (phaseFrame++ > 58) {
                                        phaseFrame = 58;
                                    }
                                    if (DialogBox.isDone() && phaseFrame == 58 && ImageDraw.rollPercent(10)) {
                                        phaseFrame = 0;
                                        scenePhase = 0;
                                        filmScene = 2;
                                        DialogBox.setActive(false);
                                    }
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmScene = 2;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }

                        case -1: {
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
                            Draw.drawImage(g, filmImages[8], 36, 52);
                            Draw.drawRegion(g, filmImages[5], 125, 55, 88, 70, 80, 3);
                            switch (scenePhase) {
                                case 0:
                                    if (Draw.fade(g, false, 0, 1)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The slide moves in 9-pixel steps every three frames: x = 36
                                    // + phaseFrame / 3 * 9 - 54. It starts at -18, and at the
                                    // clamp value 21 (or 22) gives 36 + 63 - 54 = 45, the fixed x
                                    // that phase 2 uses.
                                    Draw.drawImage(g, filmImages[7], 36 + phaseFrame / 3 * 9 - 54, 82);
                                    Draw.fillRect(g, 0, 0, 0, 36, 125);
                                    Draw.resetClip(g);
                                    DialogBox.typeText(g, "Cao Man Bing: T\u1ed5ng Cao b\u00e1o c\u00e1o, ch\u00fang t\u00f4i \u0111\u00e3 bao v\u00e2y Nh\u00e0 Young Marshal, s\u1eb5n s\u00e0ng t\u1ea5n c\u00f4ng.", 0xffffff, 36, 162, 176, 100);
                                    // This clamps the counter at 21/22, so the slide stops at x 45
                                    // while the text and delay finish.
                                    if (phaseFrame++ > 21) {
                                        phaseFrame = 21;
                                    }
                                    if (DialogBox.isDone() && phaseFrame == 21 && ImageDraw.rollPercent(16)) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                        DialogBox.setActive(false);
                                    }
                                    break;

                                case 2:
                                    Draw.drawImage(g, filmImages[7], 45, 81);
                                    // The detail blinks on for 6 frames out of every 12 (counter
                                    // values 6-11, 18-23 and so on); the counter below keeps
                                    // running for that.
                                    if (phaseFrame / 6 % 2 == 1) {
                                        Draw.drawRegion(g, filmImages[5], 168, 92, 13, 7, 157, 104);
                                    }
                                    DialogBox.typeText(g, "Cao Man: Marshal sau khi h\u00f4m nay t\u00f4i, t\u00f4i t\u1ea5n c\u00f4ng n\u1eafm b\u1eaft nh\u1eefng Jie Hou!", 0xffffff, 36, 162, 176, 100);
                                    // Phase 2 ends on text completion plus the delay alone, not on
                                    // the counter, which is used here only for the blink.
                                    if (DialogBox.isDone() && ImageDraw.rollPercent(16)) {
                                        DialogBox.setActive(false);
                                        phaseFrame = 0;
                                        scenePhase = 3;
                                    }
                                    phaseFrame++;
                                    break;

                                case 3:
                                    Draw.drawImage(g, filmImages[7], 45, 81);
                                    DialogBox.typeText(g, "Cao Man Bing: C\u00f3! !!", 0xffffff, 36, 162, 176, 100);
                                    phaseFrame++;
                                    // Phase 3 also needs more than 20 frames, so a short caption
                                    // still stays on screen for a minimum time.
                                    if (DialogBox.isDone() && phaseFrame > 20 && ImageDraw.rollPercent(16)) {
                                        DialogBox.setActive(false);
                                        phaseFrame = 0;
                                        scenePhase = 4;
                                        // The next scene's switch only handles phases 4 and 5, so
                                        // scene 0 must be entered at phase 4. The skip path sets
                                        // the same value.
                                        filmScene = 0;
                                    }
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmScene = 0;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 4;
                            break;
                        }

                        case 0: {
                            int filmTop = 52;
                            int filmLeft = 36;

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
                                    Draw.drawImage(g, filmImages[8], filmLeft, filmTop);
                                    // Two ticks per frame over counter values 0-15 give animation
                                    // frames 0-7; repeated cases reuse the same source region.
                                    switch (phaseFrame / 2) {
                                        case 0:
                                            Draw.drawRegion(g, filmImages[1], 176, 78, 38, 50, 0, 0);
                                            break;

                                        case 1:
                                            Draw.drawRegion(g, filmImages[1], 156, 72, 58, 55, 0, 0);
                                            break;

                                        case 2:
                                        case 4:
                                        case 5:
                                            Draw.drawRegion(g, filmImages[1], 139, 66, 74, 61, 0, 0);
                                            break;

                                        case 3:
                                            Draw.drawRegion(g, filmImages[1], 131, 63, 82, 64, 0, 0);
                                            break;

                                        case 6:
                                        case 7:
                                            Draw.drawRegion(g, filmImages[1], 135, 65, 78, 62, 0, 0);
                                            break;
                                    }

                                    // The check passes at 15, so this animation lasts 16 frames
                                    // before phase 5.
                                    if (phaseFrame++ > 14) {
                                        phaseFrame = 0;
                                        scenePhase = 5;
                                    }
                                    break;

                                case 5:
                                    // The two drawings alternate every 2 frames, and phase 5 lasts
                                    // 58 frames (counter 0-57).
                                    if ((phaseFrame / 2) % 2 == 0) {
                                        Draw.drawRegion(g, filmImages[1], filmLeft, filmTop, 176, 73, 0, 72);
                                    } else {
                                        Draw.drawRegion(g, filmImages[1], 135, 65, 78, 62, 0, 0);
                                        Draw.drawRegion(g, filmImages[1], 171, 65, 48, 22, 88, 2);
                                    }

                                    DialogBox.typeText(g, "\u0110u\u0300ng...\u0111u\u0300ng...\u0111u\u0300ng", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ > 56) {
                                        phaseFrame = 0;
                                        scenePhase = 0;
                                        filmScene = 1;
                                        DialogBox.setActive(false);
                                    }
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmScene = 1;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 1: {
                            int filmTop = 52;
                            int filmLeft = 36;

                            if (filmImages[2] == null) {
                                filmImages[2] = ImageLoader.load("/film/film2.png");
                            }
                            // The backdrop is made from one 88×73 source region: drawn as is on
                            // the left half and mirrored at x + 88 on the right half.
                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop, 88, 73, 0, 0);
                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop, 88, 73, 88, 0);

                            switch (scenePhase) {
                                case 0:
                                    // Frame pairs pick a 173-pixel band offset by up to 2 pixels.
                                    // Even values 12 and 14 match no case, so the band is not
                                    // drawn on those frames.
                                    switch (phaseFrame / 2) {
                                        case 0:
                                        case 2:
                                        case 4:
                                        case 6:
                                        case 8:
                                        case 10:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 40, 173, 33, 0, 73);
                                            break;

                                        case 1:
                                        case 5:
                                        case 9:
                                        case 13:
                                            Draw.drawRegion(g, filmImages[2], filmLeft + 2, filmTop + 38, 173, 35, 0, 73);
                                            break;

                                        case 3:
                                        case 7:
                                        case 11:
                                        case 15:
                                            Draw.drawRegion(g, filmImages[2], filmLeft - 2, filmTop + 38, 173, 35, 0, 73);
                                            break;
                                    }
                                    DialogBox.typeText(g, "C\u1ea3nh s\u00e1t: M\u1ed9t s\u1ed1 cu\u1ed9c t\u1ea5n c\u00f4ng, ah ah ah.....", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    // This phase lasts 30 frames (counter 0-29).
                                    if (phaseFrame++ > 28) {
                                        phaseFrame = 0;
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The band slides down by one pixel per frame while its height
                                    // shrinks by the same amount, so it reaches height 0 at
                                    // counter 33, the last frame of this phase.
                                    Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 40 + phaseFrame, 173, 33 - phaseFrame, 0, 73);

                                    DialogBox.typeText(g, "C\u1ea3nh s\u00e1t: M\u1ed9t s\u1ed1 cu\u1ed9c t\u1ea5n c\u00f4ng, ah ah ah.....", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ > 32) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                        // The caption is reset here because phase 2 types a
                                        // different line.
                                        DialogBox.setActive(false);
                                    }
                                    break;

                                case 2:
                                    // Each layout holds for 8 frames: values 0-7, then 8-15, then
                                    // 16-17 using the third layout.
                                    switch (phaseFrame / 8) {
                                        case 0:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 57, 85, 16, 88, 43);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 57, 85, 16, 0, 43);
                                            break;

                                        case 1:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 46, 85, 27, 88, 43);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 46, 85, 27, 0, 43);
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 54, 85, 19, 88, 17);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 54, 85, 19, 0, 17);
                                            break;

                                        case 2:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 43, 85, 30, 88, 43);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 43, 85, 30, 0, 43);
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 47, 85, 26, 88, 108);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 47, 85, 26, 0, 108);
                                            break;
                                    }

                                    DialogBox.typeText(g, "Man Bing Cao: Cao Man \u0111\u00e3 l\u00e0m cho vi\u1ec7c b\u1eaft gi\u1eef T\u1ed5ng Hou Jie, th\u01b0\u1edfng h\u00e0o ph\u00f3ng D\u01b0\u01a1ng 1000", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ > 16) {
                                        phaseFrame = 0;
                                        scenePhase = 3;
                                    }
                                    break;

                                case 3:
                                    Draw.drawRegion(g, filmImages[2], filmLeft + 5, filmTop + 43, 85, 30, 88, 43);
                                    Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 43, 85, 30, 0, 43);
                                    // The layouts cycle every 32 frames, and steps 1 and 3 share a
                                    // layout. The phase lasts 62 frames, then moves on to scene
                                    // -2.
                                    switch (phaseFrame / 8 % 4) {
                                        case 0:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 47, 85, 26, 0, 108);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 47, 85, 26, 88, 108);
                                            break;

                                        case 1:
                                        case 3:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 47, 85, 26, 88, 108);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 47, 85, 26, 0, 108);
                                            break;

                                        case 2:
                                            Draw.drawRegion(g, filmImages[2], filmLeft, filmTop + 47, 85, 26, 88, 17);
                                            Draw.drawRegionMirrored(g, filmImages[2], filmLeft + 88, filmTop + 47, 85, 26, 0, 17);
                                            break;
                                    }
                                    DialogBox.typeText(g, "Man Bing Cao: Cao Man \u0111\u00e3 l\u00e0m cho vi\u1ec7c b\u1eaft gi\u1eef T\u1ed5ng Hou Jie, th\u01b0\u1edfng h\u00e0o ph\u00f3ng D\u01b0\u01a1ng 1000", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ > 60) {
                                        phaseFrame = 0;
                                        scenePhase = 0;
                                        filmScene = -2;
                                        DialogBox.setActive(false);
                                    }
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmScene = -2;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }
                        case 2: {
                            int filmTop = 52;
                            int filmLeft = 36;

                            if (filmImages[3] == null) {
                                filmImages[3] = ImageLoader.load("/film/film3.png");
                            }
                            // The clip covers the 176×80 film area at (36, 52). Each phase draws
                            // the frame inside it, then resets the clip before typing the caption.
                            Draw.clip(g, filmLeft, filmTop, 176, 80);
                            switch (scenePhase) {
                                case 0:
                                    // Anchor 0 means top-left in MIDP, so the image starts 73
                                    // pixels left of the film area's left edge.
                                    g.drawImage(filmImages[3], -37, 52, 0);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Con trai c\u1ee7a Hou Jie b\u1ecb th\u01b0\u01a1ng n\u1eb7ng trong s\u1ef1 nh\u1ea7m l\u1eabn, d\u00e2\u0303n \u0111\u00ea\u0301n ch\u1ebft!", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (Draw.fade(g, false, 0, 1)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The frame slides right half a pixel per frame, and the last
                                    // frame (counter 144) puts it at -37 + 72 = 35, next to the
                                    // fixed x 36 of phase 2.
                                    g.drawImage(filmImages[3], -37 + phaseFrame / 2, 52, 0);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Con trai c\u1ee7a Hou Jie b\u1ecb th\u01b0\u01a1ng n\u1eb7ng trong s\u1ef1 nh\u1ea7m l\u1eabn, d\u00e2\u0303n \u0111\u00ea\u0301n ch\u1ebft!", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    // This phase lasts 145 frames (counter 0-144).
                                    if (phaseFrame++ > 143) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                    }
                                    break;

                                case 2:
                                    g.drawImage(filmImages[3], 36, 52, 0);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Con trai c\u1ee7a Hou Jie b\u1ecb th\u01b0\u01a1ng n\u1eb7ng trong s\u1ef1 nh\u1ea7m l\u1eabn, d\u00e2\u0303n \u0111\u00ea\u0301n ch\u1ebft!", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (Draw.fade(g, true, 2, 1)) {
                                        scenePhase = 0;
                                        filmScene = 3;
                                        DialogBox.setActive(false);
                                        phaseFrame = 0;
                                    }
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }

                            filmScene = 3;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 3: {
                            int filmTop = 52;
                            int filmLeft = 36;

                            if (filmImages[8] == null) {
                                filmImages[8] = ImageLoader.load("/film/film8.png");
                            }
                            if (filmImages[4] == null) {
                                filmImages[4] = ImageLoader.load("/film/film4.png");
                            }

                            // The backdrop and caption in this scene sit 3 pixels higher than in
                            // the other scenes.
                            Draw.drawImage(g, filmImages[8], filmLeft, filmTop - 3);

                            switch (scenePhase) {
                                case 0:
                                    DialogBox.typeText(g, "Hou S\u01a1n: Cha t\u00f4i!\nmu\u1ed1n ch\u1ebft.... \nmu\u1ed1n ch\u1ebft....\nNh\u01b0ng t\u00f4i kh\u00f4ng mu\u1ed1n....", 0xffffff, filmLeft + 10, 162 - 3, 176, 100);

                                    Draw.drawRegion(g, filmImages[4], 96, 61, 60, 68, 60, 0);
                                    if (Draw.fade(g, false, 0, 1)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    // The counter runs 0-132 in phase 1. Before 81 the first
                                    // figure slides right from x 96 to 122. Frame 81 resets the
                                    // caption. From 82 to 132 a second line plays while two
                                    // figures move.
                                    if (phaseFrame < 81) {
                                        DialogBox.typeText(g, "Hou S\u01a1n: Cha t\u00f4i!mu\u1ed1n ch\u1ebft....mu\u1ed1n ch\u1ebft....kh\u00f4ng mu\u1ed1n....", 0xffffff, filmLeft + 10, 162 - 3, 176, 100);

                                        Draw.drawRegion(g, filmImages[4], 96 + phaseFrame / 3, 61, 60, 68, 60, 0);
                                    } else if (phaseFrame == 81) {
                                        DialogBox.typeText(g, "Hou S\u01a1n: Cha t\u00f4i!\nmu\u1ed1n ch\u1ebft.... \nmu\u1ed1n ch\u1ebft....\nkh\u00f4ng mu\u1ed1n....", 0xffffff, filmLeft + 10, 162 - 3, 176, 100);

                                        DialogBox.setActive(false);
                                    } else if (phaseFrame <= 132) {
                                        DialogBox.typeText(g, "Cao Man: Ha ha ha, b\u1ea1n \u0111ang th\u1ef1c s\u1ef1 may m\u1eafn cho T\u1ed5ng ah......", 0xffffff, filmLeft + 10, 162 - 3, 176, 100);

                                        // The left figure steps 4 pixels every three frames from
                                        // -24, and the right one moves 1 pixel every four frames
                                        // from 123. At counter 132 they reach -24 + 17 * 4 = 44
                                        // and 123 + 12 = 135, the fixed positions of phase 2.
                                        Draw.drawRegion(g, filmImages[4], -24 + (((phaseFrame - 81) / 3) << 2), 56, 60, 73, 0, 0);
                                        Draw.drawRegion(g, filmImages[4], 123 + (phaseFrame - 81) / 4, 61, 60, 68, 60, 0);
                                        // A black fill covers x 0-36 so the figure entering from
                                        // the left is hidden outside the film area.
                                        Draw.fillRect(g, 0, 0, 0, 36, 129);
                                    }

                                    // The >= test passes at 132, so phase 1 lasts 133 frames.
                                    if (phaseFrame++ >= 132) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                    }
                                    break;

                                case 2:
                                    Draw.drawRegion(g, filmImages[4], 135, 61, 60, 68, 60, 0);
                                    Draw.drawRegion(g, filmImages[4], 44, 56, 60, 73, 0, 0);
                                    DialogBox.typeText(g, "Cao Man: Ha ha ha, b\u1ea1n \u0111ang th\u1ef1c s\u1ef1 may m\u1eafn cho T\u1ed5ng ah......", 0xffffff, filmLeft + 10, 162 - 3, 176, 100);

                                    // Because of short-circuit evaluation, Draw.fade is only
                                    // called once the counter has passed 50, so the fade-out
                                    // starts after a 51-frame hold.
                                    if (phaseFrame++ >= 50 && Draw.fade(g, true, 2, 1)) {
                                        scenePhase = 0;
                                        filmScene = 4;
                                        phaseFrame = 0;
                                        DialogBox.setActive(false);
                                    }
                                    break;
                            }
                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }
                            filmScene = 4;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }
                        case 4: {
                            int filmTop = 52;
                            int filmLeft = 36;

                            if (filmImages[8] == null) {
                                filmImages[8] = ImageLoader.load("/film/film8.png");
                            }
                            if (filmImages[5] == null) {
                                filmImages[5] = ImageLoader.load("/film/film5.png");
                            }
                            Draw.drawImage(g, filmImages[8], filmLeft, filmTop);
                            // From phase 6 on, the film area is blanked over the backdrop, so the
                            // later phases draw on black.
                            if (scenePhase >= 6) {
                                Draw.fillRect(g, 0, filmLeft, filmTop, 176, 73);
                            }
                            switch (scenePhase) {
                                case 0:
                                    // The small detail blinks on for 6 frames out of every 12; the
                                    // phase ends after 67 frames.
                                    Draw.drawRegion(g, filmImages[5], 145, 52, 68, 73, 0, 0);

                                    if (phaseFrame / 6 % 2 == 1) {
                                        Draw.drawRegion(g, filmImages[5], 145 + 18, 103, 12, 12, 68, 51);
                                    }

                                    DialogBox.typeText(g, "Hou Jie: Cao \u0111\u1eb9p! Y\u0301 nghi\u0303a l\u0103\u0301m!", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ >= 66) {
                                        phaseFrame = 0;
                                        scenePhase = 1;
                                        DialogBox.setActive(false);
                                    }
                                    break;

                                case 1:
                                    // The figure slides right one pixel per frame. The fill from x
                                    // 212 masks the part past the film area's right edge, and the
                                    // phase lasts 69 frames.
                                    Draw.drawRegion(g, filmImages[5], 145 + phaseFrame, 52, 68, 73, 0, 0);
                                    Draw.fillRect(g, 0, 212, 0, 176, 132);

                                    if (phaseFrame++ >= 68) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                        DialogBox.setActive(false);
                                    }
                                    break;

                                case 2:
                                    // The figure slides in from x -52 at half a pixel per frame
                                    // and reaches 36 at counter 176. Its blinking detail at +43
                                    // ends at 79; both match the fixed positions of phase 3.
                                    Draw.drawRegion(g, filmImages[5], -52 + phaseFrame / 2, 52, 88, 73, 80, 0);

                                    if (phaseFrame / 6 % 2 == 1) {
                                        Draw.drawRegion(g, filmImages[5], -52 + phaseFrame / 2 + 43, 103 - 11, 13, 7, 157, 104);
                                    }
                                    // A black fill covers x 0-36 so the part of the figure left of
                                    // the film area stays hidden while it slides in.
                                    Draw.fillRect(g, 0, 0, 0, 36, 132);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Cao Man: T\u00f4i \u0111\u00e3 kh\u00f4ng h\u00e0i l\u00f2ng v\u1edbi b\u1ea1n. V\u00ec t\u00f4i la\u0300 tr\u01a1\u0323 thu\u0309 c\u1ee7a b\u1ea1n, kh\u00f4ng c\u00f3 v\u1ea5n \u0111\u1ec1 g\u00ec t\u00f4i n\u00f3i l\u00e0 sai, nh\u01b0 b\u1ea1n, b\u1ea5t t\u00e0i, kh\u00f4ng ph\u00f9 h\u1ee3p \u0111\u1ec3 \u0111\u01b0\u1ee3c n\u00f3i chung.", 0xffffff, filmLeft + 10, 162, 176, 150);

                                    if (phaseFrame++ >= 176) {
                                        phaseFrame = 0;
                                        scenePhase = 3;
                                        DialogBox.setActive(false);
                                    }
                                    break;

                                case 3:
                                    Draw.drawRegion(g, filmImages[5], 36, 52, 88, 73, 80, 0);
                                    Draw.drawRegion(g, filmImages[5], 79, 103 - 11, 13, 7, 157, 104);
                                    Draw.fillRect(g, 0, 0, 0, 36, 132);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Cao Man: H\u00f4m nay, kh\u00f4ng ch\u1ec9 c\u1ee7a gia \u0111\u00ecnh, th\u1eadm ch\u00ed b\u1ea1n Feisibuke.", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ >= 40) {
                                        phaseFrame = 0;
                                        scenePhase = 4;
                                    }
                                    break;

                                case 4:
                                    Draw.drawRegion(g, filmImages[5], 36, 52, 88, 73, 80, 0);
                                    // Each step holds for 3 frames and raises the region toward y
                                    // 91 in shrinking steps (119, 109, 99, 95, 92, 91). Step 6
                                    // adds a second region. On the last frame (counter 21) the
                                    // step is 7, which matches no case, so neither region is
                                    // drawn.
                                    switch (phaseFrame / 3) {
                                        case 0:
                                            Draw.drawRegion(g, filmImages[5], 119, 119, 53, 34, 0, 73);
                                            break;

                                        case 1:
                                            Draw.drawRegion(g, filmImages[5], 119, 109, 53, 34, 0, 73);
                                            break;

                                        case 2:
                                            Draw.drawRegion(g, filmImages[5], 119, 99, 53, 34, 0, 73);
                                            break;

                                        case 3:
                                            Draw.drawRegion(g, filmImages[5], 119, 95, 53, 34, 0, 73);
                                            break;

                                        case 4:
                                            Draw.drawRegion(g, filmImages[5], 119, 92, 53, 34, 0, 73);
                                            break;

                                        case 5:
                                            Draw.drawRegion(g, filmImages[5], 119, 91, 53, 34, 0, 73);
                                            break;

                                        case 6:
                                            Draw.drawRegion(g, filmImages[5], 119, 91, 53, 34, 0, 73);
                                            Draw.drawRegion(g, filmImages[5], 132, 69, 79, 56, 53, 73);
                                            break;
                                    }
                                    // The rising region starts below the film area, so a black
                                    // fill from y 125 hides it until it passes the lower edge.
                                    Draw.fillRect(g, 0, filmLeft, 125, 176, 70);
                                    if (phaseFrame++ >= 21) {
                                        phaseFrame = 0;
                                        scenePhase = 5;
                                    }
                                    break;

                                case 5:
                                    Draw.drawRegion(g, filmImages[5], 36, 52, 88, 73, 80, 0);
                                    Draw.drawRegion(g, filmImages[5], 119, 91, 53, 34, 0, 73);
                                    Draw.drawRegion(g, filmImages[5], 132, 69, 79, 56, 53, 73);
                                    // Phases 5 to 7 use Draw.fadeArea, which limits the fade to
                                    // the 176×73 film rectangle and leaves the caption area alone.
                                    if (Draw.fadeArea(g, true, 2, 1, filmLeft, filmTop, 176, 73)) {
                                        scenePhase = 6;
                                        phaseFrame = 0;
                                    }
                                    break;

                                case 6:
                                    Draw.fillRect(g, 0, filmLeft, filmTop, 176, 73);
                                    Draw.drawRegion(g, filmImages[5], filmLeft + 2, filmTop + 3, 174, 65, 0, 135);

                                    if (Draw.fadeArea(g, true, 0, 1, filmLeft, filmTop, 176, 73)) {
                                        scenePhase = 7;
                                        phaseFrame = 0;
                                    }
                                    break;

                                case 7:
                                    Draw.drawRegion(g, filmImages[5], filmLeft + 2, filmTop + 3, 174, 65, 0, 135);

                                    if (Draw.fadeArea(g, true, 2, 1, filmLeft, filmTop, 176, 73)) {
                                        scenePhase = 8;
                                        phaseFrame = 0;
                                    }
                                    break;

                                case 8:
                                    // The film area is filled white for 4 frames (counter 0-3),
                                    // then the film moves to scene 5.
                                    Draw.fillRect(g, 0xffffff, filmLeft, filmTop, 176, 73);
                                    if (phaseFrame++ >= 3) {
                                        scenePhase = 0;
                                        phaseFrame = 0;
                                        filmScene = 5;
                                        DialogBox.setActive(false);
                                    }
                                    break;

                            }
                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            if (!isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }
                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }

                            filmScene = 5;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
                            scenePhase = 0;
                            break;
                        }

                        case 5: {
                            int filmTop = 52;
                            int filmLeft = 36;
                            if (filmImages[6] == null) {
                                filmImages[6] = ImageLoader.load("/film/film6.png");
                            }
                            // The film area is filled white every frame, under the frame drawn in
                            // each phase.
                            Draw.fillRect(g, 0xffffff, filmLeft, filmTop, 176, 73);
                            switch (scenePhase) {
                                case 0:
                                    Draw.clip(g, filmLeft, filmTop, 176, 73);
                                    g.drawImage(filmImages[6], 52, 30, 0);
                                    Draw.resetClip(g);

                                    if (Draw.fadeArea(g, true, 0, 1, filmLeft, filmTop, 176, 73)) {
                                        scenePhase = 1;
                                    }
                                    break;

                                case 1:
                                    Draw.clip(g, filmLeft, filmTop, 176, 73);
                                    // The frame drifts down one pixel every six frames, from y 30
                                    // to 30 + 90 / 6 = 45, the fixed y used by phases 2 and 3.
                                    g.drawImage(filmImages[6], 52, 30 + (phaseFrame / 6), 0);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Gi\u00e1c ng\u1ed9: Hou Jie, b\u1ea1n l\u00e0 anh em v\u00e0 b\u00e1n ra, \u0111\u00e3 ch\u1ebft, b\u1ea1n c\u00f3 mu\u1ed1n th\u00f4ng qua b\u00e0i h\u1ecdc n\u00e0y cho m\u1ed9t cu\u1ed9c s\u1ed1ng m\u1edbi, t\u00f4i s\u1ebd ch\u1edd \u0111\u1ee3i b\u1ea1n \u1edf ch\u00e2n c\u1ee7a Thi\u1ebfu L\u00e2m, \u0111\u1ebfn s\u1ef1 l\u1ef1a ch\u1ecdn c\u1ee7a b\u1ea1n v\u1edbi l\u00fd do kh\u00f4ng c\u00f3!", 0xffffff, filmLeft + 10, 162, 176, 320);

                                    // Phase 1 lasts 91 frames, and phase 2 then holds the frame at
                                    // rest for 61 frames.
                                    if (phaseFrame++ >= 90) {
                                        phaseFrame = 0;
                                        scenePhase = 2;
                                        DialogBox.setActive(false);
                                    }
                                    break;

                                case 2:
                                    Draw.clip(g, filmLeft, filmTop, 176, 73);
                                    g.drawImage(filmImages[6], 52, 45, 0);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Hou Jie: b\u1ea1n...l\u00e0...ai!", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    if (phaseFrame++ >= 60) {
                                        scenePhase = 3;
                                        phaseFrame = 0;
                                    }
                                    break;

                                case 3:
                                    Draw.clip(g, filmLeft, filmTop, 176, 73);
                                    g.drawImage(filmImages[6], 52, 45, 0);
                                    Draw.resetClip(g);

                                    DialogBox.typeText(g, "Hou Jie: b\u1ea1n...l\u00e0...ai!", 0xffffff, filmLeft + 10, 162, 176, 100);

                                    // The final fade ends the film. The cache is released, the
                                    // game moves to state 2, and filmScene is set to -3, so a later
                                    // entry into state 4 starts at scene -3 rather than -4.
                                    if (Draw.fade(g, true, 2, 1)) {
                                        for (int j = 0; j < filmImages.length; j++) {
                                            filmImages[j] = null;
                                        }
                                        scenePhase = 0;
                                        filmScene = -3;
                                        phaseFrame = 0;
                                        filmImages = null;
                                        DialogBox.setActive(false);
                                        state = 2;
                                    }
                                    break;
                            }

                            DialogBox.drawText(g, "B\u1ecf qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);

                            // filmImages is null when phase 3 has ended the film on this frame.
                            if (filmImages == null || !isKeyDown(Dialog.KEY_BACK) && canSkip) {
                                break;
                            }

                            for (int j = 0; j < filmImages.length; j++) {
                                filmImages[j] = null;
                            }

                            // Skipping the last scene leaves the same state as its natural end.
                            state = 2;
                            filmImages = null;
                            filmScene = -3;
                            DialogBox.setActive(false);
                            phaseFrame = 0;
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
                            drawFilmScene(36, 52);
                            break;
                        case 9:
                            playFinaleFilm(36, 52);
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
                    Draw.clear(g, 0xff0000);
                    Draw.clip(g, 0, 0, 240, 320);
                    g.drawImage(splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                    // A half-opaque black band (alpha 0x7f) is laid across y 295-314 behind the
                    // selection row.
                    Draw.fillAlpha(g, 0, 295, 240, 20, 0x7f000000);
                    // The selected label is cut from the strip at source y (menuIndex - 1) * 18;
                    // for example menuIndex 3 reads rows 36-53. The row's y centres a line of
                    // fontHeight in a 26-pixel band from 267.
                    Draw.drawRegion(g, splashImages[3], (240 - splashImages[3].getWidth()) >> 1, 267 + ((26 - fontHeight) >> 1), splashImages[3].getWidth(), 18, 0, (menuIndex - 1) * 18);
                    // The left arrow sits outside the label and sways outward: x = 120 -
                    // labelWidth / 2 - arrowWidth - sway. Example: a 100-pixel label, a 12-pixel
                    // arrow and sway 2 give 120 - 50 - 12 - 2 = 56.
                    Draw.drawImage(g, splashImages[4], 120 - (splashImages[3].getWidth() >> 1) - splashImages[4].getWidth() - animFrame / 3 % 3, 267 + ((26 - fontHeight) >> 1));
                    // The right arrow is the same image mirrored, placed at 120 + labelWidth / 2 +
                    // sway, so both arrows move apart in step.
                    Draw.drawRegionMirrored(g, splashImages[4], 120 + (splashImages[3].getWidth() >> 1) + animFrame / 3 % 3, 267 + ((26 - fontHeight) >> 1), 12, 17, 0, 0);

                    // Wrapping at 12 keeps animFrame / 3 % 3 cycling 0, 1, 2, 0 over four
                    // three-frame steps.
                    animFrame++;
                    animFrame %= 12;
                    if (isKeyDown(Dialog.KEY_OK)) {
                        switch (menuIndex) {
                            case 1:
                                // Item 1 empties every Player slot before it opens state 18.
                                for (int j = 0; j < Player.slotStoreNames.length; j++) {
                                    Player.clearSlot(j);
                                }
                                openedFromTitle = true;
                                state = 18;
                                break;

                            case 2:
                            case 3:
                            case 4:
                                // The info page is the entry itself: 2 settings, 3 help, 4 about.
                                frameTicks = 0;
                                infoPage = (byte) menuIndex;
                                state = 11;
                                break;

                            case 5:
                                state = 21;
                                break;

                            case 6:
                                state = 0;
                                break;

                            case 7:
                                DialogBox.setActive(false);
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
                        saveSlotStep = 0;
                    }
                    if (isKeyDown(Dialog.KEY_PREV)) {
                        // Up moves to the previous item, wrapping from 1 to the last. Disabled
                        // items are then skipped. Example in variant 0: from 8, up gives 7, 6 and
                        // 5, all disabled, and stops at 4.
                        if (--menuIndex < 1) {
                            menuIndex = mainMenuItems.length;
                        }
                        while (!itemEnabled[menuIndex - 1]) {
                            if (--menuIndex < 1) {
                                menuIndex = mainMenuItems.length;
                            }
                        }
                        // The break leaves state 5 at once, so up and down are never both handled
                        // on the same frame.
                        break;
                    }
                    if (isKeyDown(Dialog.KEY_NEXT)) {
                        // Down moves forward with wrap-around from the last item to 1. Example in
                        // variant 0: from 4 it passes the disabled 5-7 and lands on 8.
                        if (++menuIndex > mainMenuItems.length) {
                            menuIndex = 1;
                        }
                        while (!itemEnabled[menuIndex - 1]) {
                            if (++menuIndex > mainMenuItems.length) {
                                menuIndex = 1;
                            }
                        }
                    }
                    break;

                case 6:
                    drawLoadingProgress();
                    break;

                case 7:
                    paintGame();
                    break;

                case 8:
                    switch (menuState) {
                        case 0:
                            // menuState 0 only arms the prompt, so it first appears one frame
                            // after state 8 is entered.
                            menuState = 1;
                            break;

                        case 1:
                            Draw.clear(g, 0);
                            g.drawImage(splashImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                            // The question is centred in the same 26-pixel band from 267 that the
                            // main menu uses for its selection row.
                            DialogBox.drawText(g, "M\u1edf \u00e2m nh\u1ea1c?", -1, 267 + ((26 - fontHeight) >> 1), 0xffe45f, 0, Graphics.TOP | Graphics.LEFT);
                            DialogBox.drawSoftKeys(g, "Co\u0301", "Kh\u00f4ng");

                            // Both answers move to state 6 and reset menuState. Only accepting
                            // music also calls playMusic(0).
                            if ((keysNow & 0x8000) != 0) {
                                state = 6;
                                playMusic(0);
                                soundOn = true;
                                menuState = 0;
                            } else if ((keysNow & Dialog.KEY_BACK) != 0) {
                                state = 6;
                                soundOn = false;
                                menuState = 0;
                            }
                            break;
                    }
                    break;

                case 9:
                    handleOptionsMenu();
                    break;

                case 11:
                    drawInfoPage();
                    break;

                case 14:
                    updateStoreMenu();
                    break;

                case 16:
                    Draw.drawImage(g, splashImages[1], 0, 0);
                    // drawDialog returning true ends the dialog and goes back to returnState,
                    // which must be set before entering state 16. Until then, the 65536 key calls
                    // DialogBox.skip.
                    if (DialogBox.drawDialog(g)) {
                        state = returnState;
                    } else if (isKeyDown(Dialog.KEY_BACK)) {
                        DialogBox.completeText();
                    }
                    break;

                case 17:
                    updateInGameMenu();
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
                    openHomepage();
                    break;

                case 23:
                    Draw.clear(g, 0);
                    Draw.clip(g, 0, 0, 240, 320);

                    DialogBox.drawText(g, "X\u00e1c nh\u1eadn tr\u1edf l\u1ea1i menu ch\u00ednh?", -1, 160, 0xffffff, 0, 0);
                    DialogBox.drawSoftKeys(g, "Co\u0301", "Kh\u00f4ng");

                    // 32768 confirms and returns to the main menu; 65536 goes back to state 9 with
                    // frameTicks zeroed. Both answers drop exitBackground and call System.gc().
                    if (isKeyDown(32768)) {
                        initSplash();
                        exitBackground = null;
                        System.gc();
                    } else if (isKeyDown(Dialog.KEY_BACK)) {
                        frameTicks = 0;
                        state = 9;
                        exitBackground = null;
                        System.gc();
                    }
                    break;

                case 86:
                    updateDownloadPage();
                    break;

            }

            // keyClearFlag makes this frame's keys be forgotten, so the next frame sees no held
            // keys and the edge test does not fire on them.
            if (keyClearFlag != 0) {
                keyState = 0;
            }

            keyClearFlag = 0;

        } catch (Exception e) {
            // An exception is only printed. The rest of the tail is skipped for that frame, so
            // keyClearFlag is not acted on until a later call.
            e.printStackTrace();
        }
    }

    /*
     * Runs the main game screen as a tick-driven controller whose methods are called once per frame
     * and share state through static fields. `updateLevelLoad` loads a level over several calls, stepping
     * through `loadStep`, and ends by handing control to state 7 through `state`. `keyToMask`
     * turns device key codes into bit masks held in `keysNow`/`keysPrev`. The `is*Pressed` helpers
     * test those masks after `isInputLocked` and the dialog/transition flags. The shop and sell
     * screens share `filteredIds`, `menuPage`, `tradeQuantity` and the `dialog` list: list screens advance
     * `menuPage` by a factor of ten into quantity entry and again into trade confirmation, and the trade
     * and quantity code divides it back.
     */
    // GameScreen - màn hình chính của game: các bước nạp màn chơi, ánh xạ phím
    // và các menu cửa hàng / mua bán.

        static Image image;
        /**
         * Cleared at the start of every level load in updateLevelLoad step 0.
         */
        private static boolean loadScreenMode = false;
        /**
         * Current step of updateLevelLoad: 0 resets, 1 and 8 wait for the transition, 2 draws tips, 3
         * loads resources, 4 handles music, 5 waits for dialogs, 9 finishes. It is private and
         * never set to 6 or 7, so those steps do not exist.
         */
        private int loadStep;
        /**
         * Index of the loading tip shown next; step 2 advances it modulo the tip count, so
         * successive loads cycle through all tips.
         */
        private int tipIndex = 0;
        /**
         * Chooses where the exit key in drawInfoPage returns: state 9 with screenStep 0 when true, state
         * 5 otherwise.
         */
        private boolean inGame;
        private int loadPause;
        static int pendingTrade;

        // Nạp màn chơi theo từng bước; mỗi lần gọi chạy một bước.
        private void updateLevelLoad() {
                // Step 0 resets per-level state in one call: it clears message slots, drops
                // background layers, silences sounds, closes the dialog box and starts the frame
                // transition that step 1 waits on.
                if (this.loadStep == 0) {
                        level = nextLevel;
                        for (int i = 0; i < popups.length; i++) {
                                popups[i][0] = 0;
                        }
                        // Bullets belong to the stage being left (their owner indexes its actors).
                        bullets = null;

                        // The per-load pause counter starts at 30 each time.
                        this.loadPause = 30;
                        bgLayers = null;
                        soundPlayer.clear();
                        countdown = -1;
                        this.inGame = true;
                        failedPageShown = false;
                        LoadState.active = false;
                        loadScreenMode = false;
                        setCodeDigits(-1, -1);
                        DialogBox.setActive(false);
                        Dialog.setOrigin(0, 0);
                        Draw.startFrame();
                        // Advancing here guarantees the reset runs exactly once per load, because
                        // later calls enter the other branches.
                        this.loadStep = 1;
                } else if (this.loadStep == 1) {
                        // Waits, one call per frame, until the transition begun by Draw.startFrame
                        // finishes before drawing the loading screen.
                        if (!Draw.isTransitioning(graphics)) {
                                this.loadStep = 2;
                        }

                } else if (this.loadStep == 2) {
                        Draw.clear(graphics, 0);
                        // The tips panel is skipped while busy and for screens 602 and 603; step 3
                        // still follows either way.
                        if (!busy && level != 602 && level != 603) {
                                Draw.drawPanel(graphics, 0, 92, 240, 90, 1778207, 14416364);
                                Draw.drawPanel(graphics, 1, 93, 238, 88, 14416364, 7581604);
                                DialogBox.drawText(graphics, "Tips hay:", -1, 97, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
                                // The wrap width is 240 divided by the pixel width of a sample
                                // string, minus one; with a sample width of 24 that gives 240/24-1
                                // = 9.
                                String[] lines = DialogBox.wrap(GameText.buildTips()[this.tipIndex],
                                                240 / Metrics.font.stringWidth("Vào") - 1);

                                // Lines are stacked 20 pixels apart from y = 117, so three wrapped
                                // lines land at 117, 137 and 157.
                                for (int i = 0; i < lines.length; ++i) {
                                        DialogBox.drawText(graphics, lines[i], -1, 117 + i * 20, 15259487, 4600143, Graphics.TOP | Graphics.LEFT);
                                }

                                DialogBox.drawText(graphics, "Nhân XYZ......", -1, 300, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                                // Rotating after drawing means the next load shows the next tip;
                                // with 5 tips an offset of 4 wraps to 0.
                                ++this.tipIndex;
                                this.tipIndex %= GameText.buildTips().length;
                        }

                        this.loadStep = 3;
                } else if (this.loadStep == 3) {
                        // Step 3 loads the level in this order: release old images, prepare music
                        // for the screen, load level images, reset effects, then restore a pending
                        // item.
                        releaseImages(true);
                        Music.startStage(level);
                        Music.loadFor(level);
                        loadLevelImages(level);
                        actorManager.init();
                        Music.prepareFor(level);
                        // A pending item id of -1 means none; otherwise it is equipped and the
                        // five saved effect slots are copied back. The field is reset to -1 so
                        // this happens only once.
                        if (Player.pendingItem != -1) {
                                Player.equip(Player.pendingItem);
                                Effects.killCount = Effects.killCountSaved;
                                Effects.secondary = Effects.secondarySaved;
                                Effects.tertiary = Effects.tertiarySaved;
                                Effects.quaternary = Effects.quaternarySaved;
                                Effects.quinary = Effects.quinarySaved;
                                Player.pendingItem = -1;
                        }

                        this.loadStep = 4;
                } else if (this.loadStep == 4) {
                        // Music is started and stopped only when not busy; the step advances
                        // regardless.
                        if (!busy) {
                                Music.play(level, true);
                                Music.stop();
                        }

                        this.loadStep = 5;
                } else if (this.loadStep == 5) {
                        // While a dialog is active the method returns early without advancing, so
                        // step 5 repeats every frame until the dialog closes.
                        if (dialogActive) {
                                drawDialog();
                                return;
                        }

                        Draw.endFrame();
                        // Jumps from 5 straight to 8; no step 6 or 7 exists.
                        this.loadStep = 8;
                } else if (this.loadStep == 8) {
                        // Step 8 keeps the load screen, effects and HUD updating until the closing
                        // transition ends.
                        LoadState.draw(cameraX, cameraY, graphics);
                        actorManager.draw();
                        this.drawHud();
                        if (!Draw.isTransitioning(graphics)) {
                                this.loadStep = 9;
                        }

                } else if (this.loadStep == 9) {
                        // Resetting to 0 first makes the next call to updateLevelLoad start a fresh
                        // load.
                        this.loadStep = 0;
                        if (level != 603) {
                                playMusic(1);
                        }

                        // State 7 is the state the shop screens also return to on Back. The level
                        // name and hint show for the first 40 frames of play (paintGame).
                        titleTimer = 40;
                        state = 7;
                }
        }

        /**
         * Chooses a sound by track number, or clears all sounds when sound is off. Track 1 groups
         * stages by level/100: groups 2 and 8 use trackNames[1], group 3 uses trackNames[3],
         * any other uses trackNames[2]. For example, stage 305 gives 3 and plays trackNames[3].
         * Tracks 3 and 4 pass false instead of true as the second argument; track numbers outside
         * 0..4 play nothing.
         */
        private static void playMusic(int track) {
                if (soundOn) {
                        switch (track) {
                        case 0:
                                soundPlayer.play(GameText.trackNames[0], true, 1);
                                break;
                        case 1:
                                if (level / 100 != 2 && level / 100 != 8) {
                                        if (level / 100 == 3) {
                                                soundPlayer.play(GameText.trackNames[3], true, 1);
                                        } else {
                                                soundPlayer.play(GameText.trackNames[2], true, 1);
                                        }
                                } else {
                                        soundPlayer.play(GameText.trackNames[1], true, 1);
                                }
                                break;
                        case 2:
                                soundPlayer.play(GameText.trackNames[4], true, 1);
                                break;
                        case 3:
                                soundPlayer.play(GameText.trackNames[5], false, 1);
                                break;
                        case 4:
                                soundPlayer.play(GameText.trackNames[6], false, 1);
                        }
                } else {
                        soundPlayer.clear();
                }
        }

        /**
         * Silences sounds, locks keys and sets resetPending so that the next keyToMask call
         * resumes the current sound instead of mapping a key.
         */
        public static void pauseGame() {
                soundPlayer.clear();
                resetPending = true;
                GameBase.keysLocked = true;
        }

        /**
         * Only unlocks keys; sound resumes later through keyToMask, not here.
         */
        public static void resumeGame() {
                GameBase.keysLocked = false;
        }

        /**
         * Stores the raw code and clears all three key-state masks, so no key reads as held,
         * pressed or released afterwards.
         */
        public static void resetKeys(int code) {
                keyCode = code;
                keysPrev = 0;
                keysNow = 0;
                keysReleased = 0;
        }

        // Ánh xạ mã phím của thiết bị sang bit mask nội bộ.
        public static int keyToMask(int code) {
                // The first key event after pauseGame is consumed: it clears the flag, replays the
                // current sound if sound is on, and yields mask 0 so that key has no effect.
                if (resetPending) {
                        resetPending = false;
                        if (soundOn) {
                                soundPlayer.play(soundPlayer.currentId, soundPlayer.currentLoop, 1);
                        }

                        return 0;
                } else {
                        // Codes -7..-1 map to bits 65536, 32768 and combined masks that share a
                        // bit with a digit key. For example, -5 gives 16416 = 16384 | 32, the same
                        // bit 32 that code 53 sets. Likewise -3 pairs with 52 (4112 = 4096 | 16),
                        // -4 with 54, -2 with 56 and -1 with 50.
                        switch (code) {
                        case -7:
                                return 65536;
                        case -6:
                                return 32768;
                        case -5:
                                return 16416;
                        case -4:
                                return 8256;
                        case -3:
                                return 4112;
                        case -2:
                                return 2304;
                        case -1:
                                return 1028;
                        default:
                                // 48..57 are the MIDP digit key codes '0'..'9' and get single bits
                                // 1..512; 42 ('*') and 35 ('#') get 262144 and 524288. Any
                                // unlisted code maps to 0.
                                switch (code) {
                                case KEY_POUND:
                                        return 524288;
                                case KEY_STAR:
                                        return 262144;
                                case KEY_NUM0:
                                        return 1;
                                case KEY_NUM1:
                                        return 2;
                                case KEY_NUM2:
                                        return 4;
                                case KEY_NUM3:
                                        return 8;
                                case KEY_NUM4:
                                        return 16;
                                case KEY_NUM5:
                                        return 32;
                                case KEY_NUM6:
                                        return 64;
                                case KEY_NUM7:
                                        return 128;
                                case KEY_NUM8:
                                        return 256;
                                case KEY_NUM9:
                                        return 512;
                                default:
                                        return 0;
                                }
                        }
                }
        }

        /**
         * Tests the current-frame mask only; callers pass combined masks such as 49184 = 32768 |
         * 16384 | 32, which is true for either -6, -5 or digit 5.
         */
        public static boolean isKeyDown(int mask) {
                if (isInputLocked()) {
                        return false;
                }
                if ((keysNow & mask) != 0) {
                        return true;
                }
                return false;
        }

        // Helpers cho từng phím riêng → kiểm tra bit mask + respect isInputLocked.

        static boolean isSelectPressed(boolean thisFrame) {
                // Every helper refuses input in the same order: first an inactive controlling
                // actor, then an open dialog or running transition.
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = thisFrame ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 16416 is set by code -5 or digit 5.
                                return (keys & 16416) != 0;
                        }
                }
        }

        static boolean isDownKeyPressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = thisFrame ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 2304 is set by code -2 or digit 8.
                                return (keys & 2304) != 0;
                        }
                }
        }

        static boolean isUpKeyPressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        // Always reads keysNow, whatever the argument.
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 1028 is set by code -1 or digit 2.
                                return (keys & 1028) != 0;
                        }
                }
        }

        static boolean isLeftKeyPressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = thisFrame ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 4112 is set by code -3 or digit 4.
                                return (keys & 4112) != 0;
                        }
                }
        }

        static boolean isRightKeyPressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = thisFrame ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 8256 is set by code -4 or digit 6.
                                return (keys & 8256) != 0;
                        }
                }
        }

        static boolean isKey1Pressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 2 comes only from digit 1.
                                return (keys & 2) != 0;
                        }
                }
        }

        static boolean isKey3Pressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 8 comes only from digit 3.
                                return (keys & 8) != 0;
                        }
                }
        }

        static boolean isKey7Pressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 128 comes only from digit 7.
                                return (keys & 128) != 0;
                        }
                }
        }

        static boolean isKey9Pressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 512 comes only from digit 9.
                                return (keys & 512) != 0;
                        }
                }
        }

        static boolean isKey0Pressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 1 comes only from digit 0.
                                return (keys & 1) != 0;
                        }
                }
        }

        private static boolean isStarPressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 262144 comes only from '*'.
                                return (keys & 262144) != 0;
                        }
                }
        }

        private static boolean isPoundPressed(boolean thisFrame) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = keysNow;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // Bit 524288 comes only from '#'.
                                return (keys & 524288) != 0;
                        }
                }
        }

        private static boolean isBlocked(int keys) {
                if (isInputLocked()) {
                        return false;
                } else {
                        return false;
                }
        }

        // Input bị khoá khi actor đang điều khiển chưa active.
        private static boolean isInputLocked() {
                // Music.lockingActor indexes actors, with -1 meaning no controlling actor; input
                // counts as locked only while that actor exists and is inactive.
                if (Music.lockingActor != -1 && !actors[Music.lockingActor].active) {
                        return true;
                } else {
                        return false;
                }
        }

        private void loadAnims() {
                // Allocates all 41 animation slots up front, so every slot holds an Animation even
                // when its file fails to load.
                animations = new Animation[41];
                actorImages = new Image[41];

                for (int id = 0; id < 41; ++id) {
                        Animation animation = new Animation();
                        animations[id] = animation;
                        this.loadAnim(id, animation);
                }

        }

        /**
         * Reads /anim/<id>.anim into the given animation. Any exception is caught and the id
         * printed, leaving that animation as loadAnim received it, so loading continues with the
         * next id.
         */
        private void loadAnim(int id, Animation animation) {
                try {
                        DataInputStream stream = new DataInputStream(
                                        this.getClass().getResourceAsStream("/anim/" + id + ".anim"));
                        animation.load(stream, id);
                        stream.close();
                } catch (Exception e) {
                        System.out.println("LoadAnim:err-ID=" + id);
                }

        }

        private void updateMenu() {
                // Draws before reading keys, so a change in selection shows on the next frame.
                this.drawRightMenu(this.crystalMenuItems, this.optionIndex);
                // The mask-1028 helper moves the index back one and the mask-2304 helper moves it
                // forward, each wrapping: with three items, 0 goes to 2 and 2 goes to 0.
                if (this.isUpKeyPressed(true)) {
                        --this.optionIndex;
                        if (this.optionIndex < 0) {
                                this.optionIndex = this.crystalMenuItems.length - 1;
                        }
                }

                if (this.isDownKeyPressed(true)) {
                        ++this.optionIndex;
                        if (this.optionIndex >= this.crystalMenuItems.length) {
                                this.optionIndex = 0;
                        }
                }

                // Select (mask 49184) returns for options 0 and 1 without other action; Back
                // (65536) goes to state 9 and resets the selection to the first row.
                if (this.isKeyDown(Dialog.KEY_OK)) {
                        switch (this.optionIndex) {
                        case 0:
                                return;
                        case 1:
                                return;
                        }
                } else if (this.isKeyDown(Dialog.KEY_BACK)) {
                        state = 9;
                        this.optionIndex = 0;
                }

        }

        private void updateDownloadPage() {
                // Clears and repaints the full 240x320 area, then draws the notice and two buttons
                // every frame.
                Draw.clear(graphics, 0);
                Draw.fillArea(graphics, 0, 0, 240, 320);
                Draw.clear(graphics, 138803);
                Dialog.drawInfo(
                                "L\u1eddi khuy\u00ean: Mi\u1ec5n ph\u00ed t\u1ea3i v\u1ec1 (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng), c\u00e1c tr\u00f2 ch\u01a1i t\u00ednh n\u0103ng m\u1ed9t s\u1ed1 h\u1ecdc ph\u00ed s\u1ebd \u0111\u01b0\u1ee3c t\u00ednh ph\u00ed, ph\u00ed c\u1ee5 th\u1ec3 s\u1ebd \u0111\u01b0\u1ee3c nh\u1eafc nh\u1edf \u0111\u1ec3 x\u00e1c nh\u1eadn tr\u00f2 ch\u01a1i!",
                                240, 120, 180);
                DialogBox.drawSoftKeys(graphics, "Download Now", "Tr\u01a1\u0309 la\u0323i");
                if (this.isKeyDown(Dialog.KEY_OK)) {
                        try {
                                switch (this.choiceIndex) {
                                case 0:
                                        cMIDlet.instance.platformRequest("http://download.example");
                                        break;
                                case 1:
                                        cMIDlet.instance.platformRequest("http://download.example");
                                }
                        } catch (Exception e) {
                        }
                }

                // Back closes the dialog box and returns to state 5. Otherwise only one of the two
                // direction groups is handled per frame.
                if (this.isKeyDown(Dialog.KEY_BACK)) {
                        DialogBox.setActive(false);
                        state = 5;
                } else if (this.isKeyDown(Dialog.KEY_PREV)) {
                        --this.choiceIndex;
                        if (this.choiceIndex < 0) {
                                this.choiceIndex = this.downloadTitles.length - 2;
                        }
                } else if (this.isKeyDown(Dialog.KEY_NEXT)) {
                        ++this.choiceIndex;
                        if (this.choiceIndex > this.downloadTitles.length - 2) {
                                this.choiceIndex = 0;
                        }
                }

        }

        /**
         * The x and y arguments are not used; the store is always drawn at (32, 56).
         */
        private void updateStore(int x, int y) {
                this.drawStore(32, 56);
                // Back leaves the store. It reloads the level images and resets every animation
                // before choosing the exit path, so the level is redrawn correctly whichever path
                // is taken.
                if (this.isKeyDown(Dialog.KEY_BACK)) {
                        this.releaseImages(false);
                        loadLevelImages(level);

                        for (int i = 0; i < actors.length; ++i) {
                                actors[i].reload();
                        }

                        // In state 17 the shop is closed through releaseMenuImages; otherwise control
                        // returns to state 7. Both paths clear the list, the stage code and the
                        // dialog selection.
                        if (state == 17) {
                                releaseMenuImages();
                                filteredIds = null;
                                menuPage = 0;
                                this.dialog.reset();
                                DialogBox.setActive(false);
                        } else {
                                state = 7;
                                filteredIds = null;
                                menuPage = 0;
                                this.dialog.reset();
                                DialogBox.setActive(false);
                        }
                } else {
                        // Select multiplies the stage code by ten to open quantity entry, e.g. 9
                        // becomes 90. The early return limits each frame to one action.
                        if (this.isKeyDown(Dialog.KEY_OK)) {
                                menuPage *= 10;
                                return;
                        }

                        // 1028 and 2304 scroll the list and close any open dialog box.
                        if (this.isKeyDown(1028)) {
                                this.dialog.scrollUp();
                                DialogBox.setActive(false);
                                return;
                        }

                        if (this.isKeyDown(2304)) {
                                this.dialog.scrollDown();
                                DialogBox.setActive(false);
                                return;
                        }

                        // In state 17, mask 4112 switches to stage 9 with the current list; mask
                        // 8256 switches to stage 6 and rebuilds the list through initFilteredList.
                        // Outside state 17 they do nothing.
                        if (this.isKeyDown(4112)) {
                                if (state == 17) {
                                        menuPage = 9;
                                        this.dialog.reset();
                                        DialogBox.setActive(false);
                                }
                        } else if (this.isKeyDown(8256) && state == 17) {
                                menuPage = 6;
                                initFilteredList();
                                this.dialog.reset();
                                DialogBox.setActive(false);
                        }
                }

        }

        /**
         * Draws the store frame and, if it is shown, the item list; then draws the selected item's
         * name below. The name only appears while the list is non-empty and the stage code is
         * below 100, so it is hidden during confirmation. filteredIds must be non-null when this
         * runs.
         */
        private void drawStore(int x, int y) {
                boolean shown;
                if (state == 17) {
                        // The flag passed to drawMenuFrame is true only in shop state 17.
                        shown = this.drawMenuFrame(" Store ", true);
                } else {
                        shown = this.drawMenuFrame(" Store ", false);
                }

                if (shown) {
                        this.dialog.drawList(graphics, filteredIds, x + 15, y + 40, 145, 78, true);
                }

                if (filteredIds.length > 0 && menuPage < 100) {
                        Dialog.drawInfo(Player.getItemName(filteredIds[this.dialog.selected()]), 122, 48,
                                        y + 135);
                }

        }

        /**
         * Same flow as updateStore, but draws the materials list; the x and y arguments are
         * unused.
         */
        private void updateSellMenu(int x, int y) {
                this.drawShopMaterials(32, 56);
                if (this.isKeyDown(Dialog.KEY_BACK)) {
                        this.releaseImages(false);
                        loadLevelImages(level);

                        for (int i = 0; i < actors.length; ++i) {
                                actors[i].reload();
                        }

                        if (state == 17) {
                                releaseMenuImages();
                                filteredIds = null;
                                menuPage = 0;
                                this.dialog.reset();
                                DialogBox.setActive(false);
                        } else {
                                state = 7;
                                filteredIds = null;
                                menuPage = 0;
                                this.dialog.reset();
                                DialogBox.setActive(false);
                        }
                } else {
                        if (this.isKeyDown(Dialog.KEY_OK)) {
                                menuPage *= 10;
                                return;
                        }

                        if (this.isKeyDown(1028)) {
                                this.dialog.scrollUp();
                                DialogBox.setActive(false);
                                return;
                        }

                        if (this.isKeyDown(2304)) {
                                this.dialog.scrollDown();
                                DialogBox.setActive(false);
                                return;
                        }

                        // In state 17, mask 4112 sets stage 5 and rebuilds the list from
                        // buildSellableList, while 8256 sets stage 9. Outside state 17 both set
                        // stage 1. Each path resets the list selection.
                        if (this.isKeyDown(4112)) {
                                if (state == 17) {
                                        menuPage = 5;
                                        buildSellableList();
                                        this.dialog.reset();
                                        DialogBox.setActive(false);
                                } else {
                                        menuPage = 1;
                                        this.dialog.reset();
                                        DialogBox.setActive(false);
                                }
                        } else if (this.isKeyDown(8256)) {
                                if (state == 17) {
                                        menuPage = 9;
                                        this.dialog.reset();
                                        DialogBox.setActive(false);
                                } else {
                                        menuPage = 1;
                                        this.dialog.reset();
                                        DialogBox.setActive(false);
                                }
                        }
                }

        }

        /**
         * Always draws the list, unlike drawStore, and passes true to both drawMenuFrame and
         * drawList.
         */
        private void drawShopMaterials(int x, int y) {
                this.drawMenuFrame("Shop vật liệu", true);
                this.dialog.drawList(graphics, filteredIds, x + 15, y + 40, 145, 78, true);
                if (filteredIds.length > 0 && menuPage < 100) {
                        Dialog.drawInfo(Player.getItemName(filteredIds[this.dialog.selected()]), 122, 48,
                                        y + 135);
                }

        }

        /**
         * Passes false to drawMenuFrame and drawList; the rest matches drawShopMaterials.
         */
        private void drawBagMenu(int x, int y) {
                this.drawMenuFrame("Ba\u0301n \u0111\u00f4\u0300", false);
                this.dialog.drawList(graphics, filteredIds, x + 15, y + 40, 145, 78, false);
                if (filteredIds.length > 0 && menuPage < 100) {
                        Dialog.drawInfo(Player.getItemName(filteredIds[this.dialog.selected()]), 122, 48,
                                        y + 135);
                }

        }

        // Khung nhập số lượng khi mua (mode 0) hoặc bán (mode 1) item trong shop.
        private void drawQuantity(int mode) {
                // Two nested panels form the frame, then two filled boxes hold the label and the
                // quantity.
                Draw.drawPanel(graphics, 32, 130, 176, 60, 1778207, 14416364);
                Draw.drawPanel(graphics, 34, 132, 172, 56, 14416364, 10542272);
                graphics.setColor(7581604);
                graphics.fillRect(36, 138, 64, 20);
                graphics.fillRect(101, 138, 101, 20);
                // The text is centred by halving the spare width (shift binds looser than minus):
                // a label 40 pixels wide in the 64-pixel box starts at 36 + 12 = 48.
                DialogBox.drawText(graphics, "Số lượng", 36 + (64 - Metrics.font.stringWidth("Số lượng") >> 1),
                                138 + (20 - Metrics.fontHeight >> 1), 4600143, 10542272, Graphics.TOP | Graphics.LEFT);
                DialogBox.drawText(graphics, String.valueOf(this.tradeQuantity),
                                101 + (101 - Metrics.font.stringWidth(String.valueOf(this.tradeQuantity)) >> 1),
                                138 + (20 - Metrics.fontHeight >> 1), 4600143, 10542272, Graphics.TOP | Graphics.LEFT);
                int total;
                // The total is unit price times quantity, e.g. price 50 and quantity 3 give 150.
                // In sell mode a negative result is shown as 0.
                if (mode == 0) {
                        total = Player.itemPrice(filteredIds[this.dialog.selected()]) * this.tradeQuantity;
                        DialogBox.drawText(graphics, "Tổng số" + total + "Tiền vàng.", -1, 168, 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                        if ((total = Player.sellPrice(filteredIds[this.dialog.selected()]) * this.tradeQuantity) < 0) {
                                total = 0;
                        }

                        DialogBox.drawText(graphics, "Tổng số" + total + "Tiền vàng.", -1, 168, 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
                }

                // Back resets the quantity to 1 and divides the stage code by ten, e.g. 90 back to
                // 9.
                if (this.isKeyDown(Dialog.KEY_BACK)) {
                        this.tradeQuantity = 1;
                        menuPage /= 10;
                } else {
                        // Select closes the dialog box and multiplies the stage code again, e.g.
                        // 90 to 900, moving on to handleTrade.
                        if (this.isKeyDown(Dialog.KEY_OK)) {
                                DialogBox.setActive(false);
                                menuPage *= 10;
                                return;
                        }

                        // 6416 = 4112 | 2304 lowers the quantity, never below 1. 9284 = 8256 |
                        // 1028 raises it: without limit when buying, and when selling only while
                        // it is below Player.maxQuantity for the selected id.
                        if (this.isKeyDown(6416)) {
                                if (this.tradeQuantity > 1) {
                                        --this.tradeQuantity;
                                }

                        } else if (this.isKeyDown(9284)) {
                                if (mode == 0) {
                                        ++this.tradeQuantity;
                                } else if (mode == 1 && this.tradeQuantity < Player
                                                .maxQuantity(filteredIds[this.dialog.selected()])) {
                                        ++this.tradeQuantity;
                                }
                        }
                }

        }

        // Hộp xác nhận mua (mode 0) hoặc bán (mode 1) item đang chọn.
        private void handleTrade(int mode) {
                // While a dialog is active only its confirmation is checked: a confirmed message
                // divides the stage code by 100, e.g. 900 to 9, returning to the list.
                int price = 0;
                int choice;
                if (mode == 0) {
                        if (messageActive) {
                                if (Dialog.updateMessage(176, 1)) {
                                        menuPage /= 100;
                                }
                                return;
                        }

                        // Choice 1 attempts the trade and choice 2 cancels; any other value leaves
                        // everything unchanged for this frame.
                        choice = this.dialog.confirm("Có nên mua?", "Co\u0301", "Không");
                        switch (choice) {
                        case 1:
                                // Cost is unit price times quantity; gold is spent and the item
                                // added only when Player.hasGold accepts the full cost, otherwise
                                // a failure message is shown. The quantity resets to 1 in both
                                // cases.
                                price = Player.itemPrice(filteredIds[this.dialog.selected()]) * this.tradeQuantity;
                                if (Player.hasGold(price)) {
                                        Player.spendGold(price);
                                        Player.addItem(filteredIds[this.dialog.selected()], this.tradeQuantity);
                                        Dialog.showMessage("Mua một thành công. " + "0k"
                                                        + Player.getItemName(filteredIds[this.dialog.selected()]) + "x"
                                                        + this.tradeQuantity);
                                } else {
                                        Dialog.showMessage("Mua thất bại, thiếu đồng vàng.");
                                }

                                this.tradeQuantity = 1;
                                break;
                        case 2:
                                // Cancel returns the stage code to its list value, e.g. 900 to 9.
                                menuPage /= 100;
                                this.tradeQuantity = 1;
                                DialogBox.setActive(false);
                        }

                }
                else if (mode == 1) {
                        if (messageActive) {
                                if (Dialog.updateMessage(176, 1)) {
                                        menuPage /= 100;
                                }
                                return;
                        }

                        choice = this.dialog.confirm("Mu\u00f4\u0301n b\u00e1n?", "Co\u0301", "Không");
                        System.out.println(
                                        "ID=" + filteredIds[this.dialog.selected()] + "MAX=" + filteredIds.length);
                        switch (choice) {
                                case 1:
                                        // A sale goes through only for a positive total. After
                                        // earning the gold, it passes -1 with the quantity to
                                        // changeStock, resets the selection and rebuilds the list,
                                        // since the stock change can alter which items belong in
                                        // it.
                                        if ((price = Player.sellPrice(filteredIds[this.dialog.selected()]) * this.tradeQuantity) > 0) {
                                                        Player.earnGold(price);
                                                        Player.updateItem(filteredIds[this.dialog.selected()], this.tradeQuantity, -1);
                                                        this.dialog.reset();
                                                        Dialog.showMessage("B\u00e1n th\u00e0nh c\u00f4ng, \u0111a\u0303 c\u00f3 \u0111\u01b0\u1ee3c" + price + "Tiền vàng.");
                                                        filteredIds = null;
                                                        buildCombinedList();
                                        } else {
                                                        Dialog.showMessage("M\u1eb7t h\u00e0ng n\u00e0y k\u00f4 ba\u0301n \u0111c.");
                                        }

                                        this.tradeQuantity = 1;
                                        break;
                                case 2:
                                        // Cancel from selling mirrors the buying case.
                                        menuPage /= 100;
                                        this.tradeQuantity = 1;
                                        DialogBox.setActive(false);
                        }

                }
        }

        /**
         * Xây danh sách ID item: bỏ item có cờ 0x40, chỉ giữ item có cờ 0x04.
         */
        static void buildSellableList() {
                // The first pass only counts matches, so the array below is allocated at exactly
                // the right length.
                int count = 0;

                int i;
                for (i = 0; i < Player.itemCount(); ++i) {
                        // For example, flags 0x44 are excluded by bit 0x40, while flags 0x04 and
                        // 0x05 are included.
                        if ((Player.getItemFlags(i) & 64) == 0 && (Player.getItemFlags(i) & 4) != 0) {
                                ++count;
                        }
                }

                filteredIds = new short[count];
                count = 0;

                // The second pass repeats the same test to fill the array in ascending id order;
                // count is reused as the write index.
                for (short id = 0; id < Player.itemCount(); ++id) {
                        if ((Player.getItemFlags(id) & 64) == 0 && (Player.getItemFlags(id) & 4) != 0) {
                                filteredIds[count++] = id;
                        }
                }

        }

    /*
     * Runs a shop and upgrade menu as a state machine and plays two scrolling cutscenes, keeping all
     * of their state in static fields. updateStoreMenu switches on menuPage each frame. In state 0 it shows
     * a right-hand menu, and picking an entry fills filteredIds from Player and moves to that
     * entry's state; leaving rebuilds the level's images, resets every entity and sets state to 7.
     * drawFilmScene and drawFilmEnding are also called once per frame. They load film images into
     * filmImages on demand and advance the shared scroll and frame counters. When a film finishes or
     * is skipped, they clear the images, reset those counters, set filmScene to -3 and transfer to the next stage.
     */


    /**
     * Scroll offsets of the far and near film layers; they wrap at their tile widths, so each
     * stays between 0 and the width minus one.
     */
    private static int bgScrollX = 0;
    private static int fgScrollX = 0;
    static byte[] rawData;
    static String text;

    /**
     * Two passes over all items: the first counts items whose flags have bit 64 set so the array
     * can be sized exactly, and the second copies their ids in ascending order. E.g. flags 64, 0,
     * 72, 8 for items 0 to 3 give count 2 and filteredIds {0, 2}, since 72 also has bit 64 set.
     */
    static void initFilteredList() {
         {
            int count = 0;
            for (int i = 0; i < Player.itemCount(); ++i) {
                 if ((Player.getItemFlags(i) & 64) != 0) {
                     count++;
                }
            }
            filteredIds = new short[count];
            int writeIndex = 0;
            for (short id = 0; id < Player.itemCount(); ++id) {
                 if ((Player.getItemFlags(id) & 64) != 0) {
                     filteredIds[writeIndex++] = id;
                }
            }
        }
     }

    /**
     * Concatenates categories 0, 1 and 2 into one array; i carries on across the loops while
     * offset marks where each block began. With counts 2, 3 and 1, slots 0-1 hold category 0,
     * slots 2-4 hold category 1 and slot 5 holds category 2.
     */
    private static void buildCombinedList()
    {
        int a = Player.getEquipmentCount();
        int b = Player.getPropCount();
        int c = Player.getMaterialCount();
        filteredIds = new short[a + b + c];
        int i = 0;
        for (i = 0; i < Player.getEquipmentCount(); i++) 
        {
            filteredIds[i] = Player.getItemId(0, i);
        }
        // i - offset turns the array position back into an index inside category 1, starting at 0.
        int offset = i;
        for (; i < offset + Player.getPropCount(); i++) 
        {
            filteredIds[i] = Player.getItemId(1, i - offset);
        }
        offset = i;
        for (; i < offset + Player.getMaterialCount(); i++) 
        {
            filteredIds[i] = Player.getItemId(2, i - offset);
        }
    }

    /**
     * Sizes the array for all three categories but copies only category 0, into the leading slots.
     */
    static void buildCategoryList()
    {
        int a = Player.getEquipmentCount();
        int b = Player.getPropCount();
        int c = Player.getMaterialCount();
        filteredIds = new short[a + b + c];
        for (int i = 0; i < Player.getEquipmentCount(); i++) 
        {
            filteredIds[i] = Player.getItemId(0, i);
        }
    }

    /**
     * Per-frame draw and input handling for the menu and its sub-screens. Each case draws its
     * screen and then tests keys in priority order, so only one key acts per frame. Since nothing
     * follows the switch, return and break end the frame in the same way.
     */
    private void updateStoreMenu() {
         {
            // Sub-screens are entered by multiplying the state by ten and left by dividing it.
            switch (menuPage) {
                // The last menu item and the 65536 key both return to gameplay. Any other item
                // moves into its own sub-screen.
                case 0:
                    String[] items = storeMenuItems;
                    drawRightMenu(items, selectedIndex);
                    if (isKeyDown(Dialog.KEY_OK)) {
                        // With five items, index 4 leaves the menu, while index 0 enters state 1.
                        if (selectedIndex == items.length - 1) {
                            // Images are released and the current level's images loaded again, and
                            // every entity is reset, before state changes. The two other exits
                            // below repeat this same sequence.
                            releaseImages(false);
                            loadLevelImages(level);
                            int i = 0;
                            while (i < actors.length) {
                                actors[i].reload();
                                ++i;
                            }
                            state = 7;

                        } else {
                            // Entry k maps to state k + 1. The switch below builds the list that
                            // state shows; state 4 builds none.
                            menuPage = selectedIndex + 1;
                            switch (menuPage) {
                                case 3:
                                    buildCombinedList();
                                    break;
                                case 5:
                                    buildCombinedList();
                                    break;
                                // Same two-pass count-then-copy as initFilteredList, but it tests
                                // flag bit 8 instead of 64.
                                case 1:
                                     {
                                        int count = 0;
                                        for (int i = 0; i < Player.itemCount(); ++i) {
                                             if ((Player.getItemFlags(i) & 8) != 0) {
                                                 count++;
                                            }
                                        }
                                        filteredIds = new short[count];
                                        int writeIndex = 0;
                                        for (short id = 0; id < Player.itemCount(); ++id) {
                                             if ((Player.getItemFlags(id) & 8) != 0) {
                                                 filteredIds[writeIndex++] = id;
                                            }
                                        }
                                    }
                                     break;
                                case 2:
                                     {
                                        buildSellableList();
                                     }
                                     break;
                            }
                        }
                    } else if (isKeyDown(Dialog.KEY_BACK)) {
                        releaseImages(false);
                        loadLevelImages(level);
                        int i = 0;
                        while (i < actors.length) {
                            actors[i].reload();
                            ++i;
                        }
                        state = 7;

                    } else if (isKeyDown(Dialog.KEY_PREV)) {
                        // Moving up from index 0 wraps to the last item.
                        --selectedIndex;
                        if (selectedIndex < 0) {
                            selectedIndex = items.length - 1;
                        }
                    } else if (isKeyDown(Dialog.KEY_NEXT)) {
                        // Moving down past the last item wraps to index 0.
                        ++selectedIndex;
                        if (selectedIndex >= items.length) {
                            selectedIndex = 0;
                        }
                    }
                     return;
                case 1:
                    handleSynthesisInput(32, 56);
                     break;
                // Third-level states redraw their second-level screen underneath, then run
                // handleTrade: argument 0 for the two store lists, 1 for the bag.
                case 200:
                    drawStore(32, 56);
                    handleTrade(0);
                     break;
                case 400:
                    drawShopMaterials(32, 56);
                    handleTrade(0);
                     break;
                case 300:
                    drawBagMenu(32, 56);
                    handleTrade(1);
                     break;
                case 2:
                    updateStore(32, 56);
                     break;
                // Bag list built by buildCombinedList. The 65536 key leaves to gameplay and clears
                // filteredIds, menuPage and the dialog, so the next visit starts from the menu with
                // a fresh list. The 49184 key moves on to state 30.
                case 3:
                     {
                        drawBagMenu(32, 56);
                        if (isKeyDown(Dialog.KEY_BACK)) {
                            releaseImages(false);
                            loadLevelImages(level);
                            int i = 0;
                            while (i < actors.length) {
                                actors[i].reload();
                                ++i;
                            }
                            state = 7;
                            filteredIds = null;
                            menuPage = 0;
                            dialog.reset();
                            DialogBox.setActive(false);
                        } else if (isKeyDown(Dialog.KEY_OK)) {
                            menuPage *= 10;
                        } else if (isKeyDown(1028)) {
                            dialog.scrollUp();
                            DialogBox.setActive(false);
                        } else if (isKeyDown(2304)) {
                            dialog.scrollDown();
                            DialogBox.setActive(false);
                        }
                     }
                     return;
                // Upgrade list over category 0. The highlighted item is topIndex + cursorIndex,
                // its position in the whole list rather than its visible row, e.g. topIndex 3 with
                // cursor 1 selects item 4.
                case 5:
                     {
                        drawMenuFrame("Thi\u1ebft b\u1ecb n.c\u1ea5p", false);
                        dialog.drawList(graphics, 0, Player.getEquipmentCount(),
                                47, 96, 145, 78);
                        // The description is drawn only when category 0 has items, so an empty
                        // list never looks up an item.
                        if (Player.getEquipmentCount() > 0 && menuPage < 10) {
                            Dialog.drawInfo(Player.getItemDescription(
                                    Player.getItemId(0, dialog.topIndex + dialog.cursorIndex),
                                    Player.getCategoryItemLevel(0, dialog.topIndex + dialog.cursorIndex), true),
                                    122, 48, 191);
                        }
                        if (isKeyDown(Dialog.KEY_BACK)) {
                            releaseImages(false);
                            loadLevelImages(level);
                            int i = 0;
                            while (i < actors.length) {
                                actors[i].reload();
                                ++i;
                            }
                            state = 7;
                            filteredIds = null;
                            menuPage = 0;
                            dialog.reset();
                            DialogBox.setActive(false);
                        } else if (isKeyDown(Dialog.KEY_OK)) {
                            menuPage *= 10;
                            DialogBox.setActive(false);
                        } else if (isKeyDown(1028)) {
                            dialog.scrollUp();
                        } else if (isKeyDown(2304)) {
                            dialog.scrollDown();
                        }
                     }
                     break;
                case 4:
                    updateSellMenu(32, 56);
                     break;
                // States 20, 40 and 30 keep their parent screen drawn and overlay the quantity
                // picker; the argument matches the one handleTrade gets for the same list.
                case 20:
                    drawStore(32, 56);
                    drawQuantity(0);
                     break;
                case 40:
                    drawShopMaterials(32, 56);
                    drawQuantity(0);
                     break;
                case 30:
                    drawBagMenu(32, 56);
                    drawQuantity(1);
                     break;
                // Details panel for the selected category-0 item. It shows its description at the
                // current level, its description at the next level (level + 1), and the gold cost
                // computed from the current level.
                case 50:
                     {
                        Draw.drawImage(graphics, splashImages[2], 0, 0);
                        graphics.setColor(16577514);
                        graphics.fillRect(31, 56, 182, 90);
                        graphics.fillRect(31, 146, 182, 85);
                        String levelStr = "M\u1ee9c \u0111\u1ed9 ta\u0300i sa\u0309n\n"
                                + Player.getItemDescription(Player.getItemId(0, dialog.selected()),
                                Player.getCategoryItemLevel(0, dialog.selected()), true) + "\n\u4e0b\u4e00\u7ea7\u522b\u5c5e\u6027\n"
                                + Player.getItemDescription(Player.getItemId(0, dialog.selected()),
                                Player.getCategoryItemLevel(0, dialog.selected()) + 1, true) + "\n\u5347\u7ea7\u6761\u4ef6\uff1a"
                                + Player.getUpgradeCost(Player.getCategoryItemLevel(0, dialog.selected())) + "Ti\u1ec1n v\u00e0ng.";
                        DialogBox.typeText(graphics, levelStr, 0, 47, 66, 150, 160);
                        // The first 49184 press completes text that is still appearing. Only when
                        // the text is complete and has no next page does it move to the confirm
                        // state 500; the 65536 key returns to list state 5.
                        if (isKeyDown(Dialog.KEY_OK)) {
                            if (!DialogBox.isDone()) {
                                DialogBox.completeText();
                            } else if (!DialogBox.hasNextPage()) {
                                DialogBox.setActive(false);
                                menuPage *= 10;
                            }
                        } else if (isKeyDown(Dialog.KEY_BACK)) {
                            DialogBox.setActive(false);
                            menuPage /= 10;
                        }
                     }
                     break;
                case 10:
                    showRecipeInfo(32, 56);
                    break;
                case 100:
                    confirmSynthesis();
                    break;
                // Confirm step of an upgrade. While a message is visible, each frame calls
                // updateMessage, and once that returns true, menuPage / 100 takes 500 back to the
                // list state 5 rather than to the details panel.
                case 500:
                     {    
                        if (messageActive) {
                            if (Dialog.updateMessage(240, 1)) {
                                menuPage /= 100;
                            }
                        } else {
                            int result = dialog.confirm("N\u00e2ng c\u1ea5p" +
                                    Player.getItemName(Player.getItemId(0, dialog.selected())) + "\uff1f", "Co\u0301", "Kh\u00f4ng");
                            // Result 1 attempts the upgrade and shows a success or failure
                            // message, which the branch above then waits out. Result 2 returns to
                            // state 5 at once, and any other result keeps the prompt open.
                            switch (result) {
                                case 1:
                                    // The cost is read from the current level before upgradeItem
                                    // runs, so the player pays the price of the level being left.
                                    // If hasGold fails, no gold is spent and the level does not
                                    // change.
                                    int levelIdx = Player.getUpgradeCost(Player.getCategoryItemLevel(0, dialog.selected()));
                                    if (Player.hasGold(levelIdx)) {
                                        Player.spendGold(levelIdx);
                                        Player.upgradeItem(dialog.selected());
                                        Dialog.showMessage("N\u00e2ng c\u1ea5p tha\u0300nh c\u00f4g.");
                                    } else {
                                        Dialog.showMessage("N\u00e2ng c\u1ea5p k\u00f4 th\u00e0nh c\u00f4ng, thi\u00ea\u0301u v\u00e0ng.");
                                    }
                                     break;
                                case 2:
                                    menuPage /= 100;
                                    DialogBox.setActive(false);
                                    break;
                            }
                        }
                     }
                     break;
            }
         }
     }

    /**
     * Releases images, stores the target in filmScene and sets state to 4; menuPage is left
     * unchanged.
     */
    public final void startFilm(int filmNumber) {
        releaseImages(false);
        filmScene = filmNumber;
        state = 4;
    }

    /**
     * Loads slots 11 to 16 on the first frame only, since a loaded slot is kept. It then draws a
     * 176x73 window at 36,52: a far layer (film12) at half the scroll speed, over a near layer
     * (film13) at full speed. filmImages must already be an array of at least 17 slots.
     */
    private static void drawFilmScene(int x, int y) {
        if (filmImages[11] == null) {
            filmImages[11] = ImageLoader.load("/film/film11.png");
        }
        if (filmImages[12] == null) {
            filmImages[12] = ImageLoader.load("/film/film12.png");
        }
        if (filmImages[13] == null) {
            filmImages[13] = ImageLoader.load("/film/film13.png");
        }
        if (filmImages[14] == null) {
            filmImages[14] = ImageLoader.load("/film/film14.png");
        }
        if (filmImages[15] == null) {
            filmImages[15] = ImageLoader.load("/film/film15.png");
        }
        if (filmImages[16] == null) {
            filmImages[16] = ImageLoader.load("/film/film16.png");
        }
        Draw.fillRect(graphics, 11397857, 36, 52, 176, 73);
        graphics.drawImage(filmImages[11], 39, 55, 0);
        // The ground strip and the near layer end at y 125, which is 52 + 73, the bottom of the
        // window.
        Draw.fillRect(graphics, 4886147, 36, 125 - filmImages[13].getHeight(), 176, filmImages[13].getHeight());
        Draw.clip(graphics, 36, 52, 176, 73);
        int i;
        // Tile count covers 176 pixels plus spare tiles for the offset. With a 32-pixel tile, 176
        // / 32 + 2 gives 7 far tiles.
        for (i = 0; i < 176 / filmImages[12].getWidth() + 2; ++i) {
            // Adding the offset moves the layer rightward. With width 32 and bgScrollX 10, the
            // first tile starts at 52 + 5 - 32 = 25.
            graphics.drawImage(filmImages[12],
                    52 + i * filmImages[12].getWidth() + bgScrollX / 2 - filmImages[12].getWidth(),
                    125 - filmImages[13].getHeight() - filmImages[12].getHeight(), 0);
        }
        for (i = 0; i < 176 / filmImages[13].getWidth() + 3; ++i) {
            graphics.drawImage(filmImages[13], 52 + i * filmImages[13].getWidth() + fgScrollX - 2 * filmImages[13].getWidth(),
                    125 - filmImages[13].getHeight(), 0);
        }
        // Phases run in order 0 to 4, each resetting phaseFrame and deactivating DialogBox
        // before the next, so the next phase's text starts fresh.
        switch (scenePhase) {
            case 0: {
                Draw.clip(graphics, 36, 52, 176, 73);
                // Sprite 16 starts flush with the window's right edge (212 = 36 + 176) and moves
                // right by phaseFrame until it has left the clip.
                graphics.drawImage(filmImages[16], 212 - filmImages[16].getWidth() + phaseFrame,
                        125 - filmImages[16].getHeight(), 0);
                // The clip is widened to the full 240x320 screen so the dialog text below the
                // window can be drawn.
                Draw.clip(graphics, 0, 0, 240, 320);
                DialogBox.typeText(graphics, "Gi\u00e1c ng\u1ed9: A Di \u0110\u00e0! Nh\u00e0 t\u00e0i tr"
                        + "\u1ee3 cu\u1ed1i c\u00f9ng b\u1ea1n \u0111\u1ebfn, Pinseng \u0111"
                        + "\u01b0\u1ee3c ch\u1edd \u0111\u1ee3i cho b\u1ea1n, h\u00e3y truy"
                        + " c\u1eadp v\u00e0o Thi\u1ebfu L\u00e2m n\u00f3 v\u1edbi t\u00f4"
                        + "i, t\u00f4i tin r\u1eb1ng Ph\u1eadt gi\u00e1o c\u00f3 th\u1ec3 gi"
                        + "\u1ea3i quy\u1ebft h\u1eadn th\u00f9 b\u00ean trong c\u1ee7a b"
                        + "\u1ea1n", 0xFFFFFF, 46, 162, 176, 320);
                ++fgScrollX;
                ++bgScrollX;
                // Subtracting the width instead of zeroing keeps the offsets continuous, so the
                // tiled layers never jump.
                if (bgScrollX >= filmImages[12].getWidth()) {
                    bgScrollX -= filmImages[12].getWidth();
                }
                if (fgScrollX >= filmImages[13].getWidth()) {
                    fgScrollX -= filmImages[13].getWidth();
                }
                // The counter rises by 1 per frame up to the sprite width, and by 1 more on every
                // frame once the text is complete. The phase ends only when both the width is
                // reached and the text is done.
                if (phaseFrame < filmImages[16].getWidth()) {
                    ++phaseFrame;
                }
                if (DialogBox.isDone()) {
                    ++phaseFrame;
                }
                if (phaseFrame >= filmImages[16].getWidth() && DialogBox.isDone()) {
                    scenePhase = 1;
                    phaseFrame = 0;
                    DialogBox.setActive(false);
                }
                break;
            }
            // Sprite 14 slides in from the left edge (36 - width + counter). The break after
            // incrementing skips the text until the sprite is fully in view.
            case 1: {
                Draw.clip(graphics, 36, 52, 176, 73);
                graphics.drawImage(filmImages[14], 36 - filmImages[14].getWidth() + phaseFrame,
                        125 - filmImages[14].getHeight(), 0);
                Draw.clip(graphics, 0, 0, 240, 320);
                ++fgScrollX;
                ++bgScrollX;
                if (bgScrollX >= filmImages[12].getWidth()) {
                    bgScrollX -= filmImages[12].getWidth();
                }
                if (fgScrollX >= filmImages[13].getWidth()) {
                    fgScrollX -= filmImages[13].getWidth();
                }
                if (phaseFrame < filmImages[14].getWidth()) {
                    ++phaseFrame;
                    break;
                }
                DialogBox.typeText(graphics, "M\u1eb7c d\u00f9 t\u00f4i b\u1ecb h\u1ecfng l\u00ean, nh\u01b0ng c\u00e1i ch\u1ebft l\u00e0 kh\u00f4ng bi\u1ebft Yan Xi n\u00f3i v\u1edbi t\u00f4i nh\u01b0 th\u1ebf n\u00e0o b\u1ea1n c\u1ea3m th\u1ea5y tho\u1ea3i m\u00e1i", 0xFFFFFF, 46, 162, 176, 320);
                // It also waits until the near-layer offset is one of its last two values before
                // wrapping, so the phase changes at a fixed point in the scroll cycle.
                if (!DialogBox.isDone() || fgScrollX < filmImages[13].getWidth() - 2) break;
                scenePhase = 2;
                phaseFrame = 0;
                DialogBox.setActive(false);
                break;
            }
            // Still frame: the first 97-pixel-wide region of film15 is drawn at x 72, with no
            // scrolling. The phase ends 12 frames after its text completes.
            case 2: {
                Draw.clip(graphics, 36, 52, 176, 73);
                Draw.drawRegion(graphics, filmImages[15], 72, 125 - filmImages[15].getHeight(), 97, filmImages[15].getHeight(), 0, 0);
                Draw.clip(graphics, 0, 0, 240, 320);
                DialogBox.typeText(graphics, "Gi\u00e1c ng\u1ed9: Cao Yu v\u1ee3 r\u01a1i v\u00e0o tay kh\u00e1, kh\u00e1 Cao b\u00e2y gi\u1edd r\u1ea5t m\u1ea1nh m\u1ebd, v\u1edbi m\u1ed9t ng\u01b0\u1eddi b\u1ea1n kh\u00f4ng th\u1ec3 c\u1ea1nh tranh \u0111\u01b0\u01a1\u0323c!", 0xFFFFFF, 46, 162, 176, 320);
                if (DialogBox.isDone()) {
                    ++phaseFrame;
                }
                if (phaseFrame < 12) break;
                scenePhase = 3;
                phaseFrame = 0;
                DialogBox.setActive(false);
                break;
            }
            case 3: {
                Draw.clip(graphics, 36, 52, 176, 73);
                // Region x is 97 * (phaseFrame / 4), so counter values 0-3 show frame 0, 4-7
                // show frame 1 and 8-11 show frame 2; at 12 the phase ends.
                Draw.drawRegion(graphics, filmImages[15], 72, 125 - filmImages[15].getHeight(), 97, filmImages[15].getHeight(), 97 * (phaseFrame / 4), 0);
                Draw.clip(graphics, 0, 0, 240, 320);
                DialogBox.typeText(graphics, "Gi\u00e1c ng\u1ed9: A Di \u0110\u00e0! s\u1ed1 ti\u1ec1n c\u1ee7a nh\u00e0 t\u00e0i tr\u1ee3 xin vui l\u00f2ng \u0111\u01b0a Duojia Si", 0xFFFFFF, 46, 162, 176, 320);
                if (DialogBox.isDone()) {
                    ++phaseFrame;
                }
                if (phaseFrame < 12) break;
                scenePhase = 4;
                phaseFrame = 0;
                DialogBox.setActive(false);
                break;
            }
            // Sprite 14 slides in again and scrolling resumes. When it is fully in and its text is
            // complete, the film ends.
            case 4: {
                Draw.clip(graphics, 36, 52, 176, 73);
                graphics.drawImage(filmImages[14], 36 - filmImages[14].getWidth() + phaseFrame,
                        125 - filmImages[14].getHeight(), 0);
                Draw.clip(graphics, 0, 0, 240, 320);
                DialogBox.typeText(graphics, "Hou Jie: C\u00f3 v\u1ebb nh\u01b0 Thi\u1ebfu L\u00e2m ch\u1ec9 quy y!", 0xFFFFFF, 46, 162, 176, 320);
                ++fgScrollX;
                ++bgScrollX;
                if (bgScrollX >= filmImages[12].getWidth()) {
                    bgScrollX -= filmImages[12].getWidth();
                }
                if (fgScrollX >= filmImages[13].getWidth()) {
                    fgScrollX -= filmImages[13].getWidth();
                }
                if (phaseFrame < filmImages[14].getWidth()) {
                    ++phaseFrame;
                }
                if (phaseFrame < filmImages[14].getWidth() || !DialogBox.isDone()) break;
                // Every slot is cleared before the array reference is dropped, and all shared
                // counters are reset so the next film starts at phase 0 with zero offsets.
                for (int i2 = 0; i2 < filmImages.length; ++i2) {
                    filmImages[i2] = null;
                }
                filmImages = null;
                filmScene = -3;
                DialogBox.setActive(false);
                phaseFrame = 0;
                scenePhase = 0;
                fgScrollX = 0;
                bgScrollX = 0;
                Music.gotoStage(103, 48, 368, 0);
                return;
            }
        }
            // The skip label is drawn on every frame that does not end the film. The method
            // returns here unless the 65536 key is down or canSkip is false; otherwise it runs the
            // same ending steps as phase 4.
            DialogBox.drawText(graphics, "B\u1ecf qua", 240, 320, 0xFFFFFF, -1, Graphics.BOTTOM | Graphics.RIGHT);
            if (!(isKeyDown(Dialog.KEY_BACK) || !canSkip)) return;
            for (int i3 = 0; i3 < filmImages.length; ++i3) {
                filmImages[i3] = null;
            }
            filmImages = null;
            filmScene = -3;
            DialogBox.setActive(false);
            phaseFrame = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.gotoStage(103, 48, 368, 0);
    }

    /**
     * Loads slots 11, 12, 13, 17 and 18 and plays a single phase. The counters advance before
     * drawing, and both layers scroll leftward here because the offsets are subtracted. filmImages
     * must already have at least 19 slots.
     */
    private static void drawFilmEnding(int x, int y) {
        if (filmImages[11] == null) {
            filmImages[11] = ImageLoader.load("/film/film11.png");
        }
        if (filmImages[12] == null) {
            filmImages[12] = ImageLoader.load("/film/film12.png");
        }
        if (filmImages[13] == null) {
            filmImages[13] = ImageLoader.load("/film/film13.png");
        }
        if (filmImages[17] == null) {
            filmImages[17] = ImageLoader.load("/film/film17.png");
        }
        if (filmImages[18] == null) {
            filmImages[18] = ImageLoader.load("/film/film18.png");
        }
        ++fgScrollX;
        ++bgScrollX;
        ++phaseFrame;
        if (bgScrollX >= filmImages[12].getWidth()) {
            bgScrollX -= filmImages[12].getWidth();
        }
        if (fgScrollX >= filmImages[13].getWidth()) {
            fgScrollX -= filmImages[13].getWidth();
        }
        Draw.fillRect(graphics, 11397857, 36, 52, 176, 73);
        graphics.drawImage(filmImages[11], 39, 55, 0);
        Draw.fillRect(graphics, 4886147, 36, 125 - filmImages[13].getHeight(),
                176, filmImages[13].getHeight());
        Draw.clip(graphics, 36, 52, 176, 73);
        int i;
        for (i = 0; i < 176 / filmImages[12].getWidth() + 2; ++i) {
            graphics.drawImage(filmImages[12], 36 + i * filmImages[12].getWidth() -
                    bgScrollX / 2, 125 - filmImages[13].getHeight() - filmImages[12].getHeight(), 0);
        }
        // Sprite 18 starts at the window's right edge and moves left at half speed, since it uses
        // phaseFrame / 2.
        graphics.drawImage(filmImages[18], 212 - phaseFrame / 2, 125 - filmImages[18].getHeight(), 0);
        for (i = 0; i < 176 / filmImages[13].getWidth() + 3; ++i) {
            graphics.drawImage(filmImages[13],
                    36 + i * filmImages[13].getWidth() - fgScrollX, 125 - filmImages[13].getHeight(), 0);
        }
        Draw.clip(graphics, 36, 52, 176, 73);
        // Sprite 17 enters from the left edge at the same half speed.
        graphics.drawImage(filmImages[17], 36 - filmImages[17].getWidth() + phaseFrame / 2,
                125 - filmImages[17].getHeight(), 0);
        Draw.clip(graphics, 0, 0, 240, 320);
        DialogBox.typeText(graphics, "Hou Jie: qu\u00e2n \u0111\u1ed9i c\u1ee7a Cao v\u1eabn c\u00f2n kh\u00e1 theo \u0111u"
                + "\u1ed5i, ng\u00f4i \u0111\u1ec1n g\u1ea7n \u0111\u00f3, nh\u01b0ng tr\u00e1i tim t\u00f4i\u0111\u00e3 r\u1ea5t b\u00ecnh"
                + " t\u0129nh, n\u00f3 th\u1ef1c s\u1ef1 l\u00e0 m\u1ed1i quan h\u1ec7 v\u1edbi \u0110\u1ee9c P"
                + "h\u1eadt, c\u00e1c b\u1eadc th\u1ea7y \u0111\u00e3 n\u00f3i, t\u00f4i l\u00e0m ... ... T\u00f4i \u0111\u00e3 qu\u00ean t\u00f4i l\u00e0 ai? Yan Xi v\u1eabn \u0111ang ch\u1edd \u0111\u1ee3i cho t\u00f4i, t\u00f4i ph\u1ea3i c\u1ee9u c\u00f4 \u1ea5y!", 0xFFFFFF, 46, 162, 176, 150);
        // The ending needs the text complete, no further page, and phaseFrame / 2 at least the
        // width of film18. E.g. a width of 60 needs at least 120 frames.
        if (DialogBox.isDone() && !DialogBox.hasNextPage() && phaseFrame / 2 >= filmImages[18].getWidth()) {
            for (int i2 = 0; i2 < filmImages.length; ++i2) {
                filmImages[i2] = null;
            }
            filmImages = null;
            filmScene = -3;
            DialogBox.setActive(false);
            phaseFrame = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.gotoStage(104, 48, 112, 0);
            return;
        }
        // Skip handling matches drawFilmScene, but it plays 104 instead of 103 when the film ends.
        DialogBox.drawText(graphics, "B\u1ecf qua", 240, 320, 0xFFFFFF, -1, Graphics.BOTTOM | Graphics.RIGHT);
        if (isKeyDown(Dialog.KEY_BACK) || !canSkip) {
            for (int i3 = 0; i3 < filmImages.length; ++i3) {
                filmImages[i3] = null;
            }
            filmImages = null;
            filmScene = -3;
            DialogBox.setActive(false);
            phaseFrame = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.gotoStage(104, 48, 112, 0);
        }
    }

    /*
     * Draws and steps several screen modes that share the inherited canvas: scripted film scenes, a
     * drifting sprite layer, the world map where a stage is picked, a queue of modal dialog boxes and
     * a two-part info panel. Each draw method is meant to be called once per frame; it both paints and
     * reads keys, and it moves its own state forward, such as the scene phase, frame counters, queue
     * entries or the paused flag. The film methods share the static filmImages array and release it
     * when a scene ends, setting filmScene to -3 and transferring to the next stage. openWorldMap must run before the
     * map is drawn, because choosing a stage clears the map images again.
     */
    // Film scene playback, the world map selection screen, the dialog queue and the info panel,
    // with their drawing and input handling.

      private Image mapBackground;
      private Image nodeImages[];
      private Image mapMarkerImage;
      static int mapSelection;
      /**
       * Toggles between 0 and 1 to lift the selection marker by three extra pixels.
       */
      private int blinkFrame;
    /**
     * Neither argument is read. The method can only run while filmImages is non-null, because its
     * first line indexes the array, so it must not be called again after a scene ends until the
     * array is allocated again.
     */
    private static void playFilmScene(int x, int y) {
        // Images load lazily on the first frame and stay cached in filmImages across later frames.
        if(filmImages[11] == null)
            filmImages[11] = ImageLoader.load("/film/film11.png");
        if(filmImages[12] == null)
            filmImages[12] = ImageLoader.load("/film/film12.png");
        if(filmImages[13] == null)
            filmImages[13] = ImageLoader.load("/film/film13.png");
        if(filmImages[20] == null)
            filmImages[20] = ImageLoader.load("/film/film20.png");
        if(filmImages[19] == null)
            filmImages[19] = ImageLoader.load("/film/film19.png");
        Draw.fillRect(graphics, 11397857, 36, 52, 176, 73);
        graphics.drawImage(filmImages[11], 39, 55, 0);
        // The ground strip is as tall as image 13, so the layers line up with the bottom of the
        // 73-pixel window at y 125.
        Draw.fillRect(graphics, 4886147, 36, 125 - filmImages[13].getHeight(), 176, filmImages[13].getHeight());
        Draw.clip(graphics, 36, 52, 176, 73);
        // The far layer moves at half of bgScrollX for parallax; two extra tiles beyond 176/width
        // keep the window covered after the shift.
        for(int i = 0; i < 176 / filmImages[12].getWidth() + 2; i++)
            graphics.drawImage(filmImages[12], 36 + i * filmImages[12].getWidth() - bgScrollX / 2, 125 - filmImages[13].getHeight() - filmImages[12].getHeight(), 0);
        for(int i = 0; i < 176 / filmImages[13].getWidth() + 3; i++)
            graphics.drawImage(filmImages[13], 36 + i * filmImages[13].getWidth() - fgScrollX, 125 - filmImages[13].getHeight(), 0);
        switch(scenePhase) {
        case 0:
            // The figure slides right by half a pixel per frame; when the phase ends at
            // phaseFrame 70, it sits at offset 35, which matches the fixed +35 used in every
            // later phase.
            graphics.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + phaseFrame / 2, 125 - filmImages[19].getHeight(), 0);
            phaseFrame++;
            Draw.clip(graphics, 0, 0, 240, 320);
            DialogBox.typeText(graphics, "Cao Man: các nhà sư Thiếu Lâm Damn, chặn đường phía trước của tôi về quân đội, dường như không thể di chuyển quân đội của tôi, Hou Jie đi như anh chàng này ra trong", 0xffffff, 46, 162, 176, 320);
            // Needs both a confirm and at least 70 frames, so pressing early does not cut the
            // slide short.
            if(DialogBox.isDone() && phaseFrame / 2 >= 35) {
                scenePhase = 1;
                phaseFrame = 0;
                DialogBox.setActive(false);
            }
            break;

        case 1:
            phaseFrame++;
            Draw.clip(graphics, 0, 0, 240, 320);
            // Shows only the first 27-pixel column of image 20 for four frames, before the later
            // phases switch to the 53-pixel region that starts at x 27.
            Draw.drawRegion(graphics, filmImages[20], 36, 52, 27, filmImages[20].getHeight(), 0, 0);
            Draw.clip(graphics, 36, 52, 176, 73);
            graphics.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            if(phaseFrame >= 4) {
                scenePhase = 2;
                phaseFrame = 0;
                DialogBox.setActive(false);
            }
            break;

        case 2:
            Draw.clip(graphics, 0, 0, 240, 320);
            Draw.drawRegion(graphics, filmImages[20], 36, 125 - filmImages[20].getHeight(), 53, filmImages[20].getHeight(), 27, 0);
            Draw.clip(graphics, 36, 52, 176, 73);
            graphics.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            Draw.clip(graphics, 0, 0, 240, 320);
            DialogBox.typeText(graphics, "Cap Jan: Nguyên soái, xin vui lòng gửi cho tôi một hàng của anh em, tôi sẵn sàng để đột nhập vào ngôi đền và nắm bắt được Hou Jie", 0xffffff, 46, 162, 176, 320);
            // Here the counter grows only on frames where the dialog reports a confirm, so the
            // phase advances after 20 such frames, not 20 frames of time.
            if(DialogBox.isDone())
                phaseFrame++;
            if(phaseFrame >= 20) {
                scenePhase = 3;
                phaseFrame = 0;
                DialogBox.setActive(false);
            }
            break;

        case 3:
            Draw.clip(graphics, 0, 0, 240, 320);
            Draw.drawRegion(graphics, filmImages[20], 36, 125 - filmImages[20].getHeight(), 53, filmImages[20].getHeight(), 27, 0);
            Draw.clip(graphics, 36, 52, 176, 73);
            graphics.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            Draw.clip(graphics, 0, 0, 240, 320);
            DialogBox.typeText(graphics, "Cao Man: Những con số thấp hơn, bạn là đàn ông ma\u0300 tôi th\u00e2\u0301y mạnh mẽ nhất, tôi tin bạn, Hou Jie có vẻ như không để Thiếu Lâm, phải được chụp trước khi ông đến Thiếu Lâm của mình", 0xffffff, 46, 162, 176, 320);
            if(DialogBox.isDone())
                phaseFrame++;
            if(phaseFrame >= 20) {
                scenePhase = 4;
                phaseFrame = 0;
                DialogBox.setActive(false);
            }
            break;

        case 4:
            Draw.clip(graphics, 0, 0, 240, 320);
            Draw.drawRegion(graphics, filmImages[20], 36, 125 - filmImages[20].getHeight(), 53, filmImages[20].getHeight(), 27, 0);
            Draw.clip(graphics, 36, 52, 176, 73);
            graphics.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            Draw.clip(graphics, 0, 0, 240, 320);
            DialogBox.typeText(graphics, "Cap Jan: Có. lòng trung thành của mình cho Marshal chết", 0xffffff, 46, 162, 176, 320);
            if(DialogBox.isDone())
                phaseFrame++;
            if(phaseFrame >= 20) {
                // Normal end of the scene: it drops the cached images, resets every counter and
                // scroll offset, and hands control on through filmScene and the stage transfer.
                for(int i = 0; i < filmImages.length; i++)
                    filmImages[i] = null;

                filmImages = null;
                filmScene = -3;
                DialogBox.setActive(false);
                phaseFrame = 0;
                scenePhase = 0;
                fgScrollX = 0;
                bgScrollX = 0;
                Music.gotoStage(105, 48, 320, 0);
            }
            break;
        }
        // The skip label is drawn on every frame, even the frame on which the scene has just
        // ended.
        DialogBox.drawText(graphics, "Bỏ qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);
        // The images may already have been released when the scene ended this frame
        if((isKeyDown(Dialog.KEY_BACK) || !canSkip) && filmImages != null) {
            for(int i = 0; i < filmImages.length; i++)
                filmImages[i] = null;

            filmImages = null;
            filmScene = -3;
            DialogBox.setActive(false);
            phaseFrame = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.gotoStage(105, 48, 320, 0);
            return;
        }
    }

    /**
     * A single-shot scene with no phases. Its ending and skip paths match playFilmScene, but they
     * transfer to stage 501 at y 576 instead of 105 at y 320.
     */
    private static void playFinaleFilm(int x, int y) {
        if(filmImages[8] == null)
            filmImages[8] = ImageLoader.load("/film/film8.png");
        if(filmImages[2] == null)
            filmImages[2] = ImageLoader.load("/film/film2.png");
        if(filmImages[17] == null)
            filmImages[17] = ImageLoader.load("/film/film17.png");
        Draw.drawImage(graphics, filmImages[8], 36, 52);
        // The 176-wide window is built from image 2: the left 88 pixels are drawn as they are, and
        // the region starting at x 88 is drawn mirrored into the right half.
        Draw.drawRegion(graphics, filmImages[2], 36, 52, 88, 73, 0, 0);
        Draw.drawRegionMirrored(graphics, filmImages[2], 124, 52, 88, 73, 88, 0);
        // Placed so the right edge of image 17 lands at x 124, the centre of the window.
        graphics.drawImage(filmImages[17], 36 - filmImages[17].getWidth() + 88, 125 - filmImages[17].getHeight(), 0);
        Draw.clip(graphics, 0, 0, 240, 320);
        DialogBox.typeText(graphics, "Hou Jie: Cao đẹp, sẵn sàng để được đi chết, bạn của tôi, sẽ được tính một ngày rõ ràng. ", 0xffffff, 46, 162, 176, 150);
        // A frame counts only when the dialog is confirmed and not cancelled, and 20 such frames
        // end the scene.
        if(DialogBox.isDone() && !DialogBox.hasNextPage())
            phaseFrame++;
        if(phaseFrame >= 20) {
            for(int i = 0; i < filmImages.length; i++)
                filmImages[i] = null;

            filmImages = null;
            filmScene = -3;
            DialogBox.setActive(false);
            phaseFrame = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.gotoStage(501, 48, 576, 0);
        }
        DialogBox.drawText(graphics, "Bỏ qua", 240, 320, 0xffffff, -1, Graphics.BOTTOM | Graphics.RIGHT);
        // The images may already have been released when the scene ended this frame
        if((isKeyDown(Dialog.KEY_BACK) || !canSkip) && filmImages != null) {
            for(int i = 0; i < filmImages.length; i++)
                filmImages[i] = null;

            filmImages = null;
            filmScene = -3;
            DialogBox.setActive(false);
            phaseFrame = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.gotoStage(501, 48, 576, 0);
            return;
        }
    }

    // Effect slot layout: [0] type (0 = free), [1] x, [2] frame, [3] frame timer, [4] x step, [5] y step, [6] y
    private void spawnEffect(int type, int y) {
        for(int i = 0; i < effects.length; i++)
            if(effects[i][0] == 0) {
                effects[i][0] = type;
                effects[i][1] = y;
                effects[i][2] = 0;
                effects[i][3] = 0;
                if(type == 1) {
                    effects[i][1] -= 120;
                    effects[i][4] = 3;
                    effects[i][5] = 2;
                } else {
                    effects[i][4] = 2;
                    effects[i][5] = 4;
                }
                effects[i][6] = 0;
                return;
            }

    }

    private void updateEffects() {
        // Two independent rolls, each spawning one sprite of each type, so a frame can add zero,
        // two or four sprites.
        if(ImageDraw.rollPercent(30)) {
            spawnEffect(1, ImageDraw.randomInt(5) * 48);
            spawnEffect(2, ImageDraw.randomInt(5) * 48);
        }
        if(ImageDraw.rollPercent(40)) {
            spawnEffect(1, ImageDraw.randomInt(5) * 48);
            spawnEffect(2, ImageDraw.randomInt(5) * 48);
        }
        for(int i = 0; i < this.effects.length; i++)
            if(this.effects[i][0] > 0)
                if(this.effects[i][1] > 240 || this.effects[i][6] > 320) {
                    this.effects[i][0] = 0;
                } else {
                    this.effects[i][1] += this.effects[i][4];
                    this.effects[i][6] += this.effects[i][5];
                }
        // This draw pass needs filmImages[0] to be loaded; both sprite types cut their frames from
        // that one sheet.
        for(int i = 0; i < effects.length; i++) {
            if(effects[i][0] == 0)
                continue;
            // Type 2 sprites use four small frames cut from row y 22 of the sheet; every other
            // type uses the six frames along row 0.
            if(effects[i][0] == 2) {
                switch(effects[i][2]) {
                case 0:
                    Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 10, 6, 0, 22);
                    break;

                case 1:
                    Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 14, 6, 10, 22);
                    break;

                case 2:
                    Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 10, 5, 24, 22);
                    break;

                case 3:
                    Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 5, 2, 36, 22);
                    break;
                }
                // The check uses the timer value before the increment, so the frame advances when
                // the timer reads 6, which shows each frame for seven calls before the cycle wraps
                // to 0.
                if(effects[i][3]++ > 5) {
                    effects[i][2]++;
                    effects[i][3] = 0;
                    if(effects[i][2] > 3)
                        effects[i][2] = 0;
                }
                continue;
            }
            switch(effects[i][2]) {
            case 0:
                Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 30, 9, 0, 0);
                break;

            case 1:
                Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 26, 19, 30, 0);
                break;

            case 2:
                // Frame 2 is a tall cut, so it is shifted 10 right and 10 up to stay near the
                // other frames.
                Draw.drawRegion(graphics, filmImages[0], effects[i][1] + 10, effects[i][6] - 10, 12, 28, 56, 0);
                break;

            case 3:
                Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 31, 15, 68, 0);
                break;

            case 4:
                Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 29, 7, 99, 0);
                break;

            case 5:
                Draw.drawRegion(graphics, filmImages[0], effects[i][1], effects[i][6], 24, 23, 128, 0);
                break;
            }
            if(effects[i][3]++ > 5) {
                effects[i][2]++;
                effects[i][3] = 0;
                if(effects[i][2] > 5)
                    effects[i][2] = 0;
            }
        }

    }

    /**
     * Frees earlier images, stops the sound player and loads the map background, the selection
     * marker and five node images named mapworld1 to mapworld5. It then marks loading as done and
     * sets state to 19.
     */
    public final void openWorldMap() {
        releaseImages(true);
        soundPlayer.clear();
        nodeImages = null;
        if(nodeImages == null){
            nodeImages = new Image[5];
        }
        try{
            mapBackground = Image.createImage("/UI/mapworld.png");
            mapMarkerImage = Image.createImage("/UI/selectmap.png");
            for(int i = 0; i < nodeImages.length; i++){
                // Builds paths "/UI/mapworld" + (i + 1) + ".png", so slot 0 holds mapworld1.
                nodeImages[i] = Image.createImage(new StringBuffer().append("/UI/mapworld").append(i + 1).append(".png").toString());
            }
        } catch(IOException ie){}
        LoadState.ready = true;
        state = 19;
    }

    private void updateMapSelection() {
        // Stage 5 is forced back to state 0 on every frame, so its node is never drawn and it can
        // always be chosen.
        stageLocked[5] = 0;
        Draw.drawImage(graphics, mapBackground, 0, 0);
        for(int i = 0; i < stageLocked.length; i++)
            if(stageLocked[i] == 1)
                graphics.drawImage(nodeImages[i == 5 ? 2 : i], nodeCoords[i << 1], nodeCoords[(i << 1) + 1], 0);

        // About one frame in twenty moves the marker to its other height; the modulo below keeps
        // blinkFrame at 0 or 1.
        if(ImageDraw.rollPercent(5))
            blinkFrame++;
        if(mapMarkerImage != null)
            if(blinkFrame == 0)
                Draw.drawRegion(graphics, mapMarkerImage, selectCoords[mapSelection << 1], selectCoords[(mapSelection << 1) + 1] - 12, mapMarkerImage.getWidth(), mapMarkerImage.getHeight(), 0, 0);
            else
                Draw.drawRegion(graphics, mapMarkerImage, selectCoords[mapSelection << 1], selectCoords[(mapSelection << 1) + 1] - 15, mapMarkerImage.getWidth(), mapMarkerImage.getHeight(), 0, 0);
        blinkFrame %= 2;
        DialogBox.drawSoftKeys(graphics, "OK", null);
        // The label is centred vertically in a 22-pixel bar at y 294; with a line height of 16 it
        // draws at 294 + 3 + 3 = 300.
        DialogBox.drawText(graphics, levelNames[mapSelection], -1, 294 + (22 - Metrics.fontHeight >> 1) + 3, 0xffffcd, 0x4b2200, Graphics.TOP | Graphics.LEFT);
        // Only stages in state 0 can be entered. The map images are cleared at once, so
        // openWorldMap has to run again before the map is drawn next time.
        if(isKeyDown(Dialog.KEY_OK) && stageLocked[mapSelection] == 0) {
            nextLevel = stageIds[mapSelection];
            boolean flag = true;
            stageLocked[mapSelection] = 0;
            this.mapBackground = null;
            this.mapMarkerImage = null;
            this.nodeImages = null;
            // For stage 501, a successful openFilm(19, true) stops and releases the music and
            // skips Player.startLevel; otherwise the level starts at once.
            if(nextLevel == 501 && Music.openFilm(19, true)) {
                Music.stop();
                Music.release();
                flag = false;
            }
            if(flag)
                Player.startLevel(nextLevel);
        }
    }

    /**
     * Shows only the lowest occupied entry in the queue and returns after drawing it, so entries
     * appear one at a time in slot order.
     */
    private static void drawQueuedDialog() {
        for(int i = 0; i < dialogQueue.length; i++)
            if(dialogQueue[i] != null) {
                // The box grows one line step per extra wrapped line; with a line height of 14 and
                // three lines it is 30 + 15 × 2 = 60 tall, and at 320 - boxHeight >> 1 the shift
                // applies after the subtraction, which centres it at y 130.
                int boxHeight = 30 + (Metrics.fontHeight + 1) * (DialogBox.wrapText(dialogQueue[i], Metrics.font, 240 - Metrics.margin).length - 1);
                int boxY = 320 - boxHeight >> 1;
                int boxW = 240;
                int index = i;
                Draw.drawPanel(graphics, 0, boxY, boxW, boxHeight, 1778207, 14416364);
                Draw.drawPanel(graphics, 3, boxY + 3, 234, boxHeight - 6, 14416364, 7581604);
                // The text height is the inner box height rounded down to whole lines, so wrapped
                // text never spills past the inner frame.
                DialogBox.typeText(graphics, dialogQueue[index], 0x46314f, 240 - (238 - Metrics.margin) + 4 >> 1, boxY + 5 + (20 - Metrics.fontHeight >> 1), 240 - Metrics.margin, Metrics.fontHeight * ((boxHeight - 6) / Metrics.fontHeight));
                // An entry is removed only when the key is held and the dialog is confirmed and
                // not cancelled. If the key is held without a confirm, the dialog state is reset
                // instead.
                if(isKeyDown(Dialog.KEY_OK))
                    if(DialogBox.isDone()) {
                        if(!DialogBox.hasNextPage()) {
                            DialogBox.setActive(false);
                            dialogQueue[index] = null;
                            // In slotMode, closing a dialog also writes 99 into field 7 of the
                            // slot chosen by scriptRow.
                            if(slotMode)
                                scriptRows[scriptRow][7] = 99;
                        }
                    } else {
                        DialogBox.completeText();
                    }
                return;
            }

        // Reached only when every queue slot is null.
        dialogQueued = false;
    }

    /**
     * Stores the text in the first free slot and raises dialogQueued. When the queue is full the text is
     * dropped and dialogQueued is left unchanged.
     */
    public static void queueDialog(String text) {
        for(int i = 0; i < dialogQueue.length; i++)
            if(dialogQueue[i] == null) {
                dialogQueue[i] = text;
                dialogQueued = true;
                return;
            }

    }

    /**
     * The panel opens in its first state, with the title highlighted, and paused stays true until
     * drawChoicePanel sees the confirm key.
     */
    final void showChoicePanel(int index) {
        detailsExpanded = false;
        choicePanelIndex = index;
        paused = true;
    }

    private void drawChoicePanel() {
        // GameText.yangChoices holds pairs: entry 2n is the title and entry 2n+1 is the body, so
        // index 3 reads entries 6 and 7.
        String titleLines[] = DialogBox.wrapText(GameText.yangChoices[choicePanelIndex << 1], Metrics.font, 232);
        String bodyLines[] = DialogBox.wrapText(GameText.yangChoices[(choicePanelIndex << 1) + 1], Metrics.font, 232);
        int titleHeight = titleLines.length * (Metrics.fontHeight + 1) + 1;
        int bodyHeight = bodyLines.length * (Metrics.fontHeight + 1);
        // With a line height of 14, one title line and three body lines give titleHeight 16,
        // bodyHeight 45 and a total of 67, so top is (320 - 67) >> 1 = 126.
        int totalHeight = titleHeight + bodyHeight + 6;
        int top = 320 - totalHeight >> 1;
        Draw.drawPanel(graphics, 0, top, 240, totalHeight, 1778207, 14416364);
        Draw.drawPanel(graphics, 3, top + 3, 234, totalHeight - 6, 14416364, 7581604);
        graphics.setColor(0xc0bb92);
        // Whichever part is selected gets the light fill and the outlined yellow text, and the
        // other part is drawn as plain dark text.
        if(!detailsExpanded) {
            graphics.fillRect(5, top + 5, 230, titleHeight - 2);
            int i;
            for(i = 0; i < titleLines.length; i++)
                DialogBox.drawText(graphics, titleLines[i], 6, top + 4 + i * (Metrics.fontHeight + 1), 0xe8d75f, 0x46314f, Graphics.TOP | Graphics.LEFT);

            graphics.setColor(0x46314f);
            for(i = 0; i < bodyLines.length; i++)
                graphics.drawString(bodyLines[i], 6, top + 2 + titleHeight + i * (Metrics.fontHeight + 1), Graphics.TOP | Graphics.LEFT);

        } else {
            graphics.fillRect(5, top + 1 + titleHeight, 230, bodyHeight);
            graphics.setColor(0x46314f);
            for(int i = 0; i < titleLines.length; i++)
                graphics.drawString(titleLines[i], 6, top + 4 + i * (Metrics.fontHeight + 1), Graphics.TOP | Graphics.LEFT);

            for(int i = 0; i < bodyLines.length; i++)
                DialogBox.drawText(graphics, bodyLines[i], 6, top + 2 + titleHeight + i * (Metrics.fontHeight + 1), 0xe8d75f, 0x46314f, Graphics.TOP | Graphics.LEFT);

        }
        // One key switches the highlight between title and body, and the other closes the panel by
        // clearing paused; the switch is checked first, so a frame never does both.
        if(isKeyDown(3332))
            detailsExpanded = !detailsExpanded;
        else
        if(isKeyDown(Dialog.KEY_OK))
            paused = false;
    }

    /*
     * Runs the in-game pause menu as a per-frame state machine keyed on the static menuPage code. Each
     * call draws the current page, reads keys, and may rewrite menuPage to move to another page.
     * Top-level pages use small codes: 0 menu, 2 stats, 3 props, 4 save, 5 store, 7 equipment and 91
     * materials. Multiplying by 10 or 100 enters a confirmation step for the current selection, and
     * dividing returns to the base page, so 7 leads to 70, 700 and 7000 before coming back to 7. The
     * shared DialogBox keeps the list selection between frames, and Player supplies the inventory
     * and character values that pages read and change. Page images are loaded lazily while a page is
     * open and released when it closes.
     */



    /**对话框*/

    /**
     * Digit strip cut into 11 equal cells of width getWidth() / 11; drawNumber reads digits from
     * it, and cell 10 is drawn on its own as a separator glyph.
     */
    private Image digitStrip;




    static int counter;

    static byte[] dataBuffer;










    static String currentText;

    public static boolean active;

    /**
     * Reset to 0 on every cursor move in the top menu.
     */
    private int highlightTimer;

    static {
        // Starts the shared frame counter at zero when the class loads.
        phaseFrame = 0;
    }

    /**
     * Called once per frame. It switches on menuPage, draws that page, then checks keys in a fixed
     * priority order so that at most one action happens per frame. Most actions call
     * DialogBox.setActive(false) before changing menuPage, and many also reset the dialog selection.
     * Unknown codes fall through and draw nothing.
     */
    private void updateInGameMenu() {
		switch (menuPage) {
		case 0: {
			// Header row placed at items[0], so items holds one more row than array, and that
			// length sets the wrap bounds below.
			final String s = "M\u1edf c\u01b0\u0309a";
			final String[] array = {"Thông tin", "Tu\u0301i \u0111\u00f4\u0300", "Lưu game",
					"Cửa hàng"
			};
			final String[] items = new String[1 + array.length];
			items[0] = s;
			for (int i = 0; i < array.length; ++i) {
				items[i + 1] = array[i];
			}
			if (this.menuSelection == 0) {
				this.menuSelection = 1;
			}
			// drawRightMenu receives only the four selectable rows and a 0-based highlight index.
			this.drawRightMenu(array, this.menuSelection - 1);
			// Back key returns to gameplay: state becomes 7, the menu state is cleared, menu
			// images are released, the current level's images are reloaded and every actor is
			// reloaded.
			if (isKeyDown(Dialog.KEY_BACK)) {
				GameBase.state = 7;
				// resetState is passed the page code before any field is cleared.
				this.resetState(GameScreen.menuPage);
				this.cursor = 0;
				this.menuSelection = 0;
				DialogBox.setActive(false);
				this.releaseImages(false);
				this.loadLevelImages(GameBase.level);
				for (int n2 = 0; n2 < GameBase.actors.length; ++n2) {
					GameBase.actors[n2].reload();
				}
			} else if (isKeyDown(Dialog.KEY_OK)) {
				this.resetState(GameScreen.menuPage);
				GameScreen.menuPage = 2 + this.menuSelection - 1;
				switch (this.menuSelection) {
				// Row 3 (page 4) frees the menu images before loading the splash that page uses.
				case 3: {
					this.resetState(0);
					DialogBox.setActive(false);
					this.releaseImages(false);
					GameScreen.splashImages[1] = ImageLoader.load("/UI/splash1.png");
					break;
				}
				// Row 4 (page 5) builds the sell list before the store is drawn on the next frame.
				case 4:
					buildSellableList();
					break;
				}
			} else if (isKeyDown(Dialog.KEY_PREV)) {
				--this.menuSelection;
				if (this.menuSelection < 1) {
					this.menuSelection = items.length - 1;
				}
				this.highlightTimer = 0;
			} else if (isKeyDown(Dialog.KEY_NEXT)) {
				++this.menuSelection;
				if (this.menuSelection > items.length - 1) {
					this.menuSelection = 1;
				}
				this.highlightTimer = 0;
			}
			break;
		}
		case 1:{
			break;
		}
		case 2:
		case 20: {
			final String s2 = "Thông tin";
			// Panel origin at x 32, y 56, 176 wide and 208 tall, spanning x 32 to 208; the title
			// at panelX + 88 = 120 with anchor 17 (top, horizontal centre) sits on the panel's centre
			// line.
			final int panelY = 56;
			final int panelX = 32;
			if (this.rightMenuImages == null) {
				this.rightMenuImages = new Image[4];
			}
			if (this.wordImages == null) {
				this.wordImages = new Image[2];
			}
			// Draws only when every image is loaded; otherwise this frame loads whichever are
			// missing, and the page appears on a later frame.
			if (this.menuBackground != null && this.rightMenuImages[0] != null
					&& this.rightMenuImages[1] != null
					&& this.rightMenuImages[2] != null
					&& this.rightMenuImages[3] != null
					&& this.wordImages[0] != null && this.wordImages[1] != null
					&& this.digitStrip != null) {
				// Title strip height is one font line plus 6 px, and the title is offset by half
				// of that extra space to centre it vertically.
				final int titleStripHeight = Metrics.fontHeight + 6;
				// Anchor 3 centres the backdrop on (120,160). The body image is tiled down to the
				// footer's height, and the footer is then drawn bottom-left anchored (36) at y
				// 264.
				GameBase.graphics.drawImage(this.rightMenuImages[2], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				ImageDraw.drawTiled(GameBase.graphics, this.rightMenuImages[0], panelX, panelY,
						176, 208 - this.rightMenuImages[1].getHeight());
				GameBase.graphics.setColor(6568729);
				GameBase.graphics.drawImage(this.rightMenuImages[1], panelX, panelY + 208,
						Graphics.BOTTOM | Graphics.LEFT);
				// Money box is centred horizontally in the panel and raised 2 px above the footer.
				GameBase.graphics.drawImage(this.rightMenuImages[3],
						panelX + (176 - this.rightMenuImages[3].getWidth()) / 2, 
						panelY + 208 - this.rightMenuImages[1].getHeight() - 2,
						Graphics.TOP | Graphics.LEFT);
				ImageDraw.drawTiled(GameBase.graphics, this.menuBackground, panelX + 15,
						panelY + 5, 146, titleStripHeight);
				DialogBox.drawText(GameBase.graphics, s2,
						panelX + 88, panelY + 5 + (titleStripHeight - Metrics.fontHeight) / 2,
						15597476, 6362880, Graphics.TOP | Graphics.HCENTER);
				// Money label is the 27 x 13 cell at offset 162 in word1, drawn 7 px into the
				// money box.
				Draw.drawRegion(
								GameBase.graphics,
								this.wordImages[1],
								panelX + (176 - this.rightMenuImages[3].getWidth()) / 2
										+ 7, panelY + 208
										- this.rightMenuImages[1].getHeight()
										- 2 + 3,
								27, 13, 162, 0);
				// Money digits start after the label, taken as one seventh of word1's width plus 7
				// px, and are shifted by half of the box width still left over.
				Draw.drawNumber(
								GameBase.graphics,
								this.digitStrip,
								Player.money,
								panelX
										+ (176 - this.rightMenuImages[3].getWidth())
										/ 2 + 7 + this.wordImages[1].getWidth() / 7
										+ (this.rightMenuImages[3].getWidth() - this.wordImages[1].getWidth() / 7 - 7) / 2,
								panelY
										+ 208
										- this.rightMenuImages[1].getHeight() - 2
										+ 3 + 2,
								this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 2);
			} else {
				if (this.menuBackground == null) {
					this.menuBackground = ImageLoader.load("/UI/rightmenu.png");
				}
				if (this.rightMenuImages[2] == null) {
					this.rightMenuImages[2] = ImageLoader.load("/UI/rightmenu2.png");
				}
				if (this.rightMenuImages[0] == null) {
					this.rightMenuImages[0] = ImageLoader.load("/UI/rightmenu0.png");
				}
				if (this.rightMenuImages[1] == null) {
					this.rightMenuImages[1] = ImageLoader.load("/UI/rightmenu1.png");
				}
				if (this.rightMenuImages[3] == null) {
					this.rightMenuImages[3] = ImageLoader.load("/UI/rightmenu3.png");
				}
				if (this.wordImages[0] == null) {
					this.wordImages[0] = ImageLoader.load("/UI/point.png");
				}
				if (this.wordImages[1] == null) {
					this.wordImages[1] = ImageLoader.load("/UI/word1.png");
				}
				if (this.digitStrip == null) {
					this.digitStrip = ImageLoader.load("/UI/moneynum.png");
				}
			}
			if (this.iconImages == null) {
				this.iconImages = new Image[1];
			}
			// Stat block needs the portrait and digit strip; its top is the title strip height
			// plus 2 + 56 + 5 + 4.
			if (this.iconImages[0] != null && this.digitStrip != null) {
				int portraitTop = this.menuBackground.getHeight() + 2 + panelY + 5 + 4;
				// Three nested fills, each 1 px smaller per side, form a two-line frame: the outer
				// is the icon size plus 4 starting 2 px up and left, the middle is plus 2 at 1 px,
				// and the inner is exactly the icon size.
				GameBase.graphics.setColor(15978871);
				GameBase.graphics.fillRect(panelX + 8, portraitTop - 2,
						this.iconImages[0].getWidth() + 4, this.iconImages[0]
								.getHeight() + 4);
				GameBase.graphics.setColor(5777438);
				GameBase.graphics.fillRect(panelX + 9, portraitTop - 1,
						this.iconImages[0].getWidth() + 2, this.iconImages[0]
								.getHeight() + 2);
				GameBase.graphics.setColor(8271872);
				GameBase.graphics.fillRect(panelX + 10, portraitTop,
						this.iconImages[0].getWidth(), this.iconImages[0]
								.getHeight());
				GameBase.graphics.drawImage(this.iconImages[0],
						panelX + 8, panelY + 5 + this.menuBackground.getHeight() + 2 + 4,
						Graphics.TOP | Graphics.LEFT);
				Draw.drawRegion(
								GameBase.graphics,
								this.iconImages[0],
								panelX + 8,
								panelY + 5
										+ this.menuBackground.getHeight() + 2
										+ 3
										+ 3 + 6, this.iconImages[0].getWidth(),
								this.digitStrip.getHeight(), this.iconImages[0].getWidth(), 0);
				// The same three-fill frame, 160 x 59 outside and 156 x 55 inside, starts 8 px
				// below the portrait frame and backs the stat rows.
				GameBase.graphics.setColor(15978871);
				GameBase.graphics.fillRect(panelX + 8, portraitTop - 2
						+ this.iconImages[0].getHeight() + 3 + 5, 160, 59);
				GameBase.graphics.setColor(5777438);
				GameBase.graphics.fillRect(panelX + 9, portraitTop - 1
						+ this.iconImages[0].getHeight() + 3 + 5, 158, 57);
				GameBase.graphics.setColor(8271872);
				GameBase.graphics.fillRect(panelX + 10, portraitTop
						+ this.iconImages[0].getHeight() + 3 + 5, 156, 55);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], panelX + 63, panelY + 35,
						27, 13, 0, 0);
				// HP row: separator cell 10 is drawn at x panelX + 123 = 155, current HP is drawn at
				// that x with last argument 1, and maximum HP one cell to the right with 0, so the
				// two values sit either side of the separator.
				Draw.drawRegion(GameBase.graphics, this.digitStrip, panelX + 123, panelY + 35,
						this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), this.digitStrip.getWidth() / 11 * 10, 0);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getHp(0),
						panelX + 123, panelY + 35, this.digitStrip.getWidth() / 11,
						this.digitStrip.getHeight(), 1);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getMaxHp(0),
						panelX + 123 + this.digitStrip.getWidth() / 11, panelY + 35,
								this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 0);
				// MP row repeats the HP layout 24 px lower, using label offset 27.
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], panelX + 63, panelY + 35 + 24, 27, 13, 27, 0);
				Draw.drawRegion(GameBase.graphics, this.digitStrip, panelX + 123, panelY + 35 + 24, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), this.digitStrip.getWidth() / 11 * 10, 0);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getMp(0), panelX + 123, panelY + 35 + 24, 7, 10, 1);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getMaxMp(0), panelX + 123 + this.digitStrip.getWidth() / 11, panelY + 35 + 24, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 0);
				// Level uses label offset 108 and a single number.
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], panelX + 63, panelY + 84, 27, 13, 108, 0);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getLevel(0), panelX + 123, panelY + 84 + 1, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 2);

				// A 1-px rule at y 200 sits under the experience row (label offset 135), which
				// uses the same separator layout at x panelX + 99; attack (54) and defence (81) follow
				// on y 208.
				GameBase.graphics.setColor(11161344);
				GameBase.graphics.fillRect(panelX + 10, panelY + 144, 156, 1);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], panelX + 18, panelY + 124, 27, 13, 135, 0);
				GameBase.graphics.setColor(11161344);
				GameBase.graphics.fillRect(panelX + 10, panelY + 144, 156, 1);
				Draw.drawRegion(GameBase.graphics, this.digitStrip, panelX + 99, panelY + 124,this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), this.digitStrip.getWidth() / 11 * 10, 0);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getExp(0),panelX + 99, panelY + 124, 7, 10, 1);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getNextExp(0),panelX + 99 + this.digitStrip.getWidth() / 11, panelY + 124, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 0);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], panelX + 23, panelY + 152, 27,13, 54, 0);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getAttack(0),panelX + 63, panelY + 152+2, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 2);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], panelX + 87, panelY + 152,27, 13, 81, 0);
				Draw.drawNumber(GameBase.graphics, this.digitStrip, Player.getDefense(0),panelX + 123, panelY + 152+2, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 2);
			} else {
				// Portrait and digit strip are loaded here; the stat block appears once both are
				// present.
				if (this.iconImages[0] == null) {
					this.iconImages[0] = ImageLoader.load("/UI/ui5.png");
				}
				if (this.digitStrip == null) {
					this.digitStrip = ImageLoader.load("/UI/moneynum.png");
				}
			}
			// Back key frees the page images and returns to the top menu.
			if (isKeyDown(Dialog.KEY_BACK)) {
				this.releaseMenuImages();
				GameScreen.menuPage = 0;
				this.flashTimer = 0;
				break;
			}
			break;
		}
		case 3:
		case 8:
		case 30: {
			final int panelY = 56;
			final int panelX = 32;
			this.drawMenuFrame(" Props ", true);
			// Lists category 1 items in a 145 x 78 area at (47,96).
			GameScreen.dialog.drawList(GameBase.graphics, 1, Player.getPropCount(), panelX + 15, panelY + 40, 145,
					78);
			// While a message is showing it is advanced, and keys on this page are ignored.
			if (GameBase.messageActive) {
				Dialog.updateMessage(176, 3);
			} else if (GameScreen.menuPage == 30) {
				// The branches act on answers 1, 2 and 3; any other result leaves menuPage at 30, so
				// the prompt is asked again next frame.
				int reply = GameScreen.dialog.confirm("Sử dụng"
						+ Player.getItemName(Player.getItemId(1,
								GameScreen.dialog.selected()))
						+ "？", "Co\u0301", "Không");
				// Any answer given on the item whose id equals reviveItemId becomes 3, which shows
				// the refusal message instead of using the item.
				if (reply != 0 && Player.getItemId(1, GameScreen.dialog.selected()) == Player.reviveItemId) {
					reply = 3;
				}
				if (reply == 1) {
					Player.useItem(0, Player.getItemId(1, GameScreen.dialog.selected()));
					GameScreen.dialog.reset();
					// Division by 10 returns 30 to 3.
					GameScreen.menuPage /= 10;
					Dialog.showMessage("Use thành công.");
				} else if (reply == 2) {
					GameScreen.menuPage /= 10;
					DialogBox.setActive(false);
				} else if (reply == 3) {
					Dialog.showMessage("Không có");
					GameScreen.menuPage /= 10;
				}
			} else {
				// Description is shown only when at least one prop exists.
				if (Player.getPropCount() > 0) {
					Dialog.drawInfo(
										Player.getItemDescription(Player.getItemId(1,
												GameScreen.dialog.selected()), 0, true), panelX + 90, panelY - 8,
										191);
				}
				if (isKeyDown(Dialog.KEY_BACK)) {
					this.releaseMenuImages();
					DialogBox.setActive(false);
					GameScreen.dialog.reset();
					GameScreen.menuPage = 0;
					this.itemIndex = 0;
				} else if (isKeyDown(Dialog.KEY_OK)) {
					// The use prompt (30) opens only when the list is not empty.
					if (Player.getPropCount() > 0) {
						DialogBox.setActive(false);
						GameScreen.menuPage *= 10;
					}
				} else if (isKeyDown(1028)) {
					DialogBox.setActive(false);
					GameScreen.dialog.scrollUp();
				} else if (isKeyDown(2304)) {
					DialogBox.setActive(false);
					GameScreen.dialog.scrollDown();
				} else if (isKeyDown(4112)) {
					GameScreen.menuPage = 91;
					GameScreen.dialog.reset();
					DialogBox.setActive(false);
				} else if (isKeyDown(8256)) {
					GameScreen.menuPage = 7;
					GameScreen.dialog.reset();
					DialogBox.setActive(false);
				}
			}
			break;
		}
		case 4: {
			this.drawSaveSlots();
			break;
		}
		case 5: {
			this.updateStore(32, 56);
			break;
		}
		case 6: {
			this.updateSellMenu(32, 56);
			break;
		}
		case 7: {
			final int panelY = 56;
			final int panelX = 32;
			this.drawMenuFrame(" Thiết bị ", true);
			this.drawEquipmentList(panelX, panelY);
			if (isKeyDown(Dialog.KEY_BACK)) {
				DialogBox.setActive(false);
				GameScreen.dialog.reset();
				GameScreen.menuPage = 0;
			} else if (isKeyDown(Dialog.KEY_OK)) {
				// Records whether the selected entry is equipped, then moves to 70 only if
				// equipment exists.
				if (Player.getEquipmentCount() > 0) {
					DialogBox.setActive(false);
					GameScreen.menuPage *= 10;
					if (Player.isItemEquipped(GameScreen.dialog.selected())) {
						this.isEquipped = true;
					} else {
						this.isEquipped = false;
					}
				}
			} else if (isKeyDown(1028)) {
				DialogBox.setActive(false);
				GameScreen.dialog.scrollUp();
			} else if (isKeyDown(2304)) {
				DialogBox.setActive(false);
				GameScreen.dialog.scrollDown();
			} else if (isKeyDown(4112)) {
				GameScreen.menuPage = 3;
				GameScreen.dialog.reset();
				DialogBox.setActive(false);
			} else if (isKeyDown(8256)) {
				GameScreen.menuPage = 91;
				GameScreen.dialog.reset();
				DialogBox.setActive(false);
			}
			break;
		}
		case 9: {
			this.handleSynthesisInput(32, 56);
			break;
		}
		// Pages 50 and 60 draw the quantity picker over the store or materials list.
		case 50: {
			this.drawStore(32, 56);
			this.drawQuantity(0);
			break;
		}
		case 60: {
			this.drawShopMaterials(32, 56);
			this.drawQuantity(0);
			break;
		}
		case 70: {
			final int panelY = 56;
			final int panelX = 32;
			this.drawEquipmentList(panelX, panelY);
			if (GameBase.messageActive) {
				// A message on 70 returns to 7 once updateMessage reports true.
				if (Dialog.updateMessage(240, 1)) {
					GameScreen.menuPage /= 10;
				}
			} else {
				// Either option 1 moves to 700, where the action runs; option 2 returns to 7.
				if (this.isEquipped) {
					final int choice = GameScreen.dialog.choose("Dỡ bỏ",
							"Huỷ");
					if (choice == 1) {
						GameScreen.menuPage *= 10;
					} else if (choice == 2) {
						GameScreen.menuPage /= 10;
						DialogBox.setActive(false);
					}
				} else {
					final int choice = GameScreen.dialog.selectOfThree("Sử dụng", "Bỏ đi", "Huỷ");
					if (choice == 1) {
						GameScreen.menuPage *= 10;
					} else if (choice == 2) {
						++GameScreen.menuPage;
						DialogBox.setActive(false);
					} else if (choice == 3) {
						GameScreen.menuPage /= 10;
						DialogBox.setActive(false);
					}
				}
			}
			break;
		}
		case 71: {
			final int panelY = 56;
			final int panelX = 32;
			this.drawEquipmentList(panelX, panelY);
			// Yes discards one unit of an unequipped entry and returns to 7; for an equipped entry
			// a message is shown and menuPage steps down to 70.
			final int reply = GameScreen.dialog.confirm("Các mục bị loại bỏ?",
					"Co\u0301", "Không");
			if (reply == 1) {
				if (!Player.isItemEquipped(GameScreen.dialog.selected()))
				{
					Player.updateItem(Player.getItemId(0, GameScreen.dialog.selected()), 1, -1);
					GameScreen.menuPage /= 10;
					GameScreen.dialog.reset();
					DialogBox.setActive(false);
				}
				else
				{
					Dialog.showMessage("Mục này không phải là bỏ đi.");
					--GameScreen.menuPage;
					DialogBox.setActive(false);
				}
			}
			else if (reply == 2)
			{
				GameScreen.menuPage /= 10;
				DialogBox.setActive(false);
			}
			break;
		}
		case 80: {
			final int panelY = 56;
			final int panelX = 32;
			final String nameHeader = "Tên    said";
			// Name header is centred in a five-character column, since (charWidth * 5 -
			// stringWidth) >> 1 halves the spare width; the count header is right-aligned to x
			// 177.
			DialogBox.drawText(GameBase.graphics, nameHeader, panelX + 3 + (Metrics.charWidth * 5 - Metrics.font.stringWidth(nameHeader) >> 1),
					panelY + 30, 16777215, 7105644, Graphics.TOP | Graphics.LEFT);
			final String countHeader = "Số lượng";
			DialogBox.drawText(GameBase.graphics, countHeader, panelX + 145 - Metrics.font.stringWidth(countHeader), panelY + 30,
					16777215, 7105644, Graphics.TOP | Graphics.LEFT);
			GameScreen.dialog.drawList(GameBase.graphics, 1,Player.getPropCount(), panelX - 1, panelY + 52, 182, 78);
			if (Player.getPropCount() > 0) {
				GameScreen.dialog.drawInfo(Player.getItemDescription(Player
						.getItemId(1, GameScreen.dialog.selected()), 0, true), panelX + 136, panelY + 4, 208);
			}
			// Three outcomes: 1 goes to 800, 2 steps to 81 (discard) and 3 returns to 8.
			final int choice = GameScreen.dialog.selectOfThree("Sử dụng", "Huỷ", "Huỷ");
			if (choice == 1) {
				GameScreen.menuPage *= 10;
				DialogBox.setActive(false);
			} else if (choice == 2) {
				++GameScreen.menuPage;
				DialogBox.setActive(false);
			} else if (choice == 3) {
				GameScreen.menuPage /= 10;
				DialogBox.setActive(false);
			}
			break;
		}
		case 81: {
			Draw.drawImage(GameBase.graphics, GameScreen.splashImages[2],
					0, 0);
			final int reply = GameScreen.dialog.confirm("Các mục bị loại bỏ?", "Co\u0301", "Không");
			if (reply == 1) {
				// Removes one unit of the selected prop by its id, then returns to 8.
				Player.updateItem(Player.getItemId(1, GameScreen.dialog.selected()), 1, -1);
				GameScreen.dialog.reset();
				GameScreen.menuPage /= 10;
				DialogBox.setActive(false);
			} else if (reply == 2) {
				GameScreen.menuPage /= 10;
				DialogBox.setActive(false);
			}
			break;
		}
		case 90: {
			this.showRecipeInfo(32, 56);
			break;
		}
		case 91: {
			final int panelY = 56;
			final int panelX = 32;
			// Materials tab lists category 2 items with the same layout as props.
			this.drawMenuFrame(" V\u00e2\u0323t li\u00ea\u0323u ", true);
			GameScreen.dialog.drawList(GameBase.graphics, 2, Player.getMaterialCount(), panelX + 15, panelY + 40, 145, 78);
			if (Player.getMaterialCount() > 0) {
				GameScreen.dialog.drawInfo(
										Player.getItemDescription(
												Player.getItemId(2, GameScreen.dialog
														.selected()), 0, true), panelX + 90, panelY - 8,
										196);
			}
			if (isKeyDown(Dialog.KEY_BACK)) {
				DialogBox.setActive(false);
				GameScreen.dialog.reset();
				GameScreen.menuPage = 0;
			} else if (isKeyDown(1028)) {
				DialogBox.setActive(false);
				GameScreen.dialog.scrollUp();
			} else if (isKeyDown(2304)) {
				DialogBox.setActive(false);
				GameScreen.dialog.scrollDown();
			} else if (isKeyDown(4112)) {
				GameScreen.menuPage = 7;
				GameScreen.dialog.reset();
				DialogBox.setActive(false);
			} else if (isKeyDown(8256)) {
				GameScreen.menuPage = 3;
				GameScreen.dialog.reset();
				DialogBox.setActive(false);
			}
			break;
		}
		case 200: {
			final int panelY = 56;
			final int panelX = 32;
			Draw.drawImage(GameBase.graphics, GameScreen.splashImages[2], panelX, panelY);
			Draw.drawBorderedBox(GameBase.graphics, 49, 90, 57, 39, 4278645, 8239796, 4278645);
			Draw.drawPanel(GameBase.graphics, 49, 131, 57, 18, 4278645, 8239796);
			Draw.drawPanel(GameBase.graphics, 108, 90, 82, 59, 4278645, 8239796);
			GameScreen.dialog.drawIcon(0, 0, 28);
			int equipFlags;
			// Flag bits 0x80, 0x100, 0x200 and 0x400 select icons 29 to 32; the first set bit
			// wins, and if none is set no slot icon is drawn.
			if (((equipFlags = Player.getItemFlags(Player.getItemId(0,
					GameScreen.dialog.selected()))) & 0x80) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 29);
			} else if ((equipFlags & 0x100) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 30);
			} else if ((equipFlags & 0x200) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 31);
			} else if ((equipFlags & 0x400) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 32);
			}
			DialogBox.typeText(GameBase.graphics, Player.getItemDescription(Player.getItemId(0, GameScreen.dialog.selected()), 0, false), 4278645,
					110, 92, 78, 55);
			// Clip is reset before the list is drawn.
			DialogBox.resetClip();
			GameScreen.dialog.drawList(GameBase.graphics, 0, Player.getEquipmentCount(), panelX + 15, panelY + 97, 145, 78);
			if (isKeyDown(Dialog.KEY_BACK)) {
				DialogBox.setActive(false);
				GameScreen.dialog.reset();
				GameScreen.menuPage /= 100;
			} else if (isKeyDown(Dialog.KEY_OK)) {
				// Stores the chosen id in selectedItemIds[0], applies it, and divides by 100 to
				// return to 2.
				Player.selectedItemIds[0] = Player.getItemId(0, GameScreen.dialog.selected());
				Player.updateItem(Player.getItemId(
						0, GameScreen.dialog.selected()), 1, GameScreen.dialog.selected());
				DialogBox.setActive(false);
				GameScreen.dialog.reset();
				GameScreen.menuPage /= 100;
			} else if (isKeyDown(1028)) {
				DialogBox.setActive(false);
				GameScreen.dialog.scrollUp();
			} else if (isKeyDown(2304)) {
				DialogBox.setActive(false);
				GameScreen.dialog.scrollDown();
			}
			break;
		}
		case 500: {
			this.drawStore(32, 56);
			this.handleTrade(0);
			break;
		}
		case 600: {
			this.drawShopMaterials(32, 56);
			this.handleTrade(0);
			break;
		}
		case 700: {
			// In 700 the action runs only when the answer is 1 and the confirm key is down in the
			// same frame.
			if (this.isEquipped) {
				final int reply = GameScreen.dialog.confirm("Hủy bỏ ?",
						"Co\u0301", "Không");
				if (reply == 1) {
					if (isKeyDown(Dialog.KEY_OK)) {
						// Slot from flags: 0x80 gives 0, 0x100 gives 1, 0x200 gives 2, 0x400 gives
						// 3, otherwise any bit of 0x968 gives 4; flags 0x200 therefore mean slot
						// 2. With -1 nothing is removed, but the page still advances.
						int equipSlot = -1;
						if ((Player.getItemFlags(Player.getItemId(0, GameScreen.dialog.selected())) & 0x80) != 0x0) {
							equipSlot = 0;
						} else if ((Player.getItemFlags(Player.getItemId(0, GameScreen.dialog.selected())) & 0x100) != 0x0) {
							equipSlot = 1;
						} else if ((Player.getItemFlags(Player.getItemId(0, GameScreen.dialog.selected())) & 0x200) != 0x0) {
							equipSlot = 2;
						} else if ((Player.getItemFlags(Player.getItemId(0, GameScreen.dialog.selected())) & 0x400) != 0x0) {
							equipSlot = 3;
						} else if ((Player.getItemFlags(Player.getItemId(0, GameScreen.dialog.selected())) & 0x968) != 0x0) {
							equipSlot = 4;
						}
						if (equipSlot != -1) {
							// Removal happens only when the slot differs from getEquippedSlot(0);
							// otherwise the refusal message is shown.
							if (Player.getEquippedSlot(0) != equipSlot) {
								Player.unequip(0, equipSlot);
								Dialog.showMessage("Hủy bỏ thành công.");
							} else {
								Dialog.showMessage("Không thể bỏ vũ khí đc sử dụng");
							}
						}
						// Multiplying by 10 gives 7000, which waits for the message before
						// returning to 7.
						GameScreen.menuPage *= 10;
						DialogBox.setActive(false);
					}
				} else if (reply == 2) {
					GameScreen.menuPage /= 100;
					this.flashTimer = 0;
					DialogBox.setActive(false);
				}
			} else {
				final int reply = GameScreen.dialog.confirm("Các thiết bị?",
						"Co\u0301", "Không");
				if (reply == 1) {
					if (isKeyDown(Dialog.KEY_OK)) {
						// Success and failure each show their own message, and both move on to
						// 7000.
						if (Player.equip(0, GameScreen.dialog.selected())) {
							Dialog.showMessage("Thiết bị thành công.");
							GameScreen.menuPage *= 10;
							DialogBox.setActive(false);
						} else {
							Dialog.showMessage("Thi\u1ebft b\u1ecb th\u1ea5t b\u1ea1i,thi\u00ea\u0301u \u0111i\u00ea\u0300u ki\u00ea\u0323n.");
							GameScreen.menuPage *= 10;
							DialogBox.setActive(false);
						}
					}
				} else if (reply == 2) {
					GameScreen.menuPage /= 100;
					this.flashTimer = 0;
					DialogBox.setActive(false);
				}
			}
			break;
		}
		case 800: {
			// Back divides by 100 to return to 8; confirm uses one unit of the selected prop when
			// its count is above zero.
			if (isKeyDown(Dialog.KEY_BACK)) {
				GameScreen.menuPage /= 100;
				this.flashTimer = 0;
			} else if (isKeyDown(Dialog.KEY_OK)) {
				if (Player.itemCountAt(1, GameScreen.dialog.selected()) > 0) {
					Player.useItem(0, Player.getItemId(
							1, GameScreen.dialog.selected()));
				}
			}
			break;
		}
		case 900: {
			this.confirmSynthesis();
			break;
		}
		case 7000: {
			// 7000 waits until updateMessage returns true, then divides by 1000 back to 7 and clears
			// flashTimer.
			if (GameBase.messageActive) {
				if (Dialog.updateMessage(240, 1)) {
					GameScreen.menuPage /= 1000;
					this.flashTimer = 0;
				}
				break;
			}
			break;
		}
		}
	}

    /*
     * Runs several menu screens of a MIDP game: a recipe list for synthesis, a recipe detail box, a
     * three-slot save screen, an options menu and a staged loading screen. Each screen method runs
     * once per frame, draws first and then polls keys with isKeyDown. Screens move on by changing
     * the shared static fields state, menuPage, screenStep and saveSlotStep, which decide what runs on
     * the next frame. Menu images are loaded lazily the first time they are drawn and dropped by
     * releaseImages. menuPage is multiplied or divided by 10 or 100 to step into and out of nested
     * views, and set to fixed values for page switches.
     */

    private Image[] labelImages;

    /**
     * Draws the item list in a 145x78 box offset by (15, 40) from (i, i2). The detail text for the
     * selected entry of category 0 is drawn only when items exist and menuPage is below 10, so it is
     * hidden once menuPage has been scaled up into a nested view.
     */
    private static void drawEquipmentList(int x, int y) {
        dialog.drawList(graphics, 0, Player.getEquipmentCount(), (x + 15), (y + 40), 145, 78);
        if (Player.getEquipmentCount() > 0 && menuPage < 10) {
            Dialog.drawInfo(Player.getItemDescription(Player.getItemId(0, dialog.selected()),
                    Player.itemCountAt(0, dialog.selected()), true), 122, 48, (y + 135));
        }
    }

    /**
     * The parameters are not used for drawing: the list is always placed at (47, 96), which is the
     * panel origin (32, 56) used by drawMainScreen plus the same (15, 40) offset as
     * drawEquipmentList. i is also reused as a loop counter.
     */
    private void handleSynthesisInput(int i, int i2) {
        drawMenuFrame("Thi\u1ebft b\u1ecb t\u1ed5ng h\u1ee3p", true);
        dialog.drawRecipeList(graphics, Player.recipeCount(), 32 + 15, 56 + 40, 145, 78);
        if (isKeyDown(Dialog.KEY_BACK)) {
            // The back key rebuilds the scene in this order: unload, reload the level images, then
            // reload every entity. handleOptionsMenu uses the same order when it leaves.
            releaseImages(false);
            loadLevelImages(level);
            for (i = 0; i < actors.length; i++) {
                actors[i].reload();
            }
            // From state 17 the state is kept. From any other state the screen returns to state 7.
            // Both paths clear the filter, menuPage and the list selection.
            if (state == 17) {
                filteredIds = null;
                menuPage = 0;
                dialog.reset();
                DialogBox.setActive(false);
                return;
            }
            state = 7;
            filteredIds = null;
            menuPage = 0;
            dialog.reset();
            DialogBox.setActive(false);
            return;
        } else if (isKeyDown(Dialog.KEY_OK)) {
            // Confirm frees the menu images and scales menuPage up by 10, for example 4 to 40.
            // drawMainScreen reloads the images on the next frame it is called.
            releaseMenuImages();
            menuPage *= 10;
            DialogBox.setActive(false);
            return;
        } else if (isKeyDown(1028)) {
            dialog.scrollUp();
            return;
        } else if (isKeyDown(2304)) {
            dialog.scrollDown();
            return;
        } else if (isKeyDown(4112)) {
            if (state == 17) {
                menuPage = 6;
                initFilteredList();
                dialog.reset();
                DialogBox.setActive(false);
            } else {
                menuPage = 4;
                dialog.reset();
                DialogBox.setActive(false);
            }
            return;
        } else if (isKeyDown(8256)) {
            if (state == 17) {
                menuPage = 5;
                buildSellableList();
                dialog.reset();
                DialogBox.setActive(false);
            } else {
                menuPage = 4;
                dialog.reset();
                DialogBox.setActive(false);
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Shows the selected recipe's info in a paged text box over the main panel. The first key
     * checks run even while the box is busy. The back and confirm handling that follows waits
     * until DialogBox is no longer busy.
     */
    private void showRecipeInfo(int x, int y) {
        drawMainScreen();
        DialogBox.typeText(graphics, Player.recipeInfo(dialog.selected()), 16776960, 49, 90, 141, 137);
        // Confirm on a page that is not the last only turns the page. On the last page it falls
        // through and scales menuPage by 10, for example 40 to 400.
        if (isKeyDown(Dialog.KEY_OK) && DialogBox.hasNextPage()) {
            DialogBox.nextPage();
        } else if (DialogBox.isDone()) {
            if (isKeyDown(Dialog.KEY_BACK)) {
                // Back reverses the step into this view, for example 40 to 4. It also frees the
                // images, so the panel is loaded again on the next draw.
                releaseMenuImages();
                menuPage /= 10;
                DialogBox.setActive(false);
            } else if (isKeyDown(Dialog.KEY_OK)) {
                menuPage *= 10;
                DialogBox.setActive(false);
            }
        }
    }

    /**
     * Handles the synthesis prompt. In touch mode menuPage is divided by 100 only when
     * updateMessage(176, 1) is true, for example 400 to 4, and otherwise it is divided by 1 and stays
     * the same. With keys, confirm returns 1 for the first option and 2 for the second.
     */
    private static void confirmSynthesis() {
        int choice;
        byte result;
        if (touchMode) {
            menuPage /= Dialog.updateMessage(176, 1) ? 100 : 1;
        } else if ((choice = dialog.confirm("T\u1ed5ng h\u1ee3p thi\u00ea\u0301t bi\u0323?", "Co\u0301", "Kh\u00f4ng")) != 1) {
            if (choice == 2) {
                // Choosing the second option leaves the prompt by undoing two steps of ×10, for
                // example 400 to 4.
                menuPage /= 100;
                DialogBox.setActive(false);
            }
        } else if ((result = Player.synthesize(dialog.selected())) == 0) {
            Dialog.showMessage("T\u1ed5ng h\u1ee3p th\u1ea5t b\u1ea1i, nguy\u00ean li\u1ec7u thi\u1ebfu h\u1ee5t.");
            DialogBox.setActive(false);
        } else if (result == 1) {
            Dialog.showMessage("T\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng.");
            DialogBox.setActive(false);
        } else {
            Dialog.showMessage("Kh\u00f4ng s\u1eed d\u1ee5ng trong t\u1ed5ng h\u1ee3p");
            DialogBox.setActive(false);
        }
    }

    /**
     * Drops only the references, so the images can be garbage collected. drawMainScreen reloads
     * the pieces it uses on demand. effectImages and iconImages are also cleared here.
     */
    private void releaseMenuImages() {
        effectImages = null;
        menuBackground = null;
        labelImages = null;
        rightMenuImages = null;
        digitStrip = null;
        iconImages = null;
        splashImages[1] = null;
    }

    /**
     * Each piece is loaded inside an if and drawn only in the matching else. On the frame a piece
     * loads it is not drawn, so the full panel appears from the next call on.
     */
    private void drawMainScreen() {
        if (rightMenuImages == null) {
            rightMenuImages = new Image[4];
        }
        if (labelImages == null) {
            labelImages = new Image[1];
        }
        if (splashImages[1] == null) {
            splashImages[1] = ImageLoader.load("/UI/splash1.png");
        }
        if (digitStrip == null) {
            digitStrip = ImageLoader.load("/UI/moneynum.png");
        }
        if (labelImages[0] == null) {
            labelImages[0] = ImageLoader.load("/UI/word1.png");
        }
        // Anchor 0 is treated by MIDP as TOP|LEFT, the same as 20.
        graphics.drawImage(splashImages[1], 0, 0, 0);
        if (rightMenuImages[2] == null) {
            rightMenuImages[2] = ImageLoader.load("/UI/rightmenu2.png");
        } else {
            // Anchor 3 is HCENTER|VCENTER, so this piece is centered on (120, 160).
            graphics.drawImage(rightMenuImages[2], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (rightMenuImages[0] == null) {
            rightMenuImages[0] = ImageLoader.load("/UI/rightmenu0.png");
        } else if (rightMenuImages[1] == null) {
            // Tiles the panel body over 176x208 at (32, 56). Once the bottom piece is loaded, its
            // height is taken off so the tiles stop above it.
            ImageDraw.drawTiled(graphics, rightMenuImages[0], 32, 56, 176, 208);
        } else {
            ImageDraw.drawTiled(graphics, rightMenuImages[0], 32, 56, 176,
                    208 - rightMenuImages[1].getHeight());
        }
        if (rightMenuImages[1] == null) {
            rightMenuImages[1] = ImageLoader.load("/UI/rightmenu1.png");
        } else {
            // Anchor 36 is BOTTOM|LEFT, so the bottom piece's lower edge sits at y 264, where the
            // 208-high body ends.
            graphics.drawImage(rightMenuImages[1], 32, 264, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightMenuImages[3] == null) {
            rightMenuImages[3] = ImageLoader.load("/UI/rightmenu3.png");
        } else if (rightMenuImages[1] != null) {
            // Centers the money plate inside the 176-wide panel and places it 2 px above the
            // bottom piece. For example, a plate 120 wide starts at x = 32 + 28 = 60.
            graphics.drawImage(rightMenuImages[3], 32 + (176 - rightMenuImages[3].getWidth()) / 2,
                    264 - rightMenuImages[1].getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        }
        // Reads rightMenuImages[1] and [3] without a null check. The steps above load both earlier
        // in the same call, so the code depends on this order.
        Draw.drawRegion(graphics, labelImages[0], 32 + (176 - rightMenuImages[3].getWidth()) / 2 + 7,
                264 - rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
        // digitStrip is split into 11 equal cells. The number is centered in the part of the plate
        // to the right of the word cell, which is one seventh of wordImages[0]'s width.
        Draw.drawNumber(graphics, digitStrip, Player.money,
                32 + (176 - rightMenuImages[3].getWidth()) / 2 + 7 + labelImages[0].getWidth() / 7
                        + (rightMenuImages[3].getWidth() - labelImages[0].getWidth() / 7 - 7) / 2,
                264 - rightMenuImages[1].getHeight() - 2 + 3 + 2,
                digitStrip.getWidth() / 11, digitStrip.getHeight(), 2);
    }

    /**
     * Only mode 0 frees anything. It releases the menu images and drops cachedCounts, and every
     * other value does nothing.
     */
    private void resetState(int i) {
        switch (i) {
            case 0:
                releaseMenuImages();
                cachedCounts = null;
                break;
            default:
                break;
        }
    }

    /**
     * Draws three 176x70 slot boxes at y = 40 + 320*i/4, which gives 40, 120 and 200. The
     * highlighted slot gets a different fill, outline and text colors. The dialog step is then
     * handled below.
     */
    private void drawSaveSlots() {
        Draw.clear(graphics, 0);
        graphics.drawImage(splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        DialogBox.drawSoftKeys(graphics, "OK", "Thoa\u0301t");
        for (int i = 0; i < 3; i++) {
            graphics.setColor(0);
            if (i != selectedSlot) {
                Draw.fillAlpha(graphics, 32, 40 + ((320 * i) / 4), 176, 70, 2130706432);
            } else {
                Draw.fillAlpha(graphics, 32, 40 + ((320 * i) / 4), 176, 70, 0x7fffffff);
            }
            if (selectedSlot == i) {
                graphics.setColor(16777215);
                graphics.drawRect(32, 40 + ((320 * i) / 4), 176, 70);
                if (Player.slotUsed[i]) {
                    DialogBox
                            .drawText(graphics, new StringBuffer("Nh\u00e2n v\u00e2\u0323t:").append(Player.characterNames[0])
                                            .append(Player.slotLevels[i][0]).append("C\u1ea5p").toString(), 32 + 2,
                                    42 + ((320 * i) / 4), 0, 12369084, 20);
                    DialogBox.drawText(graphics,
                            new StringBuffer("C\u1ea3nh:").append(stageNames[(Player.slotStages[i] / 100) - 1][(Player.slotStages[i] % 100) - 1])
                                    .toString(), 32 + 2, (42 + ((320 * i) / 4)) + fontHeight, 0, 12369084,
                            Graphics.TOP | Graphics.LEFT);
                    DialogBox.drawText(graphics,
                            new StringBuffer("Th\u1eddi gian:").append(Player.slotMonths[i]).append("Th\u00e1ng")
                                    .append(Player.slotDays[i]).append("Ng\u00e0y").append(Player.slotHours[i]).append(":")
                                    .append(Player.slotMinutes[i] < 10 ? "0" : "").append(Player.slotMinutes[i]).toString(), 32 + 2,
                            (42 + ((320 * i) / 4)) + (fontHeight << 1), 0, 12369084, Graphics.TOP | Graphics.LEFT);
                } else {
                    DialogBox.drawText(graphics, "Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef", -1, (40 + ((70 - fontHeight) >> 1))
                            + ((320 * i) / 4), 0, 12369084, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.setColor(0);
                graphics.drawRect(32, 40 + ((320 * i) / 4), 176, 70);
                if (Player.slotUsed[i]) {
                    DialogBox
                            .drawText(graphics, new StringBuffer("Nh\u00e2n v\u00e2\u0323t:").append(Player.characterNames[0])
                                            .append(Player.slotLevels[i][0]).append("C\u1ea5p").toString(), 32 + 2,
                                    42 + ((320 * i) / 4), 15597476, 7553536, 20);
                    DialogBox.drawText(graphics,
                            new StringBuffer("C\u1ea3nh:").append(stageNames[(Player.slotStages[i] / 100) - 1][(Player.slotStages[i] % 100) - 1])
                                    .toString(), 32 + 2, (42 + ((320 * i) / 4)) + fontHeight,
                            15597476, 7553536, Graphics.TOP | Graphics.LEFT);
                    DialogBox.drawText(graphics,
                            new StringBuffer("Th\u1eddi gian:").append(Player.slotMonths[i]).append("Th\u00e1ng")
                                    .append(Player.slotDays[i]).append("Ng\u00e0y").append(Player.slotHours[i]).append(":")
                                    .append(Player.slotMinutes[i] < 10 ? "0" : "").append(Player.slotMinutes[i]).toString(), 32 + 2,
                            (42 + ((320 * i) / 4)) + (fontHeight << 1), 15597476,
                            7553536, Graphics.TOP | Graphics.LEFT);
                } else {
                    DialogBox.drawText(graphics, "Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef", -1, (40 + ((70 - fontHeight) >> 1))
                            + ((320 * i) / 4), 15597476, 7553536, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        DialogBox.drawSoftKeys(graphics, "OK", "Thoa\u0301t");
        // dialog step for the selected save slot
        switch (saveSlotStep) {
            case 0:
                // Confirm on a used slot opens step 5 when openedFromTitle is set and step 1 otherwise.
                // On an empty slot it opens step 6 or step 7 instead.
                if (isKeyDown(Dialog.KEY_OK)) {
                    if (Player.slotUsed[selectedSlot]) {
                        DialogBox.setActive(false);
                        if (openedFromTitle) {
                            saveSlotStep = 5;
                        } else {
                            saveSlotStep = 1;
                        }
                    } else if (openedFromTitle) {
                        saveSlotStep = 6;
                    } else {
                        saveSlotStep = 7;
                    }
                } else if (isKeyDown(Dialog.KEY_BACK)) {
                    // In state 18 the back key returns to state 5 when openedFromTitle is set.
                    // Otherwise it clears the backdrop, selection, menuPage and itemIndex. In other
                    // states it only clears menuPage.
                    if (state == 18) {
                        if (openedFromTitle) {
                            state = 5;
                        } else {
                            splashImages[1] = null;
                            DialogBox.setActive(false);
                            dialog.reset();
                            menuPage = 0;
                            itemIndex = 0;
                        }
                    } else {
                        menuPage = 0;
                    }
                    openedFromTitle = false;
                }
                // The up and down checks run in the same frame as the confirm and back checks
                // above. The early returns after a wrap only skip the break.
                if (isKeyDown(Dialog.KEY_PREV)) {
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 2;
                        return;
                    }
                    break;
                } else if (isKeyDown(Dialog.KEY_NEXT)) {
                    selectedSlot++;
                    if (selectedSlot > 2) {
                        selectedSlot = 0;
                        return;
                    }
                    break;
                }
                break;
            case 1:
                int choice;
                // Choice 2 goes to step 2, which loads the slot, and choice 1 goes to step 4,
                // which saves to it.
                if ((choice = dialog.choose("L\u01b0u tr\u1eef", "Xem")) == 2) {
                    DialogBox.setActive(false);
                    saveSlotStep = 2;
                } else if (choice == 1) {
                    DialogBox.setActive(false);
                    saveSlotStep = 4;
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            case 3:
                if ((choice = dialog.confirm("X\u00f3a l\u01b0u tr\u1eef n\u00e0y?", "OK", "Hu\u1ef7")) == 1) {
                    try {
                        // The record store name is recordStoreName followed by the slot digit. A
                        // failed delete is ignored, and the slot is still marked unused.
                        RecordStore.deleteRecordStore(new StringBuffer(String.valueOf(Player.recordStoreName)).append(selectedSlot).toString());
                    } catch (RecordStoreException ignored) {
                    }
                    Player.slotUsed[selectedSlot] = false;
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                } else if (choice == 2) {
                    saveSlotStep = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            case 4:
                if ((choice = dialog.confirm("Ph\u1ea1m vi l\u01b0u tr\u1eef n\u00e0y?", "OK", "Hu\u1ef7")) == 1) {
                    DialogBox.setActive(false);
                    // Saves into the highlighted slot and returns to selection. Step 7 does the
                    // same for an empty slot.
                    Player.saveSlot(selectedSlot);
                    saveSlotStep = 0;
                } else if (choice == 2) {
                    saveSlotStep = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            case 5:
                // Choice 1 goes to step 2, which loads the slot, and choice 2 goes to step 3,
                // which deletes it.
                if ((choice = dialog.choose("Xem", "X\u00f3a")) == 1) {
                    DialogBox.setActive(false);
                    saveSlotStep = 2;
                } else if (choice == 2) {
                    DialogBox.setActive(false);
                    saveSlotStep = 3;
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            case 6:
                // Starts a new game: reset(true), switch to state 4 and set filmScene to -3. In
                // state 17 the menu counters are cleared first.
                if ((choice = dialog.confirm("Tr\u00f2 ch\u01a1i m\u1edbi?", "OK", "Hu\u1ef7")) == 1) {
                    if (state == 17) {
                        menuPage = 0;
                        menuSelection = 0;
                        cursor = 0;
                    }
                    reset(true);
                    DialogBox.setActive(false);
                    state = 4;
                    filmScene = -3;
                    saveSlotStep = 0;
                    openedFromTitle = false;
                } else if (choice == 2) {
                    saveSlotStep = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            case 7:
                if ((choice = dialog.confirm("L\u01b0u b\u1ea3n ghi tr\u00f2 ch\u01a1i?", "OK", "Hu\u1ef7")) == 1) {
                    DialogBox.setActive(false);
                    Player.saveSlot(selectedSlot);
                    saveSlotStep = 0;
                } else if (choice == 2) {
                    saveSlotStep = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            case 2:
                if ((choice = dialog.confirm("Xem h\u1ed3 s\u01a1 l\u01b0u tr\u1eef?", "OK", "Hu\u1ef7")) == 1) {
                    if (state == 17) {
                        menuPage = 0;
                        menuSelection = 0;
                        cursor = 0;
                    }
                    // reset(false) runs before loadSlot, so the loaded slot data is what remains
                    // afterwards. The screen then switches to state 2.
                    reset(false);
                    Player.loadSlot(selectedSlot);
                    DialogBox.setActive(false);
                    state = 2;
                    saveSlotStep = 0;
                    openedFromTitle = false;
                } else if (choice == 2) {
                    saveSlotStep = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    saveSlotStep = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Everything inside the screenStep 0 block draws only on the first frame, because screenStep
     * is then incremented. Before failedPageShown is set this is the options list. After it is set
     * the scene and HUD are drawn once, with exit/continue soft keys.
     */
    private void handleOptionsMenu() {
        if (screenStep == 0) {
            if (!failedPageShown) {
                DialogBox.drawSoftKeys(graphics, "X\u00e1c nh\u1eadn", null);
            } else {
                LoadState.draw(cameraX, cameraY, graphics);
                actorManager.draw();
                DialogBox.drawText(graphics, "Kh\u00f4ng t.c\u00f4ng", -1, 160, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                drawHud();
                DialogBox.drawSoftKeys(graphics, "Thoa\u0301t", "Ti\u00ea\u0301p tu\u0323c");
            }
            screenStep++;
        }
        if (!failedPageShown) {
            // The toggle labels are rebuilt every frame, so they always match mapEnabled and
            // soundOn.
            optionsMenuNames[1] = mapEnabled ? "B\u1ea3n \u0111\u1ed3: m\u01a1\u0309" : "B\u1ea3n \u0111\u1ed3: t\u0103\u0301t";
            optionsMenuNames[2] = soundOn ? "\u00c2m thanh: m\u01a1\u0309" : "\u00c2m thanh: t\u0103\u0301t";
            drawRightMenu(optionsMenuNames, menuIndex);
            // The && means menuIndex changes only when the key is pressed. It wraps from 0 to the
            // last entry and from the last entry back to 0. isUpKeyPressed reads the Up key (1028)
            // and isDownKeyPressed the Down key (2304), so Up moves to the entry above.
            if (isUpKeyPressed(true) && --menuIndex < 0) {
                menuIndex = optionsMenuNames.length - 1;
            }
            if (isDownKeyPressed(true) && ++menuIndex >= optionsMenuNames.length) {
                menuIndex = 0;
            }
            if (!isKeyDown(Dialog.KEY_OK)) {
                if (isKeyDown(Dialog.KEY_BACK)) {
                    // Back leaves the options exactly like entry 0 does: reset with the current
                    // menuPage, return to state 7, rebuild the scene and play music track 1.
                    resetState(menuPage);
                    state = 7;
                    screenStep = 0;
                    releaseImages(false);
                    loadLevelImages(level);
                    for (int i1 = 0; i1 < actors.length; i1++) {
                        actors[i1].reload();
                    }
                    playMusic(1);
                }
                return;
            }
            resetState(menuPage);
            switch (menuIndex) {
                case 0:
                    resetState(menuPage);
                    state = 7;
                    screenStep = 0;
                    releaseImages(false);
                    loadLevelImages(level);
                    for (int i1 = 0; i1 < actors.length; i1++) {
                        actors[i1].reload();
                    }
                    playMusic(1);
                    break;
                case 1:
                    mapEnabled = !mapEnabled;
                    break;
                case 2:
                    soundOn = !soundOn;
                    break;
                case 3:
                    // Entry 3 switches to state 11 with infoPage 3, and entry 4 switches to state
                    // 23.
                    state = 11;
                    infoPage = 3;
                    break;
                case 4:
                    state = 23;
                    break;
                default:
                    break;
            }
        } else {
            // After acceptance, the back key loads the highlighted slot if it exists and otherwise
            // starts a fresh game. Either way it moves to state 2.
            if (isKeyDown(Dialog.KEY_BACK)) {
                loadStep = 0;
                if (Player.slotExists(selectedSlot)) {
                    reset(false);
                    Player.loadSlot(selectedSlot);
                    state = 2;
                    return;
                }
                reset(true);
                state = 2;
                return;
            }
            if (isKeyDown(32768)) {
                initSplash();
            }
        }
    }

    /**
     * Resetting screenStep makes handleOptionsMenu run its one-time drawing again for the accepted
     * screen.
     */
    public static void showFailedPage() {
        screenStep = 0;
        failedPageShown = true;
        state = 9;
    }

    /**
     * Does one loading task per call and then adds 10, so loading takes eleven calls from 0 to
     * 100. The values 30, 40 and 60 load nothing. The bar on row 319 is 240*loadProgress/100 wide,
     * for example 120 px at 50.
     */
    private void drawLoadingProgress() {
        Draw.clear(graphics, 0);
        graphics.drawImage(splashImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        DialogBox.drawText(graphics, new StringBuffer("Sample Studio").append(loadProgress).append("%").toString(), -1,
                300, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        int i2 = 240 * loadProgress / 100;
        graphics.setColor(16711680);
        graphics.drawLine(0, 319, 240, 319);
        graphics.setColor(16777215);
        graphics.drawLine(0, 319, i2, 319);
        switch (loadProgress) {
            case 0:
                // Drops the logo images and asks for garbage collection before anything new is
                // loaded.
                spImage = null;
                boxImage = null;
                kingImage = null;
                System.gc();
                break;
            case 10:
                loadAnims();
                break;
            case 20:
                bottomBar = ImageLoader.load("/UI/dalog.png");
                keyIconImage = ImageLoader.load("/UI/key.png");
                listIconImage = ImageLoader.load("/UI/listIcon.png");
                break;
            case 50:
                // A new array is created each time, so every ui image is loaded. Only the entries
                // of attFlashImages that are still null are loaded.
                hudImages = new Image[4];
                for (int i1 = 0; i1 < hudImages.length; i1++) {
                    if (hudImages[i1] == null) {
                        hudImages[i1] = ImageLoader.load(new StringBuffer("/UI/ui").append(i1 + 1).append(".png").toString());
                    }
                }
                // i2 is reused here because the bar width was already used for drawing above.
                for (i2 = 0; i2 < attFlashImages.length; i2++) {
                    if (attFlashImages[i2] == null) {
                        attFlashImages[i2] = ImageLoader
                                .load(new StringBuffer("/UI/attflash").append(i2 + 1).append(".png").toString());
                    }
                }
                break;
            case 70:
                // The loaded image is not stored anywhere.
                ImageLoader.load("/UI/line.png");
                break;
            case 80:
                LoadState.init();
                break;
            case 90:
                GameText.initTexts();
                break;
            case 100:
                // Returns before the increment, so loadProgress stays at 0 for a later load.
                // screenStep is set to 1 before initSplash is called.
                loadProgress = 0;
                screenStep = 1;
                initSplash();
                return;
            default:
                break;
        }
        loadProgress += 10;
    }

    static {
        // Creates three empty slots that drawLoadingProgress fills at 50 percent.
        attFlashImages = new Image[3];
        phaseFrame = 0;
    }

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
    /**
     * Resources and counters are static so static helpers such as addBullet, startCombo and setNumber
     * work without a screen instance; instance fields hold only per-screen flags such as paused, page
     * and the wave animation.
     */

    static Image[] buttonImages = new Image[3];
    private static Image pointImage;
    /**
     * Set by setNumber for a non-negative number and cleared for a negative one.
     * True while a code is set. drawCodeDigits returns at once when this is false.
     */
    private static boolean hasDigits = false;
    static boolean storyMode = false;
    /**
     * Counts drawCodeDigits calls. Modulo 6 it picks one of two blink frames, each held for three
     * calls.
     */
    static int frameCounter = 0;
    static byte[] recordData;
    static String statusText;
    private static boolean softKeysHidden;
    // One row per bullet: type, x, y, speed x, speed y, owner index, animation frame
    private static int[][] bullets;
    public static boolean fadingOut;
    /**
     * Millisecond timestamp of the latest startCombo; drawComboPanel measures the 2000 ms combo
     * window from it.
     */
    private static long comboTime;
    private static int comboHits;
    /**
     * Frames since the combo step began; values 0 and 1 draw the ones digit raised.
     */
    private static int comboBounce;
    static boolean comboStarted;
    /**
     * Frames left to show the level name and hint, counted down once per live frame in state 7.
     */
    private int titleTimer;
    private static int digitStep;
    static int viewMode;
    // One row per floating text: active flag, y, color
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
        // Bit 0x10000 of GameBase.keysNow leaves the page, and DialogBox.close runs on both exit
        // routes.
        if ((GameBase.keysNow & Dialog.KEY_BACK) != 0) {
            if (!inGame) {
                GameBase.state = 5;
            } else {
                GameBase.screenStep = 0;
                GameBase.state = 9;
            }
            DialogBox.close();
            return;
        }
        if (infoPage == 2) {
            Draw.clear(GameBase.graphics, 0);
            // (30 - fontHeight) >> 1 centres the title in a 30-pixel header because subtraction
            // binds tighter than the shift; with a 16-pixel font it gives 7.
            DialogBox.drawText(GameBase.graphics, "Ca\u0300i \u0111\u0103\u0323t", -1, 30 - Metrics.fontHeight >> 1, 15597476, 6895442, Graphics.TOP | Graphics.LEFT);
            String label = GameBase.soundOn ? "\u00c2m thanh: on" : "\u00c2m thanh: off";
            // The same idiom centres the label across the 240-pixel width: a 100-pixel label
            // starts at (240 - 100) >> 1 = 70.
            DialogBox.drawText(GameBase.graphics, label, 240 - Metrics.font.stringWidth(label) >> 1, 160, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            DialogBox.drawSoftKeys(GameBase.graphics, "Thay \u0111\u1ed5i", "Thoa\u0301t");
            // Sound 0 is played right after the flip as feedback for the change.
            if (isKeyDown(Dialog.KEY_OK)) {
                GameBase.soundOn = !GameBase.soundOn;
                playMusic(0);
                return;
            }
        } else if (infoPage == 4) {
            // The scroll text is drawn before the title, so the header is painted over anything
            // scrolled beneath it.
            DialogBox.drawScrollText(GameBase.graphics, GameText.aboutText, 120, 39, 280, null, null);
            DialogBox.drawText(GameBase.graphics, "Th\u00f4ng tin", -1, 30 - Metrics.fontHeight >> 1, 15597476, 6895442, Graphics.TOP | Graphics.LEFT);
            // The up and down masks are tested separately, so a frame with both pressed scrolls up
            // and then down.
            if (isKeyDown(Dialog.KEY_PREV)) {
                DialogBox.scrollUp();
            }
            if (isKeyDown(Dialog.KEY_NEXT)) {
                DialogBox.scrollDown();
                return;
            }
        } else if (infoPage == 3) {
            DialogBox.drawScrollText(GameBase.graphics, GameText.controlsHelp, 120, 39, 280, null, null);
            DialogBox.drawText(GameBase.graphics, "H\u01b0\u01a1\u0301ng d\u00e2\u0303n", -1, 30 - Metrics.fontHeight >> 1, 15597476, 6895442, Graphics.TOP | Graphics.LEFT);
            if (isKeyDown(Dialog.KEY_PREV)) {
                DialogBox.scrollUp();
            }
            if (isKeyDown(Dialog.KEY_NEXT)) {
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
            releaseImages(true);
            for (int i = 1; i <= 4; i++) {
                splashImages[i] = ImageLoader.load(new StringBuffer("/UI/splash").append(i).append(".png").toString());
            }
            playMusic(0);
            Music.play(GameText.trackNames[0]);
            GameBase.pendingState = 5;
            GameBase.transitionMode = 1;
            return;
        }
        if (fadingOut) {
            // Draw.fade returns true once the fade is complete; until then nothing else is drawn.
            if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                fadingOut = false;
                Music.update();
            }
            return;
        }
        if (GameBase.gameOver) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            actorManager.draw();
            drawHud();
            drawGameOver();
            return;
        }
        if (dialogQueued) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            actorManager.draw();
            drawHud();
            drawQueuedDialog();
            return;
        }
        if (paused) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            actorManager.draw();
            drawHud();
            drawChoicePanel();
            return;
        }
        if (storyMode) {
            LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
            actorManager.draw();
            drawCodeDigits();
            drawDialog();
            drawHud();
            return;
        }
        // While a dialog is open, effects keep animating and the combo panel stays up, but
        // LoadState.draw, Player.update and the bullet logic are skipped.
        if (dialog.isOpen()) {
            drawComboPanel(148, 90);
            actorManager.update(true);
            actorManager.draw();
            drawHud();
            return;
        }
        // Music and effects are advanced before the map is drawn. Scripted scenes skip
        // Player.update so input does not move the player.
        Music.update();
        actorManager.update(true);
        Music.endTransfer();
        LoadState.draw(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
        if (!GameBase.scripted) {
            Player.update();
        }
        dialog.update();
        // Everything below is drawn only in state 7; other states get just the map and the updates
        // above.
        if (GameBase.state == 7) {
            drawComboPanel(148, 90);
            actorManager.draw();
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
                    DialogBox.drawText(GameBase.graphics, name, -1, 320 - Metrics.fontHeight >> 1, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    DialogBox.drawText(GameBase.graphics, levelHints[GameBase.level / 100 - 1], -1, (320 - Metrics.fontHeight >> 1) + Metrics.fontHeight + 3, 0, 16777215,
                            Graphics.TOP | Graphics.LEFT);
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
                if (bullets != null) {
                    // After removeBullet the table is a new array and never null, so a removal
                    // always leaves this pass. At most one bullet is removed per frame, and the
                    // rest are tested again next frame.
                    outer: for (short s = 0; s < bullets.length; s++) {
                        Sprite player = GameBase.actors[0];
                        Sprite shooter = GameBase.actors[bullets[s][5]];
                        if (bullets[s][5] == 0) {
                            // The player's bullet: removed once it leaves the map, else tested
                            // against every visible actor near the player
                            if (Sprite.outOfBounds(bullets[s][1] >> 8, bullets[s][3] > 0)) {
                                removeBullet(s);
                                break;
                            }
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
                                            // number adds ImageDraw.randomInt(60) on top, so it can
                                            // exceed the health actually removed.
                                            int damage = Player.getAttack(0) * 20;
                                            boolean critical = damage > Player.criticalLimit(0);
                                            int dealt = damage < 0 ? 1 : damage;
                                            target.health -= dealt;
                                            int shown = dealt + ImageDraw.randomInt(60);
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
                            // On a hit the shooter handles the result through hurtPlayer, and the
                            // bullet is removed afterwards.
                            if (player.hitTest(bullets[s][1], bullets[s][2], box, 0)) {
                                shooter.hurtPlayer();
                                removeBullet(s);
                                break;
                            }
                        }
                    }
                }
            }
            drawCodeDigits();
            drawDialog();
            // Active floating texts rise 2 pixels per frame and switch off once y falls below 270;
            // popups and popupTexts must have the same length.
            for (int i = 0; i < popups.length; i++) {
                if (popups[i][0] == 1) {
                    Draw.resetClip(GameBase.graphics);
                    GameBase.graphics.setColor(16777215);
                    GameBase.graphics.setFont(Metrics.font);
                    DialogBox.drawText(GameBase.graphics, popupTexts[i], 240, popups[i][1], popups[i][2], 0, Graphics.BOTTOM | Graphics.RIGHT);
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
        Draw.drawRegion(GameBase.graphics, hudImages[3], 42, 10, hudImages[3].getWidth() * Player.getHp(0) / Player.getMaxHp(0), hudImages[3].getHeight() / 2, 0, 0);
        // MP uses a fixed 61-pixel full width and reads from source row 9 of the same image.
        Draw.drawRegion(GameBase.graphics, hudImages[3], 42, 19, 61 * Player.getMp(0) / Player.getMaxMp(0), hudImages[3].getHeight() / 2 + 1, 0, 9);
        // The weapon strip has three equal cells, and Player.getEquippedSlot(0) from 0 to 2 picks the cell.
        Draw.drawRegion(GameBase.graphics, hudImages[1], 25, 27, hudImages[1].getWidth() / 3, hudImages[1].getHeight(), hudImages[1].getWidth() / 3 * Player.getEquippedSlot(0), 0);
        // firstGroup and secondGroup become 1 when the player owns a skill with id 0–3 or 4–7; the
        // loop can stop once both are found.
        int firstGroup = 0;
        int secondGroup = 0;
        for (int i = 0; i < Player.getPropCount(); i++) {
            if (firstGroup == 0 && Player.getItemId(1, i) == 0 || Player.getItemId(1, i) == 1 || Player.getItemId(1, i) == 2 || Player.getItemId(1, i) == 3) {
                firstGroup = 1;
            } else if (secondGroup == 0 && Player.getItemId(1, i) == 4 || Player.getItemId(1, i) == 5 || Player.getItemId(1, i) == 6 || Player.getItemId(1, i) == 7) {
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
        GameBase.graphics.setColor(Player.getMp(0) >= 15 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 - hudImages[2].getWidth() / 5 / 2 + 3, 320 - hudImages[2].getHeight() + 6, 17, 17);
        GameBase.graphics.setColor(secondGroup != 0 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 + hudImages[2].getWidth() / 5 / 2 + 5, 320 - hudImages[2].getHeight() + 3, 17, 16);
        GameBase.graphics.setColor(Player.getMp(0) >= 15 ? 16777215 : 10197915);
        GameBase.graphics.fillRect(120 + hudImages[2].getWidth() / 5 + hudImages[2].getWidth() / 5 / 2 + 6, 320 - hudImages[2].getHeight() + 4, 15, 22);
        Draw.drawImage(GameBase.graphics, hudImages[2], 120 - hudImages[2].getWidth() / 2, 320 - hudImages[2].getHeight());
        // Bit 262144 selects the first owned skill with id 0–3 and bit 524288 the first with id
        // 4–7; the earliest in skill order wins.
        if (isKeyDown(262144)) {
            for (int i = 0; i < Player.getPropCount(); i++) {
                if (Player.getItemId(1, i) == 0 || Player.getItemId(1, i) == 1 || Player.getItemId(1, i) == 2 || Player.getItemId(1, i) == 3) {
                    Player.useItem(0, Player.getItemId(1, i));
                    break;
                }
            }
        } else if (isKeyDown(524288)) {
            for (int i = 0; i < Player.getPropCount(); i++) {
                if (Player.getItemId(1, i) == 4 || Player.getItemId(1, i) == 5 || Player.getItemId(1, i) == 6 || Player.getItemId(1, i) == 7) {
                    Player.useItem(0, Player.getItemId(1, i));
                    break;
                }
            }
        }
        // Clamp example: cameraX 160 gives left 160 / 8 - 25 = -5, raised to 0. The right and
        // bottom checks keep the 80x60 window inside the map scaled down by 8.
        if (mapEnabled) {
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
            // slots fall back to actorData, where the row at i * actorDataStride holds flags at +2 and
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
                } else if ((GameBase.actorData[i * GameBase.actorDataStride + 2] & 8) != 0) {
                    if ((GameBase.actorData[i * GameBase.actorDataStride + 2] & 0x80) != 0) {
                        GameBase.graphics.setColor(16711680);
                        GameBase.graphics.fillRect(GameBase.actorData[i * GameBase.actorDataStride + 7] / 8 - left - 2, GameBase.actorData[i * GameBase.actorDataStride + 8] / 8 - top - 4, 4, 5);
                    } else if ((GameBase.actorData[i * GameBase.actorDataStride + 2] & 0x40) != 0) {
                        GameBase.graphics.setColor(16711680);
                        GameBase.graphics.fillRect(GameBase.actorData[i * GameBase.actorDataStride + 7] / 8 - left - 2, GameBase.actorData[i * GameBase.actorDataStride + 8] / 8 - top - 4, 4, 5);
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
        if (!GameBase.gameOver && !dialogQueued) {
            if (!softKeysHidden) {
                DialogBox.drawSoftKeys(GameBase.graphics, "H\u1ec7 th\u1ed1ng", "Menu");
            }
            if (!GameBase.scripted && GameBase.state == 7) {
                // Key 65536 opens the in-game menu in state 17. If the player is on the ground in
                // action 1, 26 or 30, the attack flag is cleared and an animation chosen by weapon
                // is set first.
                if (isKeyDown(Dialog.KEY_BACK)) {
                    DialogBox.setActive(false);
                    Sprite player;
                    if ((player = GameBase.actors[0]).airState == 0 && (player.animationId == 1 || player.animationId == 26 || player.animationId == 30)) {
                        player.attacking = false;
                        player.setFrame(0);
                        switch (Player.getEquippedSlot(0)) {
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
                    releaseImages(false);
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
                // Key 32768 switches to state 9 with screenStep 0 and stops the sound player; splash
                // 2 is reloaded every time here.
                if (isKeyDown(32768)) {
                    GameBase.state = 9;
                    GameBase.transitionMode = 0;
                    GameBase.screenStep = 0;
                    menuIndex = 0;
                    soundPlayer.clear();
                    releaseImages(false);
                    splashImages[2] = ImageLoader.load("/UI/splash2.png");
                }
            }
        }
    }

    /**
     * Shown over the frozen stage once the player's HP is gone: the failure jingle plays once,
     * the text stays for 40 frames, then showFailedPage opens the "failed" page.
     */
    private void drawGameOver() {
        if (frameTicks++ == 0) {
            playMusic(4);
        }
        DialogBox.drawText(graphics, "Kh\u00f4ng t.c\u00f4ng", -1, 160, 0, 16777215, Graphics.TOP | Graphics.LEFT);
        if (frameTicks > 40) {
            frameTicks = 0;
            gameOver = false;
            showFailedPage();
        }
    }

    /**
     * Counts one combo step and restarts the 2000 ms window. Calls while comboStarted is true do
     * nothing, so the count rises once per reset of that flag.
     */
    public static void startCombo() {
        if (!comboStarted) {
            comboTime = System.currentTimeMillis();
            comboHits++;
            comboBounce = 0;
            comboStarted = true;
        }
    }

    /**
     * The timer bar shrinks from 68 pixels to 0 over 2000 ms: at 500 ms it is 68 - 500 * 68 / 2000
     * = 51 pixels. After 2000 ms the count drops to 0 following this draw, which hides the panel
     * from the next frame.
     */
    private void drawComboPanel(int x, int y) {
        if (comboHits < 1) {
            return;
        }
        int elapsed = (int) (System.currentTimeMillis() - comboTime);
        Draw.drawRegion(GameBase.graphics, comboPanel, 240 - comboPanel.getWidth(), 78, 141, 49, 0, 0);
        Draw.drawRegion(GameBase.graphics, comboPanel, 240 - comboPanel.getWidth() + 69, 119, 68 - elapsed * 68 / 2000, 7, 69, 49);
        // The tens digit is drawn only for counts of 10 or more.
        if (comboHits / 10 > 0) {
            Draw.drawDigit(GameBase.graphics, hitNumberImages[0], comboHits / 10, 148, 90, 29, 27, 1);
        }
        // The ones digit jumps up for the first two frames
        switch (comboBounce) {
            case 0:
            case 1:
                Draw.drawDigit(GameBase.graphics, hitNumberImages[0], comboHits % 10, 148, 86, 29, 27, 0);
                comboBounce++;
                break;
            default:
                Draw.drawDigit(GameBase.graphics, hitNumberImages[0], comboHits % 10, 148, 90, 29, 27, 0);
                break;
        }
        if (elapsed >= 2000) {
            comboHits = 0;
        }
    }

    /**
     * Splits a non-negative number into base-100 groups and restarts digitStep: 1234567 gives 67,
     * 45, 23 and 1. A negative number is copied into all four slots and switches hasDigits off.
     */
    public static void setNumber(int number, int unused) {
        if (number < 0) {
            digits[0] = number;
            digits[1] = number;
            digits[2] = number;
            digits[3] = number;
            hasDigits = false;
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
        hasDigits = true;
    }

    /*
     * Draws and drives several overlays on the shared `screen` canvas: a blinking key-sequence prompt
     * above an actor, a queue of sliding messages, a two-step exit confirmation, an animated menu, a
     * framed confirm box with the money total, and a paged dialogue box with speaker portraits. Most
     * state is static, so other code starts these with setCodeDigits, addMessage and startDialog, and
     * the per-frame draw methods then use that state and move it forward on key presses. Images load
     * lazily inside the draw methods. The call that loads them draws nothing, and drawing starts on
     * the next frame. These methods leave their screen by setting GameBase.state.
     */



    private Image portraitImage;








    /**
     * True while the prompt still accepts key presses. It is set and cleared together with
     * hasDigits in setCodeDigits.
     */
    static boolean digitsMoving;


    private int titleIndex;

    /**
     * Current drawn width of each drawRightMenu entry. The array is made again, with every entry at
     * 120, when a menu of another length is passed in.
     */
    private int[] entryWidths;

    private Image framePanel;

    private Image[] textBoxImages;


    private Image[] markerImages;










    /**
     * Cycles 1 to 6 while drawMenuFrame is called with b true. Halved, it pushes the two arrow
     * markers outward by 0 to 3 pixels.
     */
    private byte arrowOffset;










    static {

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
            // Only when slotMode is set does clearing the code also write 99 into column 7 of
            // the scriptRows row indexed by scriptRow.
            if (slotMode) {
                scriptRows[scriptRow][7] = 99;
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
        final int baseX = (GameBase.actors[actorIndex].posX >> 8) - GameBase.cameraX - 9;
        final int baseY = (GameBase.actors[actorIndex].posY >> 8) - GameBase.cameraY - 18;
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
                            sx = baseX;
                            sy = baseY - 18 - 48;
                            break;
                        case 2:
                            sx = baseX - 18;
                            sy = baseY - 14;
                            break;
                        case 4:
                            sx = baseX + 18;
                            sy = baseY - 14;
                            break;
                        default:
                            sx = baseX;
                            sy = baseY - 48;
                            break;
                    }
                } else {
                    sx = baseX;
                    sy = baseY + GameBase.actors[actorIndex].anchor[1];
                }
                // Each icon is an 18x18 frame from keyIconImage. The clip cuts the frame out of the
                // sheet, which is drawn shifted by -24 in y. Anchor 20 is the MIDP TOP|LEFT
                // anchor.
                graphics.setClip(sx, sy, 18, 18);

                // The two blink phases use sheet columns 0 and -18 for the frame. The inner 12x12
                // clip then picks the glyph for value v at x offset (v-1)*12, on row 0 or 12
                // depending on the phase.
                if (this.frameCounter % 6 < 3) {
                    graphics.drawImage(keyIconImage, sx, sy - 24, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(sx + 3, sy + 3, 12, 12);
                    graphics.drawImage(keyIconImage, sx + 3 - (digits[k] - 1) * 12, sy + 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(keyIconImage, sx - 18, sy - 24, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(sx + 3, sy + 3, 12, 12);
                    graphics.drawImage(keyIconImage, sx + 3 - (digits[k] - 1) * 12, sy + 3 - 12, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Only one part is checked per call, from index 3 down to 0, so the keys have to be
        // pressed in that order. Each isXxxPressed(true) call is made only for the key the part's
        // value names. Clearing the last part calls setCodeDigits(-1), which hides the prompt.
        if (digitsMoving) {
            // The highest remaining digit waits for its key; the last one clears the whole code
            boolean pressed = false;
            if (digits[3] > 0) {
                switch (digits[3]) {
                    case 1:
                        pressed = isUpKeyPressed(true);
                        break;
                    case 2:
                        pressed = isLeftKeyPressed(true);
                        break;
                    case 3:
                        pressed = isDownKeyPressed(true);
                        break;
                    case 4:
                        pressed = isRightKeyPressed(true);
                        pressed |= isSelectPressed(true);
                        break;
                    case 5:
                        pressed = isSelectPressed(true);
                        break;
                    case 6:
                        pressed = isKey7Pressed(true);
                        break;
                    case 7:
                        pressed = isKey9Pressed(true);
                    case 8:
                        pressed |= isKey0Pressed(true);
                        break;
                    case 9:
                        pressed = isStarPressed(true);
                        break;
                    case 10:
                        pressed = isPoundPressed(true);
                        break;
                }
                if (pressed) {
                    digits[3] = 0;
                }
            } else if (digits[2] > 0) {
                switch (digits[2]) {
                    case 1:
                        pressed = isUpKeyPressed(true);
                        break;
                    case 2:
                        pressed = isLeftKeyPressed(true);
                        break;
                    case 3:
                        pressed = isDownKeyPressed(true);
                        break;
                    case 4:
                        pressed = isRightKeyPressed(true);
                        pressed |= isSelectPressed(true);
                        break;
                    case 5:
                        pressed = isSelectPressed(true);
                        break;
                    case 6:
                        pressed = isKey7Pressed(true);
                        break;
                    case 7:
                        pressed = isKey9Pressed(true);
                    case 8:
                        pressed |= isKey0Pressed(true);
                        break;
                    case 9:
                        pressed = isStarPressed(true);
                        break;
                    case 10:
                        pressed = isPoundPressed(true);
                        break;
                }
                if (pressed) {
                    digits[2] = 0;
                }
            } else if (digits[1] > 0) {
                switch (digits[1]) {
                    case 1:
                        pressed = isUpKeyPressed(true);
                        break;
                    case 2:
                        pressed = isLeftKeyPressed(true);
                        break;
                    case 3:
                        pressed = isDownKeyPressed(true);
                        break;
                    case 4:
                        pressed = isRightKeyPressed(true);
                        pressed |= isSelectPressed(true);
                        break;
                    case 5:
                        pressed = isSelectPressed(true);
                        break;
                    case 6:
                        pressed = isKey7Pressed(true);
                        break;
                    case 7:
                        pressed = isKey9Pressed(true);
                    case 8:
                        pressed |= isKey0Pressed(true);
                        break;
                    case 9:
                        pressed = isStarPressed(true);
                        break;
                    case 10:
                        pressed = isPoundPressed(true);
                        break;
                }
                if (pressed) {
                    digits[1] = 0;
                }
            } else if (digits[0] > 0) {
                switch (digits[0]) {
                    case 1:
                        pressed = isUpKeyPressed(true);
                        break;
                    case 2:
                        pressed = isLeftKeyPressed(true);
                        break;
                    case 3:
                        pressed = isDownKeyPressed(true);
                        break;
                    case 4:
                        pressed = isRightKeyPressed(true);
                        pressed |= isSelectPressed(true);
                        break;
                    case 5:
                        pressed = isSelectPressed(true);
                        break;
                    case 6:
                        pressed = isKey7Pressed(true);
                        break;
                    case 7:
                        pressed = isKey9Pressed(true);
                    case 8:
                        pressed |= isKey0Pressed(true);
                        break;
                    case 9:
                        pressed = isStarPressed(true);
                        break;
                    case 10:
                        pressed = isPoundPressed(true);
                        break;
                }
                if (pressed) {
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
    public static void addMessage(final String msg, final int color) {
        for (int i = 0; i < GameScreen.popups.length; i++) {
            if (GameScreen.popups[i][0] == 0) {
                GameScreen.popupTexts[i] = msg;
                GameScreen.popups[i][0] = 1;
                GameScreen.popups[i][1] = 320;
                GameScreen.popups[i][2] = color;
                // When the previous message, in another slot, has moved less than 20 from its start
                // of 320, the new one starts 20 behind it. Example: the last is at 310, so the gap
                // is 10 and the new one starts at 330. An older message that has moved further
                // leaves the new one at 320.
                if (i != lastSlot && 320 - GameScreen.popups[lastSlot][1] <= 20) {
                    GameScreen.popups[i][1] = 340 - (320 - GameScreen.popups[lastSlot][1]);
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
                if (this.exitBackground == null) {
                    try {
                        this.exitBackground = Image.createImage("/gjlogo/exit_bg.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    graphics.drawImage(this.exitBackground, 0, 0, 0);
                    DialogBox.drawText(graphics, "X\u00e1c nh\u1eadn thoa\u0301t?", -1, 160, 16777215, 0, 0);
                    DialogBox.drawSoftKeys(graphics, "Co\u0301", "Kh\u00f4ng");
                    // The first key mask moves on to the follow-up page. The second returns to
                    // screen 5, or to screen 9 with cursor reset when inGame is set, and it drops
                    // the background image and asks for a garbage collection.
                    if (isKeyDown(32768)) {
                        this.dialogState = 1;
                    } else if (isKeyDown(Dialog.KEY_BACK)) {
                        if (!inGame) {
                            GameBase.state = 5;
                        } else {
                            cursor = 0;
                            GameBase.state = 9;
                        }
                        this.dialogState = 0;
                        this.exitBackground = null;
                        System.gc();
                    }
                }
                break;
            case 1:
                // exitBackground is still held from state 0, so this state normally draws at once
                // without reloading.
                if (this.exitBackground == null) {
                    try {
                        this.exitBackground = Image.createImage("/gjlogo/exit_bg.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    graphics.drawImage(this.exitBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The three lines are centred on the screen height: the middle line sits at
                    // (320 - fontHeight) / 2 and the others sit one fontHeight above and below it.
                    DialogBox.drawText(graphics, "Tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n", -1, (320 - Metrics.fontHeight >> 1) - Metrics.fontHeight, 16777215, 0, 0);
                    DialogBox.drawText(graphics, "Do trong c\u00e1c k\u00eanh game", -1, 320 - Metrics.fontHeight >> 1, 16777215, 0, 0);
                    DialogBox.drawText(graphics, "Http://portal.example", -1, (320 - Metrics.fontHeight >> 1) + Metrics.fontHeight, 16777215, 0, 0);
                    DialogBox.drawSoftKeys(graphics, "OK", "Thoa\u0301t");
                    // Both keys end on state 0. The first also asks the platform to open a web
                    // page and ignores any failure from that request.
                    if (isKeyDown(32768)) {
                        try {
                            cMIDlet.instance.platformRequest("http://portal.example");
                        } catch (Exception exception1) {
                        }
                        GameBase.state = 0;
                    } else if (isKeyDown(Dialog.KEY_BACK)) {
                        GameBase.state = 0;
                    }
                }
                break;
        }
    }

    /**
     * Makes the same platform request as the exit page's first key, then sets state 0.
     */
    private static void openHomepage() {
        try {
            cMIDlet.instance.platformRequest("http://portal.example");
        } catch (Exception exception) {
        }
        GameBase.state = 0;
    }

    /**
     * Redraws the main screen every call, then draws the menu over it. While the panel image is
     * still loading, only the main screen shows.
     */
    private void drawRightMenu(String[] labels, int selected) {
        drawMainScreen();
        // Every entry starts 120 pixels wide.
        if (this.entryWidths == null || this.entryWidths.length != labels.length) {
            this.entryWidths = new int[labels.length];
            for (int i = 0; i < this.entryWidths.length; i++) {
                this.entryWidths[i] = 120;
            }
        }
        int menuWidth = 176;
        if (this.framePanel != null) {
            for (int i = 0; i < labels.length; i++) {
                // The selected entry widens, the others shrink back
                if (selected == i) {
                    // Widths move by 5 per call. The selected entry grows while it is under 136,
                    // so it goes 120, 125, 130, 135, 140 and stops. Other entries shrink while
                    // they are above 116, so they settle at 115.
                    if (this.entryWidths[i] < menuWidth - 40) {
                        this.entryWidths[i] = this.entryWidths[i] + 5;
                    }
                } else if (this.entryWidths[i] > 120 - 4) {
                    this.entryWidths[i] = this.entryWidths[i] - 5;
                }
                int h = Metrics.fontHeight + 8;
                // The panel is centred in the band from x 32 to 208. Rows are spaced by 220 / (n +
                // 2). Example: three entries give 44, so the rows sit at y 94, 138 and 182.
                ImageDraw.drawTiled(graphics, this.framePanel, 32 + (menuWidth - this.entryWidths[i]) / 2, 50 + 220 / (labels.length + 2) * (i + 1), this.entryWidths[i], h);
                DialogBox.drawText(graphics, labels[i], 120, 50 + 220 / (labels.length + 2) * (i + 1) + (h - Metrics.fontHeight) / 2, (selected == i) ? 15597476 : 12377147, 6362880, Graphics.TOP | Graphics.HCENTER);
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
    private boolean drawMenuFrame(final String title, final boolean animateArrows) {
        if (this.frameImages == null) {
            this.frameImages = new Image[4];
        }
        if (this.textBoxImages == null) {
            this.textBoxImages = new Image[2];
        }
        if (this.markerImages == null) {
            this.markerImages = new Image[2];
        }
        if (this.framePanel != null && this.frameImages[0] != null && this.frameImages[1] != null && this.frameImages[2] != null && this.frameImages[3] != null && this.textBoxImages[0] != null && this.markerImages[0] != null && this.markerImages[1] != null && this.digitStrip != null) {
            final int h = Metrics.fontHeight + 6;
            // The background is centred on the screen with MIDP anchor 3 (HCENTER|VCENTER). The
            // frame body then fills the band from x 32 to 208 and from y 56 down to where the
            // bottom strip starts.
            graphics.drawImage(this.frameImages[2], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            ImageDraw.drawTiled(graphics, this.frameImages[0], 32, 56, 176, 208 - this.frameImages[1].getHeight());
            graphics.setColor(6568729);
            graphics.fillRect(40, 56 + h + 5 + 3, 160, 208 - h - 5 - 3 - this.frameImages[1].getHeight());
            graphics.setColor(6568729);
            graphics.fillRect(32 + (176 - this.textBoxImages[0].getWidth()) / 2 - 3, 264 - this.frameImages[1].getHeight() - 1 - this.textBoxImages[0].getHeight() - 3, this.textBoxImages[0].getWidth() + 6, this.textBoxImages[0].getHeight() - 3);
            graphics.drawImage(this.textBoxImages[1], 120, 56 + h + 5 + 3 + 3, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(this.textBoxImages[0], 32 + (176 - this.textBoxImages[0].getWidth()) / 2, 264 - this.frameImages[1].getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.frameImages[1], 32, 264, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.frameImages[3], 32 + (176 - this.frameImages[3].getWidth()) / 2, 264 - this.frameImages[1].getHeight() - 2, Graphics.TOP | Graphics.LEFT);
            ImageDraw.drawTiled(graphics, this.framePanel, 47, 61, 146, h);
            if (animateArrows) {
                if (this.arrowOffset >= 6) {
                    this.arrowOffset = 0;
                }
                this.arrowOffset++;
            }
            // The arrows sit either side of the title. The title's half width is estimated as its
            // character count times the width of one fixed sample string, halved. The left arrow
            // uses the first quarter of point.png and the right arrow uses the second quarter.
            ImageDraw.drawRegion(graphics, this.markerImages[0], 120 - title.length() * Metrics.font.stringWidth("V\u00e0o") / 2 - 3 - this.arrowOffset / 2, 61 + (h - this.markerImages[0].getHeight()) / 2, 0, 0, this.markerImages[0].getWidth() / 4, this.markerImages[0].getHeight(), Graphics.TOP | Graphics.RIGHT);
            ImageDraw.drawRegion(graphics, this.markerImages[0], 120 + title.length() * Metrics.font.stringWidth("V\u00e0o") / 2 + 3 + this.arrowOffset / 2, 61 + (h - this.markerImages[0].getHeight()) / 2, this.markerImages[0].getWidth() / 4, 0, this.markerImages[0].getWidth() / 4, this.markerImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            DialogBox.drawText(graphics, title, 120, 61 + (h - Metrics.fontHeight) / 2, 15597476, 6362880, Graphics.TOP | Graphics.HCENTER);
            Draw.drawRegion(graphics, this.markerImages[1], 32 + (176 - this.frameImages[3].getWidth()) / 2 + 7, 264 - this.frameImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
            // Draws Player.money with digitStrip as a strip of 11 equal glyphs, centred in
            // the space left after the label inside the rightmenu3 strip.
            Draw.drawNumber(graphics, this.digitStrip, Player.money, 32 + (176 - this.frameImages[3].getWidth()) / 2 + 7 + this.markerImages[1].getWidth() / 7 + (this.frameImages[3].getWidth() - this.markerImages[1].getWidth() / 7 - 7) / 2, 264 - this.frameImages[1].getHeight() - 2 + 3 + 2, this.digitStrip.getWidth() / 11, this.digitStrip.getHeight(), 2);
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
        if (this.textBoxImages[1] == null) {
            this.textBoxImages[1] = ImageLoader.load("/UI/textbox2.png");
        }
        if (this.textBoxImages[0] == null) {
            this.textBoxImages[0] = ImageLoader.load("/UI/textbox0.png");
        }
        if (this.markerImages[0] == null) {
            this.markerImages[0] = ImageLoader.load("/UI/point.png");
        }
        if (this.markerImages[1] == null) {
            this.markerImages[1] = ImageLoader.load("/UI/word1.png");
        }
        if (this.digitStrip == null) {
            this.digitStrip = ImageLoader.load("/UI/moneynum.png");
        }
        return false;
    }

    /**
     * Frees the previous screen's images through releaseImages(true), loads splash1 to splash4
     * into slots 1 to 4, resets the menu cursor, page and inGame, plays music track 0 and switches to
     * screen 5.
     */
    public final void initSplash() {
        releaseImages(true);
        for (int i = 1; i <= 4; i++) {
            GameScreen.splashImages[i] = ImageLoader.load(new StringBuffer().append("/UI/splash").append(i).append(".png").toString());
        }
        cursor = 0;
        menuIndex = 1;
        inGame = false;
        this.titleIndex = 0;
        playMusic(0);
        GameBase.state = 5;
    }

    /**
     * With newGame false only the run flags, the music and the first save byte are cleared. With
     * newGame true it also restores firstRun, sets nextLevel to 101 and sets every other save
     * byte to 1. The flag is passed on to Player.resetItems.
     */
    private void reset(final boolean newGame) {
        ItemCatalog.stage = 0;
        GameScreen.failedPageShown = false;
        pending = false;
        GameScreen.lastFrame = 0;
        dialogActive = false;
        GameScreen.dialogQueued = false;
        this.titleIndex = 0;
        Music.stop();
        Music.currentTrack = null;
        GameScreen.stageLocked[0] = 0;
        if (newGame) {
            Music.currentTrack = null;
            firstRun = true;
            nextLevel = 101;
            for (int i = 1; i < GameScreen.stageLocked.length; i++) {
                GameScreen.stageLocked[i] = 1;
            }
        }
        Player.resetItems(newGame);
    }

    public static void startDialog(final int dialogIndex, final int mapIndex) {
        // A call made while a dialogue is still showing is ignored, so the current lines are never
        // replaced halfway through.
        if (!dialogActive) {
            GameScreen.dialogueStyle = mapIndex;
            GameScreen.lineIndex = 0;
            GameScreen.dialogueIndex = dialogIndex;
            dialogActive = true;
            DialogBox.setActive(false);
            // Only a ones digit of 0 loads lines from GameText.dialogues. Any other ones digit
            // keeps whatever dialogueLines already holds. Example: mapIndex 10 loads the lines and,
            // through its tens digit 1, shows them in the centred layout.
            switch (GameScreen.dialogueStyle % 10) {
                case 0:
                    dialogueLines = GameText.dialogues[GameScreen.dialogueIndex];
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
        // The bar's size sets the text area in both layouts: the wrap width is its width minus 8,
        // centred on the 240-pixel screen.
        final int h = GameScreen.bottomBar.getHeight();
        final int w = GameScreen.bottomBar.getWidth() - 8;
        if (GameScreen.dialogueStyle / 10 == 0) {
            if (!this.hasHead) {
                // The speaker name runs up to the full-width colon
                String name = "";
                int k = 0;
                do {
                    name += GameScreen.dialogueLines[GameScreen.lineIndex].charAt(k);
                } while (GameScreen.dialogueLines[GameScreen.lineIndex].charAt(k++) != ':' && k < GameScreen.dialogueLines[GameScreen.lineIndex].length());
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
                        this.portraitImage = Image.createImage(new StringBuffer().append("/h_image/").append(headFile).toString());
                    }
                } catch (Exception exception) {
                }
            }
            if (this.hasHead) {
                // The portrait sits in the bottom-right corner, behind the bar that is drawn next.
                Draw.drawImage(graphics, this.portraitImage, 240 - this.portraitImage.getWidth(), 320 - this.portraitImage.getHeight());
            }
            Draw.drawImage(graphics, GameScreen.bottomBar, 0, 320 - h);
            // The text box is two lines tall and sits 6 pixels above the bottom edge, over the
            // bar.
            DialogBox.typeText(graphics, GameScreen.dialogueLines[GameScreen.lineIndex], textColor, 240 - w >> 1, 320 - (Metrics.fontHeight << 1) - 6, w, Metrics.fontHeight << 1);
        } else if (GameScreen.dialogueStyle / 10 == 1) {
            final int y = 320 - h >> 1;
            Draw.clear(graphics, 0);
            DialogBox.typeText(graphics, GameScreen.dialogueLines[GameScreen.lineIndex], 16777215, 240 - w >> 1, y + (h - (Metrics.fontHeight << 1) >> 1), w, Metrics.fontHeight << 1);
        }
        // A line advances only once DialogBox reports that it has finished drawing, so a key press
        // during drawing is ignored. The portrait is dropped so the next line resolves its own
        // speaker.
        if (isKeyDown(Dialog.KEY_OK) && DialogBox.isDone()) {
            DialogBox.setActive(false);
            GameScreen.lineIndex++;
            this.portraitImage = null;
            this.hasHead = false;
            System.gc();
            // After the last line the dialogue closes and its lines are released. Only then does
            // startDialog accept a new dialogue.
            if (GameScreen.lineIndex >= GameScreen.dialogueLines.length) {
                GameScreen.lineIndex = 0;
                dialogActive = false;
                GameScreen.dialogueLines = null;
            }
        }
    }
}
