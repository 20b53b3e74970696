/*
 * System pause: the phone pauses the MIDlet and starts it again, then the game comes back behind
 * its overlay.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class PauseTest extends GameHarness {

    @Test
    public void pauseLocksKeysAndTheFirstKeyClearsTheOverlay() throws Exception {
        startToMenu(LEFT_SOFT);
        // Pausing sets all three flags at once; after startApp and two seconds suspended and
        // keysLocked clear while systemPaused keeps the overlay up.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameBase.suspended);
        assertTrue(GameBase.keysLocked);
        assertTrue(GameBase.resetPending);
        MIDletBridge.getMIDletAccess().startApp();
        pause(2000);
        assertFalse(GameBase.suspended);
        assertFalse(GameBase.keysLocked);
        assertTrue(GameBase.systemPaused);
        // The first key clears the overlay and resetPending and still moves the cursor from 0 to
        // 1; the next goes on to 2.
        press(DOWN);
        assertFalse(GameBase.systemPaused);
        assertFalse(GameBase.resetPending);
        assertEquals(1, GameBase.menuIndex);
        press(DOWN);
        assertEquals(2, GameBase.menuIndex);
    }
}
