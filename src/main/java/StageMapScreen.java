/*
 * Runs a menu screen in one of three layouts chosen by the constructor's mode: mode 0 draws an
 * animated scene, mode 2 a panel, and mode 3 two centred lines of text with a two-way choice. The
 * options array holds option codes; cursor indexes it, paint draws the icon for the code under the
 * cursor, and handleKey moves the cursor or ends the wait. nextScreen loops: it waits frame by
 * frame for a choice, then acts on it by returning a new screen, returning null, running a
 * sub-screen through enterScreen or flipping a sound setting, and after the last two it shows the
 * menu again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StageMapScreen extends GameEngine {

  /**
   * Set to 1 by handleKey to end the inner wait loop in nextScreen; reset to 0 at the start of
   * each pass.
   */
  private int loopDone;
  /**
   * Index into options, kept within 0 to optionCount - 1 by the wrapping in handleKey.
   */
  private int cursor;
  private byte[] options;
  private int optionCount;
  private int mode;
  private boolean started = false;
  /**
   * Y position of the option icon: 168, or 108 in mode 2.
   */
  private int baseY;
  private int frame;

  /**
   * Step delay of each of the seven mode-0 sprites: sprite i is drawn at step frame +
   * startDelays[i], so sprite 2 starts at frame 12.
   */
  private static final byte[] startDelays = {
      0, -7, -12, -12, -14, -17, -19
  };
  /**
   * Starting x, y pairs of those seven sprites, relative to the origin.
   */
  private static final short[] positions = {
      252, -36, 228, -24, 168, -72, 216, -60, 252, -12, 264, 24, 228, -60
  };

  private int spriteFrame;
  private int stepOffset;
  private int extraOffset;

  /**
   * X, y pairs of the four blinking squares drawn in mode 0.
   */
  private static final short[] dotPositions = {
      54, 78, 159, 78, 54, 120, 159, 120
  };

  /**
   * In mode 3, flips between 0 and 1 on each cursor key and decides both the icon and the action
   * of option 3.
   */
  private int page = 0;

  public StageMapScreen(int n) throws Exception {
    // n must be 0, 2 or 3, since only those modes fill options before optionCount reads it.
    mode = n;
    cursor = 0;

    GameResources.loadSprite(14);
    GameResources.loadSprite(11);
    GameResources.loadSprite(1);

    baseY = 168;

    switch (mode) {
      case 0:
        GameResources.loadSprite(0);
        GameResources.loadSprite(12);
        options = new byte[]{0, 1, 2, 3, 9, 4, 5};
        break;
      case 2:
        GameResources.loadSprite(9);
        options = new byte[]{7, 2, 3, 9, 8, 6};
        baseY = 108;
        break;
      case 3:
        options = new byte[]{3};
        break;
    }

    optionCount = options.length;
  }

  public final void paint(Graphics graphics) {
    int i;
    if (!started) {
      return;
    }
    int shift = 0;
    GameResources.sprites[11].draw(graphics, 0, GameResources.originX - 12, GameResources.originY + 0);
    
    switch (mode) {
      case 0:
        for (i = 0; i < 7; ++i) {
          int pos;
          // A sprite is drawn only for steps 0 to 12; with frame running 0 to 31 and delays down
          // to -19, each sprite's whole run fits in one cycle.
          if ((pos = frame + startDelays[i]) < 0 || pos >= 13) {
            continue;
          }
          // Each step moves a sprite 12 px left and 12 px down, stopping after step 9 at 108 px;
          // sprite 1 at frame 10 is at step 3, drawn 36 px left of and 36 px below (252, -24).
          stepOffset = 12 * (pos < 10 ? pos : 9);
          extraOffset = 0;
          
          // Steps 8 and 9 use sprite frame 1 and steps 10 to 12 frame 2; steps 11 and 12 also
          // jitter by 3 px in opposite directions, step 11 right and up, step 12 left and down.
          switch (pos) {
            case 8:
            case 9:
              spriteFrame = 1;
              break;
            case 10:
            case 11:
            case 12:
              if (pos != 10) {
                extraOffset = 3;
              }
              spriteFrame = 2;
              break;
            default:
              spriteFrame = 0;
          }

          GameResources.sprites[12].draw(graphics, spriteFrame, 
              GameResources.originX + positions[i * 2] - stepOffset + (pos == 11 ? extraOffset : -extraOffset), 
              GameResources.originY + positions[i * 2 + 1] + stepOffset + (pos == 11 ? -extraOffset : extraOffset));
        }

        // Alternates between 0 and 2 each frame, so the scene drawn below bobs by 2 px.
        shift = frame % 2 * 2;
        GameResources.sprites[0].draw(graphics, 0, GameResources.originX - 12, GameResources.originY - 12 + shift);

        GameEngine.setClipToScreen(graphics);
        
        for (i = 0; i < 4; ++i) {
          // Each square is filled in one colour and its top-left pixel overdrawn in another; on
          // every fourth frame both use the same colour.
          GameEngine.setColor(graphics, frame % 4 == 0 ? 1794151 : 3250340);
          graphics.fillRect(GameResources.originX + dotPositions[i * 2], GameResources.originY + dotPositions[i * 2 + 1] + shift, 2, 2);
          GameEngine.setColor(graphics, frame % 4 == 0 ? 1794151 : 6610410);
          graphics.drawLine(GameResources.originX + dotPositions[i * 2], GameResources.originY + dotPositions[i * 2 + 1] + shift, 
              GameResources.originX + dotPositions[i * 2], GameResources.originY + dotPositions[i * 2 + 1] + shift);
        }
        
        for (i = 0; i < 5; ++i) {
          for (int j = 0; j < 5; ++j) {
            // Plots single pixels of a 5 by 5 pattern at (72, 138): cells with odd i + j off the
            // centre row and column in one colour, cells with even i + j on them in the other,
            // swapping colours every four frames.
            if ((i + j) % 2 == 1 && i != 2 && j != 2) {
              GameEngine.setColor(graphics, frame % 8 < 4 ? 3250340 : 6610410);
              graphics.drawLine(GameResources.originX + 72 + i, GameResources.originY + 138 + j + shift, 
                  GameResources.originX + 72 + i, GameResources.originY + 138 + j + shift);
            }
            if ((i + j) % 2 == 0 && (i == 2 || j == 2)) {
              GameEngine.setColor(graphics, frame % 8 < 4 ? 6610410 : 3250340);
              graphics.drawLine(GameResources.originX + 72 + i, GameResources.originY + 138 + j + shift, 
                  GameResources.originX + 72 + i, GameResources.originY + 138 + j + shift);
            }
          }
        }

        GameEngine.setColor(graphics, 1143421);
        graphics.drawLine(GameResources.originX + 60, GameResources.originY + 84 + shift, GameResources.originX + 60, GameResources.originY + 116 + shift);
        
        // Sixteen rows 2 px apart, each a line of random length from x 60 followed by a random
        // number of pixels spaced 2 px; the values are drawn anew on every paint, so the rows
        // flicker.
        for (i = 0; i < 16; ++i) {
          GameEngine.setColor(graphics, 3250340);
          int lenX = GameEngine.randomInt(8, 24);
          int gap = GameEngine.randomInt(0, 4);
          graphics.drawLine(GameResources.originX + 60, GameResources.originY + 84 + i * 2 + shift, 
              GameResources.originX + 60 + lenX, GameResources.originY + 84 + i * 2 + shift);
          GameEngine.setColor(graphics, 6610410);
          for (int j = 0; j < gap; ++j) {
            graphics.drawLine(GameResources.originX + 60 + lenX + 2 * j, GameResources.originY + 84 + i * 2 + shift, 
                GameResources.originX + 60 + lenX + 2 * j, GameResources.originY + 84 + i * 2 + shift);
          }
        }

        drawIcon(graphics, 12, 48, 216 + shift);
        break;
      case 2:
        GameResources.drawPanel(graphics, 0, frame, true, true, true, true);
        break;
      case 3:
        GameEngine.setClipToScreen(graphics);
        // Centres each string across a 240 px width, the first ending just above y 132 and the
        // second starting there.
        GameResources.drawOutlinedText(graphics, GameResources.strings[12], GameResources.originX + (240 - GameEngine.stringWidth(GameEngine.getSmallFont(), GameResources.strings[12])) / 2, GameResources.originY + 132 - GameEngine.smallFont.getHeight(), 3223894, 7122943);
        GameResources.drawOutlinedText(graphics, GameResources.strings[13], GameResources.originX + (240 - GameEngine.stringWidth(GameEngine.getSmallFont(), GameResources.strings[13])) / 2, GameResources.originY + 132, 3223894, 7122943);
    }
    
    // Maps the selected option code to a frame of sheet 14; codes 3 and 9 pick between two frames
    // by the music or sfx setting, and in mode 3 code 3 follows page instead.
    switch (options[cursor]) {
      case 0:
        drawIcon(graphics, 0, 72, baseY + shift);
        break;
      case 1:
        drawIcon(graphics, 1, 72, baseY + shift);
        break;
      case 2:
        drawIcon(graphics, 2, 72, baseY + shift);
        break;
      case 3:
        if (mode != 3 && GameResources.musicOn || mode == 3 && page == 0) {
          drawIcon(graphics, 3, 72, baseY + shift);
          break;
        }
        drawIcon(graphics, 4, 72, baseY + shift);
        break;
      case 4:
        drawIcon(graphics, 5, 72, baseY + shift);
        break;
      case 5:
        drawIcon(graphics, 6, 72, baseY + shift);
        break;
      case 6:
        drawIcon(graphics, 9, 72, baseY + shift);
        break;
      case 7:
        drawIcon(graphics, 7, 72, baseY + shift);
        break;
      case 8:
        drawIcon(graphics, 8, 72, baseY + shift);
        break;
      case 9:
        if (GameResources.sfxOn) {
          drawIcon(graphics, 10, 72, baseY + shift);
          break;
        }
        drawIcon(graphics, 11, 72, baseY + shift);
    }
    GameResources.drawBorders(graphics);
  }

  private void drawIcon(Graphics graphics, int n, int x, int y) {
    GameResources.sprites[14].draw(graphics, n, GameResources.originX + x, GameResources.originY + y);
  }

  public final int getCurrentOption() {
    return options[cursor];
  }

  private void handleKey() {
    if (GameEngine.keyCode == -6) {
      loopDone = 1;
    } else {
      switch (GameEngine.gameAction) {
        case Canvas.UP:
        case Canvas.LEFT:
          // Adding optionCount before the modulo keeps the index non-negative: cursor 0 among 7
          // options becomes 6.
          cursor = (--cursor + optionCount) % optionCount;
          // Mode 3 has a single option, so the cursor stays 0 and only page changes.
          if (mode == 3) {
            page = (++page) % 2;
          }
          break;
        case Canvas.RIGHT:
        case Canvas.DOWN:
          cursor = (++cursor) % optionCount;
          if (mode == 3) {
            page = (++page) % 2;
          }
          break;
        case Canvas.FIRE:
          loopDone = 1;
      }
    }
    this.clearKeys();
  }

  public final GameEngine nextScreen() throws Exception {
    // Applies the stored music setting before anything is played.
    MusicPlayer.setMuted(!GameResources.musicOn);
    started = true;
    this.clearKeys();

    while (true) {
      // Repeated on every pass, so the menu is set up again after a sub-screen or a toggle.
      GameResources.loadSprite(11);
      GameResources.transition(true);
      // Restarting the track is skipped while option 9 is under the cursor.
      if (mode == 0 && options[cursor] != 9) {
        GameResources.tracks[0].play(0);
      }
      loopDone = 0;
      while (loopDone != 1) {
        // Frame counts 0 to 31; mode 0 steps at half the wait of the other modes and vibrates once
        // per cycle, at frame 10.
        frame = ++frame % 32;
        GameEngine.waitFrame(mode == 0 ? 100 : 200);
        if (mode == 0 && frame == 10) {
          MusicPlayer.vibrate(600);
        }
        // handleKey runs only when a key code or a game action is set.
        if (GameEngine.gameAction != 0 || GameEngine.keyCode != 0) {
          this.handleKey();
        }
      }

      // Leaves with a transition except for options 3 and 9 in modes 0 and 2, which change a
      // setting and keep this menu; mode 3 always transitions, without the sound.
      if (options[cursor] != 3 && options[cursor] != 9 || mode == 3) {
        GameResources.transitionWithSound(false, mode != 3);
      }

      // A returned screen replaces this one; cases that break show this menu again once any
      // sub-screen has finished.
      switch (options[cursor]) {
        case 0:
          return new PlayScreen();
        case 1:
          // A score of 0 enters the table only if it exceeds the lowest high score; otherwise that
          // screen just shows the table.
          GameEngine.enterScreen(new NameEntryScreen(0));
          break;
        case 2:
          GameEngine.enterScreen(new TextScreen(TextScreen.PAGE_TYPE_STORY_START));
          break;
        case 3:
          // In mode 3, page 0 leaves the music as it is and page 1 toggles it; either way mode 3
          // then returns a mode-0 menu.
          if (mode == 3 && page == 0) {
             // do nothing
          } else {
             if (mode == 0) {
                GameResources.toggleMusic(0);
             } else {
                GameResources.toggleMusic(-1);
             }
             GameResources.persistSettings(true);
          }
          if (mode == 3) {
            return new StageMapScreen(0);
          }
          break;
        case 4:
          GameEngine.enterScreen(new TextScreen(TextScreen.PAGE_TYPE_STORY_CONTINUE));
          break;
        case 5:
          GameEngine.enterScreen(new TextScreen(TextScreen.PAGE_TYPE_STORY_STOP));
          return null;
        case 6:
        case 7:
        case 8:
          return null;
        case 9:
          // Vibration follows the sfx setting, and the change is stored at once.
          GameResources.sfxOn = !GameResources.sfxOn;
          MusicPlayer.setVibrateEnabled(GameResources.sfxOn);
          GameResources.persistSettings(true);
          break;
      }
    }
  }
}
