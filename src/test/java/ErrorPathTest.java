import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Job 8's error path: a record store that cannot be made ends the start in a message dialog,
 * and its OK ends the program.
 */
public class ErrorPathTest {

  @Test
  public void job8ErrorShowsAMessageDialogThenEndsTheProgram() throws Exception {
    File home = Harness.newHome();
    // MicroEmulator keeps its files, the record stores among them, in this folder: a file there
    // leaves no room for a store.
    assertTrue(new File(home, ".microemulator").createNewFile());
    Harness.start(home);

    Harness.waitFor("message dialog", () -> GameEngine.display.getCurrent() instanceof Form);
    Form dialog = (Form) GameEngine.display.getCurrent();
    assertEquals("讯息", dialog.getTitle());
    assertEquals("内存不足, 无法继续执行程序", ((StringItem) dialog.get(0)).getText());
    Harness.sleep(1000);
    assertFalse(Harness.ended());

    // The device's soft key runs the dialog's one command.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    Command ok = (Command) ((Vector<?>) commands.invoke(dialog)).elementAt(0);
    assertEquals("OK", ok.getLabel());
    Harness.display().commandAction(ok, dialog);
    Harness.waitFor("program end", Harness::ended);
  }
}
