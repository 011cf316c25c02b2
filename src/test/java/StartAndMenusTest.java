/*
 * Walks the game through start-up, its menus, text pages, score table and a phone pause, all on
 * one start on a new home folder, with each test going on from the screen the test before left.
 * Name order runs jobs 1 to 5, then job 8, then the rules, then the z test, which ends the
 * program. Screens are found by comparing the colour of a screen pixel with the first pixel of a
 * placeholder image, and by watching GameEngine's static fields. The rule tests change saved state
 * only on a copy they restore. The z test then restarts the game in a new JVM to check what job2
 * and job3 saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 1 to 5 and 8 on one start of the game on a new record store, in the order a user meets
 * them; the rules they rest on run while the game waits in its main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenusTest {
  private static File home;

  @BeforeClass
  public static void startGame() throws Exception {
    home = Harness.newHome();
    Harness.start(home);
  }

  @Test
  public void job1StartShowsSplashesLoadingThenTheMusicQuestion() throws Exception {
    int lc = Harness.colourOf("lc");
    int ld = Harness.colourOf("ld");
    int logo = Harness.colourOf("lg");
    // The splash images fill the middle of the screen, so the pixel at 120, 160 shows which one is
    // up.
    Harness.waitFor("first splash", () -> Harness.pixel(120, 160) == lc);
    Harness.waitFor("second splash", () -> Harness.pixel(120, 160) == ld);
    Harness.waitFor("loading screen logo", () -> Harness.pixel(120, 145) == logo);
    GameResources loading = (GameResources) GameEngine.currentEngine;
    Harness.waitFor("full progress bar", () -> loading.progress == 81);

    // Music is on in a new store, so the music question comes first.
    assertEquals(3, Harness.screen(StageMapScreen.class).getCurrentOption());
    assertFalse(Arrays.asList(GameResources.sprites).contains(null));
    assertEquals(6, GameResources.tracks.length);
    assertEquals(14, GameResources.strings.length);
    assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2000}, GameResources.highScores);
    assertTrue(GameResources.musicOn && GameResources.sfxOn);
    // The new store keeps its header: an id, then the time it was made.
    RecordStore store = RecordStore.openRecordStore("jms", false);
    DataInputStream header = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    header.readInt();
    assertEquals(DataStore.createdTime, header.readLong());
    assertTrue(DataStore.createdTime > 0);
  }

  @Test
  public void job2MusicQuestionTurnsMusicOff() {
    StageMapScreen question = Harness.screen(StageMapScreen.class);
    // DOWN, UP, DOWN leaves the question on its second entry, which turns music off.
    Harness.press(Harness.DOWN);
    Harness.press(Harness.UP);
    Harness.press(Harness.DOWN);
    Harness.press(Harness.FIRE);
    Harness.waitFor("question gone", () -> GameEngine.currentEngine != question);
    assertEquals(0, Harness.screen(StageMapScreen.class).getCurrentOption());
    assertFalse(GameResources.musicOn);
    assertTrue(MusicPlayer.muted);
  }

  @Test
  public void job3MainMenuCyclesItsEntriesAndTogglesSettings() {
    StageMapScreen menu = Harness.screen(StageMapScreen.class);
    // Seven DOWNs from entry 0 go through all seven entries and wrap back to 0.
    int[] seen = new int[7];
    for (int i = 0; i < 7; ++i) {
      Harness.press(Harness.DOWN);
      seen[i] = menu.getCurrentOption();
    }
    assertArrayEquals(new int[] {1, 2, 3, 9, 4, 5, 0}, seen);
    // UP from 5 reaches 4, 9 and then 3, the music entry, the same order backward.
    Harness.press(Harness.UP);
    assertEquals(5, menu.getCurrentOption());
    Harness.press(Harness.UP);
    Harness.press(Harness.UP);
    Harness.press(Harness.UP);
    assertEquals(3, menu.getCurrentOption());
    Harness.press(Harness.FIRE);
    // Turning music on starts the menu track, tracks[0].
    Harness.waitFor("music on", () -> GameResources.musicOn);
    assertSame(GameResources.tracks[0], MusicPlayer.current);
    Harness.press(Harness.FIRE);
    Harness.waitFor("music off", () -> !GameResources.musicOn);
    Harness.press(Harness.DOWN);
    assertEquals(9, menu.getCurrentOption());
    Harness.press(Harness.FIRE);
    Harness.waitFor("vibration off", () -> !GameResources.sfxOn);
    assertFalse(MusicPlayer.vibrateEnabled);
    assertSame(menu, Harness.screen(StageMapScreen.class));
  }

  @Test
  public void job4TextPagesTurnAndLeave() {
    StageMapScreen menu = Harness.screen(StageMapScreen.class);
    // job3 left the menu on 9; two UPs reach 3 and then 2, which opens a text page.
    Harness.press(Harness.UP);
    Harness.press(Harness.UP);
    assertEquals(2, menu.getCurrentOption());
    Harness.press(Harness.FIRE);
    TextScreen story = Harness.screen(TextScreen.class);
    Harness.press(Harness.RIGHT);
    assertEquals(story.linesPerPage, story.topLine);
    // A second RIGHT stays on the last page, so this text has two pages.
    Harness.press(Harness.RIGHT);
    assertEquals(story.linesPerPage, story.topLine);
    Harness.press(Harness.LEFT);
    assertEquals(0, story.topLine);
    Harness.press(Harness.DOWN);
    Harness.press(Harness.UP);
    assertEquals(0, story.topLine);
    // The right soft key leaves the page and returns to the same menu object.
    Harness.press(Harness.RIGHT_SOFT);
    assertSame(menu, Harness.screen(StageMapScreen.class));

    // From 2, three DOWNs give 3, 9 and 4, another text page, which FIRE closes.
    Harness.press(Harness.DOWN);
    Harness.press(Harness.DOWN);
    Harness.press(Harness.DOWN);
    assertEquals(4, menu.getCurrentOption());
    Harness.press(Harness.FIRE);
    Harness.screen(TextScreen.class);
    Harness.press(Harness.FIRE);
    assertSame(menu, Harness.screen(StageMapScreen.class));
  }

  @Test
  public void job5HighScoreTableSlidesInItsFiveRowsAndLeaves() throws Exception {
    StageMapScreen menu = Harness.screen(StageMapScreen.class);
    // From 4, DOWN wraps through 5 and 0 to 1, the score table.
    while (menu.getCurrentOption() != 1) {
      Harness.press(Harness.DOWN);
    }
    Harness.press(Harness.FIRE);
    // Each row starts with its rank, drawn from the digit sheet; the rows slide in one by one.
    int digits = Harness.colourOf("tgo");
    // Rows are 21 px apart; when row 0 first shows its rank, row 4 must still be off, proving the
    // rows slide in one by one.
    Harness.waitFor("row 0", () -> Harness.pixel(42, 40 + 94 + 6) == digits);
    assertNotEquals(digits, Harness.pixel(42, 40 + 94 + 21 * 4 + 6));
    for (int row = 1; row < 5; ++row) {
      int y = 40 + 94 + 21 * row + 6;
      Harness.waitFor("row " + row, () -> Harness.pixel(42, y) == digits);
    }
    // The table is a NameEntryScreen, and FIRE leaves it.
    Harness.screen(NameEntryScreen.class);
    Harness.press(Harness.FIRE);
    assertSame(menu, Harness.screen(StageMapScreen.class));
  }

  @Test
  public void job8PhonePauseStopsTheGameThreadAndItsMusic() throws Exception {
    StageMapScreen menu = Harness.screen(StageMapScreen.class);
    int entry = menu.getCurrentOption();
    Harness.waitFor("menu music", () -> MusicPlayer.current == GameResources.tracks[0]);
    // pauseApp must stop the music, and the game thread with it: a key pressed during the pause is
    // not taken for 600 ms.
    MIDletBridge.getMIDletAccess().pauseApp();
    Harness.waitFor("music stopped", () -> MusicPlayer.current == null);
    Harness.canvas().keyPressed(Harness.DOWN);
    Harness.sleep(600);
    assertEquals(entry, menu.getCurrentOption());
    // After startApp the key, still held, is taken and the menu track plays again.
    MIDletBridge.getMIDletAccess().startApp();
    Harness.waitFor("key taken after resume", () -> menu.getCurrentOption() != entry);
    Harness.canvas().keyReleased(Harness.DOWN);
    assertSame(GameResources.tracks[0], MusicPlayer.current);
  }

  @Test
  public void ruleSettingsRoundTripAndDefaultsOfANewStore() {
    byte[] saved = DataStore.bodyData.clone();
    GameResources.highScores[4] = 2500;
    GameResources.scoreRecords[4] = new byte[] {7, 8, 9};
    // true writes the fields into the body and false reads them back; the write also keeps music
    // and vibration off, as job2 and job3 left them.
    GameResources.persistSettings(true);
    GameResources.highScores[4] = 0;
    GameResources.scoreRecords[4][0] = 0;
    GameResources.persistSettings(false);
    assertEquals(2500, GameResources.highScores[4]);
    assertArrayEquals(new byte[] {7, 8, 9}, GameResources.scoreRecords[4]);
    assertFalse(GameResources.musicOn || GameResources.sfxOn);

    // A body that was never written reads as the defaults.
    Arrays.fill(DataStore.bodyData, (byte) 0);
    GameResources.persistSettings(false);
    assertArrayEquals(new int[] {10000, 8000, 6000, 4000, 2000}, GameResources.highScores);
    assertArrayEquals(new byte[3], GameResources.scoreRecords[4]);
    assertTrue(GameResources.musicOn && GameResources.sfxOn);
    // Puts back the saved body, loads it and writes it again, so the restart in the z test sees
    // job2's and job3's settings.
    System.arraycopy(saved, 0, DataStore.bodyData, 0, saved.length);
    GameResources.persistSettings(false);
    GameResources.persistSettings(true);
  }

  @Test
  public void ruleTextWrapsAtSpacesStarsAndCharactersButNeverSplitsAPiece() {
    TextScreen text = new TextScreen(0);
    assertArrayEquals(new String[] {"ab cd"}, text.wrapText("ab cd"));
    // A star ends a line, so a trailing star leaves an empty last line.
    assertArrayEquals(new String[] {"ab", "cd", ""}, text.wrapText("ab*cd*"));
    String words = "word word word word word word word word word word word word word word word";
    String[] lines = text.wrapText(words);
    assertTrue(lines.length > 1);
    for (String line : lines) {
      // Every wrapped line fits 180 px once its space is trimmed, and no line begins inside a
      // word.
      assertTrue(GameEngine.stringWidth(GameEngine.smallFont, line.trim()) <= 180);
      assertTrue(line, line.startsWith("word"));
    }
    String cjk = "遊戲初始化遊戲初始化遊戲初始化遊戲初始化遊戲初始化遊戲初始化遊戲初始化";
    lines = text.wrapText(cjk);
    assertTrue(lines.length > 1);
    // Text without spaces breaks between any characters and joins back unchanged.
    assertEquals(cjk, String.join("", lines));
    String piece = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
    assertTrue(GameEngine.stringWidth(GameEngine.smallFont, piece) > 180);
    // A piece wider than 180 px goes whole on a line of its own, not cut.
    assertArrayEquals(new String[] {"a ", piece}, text.wrapText("a " + piece));
  }

  @Test
  public void ruleToDigitsCountsThenHoldsDigitsFromTheOnes() {
    assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0}, GameResources.toDigits(0, 6));
    // 12034 has five digits: 5, then 4, 3, 0, 2, 1 from the ones up; 0 still counts one digit.
    assertArrayEquals(new byte[] {5, 4, 3, 0, 2, 1}, GameResources.toDigits(12034, 6));
  }

  @Test
  public void zExitShowsTheClosingPageAndEndsTheProgram() throws Exception {
    StageMapScreen menu = Harness.screen(StageMapScreen.class);
    // job5 left the menu on 1 and job8 moved it to 2, so UP goes through 1 and 0 to 5, the exit
    // entry.
    while (menu.getCurrentOption() != 5) {
      Harness.press(Harness.UP);
    }
    Harness.press(Harness.FIRE);
    Harness.waitFor("closing page", () -> GameEngine.currentEngine instanceof TextScreen);
    Harness.waitFor("program end", Harness::ended);

    // Music and vibration were saved off by job2 and job3, so the restart has no music question
    // and starts on entry 0 with the default table.
    assertEquals("music false vibration false menu 0 scores [10000, 8000, 6000, 4000, 2000] initials "
        + "[[0, 0, 0], [0, 0, 0], [0, 0, 0], [0, 0, 0], [0, 0, 0]]", Harness.restart(home));
  }
}
