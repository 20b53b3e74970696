/*
 * The game's canvas: full screen, with no Commands, so the soft keys reach keyPressed. It holds
 * the state that GameScreen and the other classes share as statics: the screen being run, the frame's
 * Graphics, the key masks, the stage and its actors, and the flags that stop input or drawing.
 * paint draws a frame only when Renderer asks for one; hideNotify and showNotify pause and resume.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameBase extends Canvas {

    /** The Graphics of the frame being drawn, set by render. */
    static Graphics graphics;
    /** The screen that render runs: 1 logos, 5 main menu, 7 playing... 0 ends the game. */
    static int state = 1;
    /** A state to take at the start of the next frame, or -1 for none. */
    static int pendingState = -1;
    /** How pendingState is entered: 1 after a fade, 0 at once. */
    static int transitionMode;
    /** Where state 16 goes back to when its dialog ends. */
    static int returnState;
    /** 1 while starting, 2 once the start-up images are loaded, 0 ends runGameLoop. */
    static int runState = 1;
    /** Build variant: 0 ships; 1 and 2 enable other menu entries and the title prompt. */
    static int variant = 0;
    /** Main menu entry, 1-based; the options menu uses it 0-based. */
    static int menuIndex = 1;
    /** Step of the screen being run (options menu, loading). */
    static int screenStep;
    static int frameTicks;
    /** Counted down once per drawn frame. */
    static int delayTicks;
    static long frameStartTime;
    /** Frames run back to back instead of at 80 ms. */
    static boolean fastMode;

    /** The screen was taken away: runGameLoop draws nothing. */
    static boolean suspended;
    /** Key events are ignored. */
    static boolean keysLocked;
    /** The "paused, press any key" overlay is shown until a key is pressed. */
    static boolean systemPaused;
    /** The next keyToMask call restarts the current sound instead of mapping a key. */
    static boolean resetPending;
    static boolean transitioning;
    static boolean dialogActive;
    static boolean messageActive;
    static boolean needsInit;
    /** A scripted scene runs: the player's control is off. */
    static boolean scripted;
    /** Bullets stand still. */
    static boolean frozen;
    static boolean gameOver;
    /** A stage transfer is under way: the loader skips its tips and music. */
    static boolean busy;
    static boolean pending;
    static boolean touchMode;
    static boolean soundOn = true;

    /** The stage being played (group * 100 + n) and the one the loader loads next. */
    static int level;
    static int nextLevel = 101;
    static int cameraX;
    /** Where the player appears when the loader next loads nextLevel: pixels, or entryX -1 for
     * the stage's own start; entryFacing 1 faces left. */
    static int entryX = -1;
    static int entryY;
    static int entryFacing;
    static int cameraY;
    /** The player is actors[0]. */
    static Sprite player = new Sprite();
    static Sprite[] actors = {player};
    static int actorCount = 1;
    /** The stage's actors, actorDataStride ints each: image, -, flags, ..., x at +7, y at +8. */
    static int[] actorData = new int[0];
    static int actorDataStride = 10;
    static Animation[] animations;
    /** The stage's script table; column 7 is 99 once a row is done. */
    static int[][] scriptRows = new int[0][8];
    /** While set, closing a queued dialog or a key prompt marks script row GameScreen.scriptRow done. */
    static boolean slotMode;
    static int menuData;

    /** Keys held (keyState), held last frame (keysPrev), and pressed since last frame (keysNow). */
    static int keyState;
    static int keysPrev;
    static int keysNow;
    static int keysReleased;
    /** Set by keyReleased: the keys are forgotten at the end of the frame. */
    static int keyClearFlag;
    static int keyCode;

    /** Set by Renderer for the one paint that draws a frame. */
    static boolean frameRequested;

    GameBase() {
        setFullScreenMode(true);
    }

    public abstract void render(Graphics g);

    protected void paint(Graphics g) {
        if (frameRequested) {
            frameRequested = false;
            render(g);
        }
    }

    protected void keyPressed(int code) {
        systemPaused = false;
        if (!keysLocked) {
            keyState |= GameScreen.keyToMask(code);
        }
    }

    protected void keyReleased(int code) {
        keyClearFlag = 1;
    }

    protected void hideNotify() {
        GameScreen.pauseGame();
        suspended = true;
        systemPaused = true;
    }

    protected void showNotify() {
        GameScreen.resumeGame();
        suspended = false;
    }

    /** Opens the in-game menu on its first page with the list cursor at the top. */
    static void openMenu(int selection, int data) {
        GameScreen.menuPage = 0;
        GameScreen.dialog.reset();
    }
}
