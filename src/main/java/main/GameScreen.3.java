/*
 * Runs the main game screen as a tick-driven controller whose methods are called once per frame
 * and share state through static fields. `updateState` loads a level over several calls, stepping
 * through `lastChoice`, and ends by handing control to state 7 through `nextState`. `keyToMask`
 * turns device key codes into bit masks held in `keysNow`/`keysPrev`. The `is*Pressed` helpers
 * test those masks after `isInputLocked` and the dialog/transition flags. The shop and sell
 * screens share `filteredIds`, `amount`, `difficulty` and the `dialog` list: list screens advance
 * `amount` by a factor of ten into quantity entry and again into trade confirmation, and the trade
 * and quantity code divides it back.
 */
package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Draw;
import unnamed.DialogBox;
import unnamed.LoadState;
import unnamed.Metrics;
import unnamed.SoundPlayer;

// GameScreen - màn hình chính của game: các bước nạp màn chơi, ánh xạ phím
// và các menu cửa hàng / mua bán.

public final class GameScreen extends GameBase implements Metrics {
        public static GameState gameState = new GameState();
        public static SoundPlayer dialogs = new SoundPlayer();
        public static Effects dialogStore = new Effects();
        public static Dialog dialog = new Dialog();
        /**
         * Sized to 41 in loadAnims, matching the number of animation slots, but no element is
         * filled in the code shown here.
         */
        static Image[] actorImages;
        /**
         * Fixed at three slots.
         */
        static Image[] frameImages = new Image[3];
        static Image image;
        static int frameCount;
        /**
         * Cleared at the start of every level load in updateState step 0.
         */
        private static boolean loadScreenMode = false;
        /**
         * Current step of updateState: 0 resets, 1 and 8 wait for the transition, 2 draws tips, 3
         * loads resources, 4 handles music, 5 waits for dialogs, 9 finishes. It is private and
         * never set to 6 or 7, so those steps do not exist.
         */
        private int lastChoice;
        /**
         * Index of the loading tip shown next; step 2 advances it modulo the tip count, so
         * successive loads cycle through all tips.
         */
        private int scrollOffset = 0;
        /**
         * Selected row in updateMenu; kept in 0..menuItems.length-1 by wrapping in both
         * directions.
         */
        private int optionIndex;
        private String[] menuItems;
        /**
         * Selected button on the download page; it wraps within 0..helpTexts.length-2, so the last
         * helpTexts entry is never an index target.
         */
        private int choiceIndex;
        private String[] helpTexts;
        /**
         * Stage code shared by the shop screens. A list value such as 9 becomes 90 on Select
         * (quantity entry) and 900 on Select again (confirmation). drawQuantity's Back divides by
         * 10, and handleTrade divides by 100 to return to the list value. drawStore hides the item
         * name once it reaches 100.
         */
        static int amount;
        /**
         * Holds the quantity chosen in drawQuantity, not a game difficulty; it stays at least 1
         * and is reset to 1 after each trade attempt or Back.
         */
        private short difficulty;
        /**
         * Item ids listed by the current shop screen; rebuilt by buildSellableList,
         * initFilteredList or buildCombinedList and nulled when the shop closes, so it must be
         * rebuilt before the next draw.
         */
        private static short[] filteredIds;
        static int frameCounter3 = 0;
        static int lastFrame;
        static byte[] saveData;
        static String title;
        private static boolean acceptedTerms;
        private boolean aiming;
        private static int[][] bgLayers;
        private int pauseCount;
        static int pendingTrade;
        /**
         * Only column 0 of each row is touched here: step 0 of updateState zeroes it for every
         * row.
         */
        private static int[][] levelTable;
        /**
         * Set to -1 at the start of each level load.
         */
        private static int countdown;

        // Nạp màn chơi theo từng bước; mỗi lần gọi chạy một bước.
        private void updateState() {
                // Step 0 resets per-level state in one call: it clears levelTable flags, drops
                // background layers, silences sounds, closes the dialog box and starts the frame
                // transition that step 1 waits on.
                if (this.lastChoice == 0) {
                        for (int i = 0; i < levelTable.length; i++) {
                                levelTable[i][0] = 0;
                        }

                        // The per-load pause counter starts at 30 each time.
                        this.pauseCount = 30;
                        bgLayers = null;
                        dialogs.clear();
                        countdown = -1;
                        this.aiming = true;
                        acceptedTerms = false;
                        LoadState.active = false;
                        loadScreenMode = false;
                        setDigits(-1, -1);
                        DialogBox.setOpen(false);
                        Dialog.setOrigin(0, 0);
                        Draw.startFrame();
                        // Advancing here guarantees the reset runs exactly once per load, because
                        // later calls enter the other branches.
                        this.lastChoice = 1;
                } else if (this.lastChoice == 1) {
                        // Waits, one call per frame, until the transition begun by Draw.startFrame
                        // finishes before drawing the loading screen.
                        if (!Draw.isTransitioning(screen)) {
                                this.lastChoice = 2;
                        }

                } else if (this.lastChoice == 2) {
                        Draw.fillBackground(screen, 0);
                        // The tips panel is skipped while busy and for screens 602 and 603; step 3
                        // still follows either way.
                        if (!busy && screenId != 602 && screenId != 603) {
                                Graphics graphics = screen;
                                Draw.drawPanel(graphics, 0, 92, 240, 90, 1778207, 14416364);
                                graphics = screen;
                                Draw.drawPanel(graphics, 1, 93, 238, 88, 14416364, 7581604);
                                DialogBox.drawText(screen, "Tips hay:", -1, 97, 15597476, 6362880, 20);
                                // The wrap width is 240 divided by the pixel width of a sample
                                // string, minus one; with a sample width of 24 that gives 240/24-1
                                // = 9.
                                String[] lines = DialogBox.wrap(GameText.buildTips()[this.scrollOffset],
                                                240 / Metrics.font.stringWidth("Vào") - 1);

                                // Lines are stacked 20 pixels apart from y = 117, so three wrapped
                                // lines land at 117, 137 and 157.
                                for (int i = 0; i < lines.length; ++i) {
                                        graphics = screen;
                                        String line = lines[i];
                                        DialogBox.drawText(graphics, line, -1, 117 + i * 20, 15259487, 4600143, 20);
                                }

                                DialogBox.drawText(screen, "Nhân XYZ......", -1, 300, 16777215, 0, 20);
                                // Rotating after drawing means the next load shows the next tip;
                                // with 5 tips an offset of 4 wraps to 0.
                                ++this.scrollOffset;
                                this.scrollOffset %= GameText.buildTips().length;
                        }

                        this.lastChoice = 3;
                } else if (this.lastChoice == 3) {
                        // Step 3 loads the level in this order: release old images, prepare music
                        // for the screen, load level images, reset effects, then restore a pending
                        // item.
                        releaseImages(true);
                        Music.playFor(screenId);
                        Music.loadFor(screenId);
                        loadLevelImages(screenId);
                        dialogStore.init();
                        Music.prepareFor(screenId);
                        // A pending item id of -1 means none; otherwise it is equipped and the
                        // five saved effect slots are copied back. The field is reset to -1 so
                        // this happens only once.
                        if (Player.pendingItem != -1) {
                                Player.equip(Player.pendingItem);
                                Effects.primary = Effects.primarySaved;
                                Effects.secondary = Effects.secondarySaved;
                                Effects.tertiary = Effects.tertiarySaved;
                                Effects.quaternary = Effects.quaternarySaved;
                                Effects.quinary = Effects.quinarySaved;
                                Player.pendingItem = -1;
                        }

                        this.lastChoice = 4;
                } else if (this.lastChoice == 4) {
                        // Music is started and stopped only when not busy; the step advances
                        // regardless.
                        if (!busy) {
                                Music.play(screenId, true);
                                Music.stop();
                        }

                        this.lastChoice = 5;
                } else if (this.lastChoice == 5) {
                        // While a dialog is active the method returns early without advancing, so
                        // step 5 repeats every frame until the dialog closes.
                        if (dialogActive) {
                                drawDialog();
                                return;
                        }

                        Draw.endFrame();
                        // Jumps from 5 straight to 8; no step 6 or 7 exists.
                        this.lastChoice = 8;
                } else if (this.lastChoice == 8) {
                        // Step 8 keeps the load screen, effects and HUD updating until the closing
                        // transition ends.
                        LoadState.update(pointerX, pointerY, screen);
                        dialogStore.tick();
                        this.drawHud();
                        if (!Draw.isTransitioning(screen)) {
                                this.lastChoice = 9;
                        }

                } else if (this.lastChoice == 9) {
                        // Resetting to 0 first makes the next call to updateState start a fresh
                        // load.
                        this.lastChoice = 0;
                        if (screenId != 603) {
                                showDialog(1);
                        }

                        // State 7 is the state the shop screens also return to on Back.
                        nextState = 7;
                }
        }

        /**
         * Chooses a sound by track number, or clears all sounds when sound is off. Track 1 groups
         * screens by screenId/100: groups 2 and 8 use soundNames[1], group 3 uses soundNames[3],
         * any other uses soundNames[2]. For example, screen 305 gives 3 and plays soundNames[3].
         * Tracks 3 and 4 pass false instead of true as the second argument; track numbers outside
         * 0..4 play nothing.
         */
        private static void showDialog(int track) {
                if (soundOn) {
                        switch (track) {
                        case 0:
                                dialogs.play(GameText.soundNames[0], true, 1);
                                break;
                        case 1:
                                if (screenId / 100 != 2 && screenId / 100 != 8) {
                                        if (screenId / 100 == 3) {
                                                dialogs.play(GameText.soundNames[3], true, 1);
                                        } else {
                                                dialogs.play(GameText.soundNames[2], true, 1);
                                        }
                                } else {
                                        dialogs.play(GameText.soundNames[1], true, 1);
                                }
                                break;
                        case 2:
                                dialogs.play(GameText.soundNames[4], true, 1);
                                break;
                        case 3:
                                dialogs.play(GameText.soundNames[5], false, 1);
                                break;
                        case 4:
                                dialogs.play(GameText.soundNames[6], false, 1);
                        }
                } else {
                        dialogs.clear();
                }
        }

        /**
         * Silences sounds, locks keys and sets resetPending so that the next keyToMask call
         * resumes the current sound instead of mapping a key.
         */
        public static void pauseGame() {
                dialogs.clear();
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
                                dialogs.play(dialogs.currentId, dialogs.currentSlot, 1);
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
                                case 35:
                                        return 524288;
                                case 42:
                                        return 262144;
                                case 48:
                                        return 1;
                                case 49:
                                        return 2;
                                case 50:
                                        return 4;
                                case 51:
                                        return 8;
                                case 52:
                                        return 16;
                                case 53:
                                        return 32;
                                case 54:
                                        return 64;
                                case 55:
                                        return 128;
                                case 56:
                                        return 256;
                                case 57:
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

        static boolean isSelectPressed(boolean resetPending) {
                // Every helper refuses input in the same order: first an inactive controlling
                // actor, then an open dialog or running transition.
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = resetPending ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 16416 is set by code -5 or digit 5.
                                return (keys & 16416) != 0;
                        }
                }
        }

        static boolean isUpPressed(boolean resetPending) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = resetPending ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 2304 is set by code -2 or digit 8.
                                return (keys & 2304) != 0;
                        }
                }
        }

        static boolean isDownPressed(boolean resetPending) {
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

        static boolean isRightPressed(boolean resetPending) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = resetPending ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 4112 is set by code -3 or digit 4.
                                return (keys & 4112) != 0;
                        }
                }
        }

        static boolean isMenuPressed(boolean resetPending) {
                if (isInputLocked()) {
                        return false;
                } else if (dialogActive || transitioning) {
                        return false;
                } else {
                        int keys = resetPending ? keysNow : keysPrev;
                        if (isBlocked(keys)) {
                                return false;
                        } else {
                                // 8256 is set by code -4 or digit 6.
                                return (keys & 8256) != 0;
                        }
                }
        }

        static boolean isLeftPressed(boolean resetPending) {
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

        static boolean isRightKeyPressed(boolean resetPending) {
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

        static boolean isFirePressed(boolean resetPending) {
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

        static boolean isSoftLeftPressed(boolean resetPending) {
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

        static boolean isSoftRightPressed(boolean resetPending) {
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

        private static boolean isExtraPressed(boolean resetPending) {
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

        private static boolean isSpecialPressed(boolean resetPending) {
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
                // Music.trackIndex indexes actors, with -1 meaning no controlling actor; input
                // counts as locked only while that actor exists and is inactive.
                if (Music.trackIndex != -1 && !actors[Music.trackIndex].active) {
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
                this.drawRightMenu(this.menuItems, this.optionIndex);
                // The mask-1028 helper moves the index back one and the mask-2304 helper moves it
                // forward, each wrapping: with three items, 0 goes to 2 and 2 goes to 0.
                if (this.isDownPressed(true)) {
                        --this.optionIndex;
                        if (this.optionIndex < 0) {
                                this.optionIndex = this.menuItems.length - 1;
                        }
                }

                if (this.isUpPressed(true)) {
                        ++this.optionIndex;
                        if (this.optionIndex >= this.menuItems.length) {
                                this.optionIndex = 0;
                        }
                }

                // Select (mask 49184) returns for options 0 and 1 without other action; Back
                // (65536) goes to state 9 and resets the selection to the first row.
                if (this.isKeyDown(49184)) {
                        switch (this.optionIndex) {
                        case 0:
                                return;
                        case 1:
                                return;
                        }
                } else if (this.isKeyDown(65536)) {
                        nextState = 9;
                        this.optionIndex = 0;
                }

        }

        private void updateDownloadPage() {
                // Clears and repaints the full 240x320 area, then draws the notice and two buttons
                // every frame.
                Draw.fillBackground(screen, 0);
                Draw.fillArea(screen, 0, 0, 240, 320);
                Draw.fillBackground(screen, 138803);
                Dialog.drawMessage(
                                "L\u1eddi khuy\u00ean: Mi\u1ec5n ph\u00ed t\u1ea3i v\u1ec1 (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng), c\u00e1c tr\u00f2 ch\u01a1i t\u00ednh n\u0103ng m\u1ed9t s\u1ed1 h\u1ecdc ph\u00ed s\u1ebd \u0111\u01b0\u1ee3c t\u00ednh ph\u00ed, ph\u00ed c\u1ee5 th\u1ec3 s\u1ebd \u0111\u01b0\u1ee3c nh\u1eafc nh\u1edf \u0111\u1ec3 x\u00e1c nh\u1eadn tr\u00f2 ch\u01a1i!",
                                240, 120, 180);
                DialogBox.drawButtons(screen, "Download Now", "Tr\u01a1\u0309 la\u0323i");
                if (this.isKeyDown(49184)) {
                        try {
                                switch (this.choiceIndex) {
                                case 0:
                                        ((MIDlet) cMIDlet.instance).platformRequest("http://download.example");
                                        break;
                                case 1:
                                        ((MIDlet) cMIDlet.instance).platformRequest("http://download.example");
                                }
                        } catch (Exception e) {
                        }
                }

                // Back closes the dialog box and returns to state 5. Otherwise only one of the two
                // direction groups is handled per frame.
                if (this.isKeyDown(65536)) {
                        DialogBox.setOpen(false);
                        nextState = 5;
                } else if (this.isKeyDown(5140)) {
                        --this.choiceIndex;
                        if (this.choiceIndex < 0) {
                                this.choiceIndex = this.helpTexts.length - 2;
                        }
                } else if (this.isKeyDown(10560)) {
                        ++this.choiceIndex;
                        if (this.choiceIndex > this.helpTexts.length - 2) {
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
                if (this.isKeyDown(65536)) {
                        this.releaseImages(false);
                        loadLevelImages(screenId);

                        for (int i = 0; i < animations.length; ++i) {
                                animations[i].reset();
                        }

                        // In state 17 the shop is closed through closeShop; otherwise control
                        // returns to state 7. Both paths clear the list, the stage code and the
                        // dialog selection.
                        if (nextState == 17) {
                                closeShop();
                                filteredIds = null;
                                amount = 0;
                                this.dialog.reset();
                                DialogBox.setOpen(false);
                        } else {
                                nextState = 7;
                                filteredIds = null;
                                amount = 0;
                                this.dialog.reset();
                                DialogBox.setOpen(false);
                        }
                } else {
                        // Select multiplies the stage code by ten to open quantity entry, e.g. 9
                        // becomes 90. The early return limits each frame to one action.
                        if (this.isKeyDown(49184)) {
                                amount *= 10;
                                return;
                        }

                        // 1028 and 2304 scroll the list and close any open dialog box.
                        if (this.isKeyDown(1028)) {
                                this.dialog.scrollUp();
                                DialogBox.setOpen(false);
                                return;
                        }

                        if (this.isKeyDown(2304)) {
                                this.dialog.scrollDown();
                                DialogBox.setOpen(false);
                                return;
                        }

                        // In state 17, mask 4112 switches to stage 9 with the current list; mask
                        // 8256 switches to stage 6 and rebuilds the list through initFilteredList.
                        // Outside state 17 they do nothing.
                        if (this.isKeyDown(4112)) {
                                if (nextState == 17) {
                                        amount = 9;
                                        this.dialog.reset();
                                        DialogBox.setOpen(false);
                                }
                        } else if (this.isKeyDown(8256) && nextState == 17) {
                                amount = 6;
                                initFilteredList();
                                this.dialog.reset();
                                DialogBox.setOpen(false);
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
                int index = 0;
                boolean shown;
                if (nextState == 17) {
                        // The flag passed to drawConfirmBox is true only in shop state 17.
                        shown = this.drawConfirmBox(" Store ", true);
                } else {
                        shown = this.drawConfirmBox(" Store ", false);
                }

                if (shown) {
                        this.dialog.drawList(screen, filteredIds, x + 15, y + 40, 145, 78, true);
                }

                if (filteredIds.length > 0 && amount < 100) {
                        Dialog.drawMessage(Player.itemName(filteredIds[this.dialog.selected()], 0, true), 122, 48,
                                        y + 135);
                }

        }

        /**
         * Same flow as updateStore, but draws the materials list; the x and y arguments are
         * unused.
         */
        private void updateSellMenu(int x, int y) {
                this.drawShopMaterials(32, 56);
                if (this.isKeyDown(65536)) {
                        this.releaseImages(false);
                        loadLevelImages(screenId);

                        for (int i = 0; i < animations.length; ++i) {
                                animations[i].reset();
                        }

                        if (nextState == 17) {
                                closeShop();
                                filteredIds = null;
                                amount = 0;
                                this.dialog.reset();
                                DialogBox.setOpen(false);
                        } else {
                                nextState = 7;
                                filteredIds = null;
                                amount = 0;
                                this.dialog.reset();
                                DialogBox.setOpen(false);
                        }
                } else {
                        if (this.isKeyDown(49184)) {
                                amount *= 10;
                                return;
                        }

                        if (this.isKeyDown(1028)) {
                                this.dialog.scrollUp();
                                DialogBox.setOpen(false);
                                return;
                        }

                        if (this.isKeyDown(2304)) {
                                this.dialog.scrollDown();
                                DialogBox.setOpen(false);
                                return;
                        }

                        // In state 17, mask 4112 sets stage 5 and rebuilds the list from
                        // buildSellableList, while 8256 sets stage 9. Outside state 17 both set
                        // stage 1. Each path resets the list selection.
                        if (this.isKeyDown(4112)) {
                                if (nextState == 17) {
                                        amount = 5;
                                        buildSellableList();
                                        this.dialog.reset();
                                        DialogBox.setOpen(false);
                                } else {
                                        amount = 1;
                                        this.dialog.reset();
                                        DialogBox.setOpen(false);
                                }
                        } else if (this.isKeyDown(8256)) {
                                if (nextState == 17) {
                                        amount = 9;
                                        this.dialog.reset();
                                        DialogBox.setOpen(false);
                                } else {
                                        amount = 1;
                                        this.dialog.reset();
                                        DialogBox.setOpen(false);
                                }
                        }
                }

        }

        /**
         * Always draws the list, unlike drawStore, and passes true to both drawConfirmBox and
         * drawList.
         */
        private void drawShopMaterials(int x, int y) {
                this.drawConfirmBox("Shop vật liệu", true);
                this.dialog.drawList(screen, filteredIds, x + 15, y + 40, 145, 78, true);
                if (filteredIds.length > 0 && amount < 100) {
                        Dialog.drawMessage(Player.itemName(filteredIds[this.dialog.selected()], 0, true), 122, 48,
                                        y + 135);
                }

        }

        /**
         * Passes false to drawConfirmBox and drawList; the rest matches drawShopMaterials.
         */
        private void drawBagMenu(int x, int y) {
                this.drawConfirmBox("Ba\u0301n \u0111\u00f4\u0300", false);
                this.dialog.drawList(screen, filteredIds, x + 15, y + 40, 145, 78, false);
                if (filteredIds.length > 0 && amount < 100) {
                        Dialog.drawMessage(Player.itemName(filteredIds[this.dialog.selected()], 0, true), 122, 48,
                                        y + 135);
                }

        }

        // Khung nhập số lượng khi mua (mode 0) hoặc bán (mode 1) item trong shop.
        private void drawQuantity(int mode) {
                // Two nested panels form the frame, then two filled boxes hold the label and the
                // quantity.
                Draw.drawPanel(screen, 32, 130, 176, 60, 1778207, 14416364);
                Draw.drawPanel(screen, 34, 132, 172, 56, 14416364, 10542272);
                screen.setColor(7581604);
                screen.fillRect(36, 138, 64, 20);
                screen.fillRect(101, 138, 101, 20);
                // The text is centred by halving the spare width (shift binds looser than minus):
                // a label 40 pixels wide in the 64-pixel box starts at 36 + 12 = 48.
                DialogBox.drawText(screen, "Số lượng", 36 + (64 - Metrics.font.stringWidth("Số lượng") >> 1),
                                138 + (20 - Metrics.fontHeight >> 1), 4600143, 10542272, 20);
                DialogBox.drawText(screen, String.valueOf(this.difficulty),
                                101 + (101 - Metrics.font.stringWidth(String.valueOf(this.difficulty)) >> 1),
                                138 + (20 - Metrics.fontHeight >> 1), 4600143, 10542272, 20);
                int total;
                // The total is unit price times quantity, e.g. price 50 and quantity 3 give 150.
                // In sell mode a negative result is shown as 0.
                if (mode == 0) {
                        total = Player.itemPrice(filteredIds[this.dialog.selected()]) * this.difficulty;
                        DialogBox.drawText(screen, "Tổng số" + total + "Tiền vàng.", -1, 168, 16776967, 4600143, 20);
                } else if (mode == 1) {
                        if ((total = Player.sellPrice(Player.itemAt(1, this.dialog.selected())) * this.difficulty) < 0) {
                                total = 0;
                        }

                        DialogBox.drawText(screen, "Tổng số" + total + "Tiền vàng.", -1, 168, 16776967, 4600143, 20);
                }

                // Back resets the quantity to 1 and divides the stage code by ten, e.g. 90 back to
                // 9.
                if (this.isKeyDown(65536)) {
                        this.difficulty = 1;
                        amount /= 10;
                } else {
                        // Select closes the dialog box and multiplies the stage code again, e.g.
                        // 90 to 900, moving on to handleTrade.
                        if (this.isKeyDown(49184)) {
                                DialogBox.setOpen(false);
                                amount *= 10;
                                return;
                        }

                        // 6416 = 4112 | 2304 lowers the quantity, never below 1. 9284 = 8256 |
                        // 1028 raises it: without limit when buying, and when selling only while
                        // it is below Player.maxQuantity for the selected id.
                        if (this.isKeyDown(6416)) {
                                if (this.difficulty > 1) {
                                        --this.difficulty;
                                }

                        } else if (this.isKeyDown(9284)) {
                                if (mode == 0) {
                                        ++this.difficulty;
                                } else if (mode == 1 && this.difficulty < Player
                                                .maxQuantity(filteredIds[this.dialog.selected()])) {
                                        ++this.difficulty;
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
                        if (dialogActive) {
                                if (Dialog.confirm(176, 1)) {
                                        amount /= 100;
                                }
                                return;
                        }

                        // Choice 1 attempts the trade and choice 2 cancels; any other value leaves
                        // everything unchanged for this frame.
                        choice = this.dialog.choose("Có nên mua?", "Co\u0301", "Không");
                        switch (choice) {
                        case 1:
                                // Cost is unit price times quantity; gold is spent and the item
                                // added only when Player.hasGold accepts the full cost, otherwise
                                // a failure message is shown. The quantity resets to 1 in both
                                // cases.
                                price = Player.itemPrice(filteredIds[this.dialog.selected()]) * this.difficulty;
                                if (Player.hasGold(price)) {
                                        Player.spendGold(price);
                                        Player.addItem(filteredIds[this.dialog.selected()], this.difficulty);
                                        Dialog.showMessage("Mua một thành công. " + "0k"
                                                        + Player.itemLevel(filteredIds[this.dialog.selected()]) + "x"
                                                        + this.difficulty);
                                } else {
                                        Dialog.showMessage("Mua thất bại, thiếu đồng vàng.");
                                }

                                this.difficulty = 1;
                                break;
                        case 2:
                                // Cancel returns the stage code to its list value, e.g. 900 to 9.
                                amount /= 100;
                                this.difficulty = 1;
                                DialogBox.setOpen(false);
                        }

                }
                else if (mode == 1) {
                        if (dialogActive) {
                                if (Dialog.confirm(176, 1)) {
                                        amount /= 100;
                                }
                                return;
                        }

                        choice = this.dialog.choose("Mu\u00f4\u0301n b\u00e1n?", "Co\u0301", "Không");
                        System.out.println(
                                        "ID=" + filteredIds[this.dialog.selected()] + "MAX=" + filteredIds.length);
                        switch (choice) {
                                case 1:
                                        // A sale goes through only for a positive total. After
                                        // earning the gold, it passes -1 with the quantity to
                                        // changeStock, resets the selection and rebuilds the list,
                                        // since the stock change can alter which items belong in
                                        // it.
                                        if ((price = Player.sellPrice(filteredIds[this.dialog.selected()]) * this.difficulty) > 0) {
                                                        Player.earnGold(price);
                                                        Player.changeStock(filteredIds[this.dialog.selected()], this.difficulty, -1);
                                                        this.dialog.reset();
                                                        Dialog.showMessage("B\u00e1n th\u00e0nh c\u00f4ng, \u0111a\u0303 c\u00f3 \u0111\u01b0\u1ee3c" + price + "Tiền vàng.");
                                                        filteredIds = null;
                                                        buildCombinedList();
                                        } else {
                                                        Dialog.showMessage("M\u1eb7t h\u00e0ng n\u00e0y k\u00f4 ba\u0301n \u0111c.");
                                        }

                                        this.difficulty = 1;
                                        break;
                                case 2:
                                        // Cancel from selling mirrors the buying case.
                                        amount /= 100;
                                        this.difficulty = 1;
                                        DialogBox.setOpen(false);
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
                        if ((Player.itemFlags(i) & 64) == 0 && (Player.itemFlags(i) & 4) != 0) {
                                ++count;
                        }
                }

                filteredIds = new short[count];
                count = 0;

                // The second pass repeats the same test to fill the array in ascending id order;
                // count is reused as the write index.
                for (short id = 0; id < Player.itemCount(); ++id) {
                        if ((Player.itemFlags(id) & 64) == 0 && (Player.itemFlags(id) & 4) != 0) {
                                filteredIds[count++] = id;
                        }
                }

        }
}
