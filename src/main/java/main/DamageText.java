/*
 * The floating damage number over an actor that was hit (Sprite.damageText): it rises for a
 * moment and disappears; a critical hit shows larger and red.
 */
package main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class DamageText {

    /** Map position (px), the number, and the frames left to show it. */
    private int x, y;
    int value, timer;
    boolean critical;

    void show(int x, int y, int value, boolean critical) {
        this.x = x;
        this.y = y;
        this.value = value;
        this.critical = critical;
        timer = 12;
    }

    /** Draws the number 2 px higher each frame while it lasts. */
    void draw(Graphics g, int cameraX, int cameraY) {
        if (timer <= 0) {
            return;
        }
        timer--;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, critical ? Font.SIZE_LARGE : Font.SIZE_MEDIUM));
        g.setColor(critical ? 0xff0000 : 0xffffff);
        g.drawString(String.valueOf(value), x - cameraX, y - cameraY - (12 - timer) * 2, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
