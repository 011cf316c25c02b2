import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {

    public final void startApp() {
        // Only state 0, which destroyApp also sets, enters loading again; resuming from pause
        // (state 2) skips it.
        if (GameEngine.getState() == 0) {
            try {
                GameEngine.enterScreen(new GameResources());
            } catch (Exception ex) {
            }
        }
        GameEngine.setState(1);
    }

    public final void pauseApp() {
        GameEngine.setState(2);
    }

    public final void destroyApp(boolean unconditional) {
        GameEngine.setState(0);
    }

    public Joymaster() {
        GameEngine.init(this);
    }
}
