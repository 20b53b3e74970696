/*
 * One animation from /anim/<id>.anim: the body box and blow box it gives its actor, and its
 * frames, each a rectangle of the actor's image /m_s_image/Actor<N>.png.
 * File (DataInputStream, big-endian): short box[4], short hitBox[4], short frame count, then per
 * frame short srcX, srcY, w, h, offX, offY and byte ticks.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Draw;

final class Animation {

    /** Body box relative to the feet, facing right: left, top, right, bottom (px; right and
     * bottom exclusive). */
    int[] box = {-12, -46, 12, 0};
    /** Where this animation's blow reaches, relative to the feet, facing right; all 0: no blow. */
    int[] hitBox = new int[4];
    /** Per frame: srcX, srcY, w, h in the image, offX, offY of its top-left from the feet (facing
     * right), and the frames (ticks) it stays. */
    int[][] frames = new int[0][7];

    void load(DataInputStream in, int id) throws IOException {
        for (int i = 0; i < 4; i++) {
            box[i] = in.readShort();
        }
        for (int i = 0; i < 4; i++) {
            hitBox[i] = in.readShort();
        }
        frames = new int[in.readShort()][7];
        for (int f = 0; f < frames.length; f++) {
            for (int i = 0; i < 6; i++) {
                frames[f][i] = in.readShort();
            }
            frames[f][6] = in.readByte();
        }
    }

    /** Draws frame f with its feet at screen x, y, mirrored when facing left. */
    void draw(Graphics g, Image img, int f, int x, int y, boolean left) {
        if (frames.length == 0) {
            return;
        }
        int[] fr = frames[f % frames.length];
        if (left) {
            Draw.drawRegionMirrored(g, img, x - fr[4] - fr[2], y + fr[5], fr[2], fr[3], fr[0], fr[1]);
        } else {
            Draw.drawRegion(g, img, x + fr[4], y + fr[5], fr[2], fr[3], fr[0], fr[1]);
        }
    }
}
