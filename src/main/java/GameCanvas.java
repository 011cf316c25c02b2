import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

  public final void paint(Graphics graphics) {
    try {
      // When backgroundColor is not -1 it serves as the background fill colour. With -1 the previous
      // content is left under the screen's paint.
      if (GameEngine.currentEngine.backgroundColor != -1) {
        // The clip and fill reach 2 px past every edge of the canvas.
        graphics.setClip(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
        graphics.setColor(GameEngine.currentEngine.backgroundColor);
        graphics.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
      }
      graphics.setFont(GameEngine.smallFont);
      GameEngine.currentEngine.paint(graphics);
    } catch (Exception e) {
    }
  }

  public final void keyPressed(int keyCode) {
    int gameAction;
    try {
      // getGameAction throws for key codes it does not accept, and those presses then carry action
      // 0.
      gameAction = this.getGameAction(keyCode);
    } catch (Exception e) {
      gameAction = 0;
    }
    GameEngine.currentEngine.setKeyState(keyCode, gameAction);
  }

  public final void keyReleased(int keyCode) {
    int gameAction;
    try {
      gameAction = this.getGameAction(keyCode);
    } catch (Exception e) {
      gameAction = 0;
    }
    // Key releases are passed to onKeyReleased with the same code and action pair.
    GameEngine.currentEngine.onKeyReleased(keyCode, gameAction);
  }

  public final void pointerPressed(int x, int y) {
  }

  public final void hideNotify() {
    // Hiding changes state only while this canvas is the current displayable. Showing always sets
    // STATE_RUNNING.
    if (GameEngine.currentEngine.getDisplayable() == this) {
      GameEngine.setState(GameEngine.STATE_PAUSED);
    }
  }

  public final void showNotify() {
    GameEngine.setState(GameEngine.STATE_RUNNING);
  }

  public GameCanvas() {
    // Full-screen mode makes getWidth and getHeight cover the whole display.
    this.setFullScreenMode(true);
  }
}
