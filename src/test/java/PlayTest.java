/*
 * Runs a whole game and its name entry through Harness on one shared start of the game, in
 * method-name order: the job tests come first, the rule tests after them, and the z test last
 * because it ends the program. job6 plays from the main menu until the game hands over to name
 * entry and keeps its score in a static field, which job7 and the z test then check. The rule
 * tests build PlayScreen objects of their own and call step directly, so the running game never
 * draws or drives them. The z test reads the saved table back through a restart in a new JVM on
 * the same home folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6 and 7 on one start of the game on a new record store: a whole game from the main menu,
 * the name entry after it, the pause menu, and the table after a restart. The rules of play run
 * while the game waits in its main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  private static File home;
  /**
   * Set by job6 and read by job7 and the z test, which name order runs after it.
   */
  private static int score;

  @BeforeClass
  public static void startGame() throws Exception {
    home = Harness.newHome();
    Harness.start(home);
    Harness.screen(StageMapScreen.class);
    // The first screen is the music question, and FIRE takes its first entry, so music stays on;
    // the restart at the end expects exactly that.
    Harness.press(Harness.FIRE);
    Harness.waitFor("main menu", () -> ((StageMapScreen) GameEngine.currentEngine).getCurrentOption() == 0);
  }

  /** Starts a game from the main menu, whose first entry is "start". */
  private static PlayScreen startPlay() {
    assertEquals(0, Harness.screen(StageMapScreen.class).getCurrentOption());
    Harness.press(Harness.FIRE);
    return Harness.screen(PlayScreen.class);
  }

  @Test
  public void job6PlayScrollsMovesShootsPausesAndPlaysBothStages() throws Exception {
    PlayScreen play = startPlay();
    // scrollY is static and step adds one to it each frame, so a running game must raise it within
    // 300 ms.
    int y = PlayScreen.scrollY;
    Harness.sleep(300);
    assertTrue(PlayScreen.scrollY > y);

    int x = play.player.getX();
    // Each frame that sees RIGHT as the game action moves the player 4 px, and onKeyReleased
    // clears the key once it is let go.
    Harness.hold(Harness.RIGHT, 400);
    int moved = play.player.getX();
    assertTrue(moved > x);
    Harness.sleep(300);
    // Once the key is up, x holds still; only y follows the scroll.
    assertEquals(moved, play.player.getX());

    // press returns once keyCode is 0, which the FIRE branch of step sets only after it has added
    // the shot, so the shot is already in the list.
    Harness.press(Harness.FIRE);
    assertFalse(play.shots.isEmpty());

    // The left soft key opens the pause menu; its first entry, 7, goes on playing and returns to
    // this same PlayScreen.
    Harness.press(Harness.LEFT_SOFT);
    assertEquals(7, Harness.screen(StageMapScreen.class).getCurrentOption());
    Harness.press(Harness.FIRE);
    assertSame(play, Harness.screen(PlayScreen.class));

    // Plays on as a player would: under the first enemy on screen, or the next to come, and shoot.
    // The score shows its digits from the right: a fifth one once it reaches 10000.
    int digits = Harness.colourOf("tgo");
    boolean stageTwo = false;
    boolean scoreShown = false;
    // The loop ends when nextScreen moves on to name entry, after stage 2 ends or no life is left.
    while (GameEngine.currentEngine == play) {
      stageTwo |= play.stage == 2;
      scoreShown |= play.score >= 10000 && Harness.pixel(180, 52) == digits;
      // Without an enemy on screen, aims at the x of the next row to enter plus 12, or at 120, the
      // middle of the 240 px field, once every row has entered.
      int target = play.nextRow < play.rows.length ? play.rows[play.nextRow][2] + 12 : 120;
      if (!play.enemies.isEmpty()) {
        Actor enemy = (Actor) play.enemies.elementAt(0);
        target = enemy.getX() + enemy.width / 2;
      }
      int centre = play.player.getX() + play.player.width / 2;
      // A 6 px margin stops the player from swinging back and forth across the target; inside it,
      // the player fires instead.
      if (Math.abs(centre - target) > 6) {
        Harness.hold(centre < target ? Harness.RIGHT : Harness.LEFT, 40);
      } else {
        Harness.press(Harness.FIRE);
      }
    }
    // stageTwo proves that the player survived stage 1, not just that the game ended.
    assertTrue(stageTwo);
    assertTrue(scoreShown);
    score = play.score;
    assertTrue("both bosses shot: " + score, score > 15000 + 20000);
  }

  @Test
  public void job7NameEntryAfterTheGamePlacesEditsAndSavesTheScore() {
    Harness.screen(NameEntryScreen.class);
    // A score above 10000 takes rank 0 and pushes the lowest default, 2000, off the table.
    assertArrayEquals(new int[] {score, 10000, 8000, 6000, 4000}, GameResources.highScores);
    // Arrow presses that move through and change the three letters; the test expects them to leave
    // 1, 0, 2 in row 0.
    Harness.press(Harness.DOWN);
    Harness.press(Harness.RIGHT);
    Harness.press(Harness.UP);
    Harness.press(Harness.RIGHT);
    Harness.press(Harness.RIGHT);
    Harness.press(Harness.DOWN);
    Harness.press(Harness.DOWN);
    Harness.press(Harness.LEFT);
    Harness.press(Harness.DOWN);
    assertArrayEquals(new byte[] {1, 0, 2}, GameResources.scoreRecords[0]);
    // Two FIREs leave name entry and bring back a new main menu at entry 0.
    Harness.press(Harness.FIRE);
    Harness.press(Harness.FIRE);
    assertEquals(0, Harness.screen(StageMapScreen.class).getCurrentOption());
  }

  /** A game on stage 1 that the test steps by itself, its rows replaced by the given ones. */
  private static PlayScreen stage(short[][] rows) throws Exception {
    PlayScreen play = new PlayScreen();
    play.stage = 1;
    play.lives = 3;
    // startStage loads stage 1's real rows and resets the static scrollY and nextRow to 0; only
    // then are the rows swapped, so nextRow counts into the new ones.
    play.startStage();
    play.rows = rows;
    return play;
  }

  private static Actor enemy(PlayScreen play, int setting, int x, int y) {
    // Unlike the entry path in step, this sets neither speed nor aim, so the enemy moves only as
    // the Actor constructor leaves it.
    Actor enemy = new Actor(GameResources.sprites[3], (byte) 1, GameResources.levelSettings[setting][0]);
    enemy.kind = setting;
    enemy.setPosition(x, y);
    play.enemies.addElement(enemy);
    return enemy;
  }

  @Test
  public void ruleShotOnEnemyScoresItsPointsUpToTheCapAndRemovesBoth() throws Exception {
    PlayScreen play = stage(new short[0][]);
    Actor shot = new Actor(GameResources.sprites[5], (byte) 0, 10);
    shot.setStart(100, 150);
    play.shots.addElement(shot);
    // Sixty pixels to the right of the shot, too far to overlap it, so both survive the step.
    enemy(play, 4, 160, 150);
    play.step();
    assertEquals(1, play.shots.size());
    assertEquals(1, play.enemies.size());

    // This one overlaps the shot: isHit removes the shot and adds setting 4's points, which the
    // test expects to be 100.
    enemy(play, 4, 96, 150);
    play.step();
    assertEquals(100, play.score);
    assertTrue(play.shots.isEmpty());
    assertEquals(1, play.enemies.size());
    assertEquals(3, play.lives);

    // Reuses the same shot object; 99950 plus setting 1's points would pass the cap, so min keeps
    // 99999.
    play.score = 99950;
    play.shots.addElement(shot);
    enemy(play, 1, 80, 150);
    play.step();
    assertEquals(99999, play.score);
    // Digit count first, then the digits from the ones upward: five digits, all 9.
    assertArrayEquals(new byte[] {5, 9, 9, 9, 9, 9}, GameResources.toDigits(play.score, 6));
  }

  @Test
  public void ruleEnemyOnThePlayerCostsALife() throws Exception {
    PlayScreen play = stage(new short[0][]);
    // Twenty pixels below the player's top, so it overlaps the player; with no shot in the list,
    // isHit goes straight to the life check.
    enemy(play, 20, play.player.getX(), play.player.getY() + 20);
    play.step();
    assertEquals(2, play.lives);
    assertTrue(play.enemies.isEmpty());
    assertEquals(0, play.score);
  }

  @Test
  public void ruleEnemiesEnterAtTheirRowAimedAtThePlayerAndTheStageEndsWhenNoneIsLeft() throws Exception {
    PlayScreen play = stage(new short[][] {{300, 20, 0}, {320, 4, 200}});
    // step adds one to scrollY before it checks rows, so this loop stops at scrollY 59; the next
    // step makes it 60, and 60 + 240 reaches the row's 300.
    while (PlayScreen.scrollY + 1 + 240 < 300) {
      play.step();
      assertTrue(play.enemies.isEmpty());
    }
    play.step();
    Actor still = (Actor) play.enemies.elementAt(0);
    // update runs in the same step as the entry, so the asserts expect setting 20's enemy to stay
    // at its row's 0, 300.
    assertEquals(0, still.getX());
    assertEquals(300, still.getY());
    assertFalse(play.isStageOver());
    // The second row, at 320, enters 20 steps later.
    while (play.nextRow < 2) {
      play.step();
    }
    Actor aimed = (Actor) play.enemies.elementAt(1);
    // Shots go down the view at 270, so 90 to 180 points up the view and to the left, toward the
    // player near the top.
    assertTrue("up and to the left: " + aimed.angle, aimed.angle > 90 && aimed.angle < 180);
    int distance = aimed.getX() - play.player.getX();
    play.step();
    assertTrue(aimed.getX() - play.player.getX() < distance);
    // All rows have entered, so only the live enemies keep the stage going, until step removes
    // them.
    while (!play.enemies.isEmpty()) {
      assertFalse(play.isStageOver());
      play.step();
    }
    assertTrue(play.isStageOver());
  }

  @Test
  public void ruleQuadrantAngleSnapsANearlyLevelTargetOnTheRightToZero() {
    Actor enemy = new Actor(GameResources.sprites[3], (byte) 1, 0);
    enemy.setPosition(0, 100);
    int x = enemy.width / 2;
    int y = 100 + enemy.height / 2;
    // Ten pixels below or above, 100 px to the right of the centre, both read as exactly 0.
    assertEquals(0, enemy.quadrantAngle(x + 100, y + 10));
    assertEquals(0, enemy.quadrantAngle(x + 100, y - 10));
  }

  @Test
  public void ruleLevelDataGivesEachStageItsBlockOfRowsThatFitTheField() throws Exception {
    short[][] first = GameResources.readLevelData(1);
    short[][] second = GameResources.readLevelData(2);
    assertEquals(12, first.length);
    assertArrayEquals(new short[] {300, 4, 108}, first[0]);
    assertEquals(22, first[11][1]);
    assertEquals(13, second.length);
    assertArrayEquals(new short[] {300, 6, 150}, second[0]);
    assertEquals(24, second[12][1]);
    for (short[][] rows : new short[][][] {first, second}) {
      for (int i = 0; i < rows.length; ++i) {
        int frame = GameResources.levelSettings[rows[i][1]][0];
        // Frames below 15 come from sprite 3, the rest from sprite 4, the same choice step makes,
        // so every enemy fits inside the field.
        assertTrue(rows[i][2] + GameResources.sprites[frame < 15 ? 3 : 4].getWidth(frame) <= 240);
        // step compares only the y of the next row, so rows must be in order of y or a later row
        // could not enter before an earlier one.
        assertTrue(i == 0 || rows[i][0] >= rows[i - 1][0]);
      }
    }
  }

  @Test
  public void ruleTrigValueMatchesCosineAndSineInAllFourQuadrants() throws Exception {
    GameResources.readLevelData(1);
    for (int angle = 0; angle < 360; ++angle) {
      // For example 45 degrees gives round(70.71) = 71 for both the cosine and the sine.
      assertEquals(Math.round(100 * Math.cos(Math.toRadians(angle))), GameResources.trigValue(angle, 0));
      assertEquals(Math.round(100 * Math.sin(Math.toRadians(angle))), GameResources.trigValue(angle, 1));
    }
  }

  @Test
  public void ruleNameEntryRanksATieBelowAndShiftsTheRowsUnder() {
    byte[] saved = DataStore.bodyData.clone();
    GameResources.highScores = new int[] {500, 400, 300, 200, 100};
    for (int i = 0; i < 5; ++i) {
      GameResources.scoreRecords[i] = new byte[] {(byte) i, (byte) i, (byte) i};
    }
    // A tie goes below the 300 already there: the new row lands at rank 3 with blank initials, and
    // the 100 at the bottom falls off.
    new NameEntryScreen(300).insertScore();
    assertArrayEquals(new int[] {500, 400, 300, 300, 200}, GameResources.highScores);
    assertArrayEquals(new byte[][] {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {0, 0, 0}, {3, 3, 3}},
        GameResources.scoreRecords);

    // 200 ties the last row and ranks below it, so it falls off the table and nothing changes.
    new NameEntryScreen(200).insertScore();
    assertArrayEquals(new int[] {500, 400, 300, 300, 200}, GameResources.highScores);
    assertArrayEquals(new byte[] {3, 3, 3}, GameResources.scoreRecords[4]);

    // Puts back the saved body, loads it into the fields, then writes it back, so later tests and
    // the restart see the table as job7 left it.
    System.arraycopy(saved, 0, DataStore.bodyData, 0, saved.length);
    GameResources.persistSettings(false);
    GameResources.persistSettings(true);
  }

  @Test
  public void zPauseMenuLeadsToTheMainMenuOrEndsTheProgramAndTheTableSurvives() throws Exception {
    startPlay();
    Harness.press(Harness.RIGHT_SOFT);
    StageMapScreen pause = Harness.screen(StageMapScreen.class);
    // From entry 7, DOWN steps until entry 8, the main menu, which nextScreen meets by returning a
    // new main menu.
    while (pause.getCurrentOption() != 8) {
      Harness.press(Harness.DOWN);
    }
    Harness.press(Harness.FIRE);
    Harness.waitFor("main menu", () -> GameEngine.currentEngine != pause);

    startPlay();
    Harness.press(Harness.LEFT_SOFT);
    StageMapScreen quit = Harness.screen(StageMapScreen.class);
    // One UP from entry 7 reaches 6, and nextScreen returns null on it, which ends the program.
    Harness.press(Harness.UP);
    assertEquals(6, quit.getCurrentOption());
    Harness.press(Harness.FIRE);
    Harness.waitFor("program end", Harness::ended);

    // Both games ended through the pause menu and never reached name entry, so the table and
    // initials are as job6 and job7 left them; music on again brings the music question, entry 3,
    // first.
    assertEquals("music true vibration true menu 3 scores [" + score + ", 10000, 8000, 6000, 4000] initials "
        + "[[1, 0, 2], [0, 0, 0], [0, 0, 0], [0, 0, 0], [0, 0, 0]]", Harness.restart(home));
  }
}
