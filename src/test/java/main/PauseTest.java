/*
 * System pause: another screen takes the display, then the game comes back behind its overlay.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import org.junit.Test;

public class PauseTest extends GameHarness {

    @Test
    public void pauseLocksKeysAndTheFirstKeyClearsTheOverlay() {
        startToMenu(LEFT_SOFT);
        show(new Form("call"));
        waitFor("the game to be suspended", new Condition() {
            public boolean holds() {
                return GameBase.suspended;
            }
        }, 3000);
        assertTrue(GameBase.keysLocked);
        assertTrue(GameBase.resetPending);
        show(cMIDlet.instance.screen);
        waitFor("the game to come back", new Condition() {
            public boolean holds() {
                return !GameBase.suspended;
            }
        }, 3000);
        assertFalse(GameBase.keysLocked);
        assertTrue(GameBase.systemPaused);
        press(DOWN);
        assertFalse(GameBase.systemPaused);
        assertFalse(GameBase.resetPending);
        assertEquals(1, GameBase.menuIndex);
        press(DOWN);
        assertEquals(2, GameBase.menuIndex);
    }
}
