/*
 * Runs one frame for GameScreen.runGameLoop.
 */
package main;

final class Renderer {

    /**
     * Takes a pending state, ends the loop on state 0, and otherwise has the canvas paint once,
     * which runs GameScreen.render.
     */
    static void render() {
        if (GameBase.pendingState >= 0) {
            GameBase.state = GameBase.pendingState;
            GameBase.pendingState = -1;
        }
        if (GameBase.state == 0) {
            GameBase.runState = 0;
            return;
        }
        GameScreen screen = cMIDlet.instance.screen;
        GameBase.frameRequested = true;
        screen.repaint();
        screen.serviceRepaints();
    }
}
