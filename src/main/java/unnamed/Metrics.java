/* Font metrics of the screen code; GameScreen implements this interface. */
package unnamed;

import javax.microedition.lcdui.Font;

public interface Metrics {
    // The small system font all text is drawn with.
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // Height of one text line.
    int fontHeight = font.getHeight();
    // Width of a wide character, for columns measured in characters.
    int charWidth = font.charWidth('W');
    // Room left beside wrapped text: boxes wrap to 240 - margin, which must be at least 12.
    int margin = Math.max(12, 2 * charWidth);
}
