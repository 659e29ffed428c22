/*
 * Runs the application lifecycle. The first startApp stores the static instance and creates the
 * GameLoader. Later starts and pauses are forwarded to the game canvas once it exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class IMidlet extends MIDlet {

    static IMidlet instance;
    private boolean firstStart = true;
    private PuzzleCanvas gameScreen = null;
    private GameLoader loader = null;
    private Displayable displayable = null;

    public void startApp() {
        if (firstStart) {
            instance = this;
            loader = new GameLoader(this, null);
            firstStart = false;
        } else if (gameScreen != null) {
            gameScreen.showNotify();
        }
    }

    public void changeCanvas() {
        gameScreen = new PuzzleCanvas();
        gameScreen.soundOn = GameLoader.soundOn;

        // The sound flag is copied before the loader is released, and the canvas becomes current
        // only after that.
        loader.release();
        loader = null;

        Display.getDisplay(IMidlet.this).setCurrent(gameScreen);
    }

    public void pauseApp() {
        if (gameScreen != null)
            gameScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        instance.notifyDestroyed();
    }
}
