/*
 * The MIDlet that the phone starts: it makes the one GameScreen, shows it and runs its game loop
 * on a thread of its own.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

    static cMIDlet instance;
    GameScreen screen;
    private boolean destroyed;

    public cMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            new Thread(new Runnable() {
                public void run() {
                    screen.runGameLoop();
                }
            }).start();
        } else if (Display.getDisplay(this).getCurrent() == screen) {
            // Setting the screen that is already current would hide it again after showing it.
            screen.showNotify();
        } else {
            Display.getDisplay(this).setCurrent(screen);
        }
    }

    protected void pauseApp() {
        if (screen != null) {
            screen.hideNotify();
        }
    }

    /** Safe to call twice: the phone is told once that the MIDlet has ended. */
    public void destroyApp(boolean unconditional) {
        if (!destroyed) {
            destroyed = true;
            notifyDestroyed();
        }
    }
}
