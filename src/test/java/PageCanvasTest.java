/*
 * Tests PageCanvas by opening real files in the emulated phone, and ScrollBar by painting it on
 * its own. Phone.read writes c/books/t.txt, starts a fresh landscape phone and returns the loaded
 * page. Phone.thumbTop and thumb read the thumb back from painted pixels. quit destroys the MIDlet
 * after each test so the next start gets a new one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** PageCanvas's lines, scroll bar and restored position, and the scroll bar's thumb. */
public class PageCanvasTest
{
  @After
  public void quit()
  {
    Phone.midlet().notifyDestroyed();
  }

  @Test
  public void holdsMoreThanItsFirstArrayOfLines() throws Exception
  {
    StringBuffer text = new StringBuffer();
    // 1100 numbered lines; the count and the first and last entries show that no line is dropped
    // as the line array fills.
    for (int i = 0; i < 1100; i++)
    {
      text.append(i).append('\n');
    }
    String[] lines = Phone.lines(Phone.read(text.toString()));
    assertEquals(1100, lines.length);
    assertEquals("0", lines[0]);
    assertEquals("1099", lines[1099]);
  }

  @Test
  public void showsNoScrollBarWhileTheTextFitsOnePage() throws Exception
  {
    assertEquals(-1, Phone.thumbTop(Phone.read("one\ntwo\n")));
  }

  @Test
  public void restoresARecordWithALeadingSlashAndALineBeyondTheEnd() throws Exception
  {
    Phone.read("0\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n");
    Phone.midlet().notifyDestroyed();
    RecordStore store = RecordStore.openRecordStore("recent", true);
    byte[] record = "/c/books/t.txt#100".getBytes();
    store.setRecord(1, record, 0, record.length);
    store.closeRecordStore();

    Phone.startLandscape();
    PageCanvas page = Phone.open(new String[] { "c/books/t.txt" });
    // The test expects the line past the end to come back as 14, the last line, with the thumb
    // moved down from the top.
    assertEquals(14, page.topLine);
    assertTrue(Phone.thumbTop(page) > 0);
  }

  static int[] thumb(ScrollBar bar)
  {
    // The image is 5 pixels wide and as tall as the track; column 2's black run gives the thumb's
    // [top, height].
    Image image = Image.createImage(5, 240);
    bar.paint(image.getGraphics());
    return Phone.thumb(image, 2);
  }

  @Test
  public void scrollBarThumbIsProportionalAndStaysOnTheTrack() throws Exception
  {
    Phone.start();
    // The expected values fit a height of 240*9/20 = 108 and a top of 240*10/20 = 120; offset 19
    // would give 228, so the expected 132 = 240 - 108 keeps the thumb on the track.
    ScrollBar bar = new ScrollBar(0, 240, 9, 20);
    assertArrayEquals(new int[] { 0, 108 }, thumb(bar));
    bar.setOffset(10);
    assertArrayEquals(new int[] { 120, 108 }, thumb(bar));
    bar.setOffset(19);
    assertArrayEquals(new int[] { 132, 108 }, thumb(bar));
    // The expected 132 after these calls means neither out-of-range offset moves the thumb.
    bar.setOffset(20);
    bar.setOffset(-1);
    assertArrayEquals(new int[] { 132, 108 }, thumb(bar));

    bar.setTotalLines(5);
    assertEquals(120, thumb(bar)[1]);
    // 240*9/10000 rounds to 0, so the expected 2 is a minimum thumb height.
    bar.setTotalLines(10000);
    assertEquals(2, thumb(bar)[1]);
  }
}
