import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet as MicroEmulator's Headless mode does, with its record store in a folder of
 * the test's, and presses the device's keys. One start a JVM: the engine is static.
 */
final class Harness {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  private Harness() {
  }

  /** A new folder for MicroEmulator's files, the record store among them. */
  static File newHome() throws Exception {
    return Files.createTempDirectory("joymaster").toFile();
  }

  /** Starts the game on a 240x320 device, its record store in files under home. */
  static void start(File home) {
    System.setProperty("user.home", home.getPath());
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--resizableDevice", "240", "320",
        "Joymaster"});
  }

  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      sleep(20);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Waits for a screen of the type with its borders open, then a moment for its first frame. */
  static <T> T screen(Class<T> type) {
    waitFor(type.getName(), () -> type.isInstance(GameEngine.currentEngine) && GameResources.bordersOpening
        && !GameResources.areBordersMoving());
    sleep(300);
    return type.cast(GameEngine.currentEngine);
  }

  static GameCanvas canvas() {
    return (GameCanvas) GameEngine.canvas;
  }

  /** The display as the device drives it. */
  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Presses a key until the screen has taken it, then lets it go. */
  static void press(int key) {
    canvas().keyPressed(key);
    waitFor("key " + key + " taken", () -> GameEngine.keyCode == 0);
    canvas().keyReleased(key);
  }

  /** Holds a key down for a while. */
  static void hold(int key, long ms) {
    canvas().keyPressed(key);
    sleep(ms);
    canvas().keyReleased(key);
  }

  /** The colour shown at x, y of the 240x320 screen. */
  static int pixel(int x, int y) {
    J2SEMutableImage image = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
        .getDisplayImage();
    return image == null ? -1 : ((BufferedImage) image.getImage()).getRGB(x, y) & 0xffffff;
  }

  /** The colour of a placeholder image of the game's resources. */
  static int colourOf(String image) throws Exception {
    return ImageIO.read(Harness.class.getResource("/" + image + ".png")).getRGB(0, 0) & 0xffffff;
  }

  /** Whether the program has ended: the emulator is back in its own launcher. */
  static boolean ended() {
    return MIDletBridge.getCurrentMIDlet() != GameEngine.midlet;
  }

  /** Starts the game again in a JVM of its own on the same files; returns what it loaded. */
  static String restart(File home) throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), "Harness", home.getPath()).redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
    String line;
    String state = null;
    while ((line = out.readLine()) != null) {
      if (line.startsWith("state ")) {
        state = line.substring(6);
      }
    }
    p.waitFor();
    return state;
  }

  /** The game started again by restart: prints what it loaded once its first menu shows. */
  public static void main(String[] args) {
    start(new File(args[0]));
    StageMapScreen menu = screen(StageMapScreen.class);
    System.out.println("state music " + GameResources.musicOn + " vibration " + GameResources.sfxOn + " menu "
        + menu.getCurrentOption() + " scores " + Arrays.toString(GameResources.highScores) + " initials "
        + Arrays.deepToString(GameResources.scoreRecords));
    System.exit(0);
  }
}
