/*
 * Test helper: starts main.cMIDlet in MicroEmulator (headless, record stores in memory) once per
 * test JVM, and sends the canvas the key codes the phone sends (shared/HOST.md).
 */
package main;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public abstract class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits for its game loop to run. */
    static void start() {
        if (cMIDlet.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "main.cMIDlet"});
        }
        waitFor("the MIDlet shows its screen", new Condition() {
            public boolean holds() {
                return cMIDlet.instance != null && cMIDlet.instance.screen != null && GameBase.runState == 2;
            }
        }, 10000);
    }

    /** Starts the game and answers the music prompt, up to the main menu. */
    static void startToMenu(int musicAnswer) {
        start();
        waitFor("the music prompt", inState(8), 15000);
        pause(300);
        press(musicAnswer);
        waitFor("the main menu", inState(5), 15000);
    }

    /** From the main menu: entry 1, an empty slot, "new game?" yes, every film scene skipped, up to stage 101. */
    static void newGame() {
        press(FIRE);
        waitFor("the save slots", inState(18), 3000);
        press(FIRE);
        press(FIRE);
        waitFor("the intro film", inState(4), 3000);
        while (GameBase.state == 4) {
            press(RIGHT_SOFT);
        }
        waitFor("stage 101", new Condition() {
            public boolean holds() {
                return GameBase.state == 7 && GameBase.level == 101;
            }
        }, 15000);
    }

    /** Waits a moment for a dialogue to open, then turns its lines until it closes. */
    static void closeDialogue() {
        for (int i = 0; i < 20 && !GameBase.dialogActive; i++) {
            pause(50);
        }
        for (int i = 0; i < 60 && GameBase.dialogActive; i++) {
            press(FIRE);
        }
    }

    /** True while the game runs state s. */
    static Condition inState(final int s) {
        return new Condition() {
            public boolean holds() {
                return GameBase.state == s;
            }
        };
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds the key for a few frames, then lets it go, as a thumb does. */
    static void press(int code) {
        display().keyPressed(code);
        pause(250);
        display().keyReleased(code);
        pause(250);
    }

    static void waitFor(String what, Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameBase.state + ")");
            }
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
