/*
 * Issue 7: a new game played through its story pieces: the arrival dialogue, a message, queued dialog
 * boxes, the exit of 101 through its film to 102, a key prompt, a film that ends and one skipped,
 * the end of a group and the world map, and the choice panel.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.DialogBox;

/**
 * The tests share one new game and run in name order, so each starts on the stage, position and
 * dialogue state the previous test left, from stage 101 through 106 to the world map, 201 and then
 * 601.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {

    @BeforeClass
    public static void toStage101() {
        startToMenu(RIGHT_SOFT);
        newGame();
    }

    /**
     * Reads a private field of the running GameScreen instance by reflection.
     */
    static Object field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(cMIDlet.instance.screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean flag(String name) {
        return ((Boolean) field(name)).booleanValue();
    }

    static void waitUntil(String what, Condition c) {
        waitFor(what, c, 20000);
    }

    /**
     * Waits 200 ms before polling DialogBox.isDone, so the text is checked only after the game has
     * had time to show it.
     */
    static void typedOut() {
        pause(200);
        waitUntil("the text typed out", new Condition() {
            public boolean holds() {
                return DialogBox.isDone();
            }
        });
    }

    /**
     * Positions hold 8 fraction bits, so shifting right by 8 gives whole units: posX 12288 reads
     * as 48.
     */
    static void arriveAt(final int stage, final int x, final int y) {
        waitUntil("stage " + stage, new Condition() {
            public boolean holds() {
                return GameBase.state == 7 && GameBase.level == stage;
            }
        });
        assertEquals(x, GameBase.player.posX >> 8);
        assertEquals(y, GameBase.player.posY >> 8);
    }

    /** Pages every dialogue the stage opens until none follows. */
    static void closeDialogues() {
        do {
            closeDialogue();
            pause(400);
        } while (GameBase.dialogActive);
    }

    /**
     * Moves the player at once, without walking, so the stage's triggers at that x fire on the
     * next frames.
     */
    static void walkTo(int x) {
        GameBase.player.posX = x << 8;
    }

    static void waitForFilm(final int film) {
        waitUntil("film " + film, new Condition() {
            public boolean holds() {
                return GameBase.state == 4 && GameScreen.filmScene == film;
            }
        });
    }

    @Test
    public void a_arrivalDialoguePagesWithOkWhileTheStageWaits() {
        waitUntil("the arrival dialogue", new Condition() {
            public boolean holds() {
                return GameBase.dialogActive && GameBase.scripted;
            }
        });
        assertEquals(GameText.dialogues[0][0], ((String[]) field("dialogueLines"))[0]);
        // Right is held for 400 ms, yet x stays at 48, because the player doesn't move while the
        // scripted dialogue is open.
        display().keyPressed(RIGHT);
        pause(400);
        display().keyReleased(RIGHT);
        assertEquals(48, GameBase.player.posX >> 8);
        // The dialogue has three lines; lineIndex counts 0, 1, 2 as each fully typed line is
        // closed with fire.
        for (int line = 0; line < 3; line++) {
            assertEquals(line, ((Integer) field("lineIndex")).intValue());
            typedOut();
            assertTrue("portrait of Hou Jie", flag("hasHead"));
            press(FIRE);
        }
        assertFalse(GameBase.dialogActive);
        pause(200);
        // Column 7 of a script row reads 99 once that row has run, the same value StageLoadTest's
        // settle writes to end a script.
        assertEquals(99, GameBase.scriptRows[0][7]);
        assertFalse(GameBase.scripted);
    }

    @Test
    public void b_messageSlidesUpAndLeaves() {
        walkTo(170);
        final int[][] popups = (int[][]) field("popups");
        final String[] texts = (String[]) field("popupTexts");
        // A one-element array lets the anonymous Condition hand back the slot it found.
        final int[] slot = {-1};
        waitUntil("the message", new Condition() {
            public boolean holds() {
                for (int i = 0; i < popups.length; i++) {
                    if (popups[i][0] == 1 && GameText.getHint(6).equals(texts[i])) {
                        slot[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // Column 1 of a popup row is its y; a smaller value 300 ms later shows the message rising,
        // and column 0 falling to 0 shows it gone.
        int y = popups[slot[0]][1];
        pause(300);
        assertTrue(popups[slot[0]][1] < y);
        waitUntil("the message gone", new Condition() {
            public boolean holds() {
                return popups[slot[0]][0] == 0;
            }
        });
    }

    @Test
    public void c_queuedDialogBoxesShowOneAfterAnother() {
        walkTo(490);
        waitUntil("the stage's dialog box", new Condition() {
            public boolean holds() {
                return GameScreen.dialogQueued;
            }
        });
        // The second box is queued behind the stage's own hint 7; each fire on a typed-out box
        // empties its queue slot, and dialogQueued drops only after the last one.
        GameScreen.queueDialog("second box");
        String[] queue = (String[]) field("dialogQueue");
        assertEquals(GameText.getHint(7), queue[0]);
        typedOut();
        press(FIRE);
        assertNull(queue[0]);
        assertTrue(GameScreen.dialogQueued);
        typedOut();
        press(FIRE);
        assertNull(queue[1]);
        assertFalse(GameScreen.dialogQueued);
        assertEquals(99, GameBase.scriptRows[3][7]);
    }

    @Test
    public void d_exitOf101LoadsStage102ThroughItsFilm() {
        walkTo(915);
        waitForFilm(-4);
        arriveAt(102, 48, 720);
    }

    @Test
    public void e_keyPromptTakesTheRightKeysInOrderAndRefusesAWrongOne() {
        // The dialogues left open on arrival at 102 are closed first, so the direct start of 103
        // isn't held back by them.
        closeDialogues();
        Player.startLevel(103);
        arriveAt(103, 48, 368);
        closeDialogues();
        walkTo(370);
        waitUntil("the key prompt", new Condition() {
            public boolean holds() {
                return flag("hasDigits");
            }
        });
        // 3020105: Down, Left, Up, then 5/fire
        int[] digits = (int[]) field("digits");
        press(UP);
        // Up as the first key is recorded as 3, with the prompt and the script still open; Down
        // then resets that slot to 0, and Left, Up and '5' complete the entry, closing the prompt
        // and marking script row 2 as done.
        assertEquals(3, digits[3]);
        assertTrue(flag("hasDigits") && GameBase.scripted);
        press(DOWN);
        assertEquals(0, digits[3]);
        press(LEFT);
        press(UP);
        press('5');
        assertFalse(flag("hasDigits"));
        assertEquals(99, GameBase.scriptRows[2][7]);
        pause(200);
        assertFalse(GameBase.scripted);
    }

    @Test
    public void f_filmAtTheExitEndsWithItsStageTransferEvenWithSkipPressedOnItsLastFrame() {
        walkTo(915);
        waitForFilm(7);
        pause(300);
        // Held between frames, the film is brought to the frame that ends it by itself, and skip
        // is pressed for that frame. render prints what a frame throws.
        GameBase.suspended = true;
        pause(200);
        while (DialogBox.hasNextPage()) {
            DialogBox.nextPage();
        }
        DialogBox.completeText();
        GameScreen.phaseFrame = 80;
        display().keyPressed(RIGHT_SOFT);
        // Error watching starts just before the game resumes, so a throw in the frame that takes
        // the skip key is caught by the check below.
        MenuHarness.watchErrors();
        GameBase.suspended = false;
        pause(250);
        display().keyReleased(RIGHT_SOFT);
        MenuHarness.assertNoFrameError();
        arriveAt(104, 48, 112);
    }

    @Test
    public void g_skippedFilmEndsWithItsStageTransferToo() {
        closeDialogues();
        walkTo(915);
        waitForFilm(6);
        pause(300);
        // The right soft key skips film 6, and the transfer to 105 must still happen.
        press(RIGHT_SOFT);
        arriveAt(105, 48, 320);
    }

    @Test
    public void h_finishingAGroupOpensTheNextOnTheWorldMap() {
        closeDialogues();
        Player.startLevel(106);
        arriveAt(106, 48, 288);
        walkTo(915);
        waitUntil("the dialogue before the exit", new Condition() {
            public boolean holds() {
                return GameBase.dialogActive;
            }
        });
        closeDialogues();
        // State 19 is the world map; after group 1 ends, the selection is on the next group, with
        // index 1 unlocked (0) and index 2 still locked (1).
        waitUntil("the world map", inState(19));
        assertEquals(1, GameScreen.mapSelection);
        assertEquals(0, GameScreen.stageLocked[1]);
        assertEquals(1, GameScreen.stageLocked[2]);
    }

    @Test
    public void i_okOnAClosedGroupDoesNothingAndOnTheOpenOneStartsIt() {
        // Fire on locked group 2 keeps the map open with nextLevel still at 106; on group 1 it
        // loads stage 201.
        GameScreen.mapSelection = 2;
        press(FIRE);
        assertEquals(19, GameBase.state);
        assertEquals(106, GameBase.nextLevel);
        GameScreen.mapSelection = 1;
        press(FIRE);
        arriveAt(201, 48, 288);
    }

    @Test
    public void j_choicePanelOpensAndClosesWithTheConfirmKey() {
        closeDialogues();
        Player.startLevel(601);
        arriveAt(601, 48, 288);
        waitUntil("the choice panel", new Condition() {
            public boolean holds() {
                return flag("paused");
            }
        });
        // The panel opens paused on its first entry; Up expands the details without closing it,
        // and fire closes it and marks script row 0 as done.
        assertEquals(0, ((Integer) field("choicePanelIndex")).intValue());
        press(UP);
        assertTrue(flag("paused") && flag("detailsExpanded"));
        press(FIRE);
        assertFalse(flag("paused"));
        assertEquals(99, GameBase.scriptRows[0][7]);
    }
}
