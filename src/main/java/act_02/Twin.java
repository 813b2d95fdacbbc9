package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it builds the one GameState canvas and shows it.
 */
public final class Twin extends MIDlet {
    static Twin midlet;
    private GameState game;

    public Twin() {
        midlet = this;
    }

    protected void startApp() {
        if (game == null) {
            game = new GameState();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    // The canvas pauses itself in hideNotify.
    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
