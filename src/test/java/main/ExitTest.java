/*
 * Exit: the main menu's last entry ends the game loop and the MIDlet.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Goes from start-up to the main menu, picks its last entry and waits up to five seconds for the
 * loop to stop and the MIDlet to change.
 */
public class ExitTest extends GameHarness {

    @Test
    public void lastEntryEndsTheLoopAndTheMidlet() {
        startToMenu(RIGHT_SOFT);
        assertFalse(GameBase.soundOn);
        // UP selects index 8, the last entry.
        press(UP);
        assertEquals(8, GameBase.menuIndex);
        press(FIRE);
        waitFor("the loop to end", new Condition() {
            public boolean holds() {
                return GameBase.runState == 0 && MIDletBridge.getCurrentMIDlet() != cMIDlet.instance;
            }
        }, 5000);
    }
}
