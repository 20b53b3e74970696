/*
 * The title picture of variant 1's opening prompt. Nothing loads it in this build, so that
 * prompt stays black; variant 0, which ships, shows the logos instead.
 */
package main;

import javax.microedition.lcdui.Image;

final class TitleScene {

    static Image image;

    static void update() {
    }

    static void release() {
        image = null;
    }
}
