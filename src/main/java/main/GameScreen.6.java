/*
 * Runs the in-game pause menu as a per-frame state machine keyed on the static amount code. Each
 * call draws the current page, reads keys, and may rewrite amount to move to another page.
 * Top-level pages use small codes: 0 menu, 2 stats, 3 props, 4 save, 5 store, 7 equipment and 91
 * materials. Multiplying by 10 or 100 enters a confirmation step for the current selection, and
 * dividing returns to the base page, so 7 leads to 70, 700 and 7000 before coming back to 7. The
 * shared DialogBox keeps the list selection between frames, and ItemUtil supplies the inventory
 * and character values that pages read and change. Page images are loaded lazily while a page is
 * open and released when it closes.
 */
package main;
import javax.microedition.lcdui.Image;

import unnamed.Draw;
import unnamed.EffectPool;
import unnamed.ImageDraw;
import unnamed.ImageLoader;
import unnamed.Metrics;
import unnamed.UiUtil;

/**
 * Menu state and assets; most fields are static, so they persist across instances and are
 * reachable from other classes in the package.
 */
public final class GameScreen extends GameBase implements Metrics
{
    public static EffectPool dialogs = new EffectPool();

    public static Effects dialogStore = new Effects();

    /**对话框*/
    public static DialogBox dialog = new DialogBox();

    /**
     * Digit strip cut into 11 equal cells of width getWidth() / 11; drawNumber reads digits from
     * it, and cell 10 is drawn on its own as a separator glyph.
     */
    private Image moneyIcon;

    /**
     * Slot 1 is loaded when the save page is opened from the menu, and slot 2 is drawn as a
     * backdrop on pages 81 and 200; the other slots are not touched here.
     */
    private static Image[] splashImages = new Image[5];

    /**
     * Current page code; tens, hundreds and thousands multiples of a base page are its nested
     * steps, e.g. 3 and 30, or 7, 70, 700 and 7000.
     */
    static int amount;

    static int frameCounter3;

    static int counter;

    static byte[] dataBuffer;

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

    /**
     * Stats page title strip, loaded together with rightMenuImages and wordImages; the page draws
     * nothing until all of them are present.
     */
    private Image menuBackground;

    /**
     * Index 1 is a row of 27 x 13 label cells addressed by offsets 0, 27, 54 and so on; index 0 is
     * only loaded and checked for presence.
     */
    private Image[] wordImages;

    private Image[] rightMenuImages;

    private Image[] iconImages;

    /**
     * 1-based row of the top menu; 0 means no row has been chosen yet, and the next frame of page
     * 0 bumps it to 1.
     */
    private int menuSelection;

    static String currentText;

    public static boolean active;

    /**
     * Reset to 0 on every cursor move in the top menu.
     */
    private int highlightTimer;

    static {
        // Starts the shared frame counter at zero when the class loads.
        frameCounter3 = 0;
    }

    /**
     * Called once per frame. It switches on amount, draws that page, then checks keys in a fixed
     * priority order so that at most one action happens per frame. Most actions call
     * UiUtil.resetInput(false) before changing amount, and many also reset the dialog selection.
     * Unknown codes fall through and draw nothing.
     */
    private void handleState() {
		switch (amount) {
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
			// Back key returns to gameplay: gameState becomes 7, the menu state is cleared, menu
			// images are released, the current level's images are reloaded and every actor is
			// reloaded.
			if (isKeyDown(65536)) {
				GameBase.gameState = 7;
				// resetState is passed the page code before any field is cleared.
				this.resetState(GameScreen.amount);
				this.cursor = 0;
				this.menuSelection = 0;
				UiUtil.resetInput(false);
				this.releaseImages(false);
				this.loadLevelImages(GameBase.levelIndex);
				for (int n2 = 0; n2 < GameBase.actors.length; ++n2) {
					GameBase.actors[n2].reload();
				}
			} else if (isKeyDown(49184)) {
				this.resetState(GameScreen.amount);
				GameScreen.amount = 2 + this.menuSelection - 1;
				switch (this.menuSelection) {
				// Row 3 (page 4) frees the menu images before loading the splash that page uses.
				case 3: {
					this.resetState(0);
					UiUtil.resetInput(false);
					this.releaseImages(false);
					GameScreen.splashImages[1] = ImageLoader.load("/UI/splash1.png");
					break;
				}
				// Row 4 (page 5) builds the sell list before the store is drawn on the next frame.
				case 4:
					buildSellableList();
					break;
				}
			} else if (isKeyDown(5140)) {
				--this.menuSelection;
				if (this.menuSelection < 1) {
					this.menuSelection = items.length - 1;
				}
				this.highlightTimer = 0;
			} else if (isKeyDown(10560)) {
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
			// at n6 + 88 = 120 with anchor 17 (top, horizontal centre) sits on the panel's centre
			// line.
			final int n5 = 56;
			final int n6 = 32;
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
					&& this.moneyIcon != null) {
				// Title strip height is one font line plus 6 px, and the title is offset by half
				// of that extra space to centre it vertically.
				final int n7 = Metrics.fontHeight + 6;
				// Anchor 3 centres the backdrop on (120,160). The body image is tiled down to the
				// footer's height, and the footer is then drawn bottom-left anchored (36) at y
				// 264.
				GameBase.graphics.drawImage(this.rightMenuImages[2], 120, 160, 3);
				ImageDraw.drawTiled(GameBase.graphics, this.rightMenuImages[0], n6, n5,
						176, 208 - this.rightMenuImages[1].getHeight());
				GameBase.graphics.setColor(6568729);
				GameBase.graphics.drawImage(this.rightMenuImages[1], n6, n5 + 208,
						36);
				// Money box is centred horizontally in the panel and raised 2 px above the footer.
				GameBase.graphics.drawImage(this.rightMenuImages[3],
						n6 + (176 - this.rightMenuImages[3].getWidth()) / 2, 
						n5 + 208 - this.rightMenuImages[1].getHeight() - 2,
						20);
				ImageDraw.drawTiled(GameBase.graphics, this.menuBackground, n6 + 15,
						n5 + 5, 146, n7);
				UiUtil.drawOutlinedText(GameBase.graphics, s2,
						n6 + 88, n5 + 5 + (n7 - Metrics.fontHeight) / 2,
						15597476, 6362880, 17);
				// Money label is the 27 x 13 cell at offset 162 in word1, drawn 7 px into the
				// money box.
				Draw.drawRegion(
								GameBase.graphics,
								this.wordImages[1],
								n6 + (176 - this.rightMenuImages[3].getWidth()) / 2
										+ 7, n5 + 208
										- this.rightMenuImages[1].getHeight()
										- 2 + 3,
								27, 13, 162, 0);
				// Money digits start after the label, taken as one seventh of word1's width plus 7
				// px, and are shifted by half of the box width still left over.
				Draw.drawNumber(
								GameBase.graphics,
								this.moneyIcon,
								ItemUtil.money,
								n6
										+ (176 - this.rightMenuImages[3].getWidth())
										/ 2 + 7 + this.wordImages[1].getWidth() / 7
										+ (this.rightMenuImages[3].getWidth() - this.wordImages[1].getWidth() / 7 - 7) / 2,
								n5
										+ 208
										- this.rightMenuImages[1].getHeight() - 2
										+ 3 + 2,
								this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 2);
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
				if (this.moneyIcon == null) {
					this.moneyIcon = ImageLoader.load("/UI/moneynum.png");
				}
			}
			if (this.iconImages == null) {
				this.iconImages = new Image[1];
			}
			// Stat block needs the portrait and digit strip; its top is the title strip height
			// plus 2 + 56 + 5 + 4.
			if (this.iconImages[0] != null && this.moneyIcon != null) {
				int n8 = this.menuBackground.getHeight() + 2 + n5 + 5 + 4;
				// Three nested fills, each 1 px smaller per side, form a two-line frame: the outer
				// is the icon size plus 4 starting 2 px up and left, the middle is plus 2 at 1 px,
				// and the inner is exactly the icon size.
				GameBase.graphics.setColor(15978871);
				GameBase.graphics.fillRect(n6 + 8, n8 - 2,
						this.iconImages[0].getWidth() + 4, this.iconImages[0]
								.getHeight() + 4);
				GameBase.graphics.setColor(5777438);
				GameBase.graphics.fillRect(n6 + 9, n8 - 1,
						this.iconImages[0].getWidth() + 2, this.iconImages[0]
								.getHeight() + 2);
				GameBase.graphics.setColor(8271872);
				GameBase.graphics.fillRect(n6 + 10, n8,
						this.iconImages[0].getWidth(), this.iconImages[0]
								.getHeight());
				GameBase.graphics.drawImage(this.iconImages[0],
						n6 + 8, n5 + 5 + this.menuBackground.getHeight() + 2 + 4,
						20);
				Draw.drawRegion(
								GameBase.graphics,
								this.iconImages[0],
								n6 + 8,
								n5 + 5
										+ this.menuBackground.getHeight() + 2
										+ 3
										+ 3 + 6, this.iconImages[0].getWidth(),
								this.moneyIcon.getHeight(), this.iconImages[0].getWidth(), 0);
				// The same three-fill frame, 160 x 59 outside and 156 x 55 inside, starts 8 px
				// below the portrait frame and backs the stat rows.
				GameBase.graphics.setColor(15978871);
				GameBase.graphics.fillRect(n6 + 8, n8 - 2
						+ this.iconImages[0].getHeight() + 3 + 5, 160, 59);
				GameBase.graphics.setColor(5777438);
				GameBase.graphics.fillRect(n6 + 9, n8 - 1
						+ this.iconImages[0].getHeight() + 3 + 5, 158, 57);
				GameBase.graphics.setColor(8271872);
				GameBase.graphics.fillRect(n6 + 10, n8
						+ this.iconImages[0].getHeight() + 3 + 5, 156, 55);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], n6 + 63, n5 + 35,
						27, 13, 0, 0);
				// HP row: separator cell 10 is drawn at x n6 + 123 = 155, current HP is drawn at
				// that x with last argument 1, and maximum HP one cell to the right with 0, so the
				// two values sit either side of the separator.
				Draw.drawRegion(GameBase.graphics, this.moneyIcon, n6 + 123, n5 + 35,
						this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), this.moneyIcon.getWidth() / 11 * 10, 0);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getHp(0),
						n6 + 123, n5 + 35, this.moneyIcon.getWidth() / 11,
						this.moneyIcon.getHeight(), 1);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getMaxHp(0),
						n6 + 123 + this.moneyIcon.getWidth() / 11, n5 + 35,
								this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 0);
				// MP row repeats the HP layout 24 px lower, using label offset 27.
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], n6 + 63, n5 + 35 + 24, 27, 13, 27, 0);
				Draw.drawRegion(GameBase.graphics, this.moneyIcon, n6 + 123, n5 + 35 + 24, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), this.moneyIcon.getWidth() / 11 * 10, 0);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getMp(0), n6 + 123, n5 + 35 + 24, 7, 10, 1);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getMaxMp(0), n6 + 123 + this.moneyIcon.getWidth() / 11, n5 + 35 + 24, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 0);
				// Level uses label offset 108 and a single number.
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], n6 + 63, n5 + 84, 27, 13, 108, 0);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getLevel(0), n6 + 123, n5 + 84 + 1, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 2);

				// A 1-px rule at y 200 sits under the experience row (label offset 135), which
				// uses the same separator layout at x n6 + 99; attack (54) and defence (81) follow
				// on y 208.
				GameBase.graphics.setColor(11161344);
				GameBase.graphics.fillRect(n6 + 10, n5 + 144, 156, 1);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], n6 + 18, n5 + 124, 27, 13, 135, 0);
				GameBase.graphics.setColor(11161344);
				GameBase.graphics.fillRect(n6 + 10, n5 + 144, 156, 1);
				Draw.drawRegion(GameBase.graphics, this.moneyIcon, n6 + 99, n5 + 124,this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), this.moneyIcon.getWidth() / 11 * 10, 0);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getExp(0),n6 + 99, n5 + 124, 7, 10, 1);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getNextExp(0),n6 + 99 + this.moneyIcon.getWidth() / 11, n5 + 124, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 0);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], n6 + 23, n5 + 152, 27,13, 54, 0);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getAttack(0),n6 + 63, n5 + 152+2, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 2);
				Draw.drawRegion(GameBase.graphics, this.wordImages[1], n6 + 87, n5 + 152,27, 13, 81, 0);
				Draw.drawNumber(GameBase.graphics, this.moneyIcon, ItemUtil.getDefense(0),n6 + 123, n5 + 152+2, this.moneyIcon.getWidth() / 11, this.moneyIcon.getHeight(), 2);
			} else {
				// Portrait and digit strip are loaded here; the stat block appears once both are
				// present.
				if (this.iconImages[0] == null) {
					this.iconImages[0] = ImageLoader.load("/UI/ui5.png");
				}
				if (this.moneyIcon == null) {
					this.moneyIcon = ImageLoader.load("/UI/moneynum.png");
				}
			}
			// Back key frees the page images and returns to the top menu.
			if (isKeyDown(65536)) {
				this.clearMenuImages();
				GameScreen.amount = 0;
				this.flashTimer = 0;
				break;
			}
			break;
		}
		case 3:
		case 30: {
			final int n9 = 56;
			final int n10 = 32;
			this.drawConfirmBox(" Props ", true);
			// Lists category 1 items in a 145 x 78 area at (47,96).
			GameScreen.dialog.drawList(GameBase.graphics, 1, ItemUtil.getPropCount(), n10 + 15, n9 + 40, 145,
					78);
			// While a message is showing it is advanced, and keys on this page are ignored.
			if (GameBase.messageActive) {
				DialogBox.tickMessage(176, 3);
			} else if (GameScreen.amount == 30) {
				// The branches act on answers 1, 2 and 3; any other result leaves amount at 30, so
				// the prompt is asked again next frame.
				int a = GameScreen.dialog.confirm("Sử dụng"
						+ ItemUtil.getItemName(ItemUtil.getItemId(1,
								GameScreen.dialog.getSelectedIndex()))
						+ "？", "Co\u0301", "Không");
				// Any answer given on the item whose id equals lockedItemId becomes 3, which shows
				// the refusal message instead of using the item.
				if (a != 0 && ItemUtil.getItemId(1, GameScreen.dialog.getSelectedIndex()) == ItemUtil.lockedItemId) {
					a = 3;
				}
				if (a == 1) {
					ItemUtil.useItem(0, ItemUtil.getItemId(1, GameScreen.dialog.getSelectedIndex()));
					GameScreen.dialog.resetSelection();
					// Division by 10 returns 30 to 3.
					GameScreen.amount /= 10;
					DialogBox.showMessage("Use thành công.");
				} else if (a == 2) {
					GameScreen.amount /= 10;
					UiUtil.resetInput(false);
				} else if (a == 3) {
					DialogBox.showMessage("Không có");
					GameScreen.amount /= 10;
				}
			} else {
				// Description is shown only when at least one prop exists.
				if (ItemUtil.getPropCount() > 0) {
					DialogBox.showInfo(
										ItemUtil.getItemDescription(ItemUtil.getItemId(1,
												GameScreen.dialog.getSelectedIndex()), 0, true), n10 + 90, n9 - 8,
										191);
				}
				if (isKeyDown(65536)) {
					this.clearMenuImages();
					UiUtil.resetInput(false);
					GameScreen.dialog.resetSelection();
					GameScreen.amount = 0;
					this.itemIndex = 0;
				} else if (isKeyDown(49184)) {
					// The use prompt (30) opens only when the list is not empty.
					if (ItemUtil.getPropCount() > 0) {
						UiUtil.resetInput(false);
						GameScreen.amount *= 10;
					}
				} else if (isKeyDown(1028)) {
					UiUtil.resetInput(false);
					GameScreen.dialog.moveUp();
				} else if (isKeyDown(2304)) {
					UiUtil.resetInput(false);
					GameScreen.dialog.moveDown();
				} else if (isKeyDown(4112)) {
					GameScreen.amount = 91;
					GameScreen.dialog.resetSelection();
					UiUtil.resetInput(false);
				} else if (isKeyDown(8256)) {
					GameScreen.amount = 7;
					GameScreen.dialog.resetSelection();
					UiUtil.resetInput(false);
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
			final int n13 = 56;
			final int n14 = 32;
			this.drawConfirmBox(" Thiết bị ", true);
			this.drawMoneyPanel(n14, n13);
			if (isKeyDown(65536)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.resetSelection();
				GameScreen.amount = 0;
			} else if (isKeyDown(49184)) {
				// Records whether the selected entry is equipped, then moves to 70 only if
				// equipment exists.
				if (ItemUtil.getEquipmentCount() > 0) {
					UiUtil.resetInput(false);
					GameScreen.amount *= 10;
					if (ItemUtil.isItemEquipped(GameScreen.dialog.getSelectedIndex())) {
						this.isEquipped = true;
					} else {
						this.isEquipped = false;
					}
				}
			} else if (isKeyDown(1028)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.moveUp();
			} else if (isKeyDown(2304)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.moveDown();
			} else if (isKeyDown(4112)) {
				GameScreen.amount = 3;
				GameScreen.dialog.resetSelection();
				UiUtil.resetInput(false);
			} else if (isKeyDown(8256)) {
				GameScreen.amount = 91;
				GameScreen.dialog.resetSelection();
				UiUtil.resetInput(false);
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
			final int n15 = 56;
			final int n16 = 32;
			this.drawMoneyPanel(n16, n15);
			if (GameBase.messageActive) {
				// A message on 70 returns to 7 once tickMessage reports true.
				if (DialogBox.tickMessage(240, 1)) {
					GameScreen.amount /= 10;
				}
			} else {
				final int n17 = 0;
				// Either option 1 moves to 700, where the action runs; option 2 returns to 7.
				if (this.isEquipped) {
					final int b = GameScreen.dialog.selectOption("Dỡ bỏ",
							"Huỷ");
					if (b == 1) {
						GameScreen.amount *= 10;
					} else if (b == 2) {
						GameScreen.amount /= 10;
						UiUtil.resetInput(false);
					}
				} else {
					final int b = GameScreen.dialog.selectOption("Sử dụng", "Huỷ");
					if (b == 1) {
						GameScreen.amount *= 10;
					} else if (b == 2) {
						GameScreen.amount /= 10;
						UiUtil.resetInput(false);
					}
				}
			}
			break;
		}
		case 71: {
			final int n18 = 56;
			final int n19 = 32;
			this.drawMoneyPanel(n19, n18);
			// Yes discards one unit of an unequipped entry and returns to 7; for an equipped entry
			// a message is shown and amount steps down to 70.
			final int a2 = GameScreen.dialog.confirm("Các mục bị loại bỏ?",
					"Co\u0301", "Không");
			if (a2 == 1) {
				if (!ItemUtil.isItemEquipped(GameScreen.dialog.getSelectedIndex()))
				{
					ItemUtil.updateItem(GameScreen.dialog.getSelectedIndex(), 1, -1);
					GameScreen.amount /= 10;
					GameScreen.dialog.resetSelection();
					UiUtil.resetInput(false);
				}
				else
				{
					DialogBox.showMessage("Mục này không phải là bỏ đi.");
					--GameScreen.amount;
					UiUtil.resetInput(false);
				}
			}
			else if (a2 == 2)
			{
				GameScreen.amount /= 10;
				UiUtil.resetInput(false);
			}
			break;
		}
		case 80: {
			final int n20 = 56;
			final int n21 = 32;
			final String s3 = "Tên    said";
			// Name header is centred in a five-character column, since (charWidth * 5 -
			// stringWidth) >> 1 halves the spare width; the count header is right-aligned to x
			// 177.
			UiUtil.drawOutlinedText(GameBase.graphics, s3, n21 + 3 + (Metrics.charWidth * 5 - Metrics.font.stringWidth(s3) >> 1),
					n20 + 30, 16777215, 7105644, 20);
			final String s4 = "Số lượng";
			UiUtil.drawOutlinedText(GameBase.graphics, s4, n21 + 145 - Metrics.font.stringWidth(s4), n20 + 30,
					16777215, 7105644, 20);
			GameScreen.dialog.drawList(GameBase.graphics, 1,ItemUtil.getPropCount(), n21 - 1, n20 + 52, 182, 78);
			if (ItemUtil.getPropCount() > 0) {
				GameScreen.dialog.drawInfo(ItemUtil.getItemDescription(ItemUtil
						.getItemId(1, GameScreen.dialog.getSelectedIndex()), 0, true), n21 + 136, n20 + 4, 208);
			}
			// Three outcomes: 1 goes to 800, 2 steps to 81 (discard) and 3 returns to 8.
			final int b2 = GameScreen.dialog.selectOfThree("Sử dụng", "Huỷ", "Huỷ");
			if (b2 == 1) {
				GameScreen.amount *= 10;
				UiUtil.resetInput(false);
			} else if (b2 == 2) {
				++GameScreen.amount;
				UiUtil.resetInput(false);
			} else if (b2 == 3) {
				GameScreen.amount /= 10;
				UiUtil.resetInput(false);
			}
			break;
		}
		case 81: {
			Draw.drawImage(GameBase.graphics, GameScreen.splashImages[2],
					0, 0);
			final int a3 = GameScreen.dialog.confirm("Các mục bị loại bỏ?", "Co\u0301", "Không");
			if (a3 == 1) {
				// Removes one unit of the selected prop by its id, then returns to 8.
				ItemUtil.updateItem(ItemUtil.getItemId(1, GameScreen.dialog.getSelectedIndex()), 1, -1);
				GameScreen.dialog.resetSelection();
				GameScreen.amount /= 10;
				UiUtil.resetInput(false);
			} else if (a3 == 2) {
				GameScreen.amount /= 10;
				UiUtil.resetInput(false);
			}
			break;
		}
		case 90: {
			this.handlePayInput(32, 56);
			break;
		}
		case 91: {
			final int n22 = 56;
			final int n23 = 32;
			// Materials tab lists category 2 items with the same layout as props.
			this.drawConfirmBox(" V\u00e2\u0323t li\u00ea\u0323u ", true);
			GameScreen.dialog.drawList(GameBase.graphics, 2, ItemUtil.getMaterialCount(), n23 + 15, n22 + 40, 145, 78);
			if (ItemUtil.getMaterialCount() > 0) {
				GameScreen.dialog.drawInfo(
										ItemUtil.getItemDescription(
												ItemUtil.getItemId(2, GameScreen.dialog
														.getSelectedIndex()), 0, true), n23 + 90, n22 - 8,
										196);
			}
			if (isKeyDown(65536)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.resetSelection();
				GameScreen.amount = 0;
			} else if (isKeyDown(1028)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.moveUp();
			} else if (isKeyDown(2304)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.moveDown();
			} else if (isKeyDown(4112)) {
				GameScreen.amount = 7;
				GameScreen.dialog.resetSelection();
				UiUtil.resetInput(false);
			} else if (isKeyDown(8256)) {
				GameScreen.amount = 3;
				GameScreen.dialog.resetSelection();
				UiUtil.resetInput(false);
			}
			break;
		}
		case 200: {
			final int n24 = 56;
			final int n25 = 32;
			Draw.drawImage(GameBase.graphics, GameScreen.splashImages[2], n25, n24);
			Draw.drawBorderedBox(GameBase.graphics, 49, 90, 57, 39, 4278645, 8239796, 4278645);
			Draw.drawBox(GameBase.graphics, 49, 131, 57, 18, 4278645, 8239796);
			Draw.drawBox(GameBase.graphics, 108, 90, 82, 59, 4278645, 8239796);
			GameScreen.dialog.drawIcon(0, 0, 28);
			int w;
			// Flag bits 0x80, 0x100, 0x200 and 0x400 select icons 29 to 32; the first set bit
			// wins, and if none is set no slot icon is drawn.
			if (((w = ItemUtil.getItemFlags(ItemUtil.getItemId(0,
					GameScreen.dialog.getSelectedIndex()))) & 0x80) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 29);
			} else if ((w & 0x100) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 30);
			} else if ((w & 0x200) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 31);
			} else if ((w & 0x400) != 0x0) {
				GameScreen.dialog.drawIcon(25, 42, 32);
			}
			UiUtil.drawWrappedText(GameBase.graphics, ItemUtil.getItemDescription(ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex()), 0, false), 4278645,
					110, 92, 78, 55);
			// Clip is reset before the list is drawn.
			UiUtil.resetClip();
			GameScreen.dialog.drawList(GameBase.graphics, 0, ItemUtil.getEquipmentCount(), n25 + 15, n24 + 97, 145, 78);
			if (isKeyDown(65536)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.resetSelection();
				GameScreen.amount /= 100;
			} else if (isKeyDown(49184)) {
				// Stores the chosen id in selectedItemIds[0], applies it, and divides by 100 to
				// return to 2.
				ItemUtil.selectedItemIds[0] = ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex());
				ItemUtil.updateItem(ItemUtil.getItemId(
						0, GameScreen.dialog.getSelectedIndex()), 1, GameScreen.dialog.getSelectedIndex());
				UiUtil.resetInput(false);
				GameScreen.dialog.resetSelection();
				GameScreen.amount /= 100;
			} else if (isKeyDown(1028)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.moveUp();
			} else if (isKeyDown(2304)) {
				UiUtil.resetInput(false);
				GameScreen.dialog.moveDown();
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
			int n29 = 0;
			// In 700 the action runs only when the answer is 1 and the confirm key is down in the
			// same frame.
			if (this.isEquipped) {
				final int a4 = GameScreen.dialog.confirm("Hủy bỏ ?",
						"Co\u0301", "Không");
				if (a4 == 1) {
					if (isKeyDown(49184)) {
						// Slot from flags: 0x80 gives 0, 0x100 gives 1, 0x200 gives 2, 0x400 gives
						// 3, otherwise any bit of 0x968 gives 4; flags 0x200 therefore mean slot
						// 2. With -1 nothing is removed, but the page still advances.
						int n30 = -1;
						if ((ItemUtil.getItemFlags(ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex())) & 0x80) != 0x0) {
							n30 = 0;
						} else if ((ItemUtil.getItemFlags(ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex())) & 0x100) != 0x0) {
							n30 = 1;
						} else if ((ItemUtil.getItemFlags(ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex())) & 0x200) != 0x0) {
							n30 = 2;
						} else if ((ItemUtil.getItemFlags(ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex())) & 0x400) != 0x0) {
							n30 = 3;
						} else if ((ItemUtil.getItemFlags(ItemUtil.getItemId(0, GameScreen.dialog.getSelectedIndex())) & 0x968) != 0x0) {
							n30 = 4;
						}
						if (n30 != -1) {
							// Removal happens only when the slot differs from getEquippedSlot(0);
							// otherwise the refusal message is shown.
							if (ItemUtil.getEquippedSlot(0) != n30) {
								ItemUtil.unequip(0, n30);
								DialogBox.showMessage("Hủy bỏ thành công.");
							} else {
								DialogBox.showMessage("Không thể bỏ vũ khí đc sử dụng");
							}
						}
						// Multiplying by 10 gives 7000, which waits for the message before
						// returning to 7.
						GameScreen.amount *= 10;
						UiUtil.resetInput(false);
					}
				} else if (a4 == 2) {
					GameScreen.amount /= 100;
					this.flashTimer = 0;
					UiUtil.resetInput(false);
				}
			} else {
				final int a5 = GameScreen.dialog.confirm("Các thiết bị?",
						"Co\u0301", "Không");
				if (a5 == 1) {
					if (isKeyDown(49184)) {
						// Success and failure each show their own message, and both move on to
						// 7000.
						if (ItemUtil.equip(0, GameScreen.dialog.getSelectedIndex())) {
							DialogBox.showMessage("Thiết bị thành công.");
							GameScreen.amount *= 10;
							UiUtil.resetInput(false);
						} else {
							DialogBox.showMessage("Thi\u1ebft b\u1ecb th\u1ea5t b\u1ea1i,thi\u00ea\u0301u \u0111i\u00ea\u0300u ki\u00ea\u0323n.");
							GameScreen.amount *= 10;
							UiUtil.resetInput(false);
						}
					}
				} else if (a5 == 2) {
					GameScreen.amount /= 100;
					this.flashTimer = 0;
					UiUtil.resetInput(false);
				}
			}
			break;
		}
		case 800: {
			// Back divides by 100 to return to 8; confirm uses one unit of the selected prop when
			// its count is above zero.
			if (isKeyDown(65536)) {
				GameScreen.amount /= 100;
				this.flashTimer = 0;
			} else if (isKeyDown(49184)) {
				if (ItemUtil.getItemCount(1, GameScreen.dialog.getSelectedIndex()) > 0) {
					ItemUtil.useItem(0, ItemUtil.getItemId(
							1, GameScreen.dialog.getSelectedIndex()));
				}
			}
			break;
		}
		case 900: {
			this.confirmSynthesis();
			break;
		}
		case 7000: {
			// 7000 waits until tickMessage returns true, then divides by 1000 back to 7 and clears
			// flashTimer.
			if (GameBase.messageActive) {
				if (DialogBox.tickMessage(240, 1)) {
					GameScreen.amount /= 1000;
					this.flashTimer = 0;
				}
				break;
			}
			break;
		}
		}
	}
}
