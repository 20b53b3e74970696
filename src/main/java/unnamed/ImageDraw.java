/* Tiled and anchored image drawing plus the random numbers of the screen code. */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDraw {
    private static final Random random = new Random();

    // Repeats img from (x, y) over the w x h rect; nothing outside the rect is touched.
    public static void draw(Graphics g, Image img, int x, int y, int w, int h) {
        if (img == null) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += img.getHeight()) {
            for (int tx = x; tx < x + w; tx += img.getWidth()) {
                g.drawImage(img, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    public static void drawTiled(Graphics g, Image img, int x, int y, int w, int h) {
        draw(g, img, x, y, w, h);
    }

    // Draws the w x h region at (srcX, srcY) of img at (x, y) with a MIDP anchor.
    public static void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        g.drawRegion(img, srcX, srcY, w, h, 0, x, y, anchor);
    }

    // 0 .. n-1.
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    // True with an n% chance.
    public static boolean rollPercent(int n) {
        return randomInt(100) < n;
    }
}
