/*
 * Static drawing helpers for the 240x320 screen: clips, fills, translucent fills, image regions,
 * framed panels, digit strips, and the black fades of the films and the level loader.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Draw {
    // Frames a fade takes between clear and black.
    private static final int FADE_FRAMES = 8;
    // Frame of the running film fade (0 when none runs).
    private static int fadeFrame;
    // Frame of the loader transition, -1 when idle, and whether it darkens the screen.
    private static int transFrame = -1;
    private static boolean transOut;
    // Last translucent fill image and its size and colour, reused while they stay the same.
    private static Image alphaImage;
    private static int alphaW, alphaH, alphaColor;

    public static void clip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    // Fills the whole screen with color.
    public static void clear(Graphics g, int color) {
        fillRect(g, color, 0, 0, 240, 320);
    }

    // Fills a rect with the current colour.
    public static void fillArea(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // Blends argb (alpha in the top byte) over the rect. A translucent image is drawn rather than
    // drawRGB, because the emulator's drawRGB copies pixels without blending, clip or translation.
    public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (alphaImage == null || alphaW != w || alphaH != h || alphaColor != argb) {
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) {
                px[i] = argb;
            }
            alphaImage = Image.createRGBImage(px, w, h, true);
            alphaW = w;
            alphaH = h;
            alphaColor = argb;
        }
        g.drawImage(alphaImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Top-left anchored; nothing when img is null.
    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws the w x h region at (srcX, srcY) of img at (x, y); the part outside the image is left out.
    public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
        region(g, img, x, y, w, h, srcX, srcY, false);
    }

    // Same, mirrored horizontally.
    public static void drawRegionMirrored(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
        region(g, img, x, y, w, h, srcX, srcY, true);
    }

    private static void region(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy, boolean mirror) {
        if (img == null) {
            return;
        }
        // Columns cut on one side of the source leave the other side of a mirrored destination.
        if (sx < 0) {
            w += sx;
            if (!mirror) {
                x -= sx;
            }
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            y -= sy;
            sy = 0;
        }
        int over = sx + w - img.getWidth();
        if (over > 0) {
            w -= over;
            if (mirror) {
                x += over;
            }
        }
        over = sy + h - img.getHeight();
        if (over > 0) {
            h -= over;
        }
        if (w > 0 && h > 0) {
            g.drawRegion(img, sx, sy, w, h, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // A filled box with a 1-pixel border; panels nest one inside another to build thicker frames.
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int borderColor, int fillColor) {
        fillRect(g, fillColor, x, y, w, h);
        g.setColor(borderColor);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // A box with a second frame line 2 pixels inside the border.
    public static void drawBorderedBox(Graphics g, int x, int y, int w, int h, int borderColor, int fillColor, int innerColor) {
        drawPanel(g, x, y, w, h, borderColor, fillColor);
        g.setColor(innerColor);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    // A white 1-pixel frame (the minimap's edge).
    public static void drawBorder(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // Cell `digit` of a horizontal strip, drawn shift cells left of x.
    public static void drawDigit(Graphics g, Image strip, int digit, int x, int y, int cellW, int cellH, int shift) {
        drawRegion(g, strip, x - shift * cellW, y, cellW, cellH, digit * cellW, 0);
    }

    // value in cells 0-9 of a digit strip; align 0 starts at x, 1 ends at x, 2 centres on x.
    public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int cellW, int cellH, int align) {
        String s = String.valueOf(value);
        int width = s.length() * cellW;
        if (align == 1) {
            x -= width;
        } else if (align == 2) {
            x -= width / 2;
        }
        for (int i = 0; i < s.length(); i++) {
            drawRegion(g, strip, x + i * cellW, y, cellW, cellH, (s.charAt(i) - '0') * cellW, 0);
        }
    }

    // A copy of img at half brightness; null for null.
    public static Image convert(Image img) {
        if (img == null) {
            return null;
        }
        int w = img.getWidth(), h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xff000000 | ((px[i] >> 1) & 0x7f7f7f);
        }
        return Image.createRGBImage(px, w, h, false);
    }

    // One frame of a fade over the whole screen; see fadeArea.
    public static boolean fade(Graphics g, boolean out, int mode, int speed) {
        return fadeArea(g, out, mode, speed, 0, 0, 240, 320);
    }

    // One frame of a black fade over the rect, call once per frame: mode 0 fades in from black,
    // mode 2 fades to black (the callers pass the flag true for both directions in fadeArea, so
    // mode decides; speed is always 1). Returns true on the frame it completes and restarts at zero.
    public static boolean fadeArea(Graphics g, boolean out, int mode, int speed, int x, int y, int w, int h) {
        shade(g, mode != 0, fadeFrame, x, y, w, h);
        if (++fadeFrame <= FADE_FRAMES) {
            return false;
        }
        fadeFrame = 0;
        return true;
    }

    // Level loader transition: startFrame begins a fade to black, endFrame a fade in from black.
    public static void startFrame() {
        transOut = true;
        transFrame = 0;
    }

    public static void endFrame() {
        transOut = false;
        transFrame = 0;
    }

    // Draws the running transition's frame; true while it runs.
    public static boolean isTransitioning(Graphics g) {
        if (transFrame < 0) {
            return false;
        }
        shade(g, transOut, transFrame, 0, 0, 240, 320);
        if (++transFrame > FADE_FRAMES) {
            transFrame = -1;
        }
        return true;
    }

    // Black overlay for fade frame `frame` of FADE_FRAMES: darker each frame when out, lighter when in.
    private static void shade(Graphics g, boolean out, int frame, int x, int y, int w, int h) {
        int a = 255 * frame / FADE_FRAMES;
        if (!out) {
            a = 255 - a;
        }
        if (a >= 255) {
            fillRect(g, 0, x, y, w, h);
        } else if (a > 0) {
            fillAlpha(g, x, y, w, h, a << 24);
        }
    }
}
