import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {

    public final void startApp() {
        // Only STATE_STOPPED, which destroyApp also sets, enters loading again; resuming from
        // pause (STATE_PAUSED) skips it.
        if (GameEngine.getState() == GameEngine.STATE_STOPPED) {
            try {
                GameEngine.enterScreen(new GameResources());
            } catch (Exception ex) {
            }
        }
        GameEngine.setState(GameEngine.STATE_RUNNING);
    }

    public final void pauseApp() {
        GameEngine.setState(GameEngine.STATE_PAUSED);
    }

    public final void destroyApp(boolean unconditional) {
        GameEngine.setState(GameEngine.STATE_STOPPED);
    }

    public Joymaster() {
        GameEngine.init(this);
    }
}
