/* Loads resource images; a missing or unreadable image gives null. */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
