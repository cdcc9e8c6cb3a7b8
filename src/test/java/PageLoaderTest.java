/*
 * Tests how loaded text wraps into lines on a 320x240 screen, comparing widths in PageCanvas.font
 * with wrapWidth. Each test writes the text with Phone.read, which starts a new landscape phone,
 * and quit destroys the MIDlet afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** PageLoader's wrapping, as a file opened on a 320x240 screen shows it. */
public class PageLoaderTest
{
  /**
   * 284 pixels, the widest a wrapped line may be; ReaderMidletTest checks the same limit.
   */
  static final int wrapWidth = 315 - 31;

  @BeforeClass
  public static void phone() throws Exception
  {
    Phone.startLandscape();
  }

  @After
  public void quit()
  {
    Phone.midlet().notifyDestroyed();
  }

  @Test
  public void wrapsAtTheLastSpaceThatFits() throws Exception
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 60; i++)
    {
      // Every seventh word (i = 0, 7, 14, ...) gets "longer" added, so word widths vary and the
      // breaks fall at different places.
      text.append("word").append(i % 7 == 0 ? "longer " : " ");
    }
    String[] lines = Phone.lines(Phone.read(text.toString()));
    Font font = PageCanvas.font;
    // Greedy wrapping: each line but the last fits, yet adding the next line's first word would
    // overflow it.
    for (int i = 0; i + 1 < lines.length; i++)
    {
      assertTrue(lines[i], font.stringWidth(lines[i]) <= wrapWidth);
      String next = lines[i + 1].split(" ")[0];
      assertTrue(lines[i] + " / " + next, font.stringWidth(lines[i] + " " + next) > wrapWidth);
    }
  }

  /** A line that just fits the wrap width, and does not with " tail" after it, in the landscape phone's font. */
  static String fullLine()
  {
    // The non-ASCII é is written as a single ISO-8859-1 byte by Phone.writeFile, so the width is
    // measured on a character outside ASCII.
    StringBuffer full = new StringBuffer("Caf\u00e9");
    while (PageCanvas.font.stringWidth(full + " tail") <= wrapWidth)
    {
      full.append(" x");
    }
    return full.toString();
  }

  @Test
  public void newlinesEndLinesAfterAWrapToo() throws Exception
  {
    // The CR before the LF is expected to vanish, the empty line between "next" and "last" to stay
    // as "", and the final newline not to add an empty line.
    String[] lines = Phone.lines(Phone.read(fullLine() + " tail\r\nnext\n\nlast\n"));
    assertArrayEquals(new String[] { fullLine(), "tail", "next", "", "last" }, lines);
  }

  @Test
  public void theEndOfTheFileEndsTheLastLine() throws Exception
  {
    // An empty file gives no lines; the MIDlet is destroyed so the next read starts a fresh phone.
    assertEquals(0, Phone.read("").lineCount);
    Phone.midlet().notifyDestroyed();
    // Without a trailing newline, the wrapped word after the full line must still become a line.
    String[] lines = Phone.lines(Phone.read(fullLine() + " tail"));
    assertArrayEquals(new String[] { fullLine(), "tail" }, lines);
  }
}
