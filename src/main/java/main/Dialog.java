/*
 * The menus' list and prompt widget (GameScreen.dialog) and the modal message box. The list keeps a
 * visible window (topIndex) and a row in it (cursorIndex); prompts are called once per frame and
 * return 0 until answered. Icons come from GameScreen.listIconImage (/UI/listIcon.png, square cells).
 */
package main;

import javax.microedition.lcdui.Graphics;
import unnamed.DialogBox;
import unnamed.Draw;
import unnamed.Metrics;

public class Dialog {

    /** Key masks: OK (fire, 5, left soft), back (right soft), up or left, down or right. */
    static final int KEY_OK = 49184, KEY_BACK = 65536, KEY_PREV = 5140, KEY_NEXT = 10560;
    /** Colours: panel border and fill, text and its outline, highlighted row. */
    static final int BORDER = 1778207, FILL = 14416364, TEXT = 4600143, OUTLINE = 10542272, MARK = 7581604;

    /** First visible item of the list and the highlighted row in the window. */
    int topIndex;
    int cursorIndex;
    /** Item count and visible rows of the list drawn last, used by scrolling. */
    private int count;
    private int rows = 1;
    /** Highlighted option of an open choose/selectOfThree prompt, 0-based. */
    private int option;

    /** Text of the open message (messageActive), and the offset added to all widget drawing. */
    private static String message;
    private static int originX, originY;

    // ---- list cursor ----

    void reset() {
        topIndex = 0;
        cursorIndex = 0;
        option = 0;
    }

    void scrollUp() {
        if (cursorIndex > 0) {
            cursorIndex--;
        } else if (topIndex > 0) {
            topIndex--;
        }
    }

    void scrollDown() {
        if (topIndex + cursorIndex < count - 1) {
            if (cursorIndex < rows - 1) {
                cursorIndex++;
            } else {
                topIndex++;
            }
        }
    }

    /** The selected item: its place in the whole list. */
    int selected() {
        return topIndex + cursorIndex;
    }

    // ---- list drawing ----

    /** Items by id (shop and bag lists): name and, for a buy list (buying), the unit price,
     * otherwise the count the player owns. */
    void drawList(Graphics g, short[] ids, int x, int y, int w, int h, boolean buying) {
        String[] names = new String[ids.length];
        String[] nums = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = Player.getItemName(ids[i]);
            nums[i] = String.valueOf(buying ? Player.itemPrice(ids[i]) : Player.maxQuantity(ids[i]));
        }
        drawRows(g, names, nums, x, y, w, h);
    }

    /** The first n items of Player category 0 (equipment), 1 (props) or 2 (materials), with counts. */
    void drawList(Graphics g, int category, int n, int x, int y, int w, int h) {
        String[] names = new String[n];
        String[] nums = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = Player.getItemName(Player.getItemId(category, i));
            nums[i] = String.valueOf(Player.itemCountAt(category, i));
        }
        drawRows(g, names, nums, x, y, w, h);
    }

    /** Synthesis recipes: each row shows the first line of Player.recipeInfo. */
    void drawRecipeList(Graphics g, int n, int x, int y, int w, int h) {
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            String s = Player.recipeInfo(i);
            int cut = s.indexOf('\n');
            names[i] = cut < 0 ? s : s.substring(0, cut);
        }
        drawRows(g, names, null, x, y, w, h);
    }

    /** Rows of fontHeight in the box; keeps the cursor inside the list and the window. */
    private void drawRows(Graphics g, String[] names, String[] nums, int x, int y, int w, int h) {
        count = names.length;
        rows = Math.max(1, h / Metrics.fontHeight);
        if (topIndex + cursorIndex > count - 1) {
            topIndex = Math.max(0, count - rows);
            cursorIndex = Math.max(0, count - 1 - topIndex);
        }
        x += originX;
        y += originY;
        g.setClip(x, y, w, h);
        for (int r = 0; r < rows && topIndex + r < count; r++) {
            int i = topIndex + r;
            int ry = y + r * Metrics.fontHeight;
            if (r == cursorIndex) {
                g.setColor(MARK);
                g.fillRect(x, ry, w, Metrics.fontHeight);
            }
            DialogBox.drawText(g, names[i], x + 2, ry, 16777215, 7105644, Graphics.TOP | Graphics.LEFT);
            if (nums != null) {
                DialogBox.drawText(g, nums[i], x + w - 2 - Metrics.font.stringWidth(nums[i]), ry, 16777215, 7105644, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /** Cell n of the icon sheet at (x, y). */
    void drawIcon(int x, int y, int n) {
        int s = GameScreen.listIconImage.getHeight();
        Graphics g = GameBase.graphics;
        g.setClip(originX + x, originY + y, s, s);
        g.drawImage(GameScreen.listIconImage, originX + x - n * s, originY + y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    /** A wrapped text box w wide and h high, centred across the screen, top at y. */
    static void drawInfo(String s, int w, int h, int y) {
        Graphics g = GameBase.graphics;
        int x = originX + 120 - w / 2;
        y += originY;
        Draw.drawPanel(g, x, y, w, h, BORDER, FILL);
        String[] lines = DialogBox.wrapText(s, Metrics.font, w - 8);
        for (int i = 0; i < lines.length && (i + 1) * Metrics.fontHeight <= h - 4; i++) {
            DialogBox.drawText(g, lines[i], x + 4, y + 2 + i * Metrics.fontHeight, TEXT, OUTLINE, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    // ---- prompts ----

    /** Two options; Up/Left and Down/Right move, OK answers 1 or 2. */
    int choose(String a, String b) {
        return pick(new String[] {a, b});
    }

    int selectOfThree(String a, String b, String c) {
        return pick(new String[] {a, b, c});
    }

    /** Yes/no box: 1 on OK or left soft, 2 on right soft, 0 while waiting. */
    int confirm(String title, String yes, String no) {
        if (GameBase.messageActive) {
            updateMessage(176, 1);
            return 0;
        }
        Graphics g = GameBase.graphics;
        String[] lines = DialogBox.wrapText(title, Metrics.font, 168);
        int h = lines.length * Metrics.fontHeight + 8;
        int y = originY + 160 - h / 2;
        Draw.drawPanel(g, originX + 32, y, 176, h, BORDER, FILL);
        for (int i = 0; i < lines.length; i++) {
            DialogBox.drawText(g, lines[i], -1, y + 4 + i * Metrics.fontHeight, TEXT, OUTLINE, Graphics.TOP | Graphics.LEFT);
        }
        DialogBox.drawSoftKeys(g, yes, no);
        if (GameScreen.isKeyDown(KEY_OK)) {
            return 1;
        }
        return GameScreen.isKeyDown(KEY_BACK) ? 2 : 0;
    }

    /** Options stacked in a box, the highlighted one marked; OK answers its number (1-based). */
    private int pick(String[] opts) {
        if (GameBase.messageActive) {
            updateMessage(176, 1);
            return 0;
        }
        int n = opts.length;
        if (GameScreen.isKeyDown(KEY_PREV)) {
            option = (option + n - 1) % n;
        } else if (GameScreen.isKeyDown(KEY_NEXT)) {
            option = (option + 1) % n;
        }
        Graphics g = GameBase.graphics;
        int h = n * Metrics.fontHeight + 8;
        int x = originX + 70, y = originY + 160 - h / 2;
        Draw.drawPanel(g, x, y, 100, h, BORDER, FILL);
        g.setColor(MARK);
        g.fillRect(x + 4, y + 4 + option * Metrics.fontHeight, 92, Metrics.fontHeight);
        for (int i = 0; i < n; i++) {
            DialogBox.drawText(g, opts[i], -1, y + 4 + i * Metrics.fontHeight, TEXT, OUTLINE, Graphics.TOP | Graphics.LEFT);
        }
        if (GameScreen.isKeyDown(KEY_OK | KEY_BACK)) {
            // Back (which the callers act on) also closes the prompt: the next one starts on option 1.
            int r = GameScreen.isKeyDown(KEY_OK) ? option + 1 : 0;
            option = 0;
            return r;
        }
        return 0;
    }

    // ---- messages ----

    static void showMessage(String s) {
        message = s;
        GameBase.messageActive = true;
    }

    /** Draws the open message, w wide and at least n rows high, centred on the screen; true (and
     * the message closed) on the frame OK is pressed. */
    static boolean updateMessage(int w, int n) {
        if (message != null) {
            Graphics g = GameBase.graphics;
            String[] lines = DialogBox.wrapText(message, Metrics.font, w - 8);
            int h = Math.max(n, lines.length) * Metrics.fontHeight + 8;
            int x = originX + 120 - w / 2, y = originY + 160 - h / 2;
            Draw.drawPanel(g, x, y, w, h, BORDER, FILL);
            for (int i = 0; i < lines.length; i++) {
                DialogBox.drawText(g, lines[i], -1, y + 4 + i * Metrics.fontHeight, TEXT, OUTLINE, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (GameScreen.isKeyDown(KEY_OK)) {
            message = null;
            GameBase.messageActive = false;
            return true;
        }
        return false;
    }

    /** A message is showing: the level waits while this is true. */
    boolean isOpen() {
        return GameBase.messageActive;
    }

    /** Per-frame call in the level: the widget has no work of its own between prompts. */
    void update() {
    }
}
