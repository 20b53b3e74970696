/*
 * The start-up of runGameLoop.
 */
package main;

final class Progress {

    /** Moves the start-up on by one step: runState 1 (starting) becomes 2 (running). */
    static void step() {
        GameBase.runState++;
    }
}
