/* The DialogBox calls the in-game menu code makes under other names. */
package unnamed;

public class UiUtil extends DialogBox {
    public static void resetInput(boolean open) {
        reset(open);
    }

    // Gives the Graphics of the last text box the whole screen as its clip again.
    public static void resetClip() {
        Draw.resetClip(lastGraphics);
    }
}
