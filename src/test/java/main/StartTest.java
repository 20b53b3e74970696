/*
 * Start: logos, the music prompt, the loading bar and the main menu; moving over the menu.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests run in name order on one game started once, so each begins where the last left the
 * menu cursor: a_ ends on entry 1, b_ walks 1, 2, 4, 8 and wraps to 1, c_ goes up to 8 and then to
 * 4, and e_ starts from that 4.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

    @BeforeClass
    public static void toMenu() {
        // The left soft key answers the music prompt; a_ checks that this leaves the sound on and
        // the menu track playing.
        startToMenu(LEFT_SOFT);
    }

    @Test
    public void a_musicAcceptedReachesMenuWithTheMenuTrack() {
        assertEquals(5, GameBase.state);
        assertTrue(GameBase.soundOn);
        assertEquals(GameText.trackNames[0], GameScreen.soundPlayer.currentId);
        assertEquals(1, GameBase.menuIndex);
        assertTrue(GameText.controlsHelp != null && GameBase.animations.length == 41);
    }

    @Test
    public void b_downSkipsDisabledEntriesAndWraps() {
        press(DOWN);
        assertEquals(2, GameBase.menuIndex);
        press('8');
        // After the '8' key, Down goes from entry 2 straight to 4, so entry 3 is passed over.
        press(DOWN);
        assertEquals(4, GameBase.menuIndex);
        press(DOWN);
        assertEquals(8, GameBase.menuIndex);
        press(DOWN);
        assertEquals(1, GameBase.menuIndex);
    }

    @Test
    public void c_upWrapsToTheLastEntry() {
        press(UP);
        assertEquals(8, GameBase.menuIndex);
        press('2');
        assertEquals(4, GameBase.menuIndex);
    }

    @Test
    public void d_keyCodesMapToMasks() {
        // The masks are bit sets: fire gives 16416 = 16384 + 32, which includes the 32 of '5'; Up
        // is 1024 + 4 and Down is 2048 + 256; keys with no mapping, such as 'A', give 0.
        assertEquals(65536, GameScreen.keyToMask(RIGHT_SOFT));
        assertEquals(32768, GameScreen.keyToMask(LEFT_SOFT));
        assertEquals(16416, GameScreen.keyToMask(FIRE));
        assertEquals(32, GameScreen.keyToMask('5'));
        assertEquals(1028, GameScreen.keyToMask(UP));
        assertEquals(2304, GameScreen.keyToMask(DOWN));
        assertEquals(262144, GameScreen.keyToMask('*'));
        assertEquals(524288, GameScreen.keyToMask('#'));
        assertEquals(0, GameScreen.keyToMask('A'));
    }

    @Test
    public void e_aHeldKeyActsOnce() {
        assertEquals(4, GameBase.menuIndex);
        // Down is held for 800 ms, yet the cursor moves only once, from 4 to 8.
        display().keyPressed(DOWN);
        pause(800);
        display().keyReleased(DOWN);
        pause(250);
        assertEquals(8, GameBase.menuIndex);
    }
}
