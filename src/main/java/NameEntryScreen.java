/*
 * Shows the five-row high score table and, when the given score ranks, lets the player pick three
 * letters for it. nextScreen loads sprites, inserts the score through insertScore, caches each
 * row's digits and then loops once per frame. While phase is 0 the loop passes keys to handleKey
 * to edit the letters; in any other phase it waits for the -7 key or fire to leave. setPhase
 * switches between editing (phase 0, rows still) and showing (rows slide in), and paint draws
 * whichever state these fields hold.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen extends GameEngine {

  /**
   * Row of the new entry, or 5 when the score did not rank.
   */
  private int insertRow;

  private byte[] newInitials;
  private int score;
  private byte[][] rowDigits;

  private int frame;
  private int slide;

  private boolean animating;

  /**
   * Offsets for a row's first steps after it appears: k+1 steps in, it sits at slideOffsets[k],
   * and after that at 0.
   */
  private static final short[] slideOffsets = {
      -156, -60, -12, 1, -1
  };

  private int phase;
  private int column;
  private boolean started;

  public NameEntryScreen(int score) {
    started  = false;
    newInitials = new byte[3];
    this.score  = score;
    frame = 0;
  }

  private void drawRow(Graphics g, int idx, int dx) {
    int x = 36 + dx;
    if (x > 12) {
      GameResources.sprites[7].draw(g, idx + 1, GameResources.originX + x, GameResources.originY + 94 + 21 * idx);
    }
    for (int c = 0; c < 3; ++c) {
      int xh = 72 + 18 * c + dx;
      // Hides the letter being edited when frame % 3 == 1, so it blinks.
      if (xh > 12 && (phase != 0 || idx != insertRow || c != column || frame % 3 != 1)) {
        GameResources.sprites[15].draw(g, GameResources.scoreRecords[idx][c], GameResources.originX + xh, GameResources.originY + 94 + 21 * idx);
      }
    }
    // rowDigits[idx][0] holds the digit count, and the digits follow it. They are laid out
    // leftwards from x 210.
    for (int c = 0; c < rowDigits[idx][0]; ++c) {
      int xi = 222 - 12 * (c + 1) + dx;
      if (xi > 12) {
        GameResources.sprites[7].draw(g, rowDigits[idx][c + 1], GameResources.originX + xi, GameResources.originY + 94 + 21 * idx + 3);
      }
    }
  }

  public final void paint(Graphics g) {
    if (!started) {
      return;
    }
    GameResources.sprites[11].draw(g, 0, GameResources.originX - 12, GameResources.originY + 0);
    GameResources.drawPanel(g, 2, 0, false, false, true, true);
    GameResources.sprites[14].draw(g, 1, GameResources.originX + 72, GameResources.originY + 24);
    GameResources.sprites[15].draw(g, 26, GameResources.originX + 18, GameResources.originY + 60);
    GameResources.sprites[15].draw(g, 27, GameResources.originX + 78, GameResources.originY + 60);
    GameResources.sprites[15].draw(g, 28, GameResources.originX + 168, GameResources.originY + 60);
    if (!GameResources.areBordersMoving()) {
      for (int i = 0; i < 5; ++i) {
        // While sliding, row i is drawn only once slide exceeds i, so rows enter one per step from
        // the top; at slide 1, row 0 sits at offset -156 and its label is skipped because 36 - 156
        // is not above 12.
        if (!animating || i < slide) {
          drawRow(g, i, animating && slide - i - 1 < slideOffsets.length ? slideOffsets[slide - i - 1] : 0);
        }
      }
    }
    GameResources.drawBorders(g);
  }

  void insertScore() {
    insertRow = 4;
    // Scans upward while the score beats the stored one; with scores 500, 400, 300, 200, 100 and a
    // score of 350 it stops at row 1, so insertRow becomes 2. A tie ranks below the existing
    // entry.
    while (insertRow >= 0 && score > GameResources.highScores[insertRow]) {
      --insertRow;
    }
    ++insertRow;
    // A score not above the lowest entry leaves the table untouched and phase at 1.
    if (insertRow == 5) {
      return;
    }
    // Shifts the lower rows down by one, dropping the last, before the zeroed initials and the
    // score are written.
    for (int i = 4; i > insertRow; --i) {
      for (int c = 0; c < 3; ++c) {
        GameResources.scoreRecords[i][c] = GameResources.scoreRecords[i - 1][c];
      }
      GameResources.highScores[i] = GameResources.highScores[i - 1];
    }
    for (int c = 0; c < 3; ++c) {
      GameResources.scoreRecords[insertRow][c] = newInitials[c];
    }
    GameResources.highScores[insertRow] = score;
    setPhase(0);
  }

  private void setPhase(int p) {
    // Leaving phase 0 persists the settings, which is what stores the edited initials; the first
    // call from nextScreen also persists, since phase starts at 0.
    if (phase == 0) {
      GameResources.persistSettings(true);
    }
    phase = p;
    // Phase 0 ends the slide; any other phase starts it again from the first row.
    if (phase == 0) {
      animating = false;
    } else {
      slide = 0;
      animating = true;
    }
  }

  private void handleKey() {
    if (GameEngine.keyCode == -6) {
      setPhase(1);
    } else {
      switch (GameEngine.gameAction) {
        case Canvas.UP:
          // Adding 26 before the modulo wraps letter 0 to 25; DOWN wraps 25 to 0.
          GameResources.scoreRecords[insertRow][column] = (byte) ((--GameResources.scoreRecords[insertRow][column] + 26) % 26);
          break;
        case Canvas.LEFT:
          column -= column == 0 ? 0 : 1;
          break;
        case Canvas.RIGHT:
          column += column == 2 ? 0 : 1;
          break;
        case Canvas.DOWN:
          GameResources.scoreRecords[insertRow][column] = (byte) (++GameResources.scoreRecords[insertRow][column] % 26);
          break;
        case Canvas.FIRE:
          setPhase(1);
      }
    }
    this.clearKeys();
  }

  public final GameEngine nextScreen() throws Exception {
    GameResources.loadSprite(11);
    GameResources.loadSprite(14);
    GameResources.loadSprite(7);
    GameResources.loadSprite(15);
    GameResources.loadSprite(9);
    started = true;
    frame = 0;
    // Must come before insertScore: a ranking score then switches to phase 0 and stops the slide,
    // otherwise the slide stays on.
    setPhase(1);
    insertScore();
    // Built after insertion, so the digits match the updated table.
    rowDigits = new byte[5][6];
    for (int i = 0; i < 5; ++i) {
      rowDigits[i] = GameResources.toDigits(GameResources.highScores[i], 6);
    }
    this.clearKeys();
    GameResources.transition(true);
    if (score != 0) {
      GameResources.tracks[1].play(0);
    } else {
      GameResources.tracks[0].play(0);
    }
    while (true) {
      if (phase == 0) {
        this.handleKey();
      } else if (GameEngine.keyCode == -7 || GameEngine.gameAction == Canvas.FIRE) {
        GameResources.transition(false);
        return null;
      }
      GameEngine.waitFrame(animating ? 100 : 200);
      frame = ++frame % 20;
      // The slide ends at step 10, once row 4, which appears at step 5, has passed through all
      // five offsets.
      if (animating && ++slide == 5 + slideOffsets.length) {
        animating = false;
      }
    }
  }
}
