/*
 * The stage map: the tile grid of the stage being played (filled by Music.loadFor from the stage
 * file), its two tile strips and background, the scene drawn around the camera, the minimap and
 * the solid-tile test that the actors' movement uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadState {

    /** Tile size in pixels. */
    public static int tileWidth = 16, tileHeight = 16;
    /** Grid size in tiles; grid holds rows * columns cells, row by row. */
    public static int columns, rows;
    /** Cell values: 0 empty, 1..16 solid tile 0..15 of the tile strip, 17..32 tile 0..15 of the
     * decoration strip (level<G>_0_tile.png), which does not block. */
    public static byte[] grid = new byte[0];
    /** A stage grid is loaded (set by Music.loadFor, cleared at the start of each level load). */
    public static boolean active;
    /** The screen's images are loaded: loadTiles sets it, release clears it. */
    public static boolean ready;
    /** Hides the HUD and so turns off the keys that drawHud reads. */
    public static boolean hudHidden;
    private static Image tiles, decoration, background;

    /** Start-up: no stage yet. */
    public static void init() {
        grid = new byte[0];
        columns = rows = 0;
        active = false;
    }

    /** Loads the stage's tile strip, decoration strip and background; keep leaves loaded ones. */
    public static void loadTiles(String tilePath, String decorationPath, String backgroundPath, boolean keep) {
        if (!keep || tiles == null) {
            tiles = ImageLoader.load(tilePath);
            decoration = ImageLoader.load(decorationPath);
            background = ImageLoader.load(backgroundPath);
        }
        ready = true;
    }

    /** Drops the images; the grid stays, so a menu can reload the images and go back. */
    public static void release() {
        tiles = decoration = background = null;
        ready = false;
    }

    /** Draws the background and the tiles seen by a camera whose top-left corner is x, y. */
    public static void draw(int x, int y, Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (!active) {
            return;
        }
        int c1 = Math.min(columns - 1, (x + 239) / tileWidth);
        int r1 = Math.min(rows - 1, (y + 319) / tileHeight);
        for (int r = Math.max(0, y / tileHeight); r <= r1; r++) {
            for (int c = Math.max(0, x / tileWidth); c <= c1; c++) {
                int v = grid[r * columns + c];
                Image img = v <= 16 ? tiles : decoration;
                if (v > 0 && img != null) {
                    g.drawRegion(img, (v - 1) % 16 * tileWidth, 0, tileWidth, tileHeight, 0,
                            c * tileWidth - x, r * tileHeight - y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /** The map at 1/8 scale in a w x h window whose top-left is map pixel (left, top) / 8. */
    public static void drawMinimap(Graphics g, int left, int top, int w, int h) {
        int sw = tileWidth / 8, sh = tileHeight / 8;
        g.setClip(0, 0, w, h);
        g.setColor(0x202020);
        g.fillRect(0, 0, w, h);
        g.setColor(0xc0c0c0);
        int c1 = Math.min(columns - 1, (left + w) / sw), r1 = Math.min(rows - 1, (top + h) / sh);
        for (int r = Math.max(0, top / sh); r <= r1; r++) {
            for (int c = Math.max(0, left / sw); c <= c1; c++) {
                int v = grid[r * columns + c];
                if (v >= 1 && v <= 16) {
                    g.fillRect(c * sw - left, r * sh - top, sw, sh);
                }
            }
        }
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
    }

    /** True when the tile at map pixel (px, py) blocks; left, right and below the map block too. */
    public static boolean isSolid(int px, int py) {
        if (px < 0 || px >= columns * tileWidth || py >= rows * tileHeight) {
            return true;
        }
        if (py < 0) {
            return false;
        }
        int v = grid[py / tileHeight * columns + px / tileWidth];
        return v >= 1 && v <= 16;
    }
}
