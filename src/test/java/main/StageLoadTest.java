/*
 * Issue 5 job 1: the level loader for every stage the game can reach (tip, tiles, stage data, player
 * at the stage's start on the ground, state 7, the level title), with the minimap switched on.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.Test;
import unnamed.LoadState;

public class StageLoadTest extends GameHarness {

    static final int[] STAGES = {101, 102, 103, 104, 105, 106, 201, 202, 203, 204, 205, 206, 207, 208,
        301, 302, 401, 402, 403, 501, 502, 503, 504, 505, 506, 601, 602, 603, 604, 605, 606, 607, 608};

    /** Reads a field of GameScreen (static, or of the running screen) or of another class. */
    static Object field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(c == GameScreen.class ? cMIDlet.instance.screen : null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Ends the stage's script (its arrival dialogues are StoryTest's) and closes an open choice panel. */
    static void settle() {
        for (int r = 0; r < GameBase.scriptRows.length; r++) {
            GameBase.scriptRows[r][7] = 99;
        }
        GameBase.dialogActive = false;
        GameScreen.dialogQueued = false;
        pause(200);
        if (((Boolean) field(GameScreen.class, "paused")).booleanValue()) {
            press(FIRE);
        }
    }

    @Test
    public void everyReachableStageLoadsWithTipTitleAndMinimap() {
        startToMenu(RIGHT_SOFT);
        newGame();
        assertTrue("the level title on arrival", ((Integer) field(GameScreen.class, "titleTimer")).intValue() > 0);
        settle();
        // the options menu's map switch (entry 1) turns the minimap on
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        press(RIGHT_SOFT);
        assertEquals(7, GameBase.state);
        assertTrue(((Boolean) field(GameScreen.class, "mapEnabled")).booleanValue());
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        System.setErr(new PrintStream(trace, true));
        GameBase.fastMode = true;
        try {
            for (int k = 0; k < STAGES.length; k++) {
                final int id = STAGES[k];
                int tip = ((Integer) field(GameScreen.class, "tipIndex")).intValue();
                Player.startLevel(id);
                waitFor("stage " + id, new Condition() {
                    public boolean holds() {
                        return GameBase.state == 7 && GameBase.level == id;
                    }
                }, 15000);
                int[] d = GameBase.actorData;
                assertTrue(id + " grid", LoadState.active && LoadState.columns * LoadState.rows == LoadState.grid.length
                        && LoadState.grid.length > 0);
                assertNotNull(id + " tiles", field(LoadState.class, "tiles"));
                assertEquals(id + " start x", d[7], GameBase.player.posX >> 8);
                assertEquals(id + " start y", d[8], GameBase.player.posY >> 8);
                assertEquals(id + " on the ground", 0, GameBase.player.airState);
                assertEquals(id + " tip", id != 602 && id != 603,
                        tip != ((Integer) field(GameScreen.class, "tipIndex")).intValue());
                settle();
            }
        } finally {
            GameBase.fastMode = false;
            System.setErr(err);
        }
        assertFalse(trace.toString(), trace.toString().indexOf("at main.") >= 0);
    }
}
