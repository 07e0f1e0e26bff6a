package rpg_0_1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The Class {@link GameMIDlet} is the main Application controller of the
 * J2ME/MIDP MIDlet class.
 */
public class GameMIDlet extends MIDlet {

    /**
     * The {@link GameCanvas} object.
     */
    public static GameCanvas screen;

    /**
     * The application instance.
     */
    public static GameMIDlet instance;

    public GameMIDlet() {
        // Stored statically so exit() and other classes can reach the MIDlet without holding a
        // reference.
        instance = this;
    }

    /**
     * Start the Application.
     */
    public final void startApp() {
        // startApp runs again after a pause, so the existing canvas is reused and keeps its state.
        if (screen == null) // if screen is null
            screen = new GameCanvas(); // then make a new instance of
        // GameCanvas
        Display.getDisplay(instance).setCurrent(screen); // set the screen
    }

    /**
     * Pause the Application.
     */
    public final void pauseApp() {
    }

    /**
     * Destroy the Application.
     */
    public final void destroyApp(boolean unconditional) {
    }

    /**
     * Exit the Application.
     * */
    public static final void exit() {
        // notifyDestroyed does not call destroyApp. instance is null afterwards, so exit() must
        // run only once.
        instance.notifyDestroyed();
        instance = null;
    }
}
