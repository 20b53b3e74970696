/*
 * Runs several menu screens of a MIDP game: a recipe list for synthesis, a recipe detail box, a
 * three-slot save screen, an options menu and a staged loading screen. Each screen method runs
 * once per frame, draws first and then polls keys with isKeyPressed. Screens move on by changing
 * the shared static fields state, amount, screenStep and frameCounter2, which decide what runs on
 * the next frame. Menu images are loaded lazily the first time they are drawn and dropped by
 * releaseImages. amount is multiplied or divided by 10 or 100 to step into and out of nested
 * views, and set to fixed values for page switches.
 */
package main;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.ImageDraw;
import unnamed.ImageLoader;
import unnamed.LoadState;
import unnamed.Metrics;

public final class GameScreen extends GameBase implements Metrics {
    private int lastChoice;
    /**
     * Set to null each time the synthesis screen is left with the back key.
     */
    private static short[] filteredIds;
    private int cursor;
    private int itemIndex;
    private static String[] mainMenuNames;
    /**
     * Set to true only by startAcceptance and never cleared here. It switches handleOptionsMenu
     * from the options list to the continue/exit screen.
     */
    private static boolean acceptedTerms;
    private int loadProgress;
    private byte direction;
    private boolean mapEnabled;
    public static Effects dialogStore = new Effects();
    /**
     * Shared list and prompt helper. Its selectedIndex picks the item or recipe that the screens
     * act on, so it is reset whenever the list changes.
     */
    public static Dialog dialog = new Dialog();
    static Image dialogImage;
    /**
     * Index 0 is the loading-screen background. Index 1 is the menu backdrop, which drawMainScreen
     * loads lazily and releaseImages drops.
     */
    private static Image[] splashImages = new Image[5];
    private static Image logoImageB;
    private static Image boxImage;
    private static Image kingImage;
    private static Image bottomBar;
    private static Image[] uiImages;
    private Image[] effectImages;
    private Image menuBackground;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image moneyIcon;
    private Image[] iconImages;
    static int lastFrame;
    private int menuSelection;
    private int[] cachedCounts;
    /**
     * Starts at 9 and is set to -3 when a new game is started from the save screen.
     */
    static int maxLevel = 9;
    /**
     * Holds the current step of the save-slot dialog in drawSaveSlots: 0 is slot selection and 1
     * to 7 are the prompts. Every prompt returns to 0 when it is confirmed, cancelled or backed
     * out of.
     */
    static int frameCounter2;
    /**
     * Index of the highlighted save slot. It stays in 0..2 and wraps at both ends.
     */
    private int comboCount;
    /**
     * Chooses which prompts a slot leads to in drawSaveSlots. It is cleared whenever the save
     * screen is left through a finished load, a new game or the back key.
     */
    private boolean isFromGame;
    static int frameCounter3;
    static int amount;
    static Image cursorImage;
    static Image[] hitNumberImages;

    /**
     * Draws the item list in a 145x78 box offset by (15, 40) from (i, i2). The detail text for the
     * selected entry of category 0 is drawn only when items exist and amount is below 10, so it is
     * hidden once amount has been scaled up into a nested view.
     */
    private static void drawMoneyPanel(int i, int i2) {
        dialog.drawItemList(graphics, 0, Player.itemCount(), (i + 15), (i2 + 40), 145, 78);
        if (Player.itemCount() > 0 && amount < 10) {
            Dialog.drawInfo(Player.describeItem(Player.itemAt(0, dialog.selectedIndex()),
                    Player.itemCountAt(0, dialog.selectedIndex()), true), 122, 48, (i2 + 135));
        }
    }

    /**
     * The parameters are not used for drawing: the list is always placed at (47, 96), which is the
     * panel origin (32, 56) used by drawMainScreen plus the same (15, 40) offset as
     * drawMoneyPanel. i is also reused as a loop counter.
     */
    private void handleSynthesisInput(int i, int i2) {
        drawTitle("Thi\u1ebft b\u1ecb t\u1ed5ng h\u1ee3p", true);
        dialog.drawRecipeList(graphics, Player.recipeCount(), 32 + 15, 56 + 40, 145, 78);
        if (isKeyPressed(65536)) {
            // The back key rebuilds the scene in this order: unload, reload the level images, then
            // reload every entity. handleOptionsMenu uses the same order when it leaves.
            unloadScene(false);
            loadLevelImages(level);
            for (i = 0; i < entities.length; i++) {
                entities[i].reload();
            }
            // From state 17 the state is kept. From any other state the screen returns to state 7.
            // Both paths clear the filter, amount and the list selection.
            if (state == 17) {
                filteredIds = null;
                amount = 0;
                dialog.resetSelection();
                DialogBox.setActive(false);
                return;
            }
            state = 7;
            filteredIds = null;
            amount = 0;
            dialog.resetSelection();
            DialogBox.setActive(false);
            return;
        } else if (isKeyPressed(49184)) {
            // Confirm frees the menu images and scales amount up by 10, for example 4 to 40.
            // drawMainScreen reloads the images on the next frame it is called.
            releaseImages();
            amount *= 10;
            DialogBox.setActive(false);
            return;
        } else if (isKeyPressed(1028)) {
            dialog.moveUp();
            return;
        } else if (isKeyPressed(2304)) {
            dialog.moveDown();
            return;
        } else if (isKeyPressed(4112)) {
            if (state == 17) {
                amount = 6;
                openLeftPage();
                dialog.resetSelection();
                DialogBox.setActive(false);
            } else {
                amount = 4;
                dialog.resetSelection();
                DialogBox.setActive(false);
            }
            return;
        } else if (isKeyPressed(8256)) {
            if (state == 17) {
                amount = 5;
                openRightPage();
                dialog.resetSelection();
                DialogBox.setActive(false);
            } else {
                amount = 4;
                dialog.resetSelection();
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
    private void handlePayInput(int i, int i2) {
        drawMainScreen();
        DialogBox.drawTextBox(graphics, Player.recipeInfo(dialog.selectedIndex()), 16776960, 49, 90, 141, 137);
        // Confirm on a page that is not the last only turns the page. On the last page it falls
        // through and scales amount by 10, for example 40 to 400.
        if (isKeyPressed(49184) && !DialogBox.isLastPage()) {
            DialogBox.nextPage();
        } else if (!DialogBox.isBusy()) {
            if (isKeyPressed(65536)) {
                // Back reverses the step into this view, for example 40 to 4. It also frees the
                // images, so the panel is loaded again on the next draw.
                releaseImages();
                amount /= 10;
                DialogBox.setActive(false);
            } else if (isKeyPressed(49184)) {
                amount *= 10;
                DialogBox.setActive(false);
            }
        }
    }

    /**
     * Handles the synthesis prompt. In touch mode amount is divided by 100 only when
     * pointerHit(176, 1) is true, for example 400 to 4, and otherwise it is divided by 1 and stays
     * the same. With keys, confirm returns 1 for the first option and 2 for the second.
     */
    private static void confirmSynthesis() {
        int choice;
        byte result;
        if (touchMode) {
            amount /= Dialog.pointerHit(176, 1) ? 100 : 1;
        } else if ((choice = dialog.confirm("T\u1ed5ng h\u1ee3p thi\u00ea\u0301t bi\u0323?", "Co\u0301", "Kh\u00f4ng")) != 1) {
            if (choice == 2) {
                // Choosing the second option leaves the prompt by undoing two steps of ×10, for
                // example 400 to 4.
                amount /= 100;
                DialogBox.setActive(false);
            }
        } else if ((result = Player.synthesize(dialog.selectedIndex())) == 0) {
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
    private void releaseImages() {
        effectImages = null;
        menuBackground = null;
        wordImages = null;
        rightMenuImages = null;
        moneyIcon = null;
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
        if (wordImages == null) {
            wordImages = new Image[1];
        }
        if (splashImages[1] == null) {
            splashImages[1] = ImageLoader.loadImage("/UI/splash1.png");
        }
        if (moneyIcon == null) {
            moneyIcon = ImageLoader.loadImage("/UI/moneynum.png");
        }
        if (wordImages[0] == null) {
            wordImages[0] = ImageLoader.loadImage("/UI/word1.png");
        }
        // Anchor 0 is treated by MIDP as TOP|LEFT, the same as 20.
        graphics.drawImage(splashImages[1], 0, 0, 0);
        if (rightMenuImages[2] == null) {
            rightMenuImages[2] = ImageLoader.loadImage("/UI/rightmenu2.png");
        } else {
            // Anchor 3 is HCENTER|VCENTER, so this piece is centered on (120, 160).
            graphics.drawImage(rightMenuImages[2], 120, 160, 3);
        }
        if (rightMenuImages[0] == null) {
            rightMenuImages[0] = ImageLoader.loadImage("/UI/rightmenu0.png");
        } else if (rightMenuImages[1] == null) {
            // Tiles the panel body over 176x208 at (32, 56). Once the bottom piece is loaded, its
            // height is taken off so the tiles stop above it.
            ImageDraw.drawTiled(graphics, rightMenuImages[0], 32, 56, 176, 208);
        } else {
            ImageDraw.drawTiled(graphics, rightMenuImages[0], 32, 56, 176,
                    208 - rightMenuImages[1].getHeight());
        }
        if (rightMenuImages[1] == null) {
            rightMenuImages[1] = ImageLoader.loadImage("/UI/rightmenu1.png");
        } else {
            // Anchor 36 is BOTTOM|LEFT, so the bottom piece's lower edge sits at y 264, where the
            // 208-high body ends.
            graphics.drawImage(rightMenuImages[1], 32, 264, 36);
        }
        if (rightMenuImages[3] == null) {
            rightMenuImages[3] = ImageLoader.loadImage("/UI/rightmenu3.png");
        } else if (rightMenuImages[1] != null) {
            // Centers the money plate inside the 176-wide panel and places it 2 px above the
            // bottom piece. For example, a plate 120 wide starts at x = 32 + 28 = 60.
            graphics.drawImage(rightMenuImages[3], 32 + (176 - rightMenuImages[3].getWidth()) / 2,
                    264 - rightMenuImages[1].getHeight() - 2, 20);
        }
        // Reads rightMenuImages[1] and [3] without a null check. The steps above load both earlier
        // in the same call, so the code depends on this order.
        Draw.drawRegion(graphics, wordImages[0], 32 + (176 - rightMenuImages[3].getWidth()) / 2 + 7,
                264 - rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
        // moneyIcon is split into 11 equal cells. The number is centered in the part of the plate
        // to the right of the word cell, which is one seventh of wordImages[0]'s width.
        Draw.drawNumber(graphics, moneyIcon, Player.money,
                32 + (176 - rightMenuImages[3].getWidth()) / 2 + 7 + wordImages[0].getWidth() / 7
                        + (rightMenuImages[3].getWidth() - wordImages[0].getWidth() / 7 - 7) / 2,
                264 - rightMenuImages[1].getHeight() - 2 + 3 + 2,
                moneyIcon.getWidth() / 11, moneyIcon.getHeight(), 2);
    }

    /**
     * Only mode 0 frees anything. It releases the menu images and drops cachedCounts, and every
     * other value does nothing.
     */
    private void resetState(int i) {
        switch (i) {
            case 0:
                releaseImages();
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
        Draw.fillScreen(graphics, 0);
        graphics.drawImage(splashImages[1], 0, 0, 20);
        DialogBox.drawSoftKeys(graphics, "OK", "Thoa\u0301t");
        for (int i = 0; i < 3; i++) {
            graphics.setColor(0);
            if (i != comboCount) {
                Draw.fillTranslucentRect(graphics, 32, 40 + ((320 * i) / 4), 176, 70, 2130706432);
            } else {
                Draw.fillTranslucentRect(graphics, 32, 40 + ((320 * i) / 4), 176, 70, Integer.MAX_VALUE);
            }
            if (comboCount == i) {
                graphics.setColor(16777215);
                graphics.drawRect(32, 40 + ((320 * i) / 4), 176, 70);
                if (Player.slotUsed[i]) {
                    DialogBox
                            .drawOutlinedText(graphics, new StringBuffer("Nh\u00e2n v\u00e2\u0323t:").append(Player.characterNames[0])
                                            .append(Player.slotLevels[i][0]).append("C\u1ea5p").toString(), 32 + 2,
                                    42 + ((320 * i) / 4), 0, 12369084, 20);
                    DialogBox.drawOutlinedText(graphics,
                            new StringBuffer("C\u1ea3nh:").append(stageNames[(Player.slotStages[i] / 100) - 1][(Player.slotStages[i] % 100) - 1])
                                    .toString(), 32 + 2, (42 + ((320 * i) / 4)) + fontHeight, 0, 12369084,
                            20);
                    DialogBox.drawOutlinedText(graphics,
                            new StringBuffer("Th\u1eddi gian:").append(Player.slotMonths[i]).append("Th\u00e1ng")
                                    .append(Player.slotDays[i]).append("Ng\u00e0y").append(Player.slotHours[i]).append(":")
                                    .append(Player.slotMinutes[i] < 10 ? "0" : "").append(Player.slotMinutes[i]).toString(), 32 + 2,
                            (42 + ((320 * i) / 4)) + (fontHeight << 1), 0, 12369084, 20);
                } else {
                    DialogBox.drawOutlinedText(graphics, "Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef", -1, (40 + ((70 - fontHeight) >> 1))
                            + ((320 * i) / 4), 0, 12369084, 20);
                }
            } else {
                graphics.setColor(0);
                graphics.drawRect(32, 40 + ((320 * i) / 4), 176, 70);
                if (Player.slotUsed[i]) {
                    DialogBox
                            .drawOutlinedText(graphics, new StringBuffer("Nh\u00e2n v\u00e2\u0323t:").append(Player.characterNames[0])
                                            .append(Player.slotLevels[i][0]).append("C\u1ea5p").toString(), 32 + 2,
                                    42 + ((320 * i) / 4), 15597476, 7553536, 20);
                    DialogBox.drawOutlinedText(graphics,
                            new StringBuffer("C\u1ea3nh:").append(stageNames[(Player.slotStages[i] / 100) - 1][(Player.slotStages[i] % 100) - 1])
                                    .toString(), 32 + 2, (42 + ((320 * i) / 4)) + fontHeight,
                            15597476, 7553536, 20);
                    DialogBox.drawOutlinedText(graphics,
                            new StringBuffer("Th\u1eddi gian:").append(Player.slotMonths[i]).append("Th\u00e1ng")
                                    .append(Player.slotDays[i]).append("Ng\u00e0y").append(Player.slotHours[i]).append(":")
                                    .append(Player.slotMinutes[i] < 10 ? "0" : "").append(Player.slotMinutes[i]).toString(), 32 + 2,
                            (42 + ((320 * i) / 4)) + (fontHeight << 1), 15597476,
                            7553536, 20);
                } else {
                    DialogBox.drawOutlinedText(graphics, "Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef", -1, (40 + ((70 - fontHeight) >> 1))
                            + ((320 * i) / 4), 15597476, 7553536, 20);
                }
            }
        }
        DialogBox.drawSoftKeys(graphics, "OK", "Thoa\u0301t");
        // dialog step for the selected save slot
        switch (frameCounter2) {
            case 0:
                // Confirm on a used slot opens step 5 when isFromGame is set and step 1 otherwise.
                // On an empty slot it opens step 6 or step 7 instead.
                if (isKeyPressed(49184)) {
                    if (Player.slotUsed[comboCount]) {
                        DialogBox.setActive(false);
                        if (isFromGame) {
                            frameCounter2 = 5;
                        } else {
                            frameCounter2 = 1;
                        }
                    } else if (isFromGame) {
                        frameCounter2 = 6;
                    } else {
                        frameCounter2 = 7;
                    }
                } else if (isKeyPressed(65536)) {
                    // In state 18 the back key returns to state 5 when isFromGame is set.
                    // Otherwise it clears the backdrop, selection, amount and itemIndex. In other
                    // states it only clears amount.
                    if (state == 18) {
                        if (isFromGame) {
                            state = 5;
                        } else {
                            splashImages[1] = null;
                            DialogBox.setActive(false);
                            dialog.resetSelection();
                            amount = 0;
                            itemIndex = 0;
                        }
                    } else {
                        amount = 0;
                    }
                    isFromGame = false;
                }
                // The up and down checks run in the same frame as the confirm and back checks
                // above. The early returns after a wrap only skip the break.
                if (isKeyPressed(5140)) {
                    comboCount--;
                    if (comboCount < 0) {
                        comboCount = 2;
                        return;
                    }
                    break;
                } else if (isKeyPressed(10560)) {
                    comboCount++;
                    if (comboCount > 2) {
                        comboCount = 0;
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
                    frameCounter2 = 2;
                } else if (choice == 1) {
                    DialogBox.setActive(false);
                    frameCounter2 = 4;
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 3:
                if ((choice = dialog.confirm("X\u00f3a l\u01b0u tr\u1eef n\u00e0y?", "OK", "Hu\u1ef7")) == 1) {
                    try {
                        // The record store name is recordStoreName followed by the slot digit. A
                        // failed delete is ignored, and the slot is still marked unused.
                        RecordStore.deleteRecordStore(new StringBuffer(String.valueOf(Player.recordStoreName)).append(comboCount).toString());
                    } catch (RecordStoreException ignored) {
                    }
                    Player.slotUsed[comboCount] = false;
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                } else if (choice == 2) {
                    frameCounter2 = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 4:
                if ((choice = dialog.confirm("Ph\u1ea1m vi l\u01b0u tr\u1eef n\u00e0y?", "OK", "Hu\u1ef7")) == 1) {
                    DialogBox.setActive(false);
                    // Saves into the highlighted slot and returns to selection. Step 7 does the
                    // same for an empty slot.
                    Player.saveSlot(comboCount);
                    frameCounter2 = 0;
                } else if (choice == 2) {
                    frameCounter2 = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 5:
                // Choice 1 goes to step 2, which loads the slot, and choice 2 goes to step 3,
                // which deletes it.
                if ((choice = dialog.choose("Xem", "X\u00f3a")) == 1) {
                    DialogBox.setActive(false);
                    frameCounter2 = 2;
                } else if (choice == 2) {
                    DialogBox.setActive(false);
                    frameCounter2 = 3;
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 6:
                // Starts a new game: reset(true), switch to state 4 and set maxLevel to -3. In
                // state 17 the menu counters are cleared first.
                if ((choice = dialog.confirm("Tr\u00f2 ch\u01a1i m\u1edbi?", "OK", "Hu\u1ef7")) == 1) {
                    if (state == 17) {
                        amount = 0;
                        menuSelection = 0;
                        cursor = 0;
                    }
                    reset(true);
                    DialogBox.setActive(false);
                    state = 4;
                    maxLevel = -3;
                    frameCounter2 = 0;
                    isFromGame = false;
                } else if (choice == 2) {
                    frameCounter2 = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 7:
                if ((choice = dialog.confirm("L\u01b0u b\u1ea3n ghi tr\u00f2 ch\u01a1i?", "OK", "Hu\u1ef7")) == 1) {
                    DialogBox.setActive(false);
                    Player.saveSlot(comboCount);
                    frameCounter2 = 0;
                } else if (choice == 2) {
                    frameCounter2 = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 2:
                if ((choice = dialog.confirm("Xem h\u1ed3 s\u01a1 l\u01b0u tr\u1eef?", "OK", "Hu\u1ef7")) == 1) {
                    if (state == 17) {
                        amount = 0;
                        menuSelection = 0;
                        cursor = 0;
                    }
                    // reset(false) runs before loadSlot, so the loaded slot data is what remains
                    // afterwards. The screen then switches to state 2.
                    reset(false);
                    Player.loadSlot(comboCount);
                    DialogBox.setActive(false);
                    state = 2;
                    frameCounter2 = 0;
                    isFromGame = false;
                } else if (choice == 2) {
                    frameCounter2 = 0;
                    DialogBox.setActive(false);
                }
                if (isKeyPressed(65536)) {
                    DialogBox.setActive(false);
                    frameCounter2 = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Everything inside the screenStep 0 block draws only on the first frame, because screenStep
     * is then incremented. Before acceptedTerms is set this is the options list. After it is set
     * the scene and HUD are drawn once, with exit/continue soft keys.
     */
    private void handleOptionsMenu() {
        if (screenStep == 0) {
            if (!acceptedTerms) {
                DialogBox.drawSoftKeys(graphics, "X\u00e1c nh\u1eadn", null);
            } else {
                LoadState.drawScene(cameraX, cameraY, graphics);
                dialogStore.render();
                DialogBox.drawOutlinedText(graphics, "Kh\u00f4ng t.c\u00f4ng", -1, 160, 0, 16777215, 20);
                drawHud();
                DialogBox.drawSoftKeys(graphics, "Thoa\u0301t", "Ti\u00ea\u0301p tu\u0323c");
            }
            screenStep++;
        }
        if (!acceptedTerms) {
            // The toggle labels are rebuilt every frame, so they always match mapEnabled and
            // soundOn.
            mainMenuNames[1] = mapEnabled ? "B\u1ea3n \u0111\u1ed3: m\u01a1\u0309" : "B\u1ea3n \u0111\u1ed3: t\u0103\u0301t";
            mainMenuNames[2] = soundOn ? "\u00c2m thanh: m\u01a1\u0309" : "\u00c2m thanh: t\u0103\u0301t";
            drawRightMenu(mainMenuNames, menuIndex);
            // The && means menuIndex changes only when the key is pressed. It wraps from 0 to the
            // last entry and from the last entry back to 0.
            if (isUpPressed(true) && --menuIndex < 0) {
                menuIndex = mainMenuNames.length - 1;
            }
            if (isDownPressed(true) && ++menuIndex >= mainMenuNames.length) {
                menuIndex = 0;
            }
            if (!isKeyPressed(49184)) {
                if (isKeyPressed(65536)) {
                    // Back leaves the options exactly like entry 0 does: reset with the current
                    // amount, return to state 7, rebuild the scene and show dialog 1.
                    resetState(amount);
                    state = 7;
                    screenStep = 0;
                    unloadScene(false);
                    loadLevelImages(level);
                    for (int i1 = 0; i1 < entities.length; i1++) {
                        entities[i1].reload();
                    }
                    showDialog(1);
                }
                return;
            }
            resetState(amount);
            switch (menuIndex) {
                case 0:
                    resetState(amount);
                    state = 7;
                    screenStep = 0;
                    unloadScene(false);
                    loadLevelImages(level);
                    for (int i1 = 0; i1 < entities.length; i1++) {
                        entities[i1].reload();
                    }
                    showDialog(1);
                    break;
                case 1:
                    mapEnabled = !mapEnabled;
                    break;
                case 2:
                    soundOn = !soundOn;
                    break;
                case 3:
                    // Entry 3 switches to state 11 with direction 3, and entry 4 switches to state
                    // 23.
                    state = 11;
                    direction = 3;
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
            if (isKeyPressed(65536)) {
                lastChoice = 0;
                if (Player.slotExists(comboCount)) {
                    reset(false);
                    Player.loadSlot(comboCount);
                    state = 2;
                    return;
                }
                reset(true);
                state = 2;
                return;
            }
            if (isKeyPressed(32768)) {
                initSplash();
            }
        }
    }

    /**
     * Resetting screenStep makes handleOptionsMenu run its one-time drawing again for the accepted
     * screen.
     */
    public static void startAcceptance() {
        screenStep = 0;
        acceptedTerms = true;
        state = 9;
    }

    /**
     * Does one loading task per call and then adds 10, so loading takes eleven calls from 0 to
     * 100. The values 30, 40 and 60 load nothing. The bar on row 319 is 240*loadProgress/100 wide,
     * for example 120 px at 50.
     */
    private void drawLoadingProgress() {
        Draw.fillScreen(graphics, 0);
        graphics.drawImage(splashImages[0], 0, 0, 20);
        DialogBox.drawOutlinedText(graphics, new StringBuffer("Sample Studio").append(loadProgress).append("%").toString(), -1,
                300, 15597476, 6362880, 20);
        int i2 = 240 * loadProgress / 100;
        graphics.setColor(16711680);
        graphics.drawLine(0, 319, 240, 319);
        graphics.setColor(16777215);
        graphics.drawLine(0, 319, i2, 319);
        switch (loadProgress) {
            case 0:
                // Drops the logo images and asks for garbage collection before anything new is
                // loaded.
                logoImageB = null;
                boxImage = null;
                kingImage = null;
                System.gc();
                break;
            case 10:
                loadAnims();
                break;
            case 20:
                bottomBar = ImageLoader.loadImage("/UI/dalog.png");
                cursorImage = ImageLoader.loadImage("/UI/key.png");
                dialogImage = ImageLoader.loadImage("/UI/listIcon.png");
                break;
            case 50:
                // A new array is created each time, so every ui image is loaded. Only the entries
                // of hitNumberImages that are still null are loaded.
                uiImages = new Image[4];
                for (int i1 = 0; i1 < uiImages.length; i1++) {
                    if (uiImages[i1] == null) {
                        uiImages[i1] = ImageLoader.loadImage(new StringBuffer("/UI/ui").append(i1 + 1).append(".png").toString());
                    }
                }
                // i2 is reused here because the bar width was already used for drawing above.
                for (i2 = 0; i2 < hitNumberImages.length; i2++) {
                    if (hitNumberImages[i2] == null) {
                        hitNumberImages[i2] = ImageLoader
                                .loadImage(new StringBuffer("/UI/attflash").append(i2 + 1).append(".png").toString());
                    }
                }
                break;
            case 70:
                // The loaded image is not stored anywhere.
                ImageLoader.loadImage("/UI/line.png");
                break;
            case 80:
                LoadState.init();
                break;
            case 90:
                GameText.load();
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
        hitNumberImages = new Image[3];
        frameCounter3 = 0;
    }
}
