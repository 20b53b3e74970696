/* Font metrics of the screen code; GameScreen implements this interface. */
package unnamed;

import javax.microedition.lcdui.Font;

public interface Metrics {
    // The small system font all text is drawn with; font is the same object.
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font font = FONT;
    // Height of one text line; fontHeight and lineHeight are the same value.
    int FONT_HEIGHT = FONT.getHeight();
    int fontHeight = FONT_HEIGHT;
    int lineHeight = FONT_HEIGHT;
    // Width of a wide character, for columns measured in characters.
    int charWidth = FONT.charWidth('W');
    // Room left beside wrapped text: boxes wrap to 240 - margin, which must be at least 12.
    int margin = Math.max(12, 2 * charWidth);
}
