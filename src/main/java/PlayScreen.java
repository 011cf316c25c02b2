import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game itself. The view scrolls down each stage of the lv resource; its enemies enter from
 * below and fly at the player, who shoots down the view. Two stages and three lives.
 */
public final class PlayScreen extends GameEngine {

  /**
   * World y of the top of the 240 px view. It grows by one each frame.
   */
  public static int scrollY;

  public int stage;
  public int lives;
  public int score;

  /**
   * One row an enemy: world y at which it enters, row of levelSettings, x in the field. Rows enter
   * in order, nextRow being the first still to come.
   */
  public short[][] rows;
  public int nextRow;

  public Actor player;
  public Vector enemies = new Vector();
  public Vector shots = new Vector();

  private boolean started;

  public final void paint(Graphics g) {
    if (!started) {
      return;
    }
    for (int i = 0; i < enemies.size(); ++i) {
      ((Actor) enemies.elementAt(i)).draw(g);
    }
    for (int i = 0; i < shots.size(); ++i) {
      ((Actor) shots.elementAt(i)).draw(g);
    }
    player.draw(g);
    GameResources.drawDigits(g, GameResources.toDigits(score, 6), 222, 6);
    GameResources.drawDigits(g, GameResources.toDigits(lives, 6), 6, 6);
    GameResources.drawBorders(g);
  }

  /**
   * Called with each released key, so an arrow moves the player only while it is held.
   */
  public final void onKeyReleased(int key, int action) {
    if (key == GameEngine.keyCode) {
      this.clearKeys();
    }
  }

  /**
   * Reads the stage's rows and puts a new player near the top of an empty view.
   */
  final void startStage() throws Exception {
    rows = GameResources.readLevelData(stage);
    nextRow = 0;
    scrollY = 0;
    enemies.removeAllElements();
    shots.removeAllElements();
    player = new Actor(GameResources.sprites[2], (byte) 2, 0);
    player.setPosition((240 - player.width) / 2, 24);
  }

  /**
   * The stage ends once all its rows have entered and no enemy is left.
   */
  public final boolean isStageOver() {
    return nextRow == rows.length && enemies.isEmpty();
  }

  /**
   * One frame: the view scrolls, the player moves or fires, enemies enter, everything moves, and
   * hits are counted.
   */
  final void step() {
    ++scrollY;
    // The player keeps its place in the view, and an arrow held moves it 4 px a frame.
    int dx = 0;
    int dy = 1;
    switch (GameEngine.gameAction) {
      case Canvas.UP:
        dy -= 4;
        break;
      case Canvas.DOWN:
        dy += 4;
        break;
      case Canvas.LEFT:
        dx = -4;
        break;
      case Canvas.RIGHT:
        dx = 4;
        break;
      case Canvas.FIRE:
        // One shot a press, from the player's centre down the view.
        Actor shot = new Actor(GameResources.sprites[5], (byte) 0, 10);
        shot.setStart(player.getX() + (player.width - shot.width) / 2, player.getY() + player.height);
        shot.angle = 270;
        shot.speed = 6;
        shots.addElement(shot);
        this.clearKeys();
    }
    player.move(dx, dy);
    // Kept inside the 240x240 field.
    player.setPosition(Math.max(0, Math.min(240 - player.width, player.getX())),
        Math.max(scrollY, Math.min(scrollY + 240 - player.height, player.getY())));

    // An enemy enters once the bottom of the view reaches its row's y, aimed at the player.
    while (nextRow < rows.length && scrollY + 240 >= rows[nextRow][0]) {
      short[] row = rows[nextRow++];
      short[] setting = GameResources.levelSettings[row[1]];
      // tge lacks frames 15 and 16, which tge2 holds.
      Actor enemy = new Actor(GameResources.sprites[setting[0] < 15 ? 3 : 4], (byte) 1, setting[0]);
      enemy.setPosition(row[2], row[0]);
      enemy.kind = row[1];
      enemy.speed = setting[2];
      enemy.aimAt(player.getX() + player.width / 2, player.getY() + player.height / 2);
      enemies.addElement(enemy);
    }

    for (int i = shots.size() - 1; i >= 0; --i) {
      Actor shot = (Actor) shots.elementAt(i);
      shot.update();
      if (shot.isOffscreen(0, 0, 0)) {
        shots.removeElementAt(i);
      }
    }
    for (int i = enemies.size() - 1; i >= 0; --i) {
      Actor enemy = (Actor) enemies.elementAt(i);
      enemy.update();
      if (isHit(enemy) || enemy.isOffscreen(0, 0, 0)) {
        enemies.removeElementAt(i);
      }
    }
  }

  /**
   * A shot on the enemy removes the shot and scores the enemy's points; the enemy on the player
   * costs a life. Either way the enemy is gone, and true is returned.
   */
  private boolean isHit(Actor enemy) {
    for (int i = shots.size() - 1; i >= 0; --i) {
      if (((Actor) shots.elementAt(i)).overlaps(enemy)) {
        shots.removeElementAt(i);
        // Capped at the five digits that toDigits(score, 6) and the score table hold.
        score = Math.min(score + GameResources.levelSettings[enemy.kind][1], 99999);
        return true;
      }
    }
    if (enemy.overlaps(player)) {
      --lives;
      MusicPlayer.vibrate(200);
      return true;
    }
    return false;
  }

  /**
   * Plays stage 1, then stage 2, until they are over or no life is left, and ends in the score
   * table and then the main menu. A soft key opens the pause menu.
   */
  public final GameEngine nextScreen() throws Exception {
    GameResources.loadSprite(1);
    GameResources.loadSprite(2);
    GameResources.loadSprite(3);
    GameResources.loadSprite(4);
    GameResources.loadSprite(5);
    GameResources.loadSprite(7);
    lives = 3;
    score = 0;
    stage = 1;
    startStage();
    started = true;
    this.clearKeys();
    GameResources.transition(true);
    GameResources.tracks[2].play(0);
    while (lives > 0) {
      if (GameEngine.keyCode == -6 || GameEngine.keyCode == -7) {
        this.clearKeys();
        StageMapScreen menu = new StageMapScreen(2);
        GameEngine.enterScreen(menu);
        // 7 goes on playing, 8 is the main menu and 6 ends the program.
        switch (menu.getCurrentOption()) {
          case 8:
            return new StageMapScreen(0);
          case 6:
            return null;
        }
        GameResources.transition(true);
        GameResources.tracks[2].play(0);
      }
      step();
      if (isStageOver()) {
        if (stage == 2) {
          break;
        }
        ++stage;
        startStage();
      }
      GameEngine.waitFrame(50);
    }
    GameResources.transition(false);
    GameEngine.enterScreen(new NameEntryScreen(score));
    return new StageMapScreen(0);
  }
}
