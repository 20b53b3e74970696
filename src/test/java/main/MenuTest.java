/*
 * The main menu's settings, help and about pages, the download page, the options menu inside a
 * level, and variant 1's exit dialog and portal entry.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order on one game; the main menu's cursor carries over, so a leaves menuIndex
 * at 2, b at 4, c sets 7, d sets 1 and ends on 1, and e's two UP presses take it from 1 to 5.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @BeforeClass
    public static void toMenu() {
        // Left soft answers the music prompt.
        startToMenu(LEFT_SOFT);
    }

    /**
     * mapEnabled is private on the screen instance, so it is read by reflection; any reflection
     * failure becomes a RuntimeException and fails the test.
     */
    static boolean mapEnabled() {
        try {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField("mapEnabled");
            f.setAccessible(true);
            return f.getBoolean(cMIDlet.instance.screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void a_settingsSwitchesTheSoundBothWays() {
        // DOWN then FIRE opens the settings page (state 11); FIRE there turns the sound off, a
        // second FIRE on again.
        press(DOWN);
        press(FIRE);
        waitFor("state 11", inState(11), 5000);
        press(FIRE);
        assertFalse(GameBase.soundOn);
        // Cleared so the next assertion proves that turning the sound on starts the first track,
        // rather than seeing an id left from before.
        GameScreen.soundPlayer.currentId = null;
        press(FIRE);
        assertTrue(GameBase.soundOn);
        assertEquals(GameText.trackNames[0], GameScreen.soundPlayer.currentId);
        press(RIGHT_SOFT);
        waitFor("state 5", inState(5), 5000);
        // Back keeps the cursor on the entry it came from, 2.
        assertEquals(2, GameBase.menuIndex);
    }

    @Test
    public void b_helpAndAboutReturnToTheMenu() {
        press(DOWN);
        press(FIRE);
        waitFor("state 11", inState(11), 5000);
        // DOWN and UP inside the page must not leave state 11.
        press(DOWN);
        press(UP);
        assertEquals(11, GameBase.state);
        press(RIGHT_SOFT);
        waitFor("state 5", inState(5), 5000);
        press(DOWN);
        press(FIRE);
        waitFor("state 11", inState(11), 5000);
        press(RIGHT_SOFT);
        waitFor("state 5", inState(5), 5000);
        // The second page is entered from the next entry down, so the cursor ends on 4.
        assertEquals(4, GameBase.menuIndex);
    }

    @Test
    public void c_downloadPageGoesBack() {
        // Set directly rather than by key presses; entry 7 opens the download page, state 86.
        GameBase.menuIndex = 7;
        press(FIRE);
        waitFor("state 86", inState(86), 5000);
        press(DOWN);
        press(RIGHT_SOFT);
        waitFor("state 5", inState(5), 5000);
    }

    @Test
    public void d_optionsMenuInALevel() {
        // Set to 1 because newGame starts with one FIRE and c left the cursor on 7.
        GameBase.menuIndex = 1;
        newGame();
        closeDialogue();
        press(LEFT_SOFT);
        waitFor("state 9", inState(9), 5000);
        // The options menu opens on entry 0, whose FIRE returns to the stage with the player's
        // image back.
        assertEquals(0, GameBase.menuIndex);
        press(FIRE);
        waitFor("state 7", inState(7), 5000);
        assertTrue(GameBase.player.image != null);
        press(LEFT_SOFT);
        waitFor("state 9", inState(9), 5000);
        press(DOWN);
        assertEquals(1, GameBase.menuIndex);
        // Entry 1 flips the map switch, so its value after FIRE is the opposite of before.
        boolean map = mapEnabled();
        press(FIRE);
        assertEquals(!map, mapEnabled());
        // Entry 2 turns the sound off; the second FIRE turns it back on before moving down.
        press(DOWN);
        press(FIRE);
        assertFalse(GameBase.soundOn);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        waitFor("state 11", inState(11), 5000);
        press(RIGHT_SOFT);
        waitFor("state 9", inState(9), 5000);
        // Entry 4 asks whether to go back to the menu (state 23); right soft says no and returns
        // to the options menu on the same entry, so FIRE asks again and left soft says yes.
        press(DOWN);
        press(FIRE);
        waitFor("state 23", inState(23), 5000);
        press(RIGHT_SOFT);
        waitFor("state 9", inState(9), 5000);
        press(FIRE);
        waitFor("state 23", inState(23), 5000);
        press(LEFT_SOFT);
        waitFor("state 5", inState(5), 5000);
        assertEquals(1, GameBase.menuIndex);
    }

    @Test
    public void e_variantOneExitDialogAndPortal() {
        // Variant 1 puts the exit dialog (state 21) on entry 5; right soft closes it back to the
        // main menu.
        GameBase.variant = 1;
        press(UP);
        press(UP);
        assertEquals(5, GameBase.menuIndex);
        press(FIRE);
        waitFor("state 21", inState(21), 5000);
        pause(300);
        press(RIGHT_SOFT);
        waitFor("state 5", inState(5), 5000);
        press(DOWN);
        // The game ends on this press, so the key is not let go.
        display().keyPressed(FIRE);
        // runState 0 is the end of the game, reached through the entry below the exit.
        waitFor("the game to end through the portal page", new Condition() {
            public boolean holds() {
                return GameBase.runState == 0;
            }
        }, 5000);
    }
}
