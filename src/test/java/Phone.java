import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts ReaderMidlet in MicroEmulator without a window, as the phone does, with the
 * phone's file system and record stores in a temporary home folder, and works its screens.
 */
final class Phone
{
  static final File home = new File("target/phone-" + System.nanoTime()).getAbsoluteFile();
  static final File root = new File(home, ".microemulator/filesystem/c");

  static
  {
    System.setProperty("user.home", home.getAbsolutePath());
  }

  /** Starts ReaderMidlet on the emulator's default 176x220 screen. */
  static void start() throws Exception
  {
    Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader",
      "system", "--rms", "file", "ReaderMidlet" });
    settle();
  }

  /** Starts ReaderMidlet on a 320x240 screen and leaves the splash with a key. */
  static void startLandscape() throws Exception
  {
    Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader",
      "system", "--rms", "file", "--resizableDevice", "320", "240", "ReaderMidlet" });
    settle();
    key(Canvas.KEY_NUM5);
  }

  static void writeFile(String path, String text) throws IOException
  {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
  }

  static void clearStore()
  {
    new File(home, ".microemulator/suite-null/recent.rs").delete();
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current()
  {
    return display().getCurrent();
  }

  static List list()
  {
    return (List)current();
  }

  static void key(int keyCode) throws Exception
  {
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    settle();
  }

  /** Presses the key of a game action, such as Canvas.FIRE, on the current Canvas. */
  static void gameKey(int action) throws Exception
  {
    key(((Canvas)current()).getKeyCode(action));
  }

  /** Waits until the events queued so far, and those they queue, have been handled. */
  static void settle() throws Exception
  {
    for (int i = 0; i < 2; i++)
    {
      final Object done = new Object();
      synchronized (done)
      {
        display().getDisplay().callSerially(new Runnable()
        {
          public void run()
          {
            synchronized (done)
            {
              done.notify();
            }
          }
        });
        done.wait(5000);
      }
    }
  }

  static void select(String item) throws Exception
  {
    List list = list();
    for (int i = 0; i < list.size(); i++)
    {
      if (list.getString(i).equals(item))
      {
        list.setSelectedIndex(i, true);
        display().commandAction(List.SELECT_COMMAND, list);
        settle();
        return;
      }
    }
    throw new AssertionError(item + " is not in " + list.getTitle());
  }

  static Command command(int type)
  {
    for (Object ui : display().getCurrentUI().getCommandsUI())
    {
      Command cmd = ((CommandUI)ui).getCommand();
      if (cmd.getCommandType() == type)
      {
        return cmd;
      }
    }
    throw new AssertionError("no command of type " + type);
  }

  static void run(int commandType) throws Exception
  {
    display().commandAction(command(commandType), current());
    settle();
  }

  /** Selects each item in turn, the last one a file, and waits until the file is loaded. */
  static PageCanvas open(String[] items) throws Exception
  {
    for (int i = 0; i < items.length; i++)
    {
      select(items[i]);
    }
    for (int i = 0; i < 600 && midlet().loader != null; i++)
    {
      Thread.sleep(50);
    }
    assertNull("still loading", midlet().loader);
    return (PageCanvas)current();
  }

  /** Opens c/books/NAME from the file browser. */
  static PageCanvas openBook(String name) throws Exception
  {
    return open(new String[] { " + c/", " + books/", name });
  }

  /** Opens a fresh phone's c/books/t.txt holding the text. */
  static PageCanvas read(String text) throws Exception
  {
    clearStore();
    writeFile("books/t.txt", text);
    startLandscape();
    return openBook("t.txt");
  }

  static ReaderMidlet midlet()
  {
    return (ReaderMidlet)MIDletBridge.getCurrentMIDlet();
  }

  static boolean quit()
  {
    return !(MIDletBridge.getCurrentMIDlet() instanceof ReaderMidlet);
  }

  /** The "recent" records in record-id order. */
  static String records() throws Exception
  {
    RecordStore store = RecordStore.openRecordStore("recent", true);
    StringBuffer records = new StringBuffer();
    for (int id = 1; id < store.getNextRecordID(); id++)
    {
      records.append(new String(store.getRecord(id))).append(' ');
    }
    store.closeRecordStore();
    return records.toString().trim();
  }

  /** The top of the scroll bar's thumb on the painted page, -1 when no scroll bar shows. */
  static int thumbTop(PageCanvas page)
  {
    Image image = Image.createImage(page.getWidth(), page.getHeight());
    page.paint(image.getGraphics());
    return thumb(image, page.getWidth() - 3)[0];
  }

  /** The top (-1 for none) and height of the black run in column x of the image. */
  static int[] thumb(Image image, int x)
  {
    int[] column = new int[image.getHeight()];
    image.getRGB(column, 0, 1, x, 0, 1, column.length);
    int[] thumb = { -1, 0 };
    for (int y = 0; y < column.length; y++)
    {
      if ((column[y] & 0xffffff) == 0)
      {
        thumb[0] = thumb[0] < 0 ? y : thumb[0];
        thumb[1]++;
      }
    }
    return thumb;
  }

  static Object field(Object owner, String name) throws Exception
  {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static String[] lines(PageCanvas page) throws Exception
  {
    String[] lines = new String[page.lineCount];
    System.arraycopy(field(page, "lines"), 0, lines, 0, lines.length);
    return lines;
  }
}
