/*
 * Runs the reader end to end through Phone, pressing keys, picking list items and running
 * commands, then checking the current screen, page position and "recent" records. Before each
 * test, freshPhone deletes the record store and writes a.txt, long.txt, notes.doc and sub/b.txt
 * under c/books. Many tests start the phone more than once to check what a restart shows and
 * keeps. Positions are kept as "path#topLine" records, newest first.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of the reader (../shared/JOBS.md), each from the start of ReaderMidlet. */
public class ReaderMidletTest
{
  /**
   * Thirty paragraphs of "Paragraph p." plus 5 + p*7 % 23 words, where p = 4 gives 28 % 23 = 5, so
   * 10 words; the text ends with "The end" and no newline.
   */
  static String longText()
  {
    StringBuffer text = new StringBuffer();
    String[] words = { "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "theta", "kappa" };
    for (int p = 0; p < 30; p++)
    {
      text.append("Paragraph ").append(p).append('.');
      for (int w = 0; w < 5 + p * 7 % 23; w++)
      {
        text.append(' ').append(words[(p + w * 3) % words.length]);
      }
      text.append('\n');
    }
    return text.append("The end").toString();
  }

  @Before
  public void freshPhone() throws Exception
  {
    // Deleting the store file means each test starts with no recent files, so the first landscape
    // start shows the file browser.
    Phone.clearStore();
    Phone.writeFile("books/a.txt", "Alpha beta.\nGamma");
    Phone.writeFile("books/long.txt", longText());
    // notes.doc is there to be left out of the listing, and sub/b.txt makes a subfolder.
    Phone.writeFile("books/notes.doc", "not text");
    Phone.writeFile("books/sub/b.txt", "b");
  }

  @After
  public void quit()
  {
    // The locale property is cleared so the Portuguese test cannot change later tests' labels.
    System.getProperties().remove("microedition.locale");
    // Tests that end by selecting EXIT have already quit, so the MIDlet is destroyed only if it is
    // still running.
    if (!Phone.quit())
    {
      Phone.midlet().notifyDestroyed();
    }
  }

  @Test
  public void startLeavesTheSplashOnTheFirstKey() throws Exception
  {
    Phone.start();
    assertTrue(Phone.current() instanceof SplashCanvas);
    // Only the default-size start is checked on the splash; startLandscape presses this key
    // itself, so its first screen is already the browser.
    Phone.key(Canvas.KEY_NUM5);
    assertTrue(Phone.current() instanceof FileBrowser);
    Phone.run(Command.EXIT);

    Phone.startLandscape();
    assertTrue(Phone.current() instanceof FileBrowser);
  }

  @Test
  public void browseOpensFoldersAndGoesUp() throws Exception
  {
    Phone.startLandscape();
    assertEquals(" + c/", Phone.list().getString(0));
    Phone.select(" + c/");
    Phone.select(" + books/");
    List list = Phone.list();
    assertEquals("c/books/", list.getTicker().getString());
    assertEquals("[ .. ]", list.getString(0));
    // Item order is not checked, so the items are sorted; notes.doc must not appear among them.
    String[] items = new String[list.size() - 1];
    for (int i = 1; i < list.size(); i++)
    {
      items[i - 1] = list.getString(i);
    }
    Arrays.sort(items);
    assertArrayEquals(new String[] { " + sub/", "a.txt", "long.txt" }, items);

    // "[ .. ]" goes up one folder; the ticker shows the current path and is removed at the root.
    Phone.select("[ .. ]");
    assertEquals("c/", list.getTicker().getString());
    assertEquals(" + books/", list.getString(1));
    Phone.select("[ .. ]");
    assertNull(list.getTicker());
    assertEquals(" + c/", list.getString(0));
  }

  @Test
  public void readShowsEveryWordAndAScrollBar() throws Exception
  {
    Phone.startLandscape();
    PageCanvas page = Phone.openBook("long.txt");
    String[] lines = Phone.lines(page);
    StringBuffer shown = new StringBuffer();
    for (int i = 0; i < lines.length; i++)
    {
      shown.append(lines[i]).append('\n');
      assertTrue(lines[i], PageCanvas.font.stringWidth(lines[i]) <= 315 - 31);
    }
    // Replacing newlines with spaces on both sides shows that each break drops exactly one space
    // or newline, and no word is lost or changed.
    assertEquals(longText().replace('\n', ' '), shown.toString().trim().replace('\n', ' '));
    assertEquals("The end", lines[lines.length - 1]);
    assertTrue(shown.indexOf("\nParagraph 29.") > 0);
    assertEquals(0, Phone.thumbTop(page));
  }

  @Test
  public void turnPagesForwardAndBackWithinTheText() throws Exception
  {
    Phone.startLandscape();
    PageCanvas page = Phone.openBook("long.txt");
    Phone.gameKey(Canvas.DOWN);
    int perPage = page.topLine;
    assertTrue(perPage > 0);
    assertTrue(Phone.thumbTop(page) > 0);
    // LEFT, 8 and 4 each move a page forward, so after the i-th press the top line is (i + 2)
    // pages down.
    int[] forward = { page.getKeyCode(Canvas.LEFT), Canvas.KEY_NUM8, Canvas.KEY_NUM4 };
    for (int i = 0; i < forward.length; i++)
    {
      Phone.key(forward[i]);
      assertEquals((i + 2) * perPage, page.topLine);
    }
    // UP, RIGHT, 2 and 6 each move a page back, from 3 pages down to 0.
    int[] back = { page.getKeyCode(Canvas.UP), page.getKeyCode(Canvas.RIGHT), Canvas.KEY_NUM2,
      Canvas.KEY_NUM6 };
    for (int i = 0; i < back.length; i++)
    {
      Phone.key(back[i]);
      assertEquals((3 - i) * perPage, page.topLine);
    }
    assertEquals(0, Phone.thumbTop(page));
    Phone.key(Canvas.KEY_NUM2);
    assertEquals(0, page.topLine);

    // Twenty pages forward goes past the end; the top line must stay within the last page.
    for (int i = 0; i < 20; i++)
    {
      Phone.key(Canvas.KEY_NUM8);
    }
    assertTrue(page.topLine < page.lineCount);
    assertTrue(page.topLine + perPage >= page.lineCount);
  }

  @Test
  public void optionsSavesThePositionAndComesBackOrExits() throws Exception
  {
    Phone.startLandscape();
    PageCanvas page = Phone.openBook("long.txt");
    Phone.key(Canvas.KEY_NUM8);
    // FIRE opens Options and has already saved the current position as the only record.
    Phone.gameKey(Canvas.FIRE);
    assertEquals("Options", Phone.list().getTitle());
    assertEquals("c/books/long.txt#" + page.topLine, Phone.records());

    Phone.run(Command.BACK);
    assertSame(page, Phone.current());
    // -6 is the first soft key, which opens Options from the page again.
    Phone.key(-6); // SOFT1
    Phone.select("EXIT");
    assertTrue(Phone.quit());
  }

  @Test
  public void recentFilesComeBackNewestFirstAndResume() throws Exception
  {
    Phone.startLandscape();
    Phone.openBook("a.txt");
    Phone.gameKey(Canvas.FIRE);
    Phone.select("EXIT");

    Phone.startLandscape();
    // The second start shows the Recent list, and "[ Open File ]" leads to the browser.
    Phone.select("[ Open File ]");
    PageCanvas page = Phone.openBook("long.txt");
    Phone.key(Canvas.KEY_NUM8);
    Phone.key(Canvas.KEY_NUM8);
    int saved = page.topLine;
    // pauseApp saves the position, and the records list long.txt, the newest, before a.txt.
    Phone.midlet().pauseApp();
    assertEquals("c/books/long.txt#" + saved + " c/books/a.txt#0", Phone.records());
    Phone.midlet().notifyDestroyed();

    Phone.startLandscape();
    List recent = Phone.list();
    assertEquals("Recent", recent.getTitle());
    assertEquals("c/books/long.txt", recent.getString(1));
    assertEquals("c/books/a.txt", recent.getString(2));
    // Item 0 is "[ Open File ]", so the newest file, item 1, is selected.
    assertEquals(1, recent.getSelectedIndex());
    page = Phone.open(new String[] { "c/books/long.txt" });
    assertEquals(saved, page.topLine);
    // Resuming from the Recent list leaves the records unchanged, with no duplicate entry.
    assertEquals("c/books/long.txt#" + saved + " c/books/a.txt#0", Phone.records());
  }

  @Test
  public void exitKeepsThePositionAndQuitsFromTheRecentListAndTheBrowser() throws Exception
  {
    Phone.startLandscape();
    Phone.openBook("long.txt");
    Phone.key(Canvas.KEY_NUM8);
    Phone.gameKey(Canvas.FIRE);
    String saved = Phone.records();
    Phone.select("EXIT");

    Phone.startLandscape();
    // EXIT from the Recent list, and then from the browser, quits without changing the saved
    // records.
    Phone.run(Command.EXIT);
    assertTrue(Phone.quit());
    assertEquals(saved, Phone.records());

    Phone.startLandscape();
    Phone.select("[ Open File ]");
    Phone.run(Command.EXIT);
    assertTrue(Phone.quit());
    assertEquals(saved, Phone.records());
  }

  @Test
  public void portugueseLocaleGivesPortugueseLabels() throws Exception
  {
    // The locale is set before start; the splash message, titles, command labels and list items
    // then come out in Portuguese.
    System.setProperty("microedition.locale", "pt-BR");
    Phone.start();
    assertEquals("Aperte uma tecla", Phone.field(Phone.current(), "message"));
    Phone.key(Canvas.KEY_NUM5);
    assertEquals("Abrir Arquivo", Phone.list().getTitle());
    assertEquals("SAIR", Phone.command(Command.EXIT).getLabel());
    Phone.openBook("a.txt");
    Phone.gameKey(Canvas.FIRE);
    assertEquals("Opções", Phone.list().getTitle());
    assertEquals("VOLTAR", Phone.command(Command.BACK).getLabel());
    Phone.select("SAIR");

    Phone.start();
    Phone.key(Canvas.KEY_NUM5);
    assertEquals("Recentes", Phone.list().getTitle());
    assertEquals("[ Abrir Arquivo ]", Phone.list().getString(0));
  }
}
