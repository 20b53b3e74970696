/*
 * Runs a shop and upgrade menu as a state machine and plays two scrolling cutscenes, keeping all
 * of their state in static fields. updateState2 switches on amount each frame. In state 0 it shows
 * a right-hand menu, and picking an entry fills filteredIds from ItemUtil and moves to that
 * entry's state; leaving rebuilds the level's images, resets every entity and sets gameState to 7.
 * drawFilmScene and drawFilmEnding are also called once per frame. They load film images into
 * filmImages on demand and advance the shared scroll and frame counters. When a film finishes or
 * is skipped, they clear the images, reset those counters, set maxLevel to -3 and start music.
 */
package main;

import javax.microedition.lcdui.Image;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.ImageLoader;
import unnamed.Screen;

public final class GameScreen extends GameBase implements Screen {

    public static MenuData dialogStore = new MenuData();
    public static GameData gameData = new GameData();
    /**
     * Current sub-screen state read by updateState2: 0 is the menu, 1 to 5 are the menu entries,
     * and multiples of ten are deeper steps of the same entry, e.g. 5, then 50, then 500.
     */
    static int amount;
    public static Dialog dialog = new Dialog();
    /**
     * Five slots; only index 2 is drawn here, as the background of the upgrade details screen in
     * state 50.
     */
    private static Image[] splashImages = new Image[5];
    /**
     * Written by gotoScreen with its argument, and set to -3 when either film ends or is skipped.
     */
    static int maxLevel = 9;
    /**
     * Cursor into menuItems2 while amount is 0; it wraps at both ends.
     */
    private int selectedIndex;
    private String[] menuItems2;
    /**
     * Item ids for the list shown by the current sub-screen; rebuilt when a menu entry is chosen
     * and set to null when states 3 or 5 return to gameplay.
     */
    private static short[] filteredIds;
    /**
     * When false, both film routines run their ending steps on every frame without waiting for the
     * skip key.
     */
    private static boolean canSkip = true;
    /**
     * Per-phase frame counter of the cutscenes; it is reset to 0 at every phase change, so each
     * phase measures its own time from zero.
     */
    static int frameCounter3 = 0;
    /**
     * Phase 0 to 4 of drawFilmScene; each phase moves on to the next only when its own condition
     * is met.
     */
    private static int scenePhase = 0;
    /**
     * Scroll offsets of the far and near film layers; they wrap at their tile widths, so each
     * stays between 0 and the width minus one.
     */
    private static int bgScrollX = 0;
    private static int fgScrollX = 0;
    private static Image[] filmImages = null;
    static int lastFrame;
    static byte[] rawData;
    static boolean loaded = false;
    static String text;
    public static boolean exitRequested = false;

    /**
     * Two passes over all items: the first counts items whose flags have bit 64 set so the array
     * can be sized exactly, and the second copies their ids in ascending order. E.g. flags 64, 0,
     * 72, 8 for items 0 to 3 give count 2 and filteredIds {0, 2}, since 72 also has bit 64 set.
     */
    static void initFilteredList() {
         {
            int count = 0;
            for (int i = 0; i < ItemUtil.getItemCount(); ++i) {
                 if ((ItemUtil.getItemFlags(i) & 64) != 0) {
                     count++;
                }
            }
            filteredIds = new short[count];
            int idx2 = 0;
            for (short id = 0; id < ItemUtil.getItemCount(); ++id) {
                 if ((ItemUtil.getItemFlags(id) & 64) != 0) {
                     filteredIds[idx2++] = id;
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
        int a = ItemUtil.getFirstCategoryCount();
        int b = ItemUtil.getSecondCategoryCount();
        int c = ItemUtil.getThirdCategoryCount();
        filteredIds = new short[a + b + c];
        int i = 0;
        for (i = 0; i < ItemUtil.getFirstCategoryCount(); i++) 
        {
            filteredIds[i] = ItemUtil.getCategoryItem(0, i);
        }
        // i - offset turns the array position back into an index inside category 1, starting at 0.
        int offset = i;
        for (; i < offset + ItemUtil.getSecondCategoryCount(); i++) 
        {
            filteredIds[i] = ItemUtil.getCategoryItem(1, i - offset);
        }
        offset = i;
        for (; i < offset + ItemUtil.getThirdCategoryCount(); i++) 
        {
            filteredIds[i] = ItemUtil.getCategoryItem(2, i - offset);
        }
    }

    /**
     * Sizes the array for all three categories but copies only category 0, into the leading slots.
     */
    static void buildCategoryList()
    {
        int a = ItemUtil.getFirstCategoryCount();
        int b = ItemUtil.getSecondCategoryCount();
        int c = ItemUtil.getThirdCategoryCount();
        filteredIds = new short[a + b + c];
        for (int i = 0; i < ItemUtil.getFirstCategoryCount(); i++) 
        {
            filteredIds[i] = ItemUtil.getCategoryItem(0, i);
        }
    }

    /**
     * Per-frame draw and input handling for the menu and its sub-screens. Each case draws its
     * screen and then tests keys in priority order, so only one key acts per frame. Since nothing
     * follows the switch, return and break end the frame in the same way.
     */
    private void updateState2() {
         {
            // Sub-screens are entered by multiplying the state by ten and left by dividing it.
            switch (amount) {
                // The last menu item and the 65536 key both return to gameplay. Any other item
                // moves into its own sub-screen.
                case 0:
                    String[] items = menuItems2;
                    drawRightMenu(items, selectedIndex);
                    if (isKeyDown(49184)) {
                        // With five items, index 4 leaves the menu, while index 0 enters state 1.
                        if (selectedIndex == items.length - 1) {
                            // Images are released and the current level's images loaded again, and
                            // every entity is reset, before gameState changes. The two other exits
                            // below repeat this same sequence.
                            releaseImages(false);
                            loadLevelImages(currentLevel);
                            int i = 0;
                            while (i < entities.length) {
                                entities[i].reset();
                                ++i;
                            }
                            gameState = 7;

                        } else {
                            // Entry k maps to state k + 1. The switch below builds the list that
                            // state shows; state 4 builds none.
                            amount = selectedIndex + 1;
                            switch (amount) {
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
                                        for (int i = 0; i < ItemUtil.getItemCount(); ++i) {
                                             if ((ItemUtil.getItemFlags(i) & 8) != 0) {
                                                 count++;
                                            }
                                        }
                                        filteredIds = new short[count];
                                        int idx2 = 0;
                                        for (short id = 0; id < ItemUtil.getItemCount(); ++id) {
                                             if ((ItemUtil.getItemFlags(id) & 8) != 0) {
                                                 filteredIds[idx2++] = id;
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
                    } else if (isKeyDown(65536)) {
                        releaseImages(false);
                        loadLevelImages(currentLevel);
                        int i = 0;
                        while (i < entities.length) {
                            entities[i].reset();
                            ++i;
                        }
                        gameState = 7;

                    } else if (isKeyDown(5140)) {
                        // Moving up from index 0 wraps to the last item.
                        --selectedIndex;
                        if (selectedIndex < 0) {
                            selectedIndex = items.length - 1;
                        }
                    } else if (isKeyDown(10560)) {
                        // Moving down past the last item wraps to index 0.
                        ++selectedIndex;
                        if (selectedIndex >= items.length) {
                            selectedIndex = 0;
                        }
                    }
                     return;
                case 1:
                    updateStore(32, 56);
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
                    updateSellMenu(32, 56);
                     break;
                // Bag list built by buildCombinedList. The 65536 key leaves to gameplay and clears
                // filteredIds, amount and the dialog, so the next visit starts from the menu with
                // a fresh list. The 49184 key moves on to state 30.
                case 3:
                     {
                        drawBagMenu(32, 56);
                        if (isKeyDown(65536)) {
                            releaseImages(false);
                            loadLevelImages(currentLevel);
                            int i = 0;
                            while (i < entities.length) {
                                entities[i].reset();
                                ++i;
                            }
                            gameState = 7;
                            filteredIds = null;
                            amount = 0;
                            dialog.reset();
                            DialogBox.setActive(false);
                        } else if (isKeyDown(49184)) {
                            amount *= 10;
                        } else if (isKeyDown(1028)) {
                            dialog.moveUp();
                            DialogBox.setActive(false);
                        } else if (isKeyDown(2304)) {
                            dialog.moveDown();
                            DialogBox.setActive(false);
                        }
                     }
                     return;
                // Upgrade list over category 0. The highlighted item is topIndex + cursorIndex,
                // its position in the whole list rather than its visible row, e.g. topIndex 3 with
                // cursor 1 selects item 4.
                case 5:
                     {
                        drawTitle("Thi\u1ebft b\u1ecb n.c\u1ea5p", false);
                        dialog.drawList(graphics, 0, ItemUtil.getFirstCategoryCount(),
                                47, 96, 145, 78);
                        // The description is drawn only when category 0 has items, so an empty
                        // list never looks up an item.
                        if (ItemUtil.getFirstCategoryCount() > 0 && amount < 10) {
                            Dialog.drawDescription(ItemUtil.getItemDescription(
                                    ItemUtil.getCategoryItem(0, dialog.topIndex + dialog.cursorIndex),
                                    ItemUtil.getCategoryItemLevel(0, dialog.topIndex + dialog.cursorIndex), true),
                                    122, 48, 191);
                        }
                        if (isKeyDown(65536)) {
                            releaseImages(false);
                            loadLevelImages(currentLevel);
                            int i = 0;
                            while (i < entities.length) {
                                entities[i].reset();
                                ++i;
                            }
                            gameState = 7;
                            filteredIds = null;
                            amount = 0;
                            dialog.reset();
                            DialogBox.setActive(false);
                        } else if (isKeyDown(49184)) {
                            amount *= 10;
                            DialogBox.setActive(false);
                        } else if (isKeyDown(1028)) {
                            dialog.moveUp();
                        } else if (isKeyDown(2304)) {
                            dialog.moveDown();
                        }
                     }
                     break;
                case 4:
                    updateSynthesisMenu(32, 56);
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
                                + ItemUtil.getItemDescription(ItemUtil.getCategoryItem(0, dialog.getSelectedIndex()),
                                ItemUtil.getCategoryItemLevel(0, dialog.getSelectedIndex()), true) + "\n\u4e0b\u4e00\u7ea7\u522b\u5c5e\u6027\n"
                                + ItemUtil.getItemDescription(ItemUtil.getCategoryItem(0, dialog.getSelectedIndex()),
                                ItemUtil.getCategoryItemLevel(0, dialog.getSelectedIndex()) + 1, true) + "\n\u5347\u7ea7\u6761\u4ef6\uff1a"
                                + ItemUtil.getUpgradeCost(ItemUtil.getCategoryItemLevel(0, dialog.getSelectedIndex())) + "Ti\u1ec1n v\u00e0ng.";
                        DialogBox.drawText(graphics, levelStr, 0, 47, 66, 150, 160);
                        // The first 49184 press completes text that is still appearing. Only when
                        // the text is complete and has no next page does it move to the confirm
                        // state 500; the 65536 key returns to list state 5.
                        if (isKeyDown(49184)) {
                            if (!DialogBox.isTextComplete()) {
                                DialogBox.completeText();
                            } else if (!DialogBox.hasNextPage()) {
                                DialogBox.setActive(false);
                                amount *= 10;
                            }
                        } else if (isKeyDown(65536)) {
                            DialogBox.setActive(false);
                            amount /= 10;
                        }
                     }
                     break;
                case 10:
                    updateStorePurchase(32, 56);
                    break;
                case 100:
                    confirmSynthesis();
                    break;
                // Confirm step of an upgrade. While a message is visible, each frame calls
                // updateMessage, and once that returns true, amount / 100 takes 500 back to the
                // list state 5 rather than to the details panel.
                case 500:
                     {    
                        if (messageVisible) {
                            if (Dialog.updateMessage(240, 1)) {
                                amount /= 100;
                            }
                            
                        } else {
                            int result = dialog.showConfirm("N\u00e2ng c\u1ea5p" +
                                    ItemUtil.getItemName(ItemUtil.getCategoryItem(0, dialog.getSelectedIndex())) + "\uff1f", "Co\u0301", "Kh\u00f4ng");
                            // Result 1 attempts the upgrade and shows a success or failure
                            // message, which the branch above then waits out. Result 2 returns to
                            // state 5 at once, and any other result keeps the prompt open.
                            switch (result) {
                                case 1:
                                    // The cost is read from the current level before upgradeItem
                                    // runs, so the player pays the price of the level being left.
                                    // If hasGold fails, no gold is spent and the level does not
                                    // change.
                                    int levelIdx = ItemUtil.getUpgradeCost(ItemUtil.getCategoryItemLevel(0, dialog.getSelectedIndex()));
                                    if (ItemUtil.hasGold(levelIdx)) {
                                        ItemUtil.spendGold(levelIdx);
                                        ItemUtil.upgradeItem(dialog.getSelectedIndex());
                                        Dialog.showMessage("N\u00e2ng c\u1ea5p tha\u0300nh c\u00f4g.");
                                    } else {
                                        Dialog.showMessage("N\u00e2ng c\u1ea5p k\u00f4 th\u00e0nh c\u00f4ng, thi\u00ea\u0301u v\u00e0ng.");
                                    }
                                     break;
                                case 2:
                                    amount /= 100;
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
     * Releases images, stores the target in maxLevel and sets gameState to 4; amount is left
     * unchanged.
     */
    public final void gotoScreen(int targetAmount) {
        releaseImages(false);
        maxLevel = targetAmount;
        gameState = 4;
    }

    /**
     * Loads slots 11 to 16 on the first frame only, since a loaded slot is kept. It then draws a
     * 176x73 window at 36,52: a far layer (film12) at half the scroll speed, over a near layer
     * (film13) at full speed. filmImages must already be an array of at least 17 slots.
     */
    private static void drawFilmScene(int x, int y) {
        if (filmImages[11] == null) {
            filmImages[11] = ImageLoader.loadImage("/film/film11.png");
        }
        if (filmImages[12] == null) {
            filmImages[12] = ImageLoader.loadImage("/film/film12.png");
        }
        if (filmImages[13] == null) {
            filmImages[13] = ImageLoader.loadImage("/film/film13.png");
        }
        if (filmImages[14] == null) {
            filmImages[14] = ImageLoader.loadImage("/film/film14.png");
        }
        if (filmImages[15] == null) {
            filmImages[15] = ImageLoader.loadImage("/film/film15.png");
        }
        if (filmImages[16] == null) {
            filmImages[16] = ImageLoader.loadImage("/film/film16.png");
        }
        Draw.fillRect(graphics, 11397857, 36, 52, 176, 73);
        graphics.drawImage(filmImages[11], 39, 55, 0);
        // The ground strip and the near layer end at y 125, which is 52 + 73, the bottom of the
        // window.
        Draw.fillRect(graphics, 4886147, 36, 125 - filmImages[13].getHeight(), 176, filmImages[13].getHeight());
        Draw.setClip(graphics, 36, 52, 176, 73);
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
        // Phases run in order 0 to 4, each resetting frameCounter3 and deactivating DialogBox
        // before the next, so the next phase's text starts fresh.
        switch (scenePhase) {
            case 0: {
                Draw.setClip(graphics, 36, 52, 176, 73);
                // Sprite 16 starts flush with the window's right edge (212 = 36 + 176) and moves
                // right by frameCounter3 until it has left the clip.
                graphics.drawImage(filmImages[16], 212 - filmImages[16].getWidth() + frameCounter3,
                        125 - filmImages[16].getHeight(), 0);
                // The clip is widened to the full 240x320 screen so the dialog text below the
                // window can be drawn.
                Draw.setClip(graphics, 0, 0, 240, 320);
                DialogBox.drawText(graphics, "Gi\u00e1c ng\u1ed9: A Di \u0110\u00e0! Nh\u00e0 t\u00e0i tr"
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
                if (frameCounter3 < filmImages[16].getWidth()) {
                    ++frameCounter3;
                }
                if (DialogBox.isTextComplete()) {
                    ++frameCounter3;
                }
                if (frameCounter3 >= filmImages[16].getWidth() && DialogBox.isTextComplete()) {
                    scenePhase = 1;
                    frameCounter3 = 0;
                    DialogBox.setActive(false);
                }
                break;
            }
            // Sprite 14 slides in from the left edge (36 - width + counter). The break after
            // incrementing skips the text until the sprite is fully in view.
            case 1: {
                Draw.setClip(graphics, 36, 52, 176, 73);
                graphics.drawImage(filmImages[14], 36 - filmImages[14].getWidth() + frameCounter3,
                        125 - filmImages[14].getHeight(), 0);
                Draw.setClip(graphics, 0, 0, 240, 320);
                ++fgScrollX;
                ++bgScrollX;
                if (bgScrollX >= filmImages[12].getWidth()) {
                    bgScrollX -= filmImages[12].getWidth();
                }
                if (fgScrollX >= filmImages[13].getWidth()) {
                    fgScrollX -= filmImages[13].getWidth();
                }
                if (frameCounter3 < filmImages[14].getWidth()) {
                    ++frameCounter3;
                    break;
                }
                DialogBox.drawText(graphics, "M\u1eb7c d\u00f9 t\u00f4i b\u1ecb h\u1ecfng l\u00ean, nh\u01b0ng c\u00e1i ch\u1ebft l\u00e0 kh\u00f4ng bi\u1ebft Yan Xi n\u00f3i v\u1edbi t\u00f4i nh\u01b0 th\u1ebf n\u00e0o b\u1ea1n c\u1ea3m th\u1ea5y tho\u1ea3i m\u00e1i", 0xFFFFFF, 46, 162, 176, 320);
                // It also waits until the near-layer offset is one of its last two values before
                // wrapping, so the phase changes at a fixed point in the scroll cycle.
                if (!DialogBox.isTextComplete() || fgScrollX < filmImages[13].getWidth() - 2) break;
                scenePhase = 2;
                frameCounter3 = 0;
                DialogBox.setActive(false);
                break;
            }
            // Still frame: the first 97-pixel-wide region of film15 is drawn at x 72, with no
            // scrolling. The phase ends 12 frames after its text completes.
            case 2: {
                Draw.setClip(graphics, 36, 52, 176, 73);
                Draw.drawRegion(graphics, filmImages[15], 72, 125 - filmImages[15].getHeight(), 97, filmImages[15].getHeight(), 0, 0);
                Draw.setClip(graphics, 0, 0, 240, 320);
                DialogBox.drawText(graphics, "Gi\u00e1c ng\u1ed9: Cao Yu v\u1ee3 r\u01a1i v\u00e0o tay kh\u00e1, kh\u00e1 Cao b\u00e2y gi\u1edd r\u1ea5t m\u1ea1nh m\u1ebd, v\u1edbi m\u1ed9t ng\u01b0\u1eddi b\u1ea1n kh\u00f4ng th\u1ec3 c\u1ea1nh tranh \u0111\u01b0\u01a1\u0323c!", 0xFFFFFF, 46, 162, 176, 320);
                if (DialogBox.isTextComplete()) {
                    ++frameCounter3;
                }
                if (frameCounter3 < 12) break;
                scenePhase = 3;
                frameCounter3 = 0;
                DialogBox.setActive(false);
                break;
            }
            case 3: {
                Draw.setClip(graphics, 36, 52, 176, 73);
                // Region x is 97 * (frameCounter3 / 4), so counter values 0-3 show frame 0, 4-7
                // show frame 1 and 8-11 show frame 2; at 12 the phase ends.
                Draw.drawRegion(graphics, filmImages[15], 72, 125 - filmImages[15].getHeight(), 97, filmImages[15].getHeight(), 97 * (frameCounter3 / 4), 0);
                Draw.setClip(graphics, 0, 0, 240, 320);
                DialogBox.drawText(graphics, "Gi\u00e1c ng\u1ed9: A Di \u0110\u00e0! s\u1ed1 ti\u1ec1n c\u1ee7a nh\u00e0 t\u00e0i tr\u1ee3 xin vui l\u00f2ng \u0111\u01b0a Duojia Si", 0xFFFFFF, 46, 162, 176, 320);
                if (DialogBox.isTextComplete()) {
                    ++frameCounter3;
                }
                if (frameCounter3 < 12) break;
                scenePhase = 4;
                frameCounter3 = 0;
                DialogBox.setActive(false);
                break;
            }
            // Sprite 14 slides in again and scrolling resumes. When it is fully in and its text is
            // complete, the film ends.
            case 4: {
                Draw.setClip(graphics, 36, 52, 176, 73);
                graphics.drawImage(filmImages[14], 36 - filmImages[14].getWidth() + frameCounter3,
                        125 - filmImages[14].getHeight(), 0);
                Draw.setClip(graphics, 0, 0, 240, 320);
                DialogBox.drawText(graphics, "Hou Jie: C\u00f3 v\u1ebb nh\u01b0 Thi\u1ebfu L\u00e2m ch\u1ec9 quy y!", 0xFFFFFF, 46, 162, 176, 320);
                ++fgScrollX;
                ++bgScrollX;
                if (bgScrollX >= filmImages[12].getWidth()) {
                    bgScrollX -= filmImages[12].getWidth();
                }
                if (fgScrollX >= filmImages[13].getWidth()) {
                    fgScrollX -= filmImages[13].getWidth();
                }
                if (frameCounter3 < filmImages[14].getWidth()) {
                    ++frameCounter3;
                }
                if (frameCounter3 < filmImages[14].getWidth() || !DialogBox.isTextComplete()) break;
                // Every slot is cleared before the array reference is dropped, and all shared
                // counters are reset so the next film starts at phase 0 with zero offsets.
                for (int i2 = 0; i2 < filmImages.length; ++i2) {
                    filmImages[i2] = null;
                }
                filmImages = null;
                maxLevel = -3;
                DialogBox.setActive(false);
                frameCounter3 = 0;
                scenePhase = 0;
                fgScrollX = 0;
                bgScrollX = 0;
                Music.play(103, 48, 368, 0);
            }
        }
            // The skip label is drawn every frame. The method returns here unless the 65536 key is
            // down or canSkip is false; otherwise it runs the same ending steps as phase 4.
            DialogBox.drawSoftKey(graphics, "B\u1ecf qua", 240, 320, 0xFFFFFF, -1, 40);
            if (!(isKeyDown(65536) || !canSkip)) return;
            for (int i3 = 0; i3 < filmImages.length; ++i3) {
                filmImages[i3] = null;
            }
            filmImages = null;
            maxLevel = -3;
            DialogBox.setActive(false);
            frameCounter3 = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.play(103, 48, 368, 0);
    }

    /**
     * Loads slots 11, 12, 13, 17 and 18 and plays a single phase. The counters advance before
     * drawing, and both layers scroll leftward here because the offsets are subtracted. filmImages
     * must already have at least 19 slots.
     */
    private static void drawFilmEnding(int x, int y) {
        if (filmImages[11] == null) {
            filmImages[11] = ImageLoader.loadImage("/film/film11.png");
        }
        if (filmImages[12] == null) {
            filmImages[12] = ImageLoader.loadImage("/film/film12.png");
        }
        if (filmImages[13] == null) {
            filmImages[13] = ImageLoader.loadImage("/film/film13.png");
        }
        if (filmImages[17] == null) {
            filmImages[17] = ImageLoader.loadImage("/film/film17.png");
        }
        if (filmImages[18] == null) {
            filmImages[18] = ImageLoader.loadImage("/film/film18.png");
        }
        ++fgScrollX;
        ++bgScrollX;
        ++frameCounter3;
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
        Draw.setClip(graphics, 36, 52, 176, 73);
        int i;
        for (i = 0; i < 176 / filmImages[12].getWidth() + 2; ++i) {
            graphics.drawImage(filmImages[12], 36 + i * filmImages[12].getWidth() -
                    bgScrollX / 2, 125 - filmImages[13].getHeight() - filmImages[12].getHeight(), 0);
        }
        // Sprite 18 starts at the window's right edge and moves left at half speed, since it uses
        // frameCounter3 / 2.
        graphics.drawImage(filmImages[18], 212 - frameCounter3 / 2, filmImages[18].getHeight(), 0);
        for (i = 0; i < 176 / filmImages[13].getWidth() + 3; ++i) {
            graphics.drawImage(filmImages[13],
                    36 + i * filmImages[13].getWidth() - fgScrollX, 125 - filmImages[13].getHeight(), 0);
        }
        Draw.setClip(graphics, 36, 52, 176, 73);
        // Sprite 17 enters from the left edge at the same half speed.
        graphics.drawImage(filmImages[17], 36 - filmImages[17].getWidth() + frameCounter3 / 2,
                125 - filmImages[17].getHeight(), 0);
        Draw.setClip(graphics, 0, 0, 240, 320);
        DialogBox.drawText(graphics, "Hou Jie: qu\u00e2n \u0111\u1ed9i c\u1ee7a Cao v\u1eabn c\u00f2n kh\u00e1 theo \u0111u"
                + "\u1ed5i, ng\u00f4i \u0111\u1ec1n g\u1ea7n \u0111\u00f3, nh\u01b0ng tr\u00e1i tim t\u00f4i\u0111\u00e3 r\u1ea5t b\u00ecnh"
                + " t\u0129nh, n\u00f3 th\u1ef1c s\u1ef1 l\u00e0 m\u1ed1i quan h\u1ec7 v\u1edbi \u0110\u1ee9c P"
                + "h\u1eadt, c\u00e1c b\u1eadc th\u1ea7y \u0111\u00e3 n\u00f3i, t\u00f4i l\u00e0m ... ... T\u00f4i \u0111\u00e3 qu\u00ean t\u00f4i l\u00e0 ai? Yan Xi v\u1eabn \u0111ang ch\u1edd \u0111\u1ee3i cho t\u00f4i, t\u00f4i ph\u1ea3i c\u1ee9u c\u00f4 \u1ea5y!", 0xFFFFFF, 46, 162, 176, 150);
        // The ending needs the text complete, no further page, and frameCounter3 / 2 at least the
        // width of film18. E.g. a width of 60 needs at least 120 frames.
        if (DialogBox.isTextComplete() && !DialogBox.hasNextPage() && frameCounter3 / 2 >= filmImages[18].getWidth()) {
            for (int i2 = 0; i2 < filmImages.length; ++i2) {
                filmImages[i2] = null;
            }
            filmImages = null;
            maxLevel = -3;
            DialogBox.setActive(false);
            frameCounter3 = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.play(104, 48, 112, 0);
        }
        // Skip handling matches drawFilmScene, but it plays 104 instead of 103 when the film ends.
        DialogBox.drawSoftKey(graphics, "B\u1ecf qua", 240, 320, 0xFFFFFF, -1, 40);
        if (isKeyDown(65536) || !canSkip) {
            for (int i3 = 0; i3 < filmImages.length; ++i3) {
                filmImages[i3] = null;
            }
            filmImages = null;
            maxLevel = -3;
            DialogBox.setActive(false);
            frameCounter3 = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.play(104, 48, 112, 0);
        }
    }

}
