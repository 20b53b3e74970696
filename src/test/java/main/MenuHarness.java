/*
 * Steps shared by the save-slot, in-game menu and shop tests: the in-game menu, a stage reached
 * directly, the way back to the main menu, and a watch on exceptions that frames print.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public abstract class MenuHarness extends GameHarness {

    /** Everything printed on System.err since watchErrors (render prints a frame's exception). */
    private static ByteArrayOutputStream err;

    static void watchErrors() {
        err = new ByteArrayOutputStream();
        final PrintStream old = System.err;
        System.setErr(new PrintStream(err, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                old.write(b, off, len);
            }
        });
    }

    /** Fails when a frame threw since the last call (sound lines missing on the host aside). */
    static void assertNoFrameError() {
        String[] lines = err.toString().split("\n");
        err.reset();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf("Exception") >= 0 && lines[i].indexOf("Midi") < 0 && lines[i].indexOf("No line") < 0) {
                throw new AssertionError("a frame threw: " + lines[i]);
            }
        }
    }

    /** From the stage: right soft opens the in-game menu; rows 1..4 Info, Bag, Save, Store. */
    static void openMenuPage(int row) {
        press(RIGHT_SOFT);
        waitFor("the in-game menu", inState(17), 3000);
        for (int i = 1; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(row + 1, GameScreen.menuPage);
    }

    /** Loads a stage as a stage transfer does and waits until it plays, its dialogues closed. */
    static void goToStage(final int id) {
        Player.startLevel(id);
        waitFor("stage " + id, new Condition() {
            public boolean holds() {
                return GameBase.state == 7 && GameBase.level == id;
            }
        }, 15000);
        pause(300);
        closeDialogue();
        pause(300);
        closeDialogue();
    }

    /** Options menu (left soft), its last entry, yes: the main menu. */
    static void leaveToMainMenu() {
        press(LEFT_SOFT);
        waitFor("the options menu", inState(9), 3000);
        press(UP);
        press(FIRE);
        waitFor("the back-to-menu question", inState(23), 3000);
        press(LEFT_SOFT);
        waitFor("the main menu", inState(5), 3000);
    }

    /** Count of item id in its category: quantity, or equipment entries. */
    static int owned(int id) {
        int c = Player.categoryOf(id), n = 0;
        for (int i = 0; i < Player.itemNum[c]; i++) {
            if (Player.itemIds[c][i] == id) {
                n += c == 0 ? 1 : Player.itemVals[c][i];
            }
        }
        return n;
    }

    /** Row of item id in category c, or -1. */
    static int row(int c, int id) {
        for (int i = 0; i < Player.itemNum[c]; i++) {
            if (Player.itemIds[c][i] == id) {
                return i;
            }
        }
        return -1;
    }

    static void setMoney(int m) {
        Player.money = m;
    }
}
