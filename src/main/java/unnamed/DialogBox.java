/*
 * Text drawing: outlined lines, soft-key labels, word wrap, the typewriter text box of the films
 * and menus, the scrolling help/about page and the plain dialog view of state 16.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DialogBox {
    // Typewriter box: its text, the text wrapped to wrapWidth, lines per page, page index,
    // characters shown on the page and frames since the page was complete.
    private static String text;
    private static String[] lines;
    private static int wrapWidth, perPage = 1, page, shown, hold;
    // Graphics of the last text box, whose clip resetClip restores.
    static Graphics lastGraphics;
    // First line shown on the help/about page.
    private static int scroll;

    // Draws s in color, ringed by outlineColor unless it is -1. x -1 centres s on the screen;
    // anchor is a MIDP anchor (0 = TOP|LEFT).
    public static void drawText(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        if (x == -1) {
            x = 120;
            anchor = (anchor & ~(Graphics.LEFT | Graphics.RIGHT)) | Graphics.HCENTER;
        }
        g.setFont(Metrics.font);
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    // Soft-key labels in the bottom corners; null draws none.
    public static void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            drawText(g, left, 2, 319, 0xffffff, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            drawText(g, right, 238, 319, 0xffffff, 0, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // Typewriter box, called every frame: shows two more characters of s per frame, wrapped to w,
    // h / fontHeight lines a page. A new text (or width) starts again from its first character.
    // A complete page with another after it turns by itself after 20 frames.
    public static void typeText(Graphics g, String s, int color, int x, int y, int w, int h) {
        if (text == null || !text.equals(s) || w != wrapWidth) {
            text = s;
            wrapWidth = w;
            lines = wrapText(s, Metrics.font, w);
            page = shown = hold = 0;
        }
        perPage = Math.max(1, h / Metrics.fontHeight);
        int total = pageChars();
        if (shown < total) {
            shown = Math.min(total, shown + 2);
        } else if (++hold >= 20 && hasNextPage()) {
            nextPage();
        }
        g.setFont(Metrics.font);
        g.setColor(color);
        int left = shown;
        for (int i = page * perPage; i < lines.length && i < (page + 1) * perPage && left > 0; i++) {
            String line = lines[i];
            g.drawString(line.substring(0, Math.min(left, line.length())), x,
                    y + (i - page * perPage) * Metrics.fontHeight, Graphics.TOP | Graphics.LEFT);
            left -= line.length();
        }
        lastGraphics = g;
    }

    private static int pageChars() {
        int n = 0;
        for (int i = page * perPage; i < lines.length && i < (page + 1) * perPage; i++) {
            n += lines[i].length();
        }
        return n;
    }

    // The current page is fully shown (true when no text is open).
    public static boolean isDone() {
        return lines == null || shown >= pageChars();
    }

    public static boolean hasNextPage() {
        return lines != null && (page + 1) * perPage < lines.length;
    }

    // Shows the whole current page at once.
    public static void completeText() {
        if (lines != null) {
            shown = pageChars();
        }
    }

    public static void nextPage() {
        if (hasNextPage()) {
            page++;
            shown = hold = 0;
        }
    }

    // Restarts the box from the first character of the first page; open false also forgets the text.
    public static void setActive(boolean open) {
        page = shown = hold = 0;
        if (!open) {
            text = null;
            lines = null;
        }
    }

    // Gives the Graphics of the last text box the whole screen as its clip again.
    public static void resetClip() {
        Draw.resetClip(lastGraphics);
    }

    // Splits s into lines of at most n characters, breaking at spaces and '\n'.
    public static String[] wrap(String s, int n) {
        return split(s, null, n);
    }

    // Splits s into lines no wider than w pixels in font f, breaking at spaces and '\n'.
    public static String[] wrapText(String s, Font f, int w) {
        return split(s, f, w);
    }

    // Width counts pixels of f, or characters when f is null. A word longer than a line is cut.
    private static String[] split(String s, Font f, int w) {
        Vector v = new Vector();
        int start = 0, space = -1, width = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                v.addElement(s.substring(start, i));
                start = i + 1;
                space = -1;
                width = 0;
                continue;
            }
            width += f == null ? 1 : f.charWidth(c);
            if (width > w && i > start) {
                // Break at this space, else at the last space, else before this character.
                int end = c == ' ' || space <= start ? i : space;
                v.addElement(s.substring(start, end));
                start = c == ' ' ? i + 1 : end == i ? i : end + 1;
                space = -1;
                width = start > i ? 0 : f == null ? i + 1 - start : f.substringWidth(s, start, i + 1 - start);
            } else if (c == ' ') {
                space = i;
            }
        }
        v.addElement(s.substring(start));
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    // Help/about page: black screen, lines centred on x from y down, scrolled by scrollUp and
    // scrollDown and clipped to y .. y + h; left/right are soft-key labels (null = none).
    public static void drawScrollText(Graphics g, String[] rows, int x, int y, int h, String left, String right) {
        int step = Metrics.fontHeight + 2;
        if (scroll > rows.length - h / step) {
            scroll = rows.length - h / step;
        }
        if (scroll < 0) {
            scroll = 0;
        }
        Draw.clear(g, 0);
        g.setClip(0, y, 240, h);
        for (int i = scroll; i < rows.length; i++) {
            drawText(g, rows[i], x, y + (i - scroll) * step, 0xffffff, -1, Graphics.TOP | Graphics.HCENTER);
        }
        Draw.resetClip(g);
        drawSoftKeys(g, left, right);
    }

    public static void scrollUp() {
        scroll--;
    }

    public static void scrollDown() {
        scroll++;
    }

    // Leaves the help/about page: the next one starts at its top.
    public static void close() {
        scroll = 0;
    }

    // State 16's dialog view: the open typewriter text in a box at the bottom of the screen.
    // True (the end) once the last page has stood complete for 20 frames, or at once when no
    // text is open, which is always so in this build: nothing opens a text for this view.
    public static boolean drawDialog(Graphics g) {
        if (text == null) {
            return true;
        }
        Draw.drawPanel(g, 0, 232, 240, 88, 1778207, 7581604);
        typeText(g, text, 0x46314f, 6, 236, 228, 80);
        return isDone() && !hasNextPage() && hold >= 20;
    }
}
