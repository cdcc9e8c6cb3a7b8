/*
 * Draws a vertical scroll bar whose thumb size and position show the visible part of the text. The
 * caller keeps the total and the offset up to date.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
  private int x;
  private int width;
  private int trackHeight;
  private int visibleLines;
  private int totalLines;
  private int offset;
  private int color;
  private int thumbHeight;
  
  public ScrollBar(int x, int height, int visible, int total)
  {
    this.x = x;
    width = 5;
    trackHeight = height;
    visibleLines = visible;
    totalLines = total;
    // The thumb height is the visible share of the track: 10 of 40 lines on 240 pixels gives 60. A
    // result that fills the track becomes half of it, and 0 becomes a hundredth.
    thumbHeight = visible * height / total;
    color = 0xffffff;
    
    if (thumbHeight >= height)
    {
      thumbHeight = height / 2;
    }
    else if (thumbHeight <= 0)
    {
      thumbHeight = height / 100;
    }
  }
  
  public final void setTotalLines(int value)
  {
    totalLines = value;
    thumbHeight = visibleLines * trackHeight / totalLines;
    if (thumbHeight >= trackHeight)
    {
      thumbHeight = trackHeight / 2;
    }
    else if (thumbHeight <= 0)
    {
      thumbHeight = trackHeight / 100;
    }
  }
  
  public final void setOffset(int value)
  {
    // Offsets outside 0 to totalLines - 1 are ignored, and the last valid one is kept.
    if (value >= 0 && value < totalLines)
    {
      offset = value;
    }
  }
  
  public final void paint(Graphics g)
  {
    int thumbY = offset * trackHeight / totalLines;
    // Keeps the thumb inside the track: offset 30 of 40 on 240 pixels gives 180, and 180 + 60 just
    // fits.
    if (thumbY + thumbHeight > trackHeight)
    {
      thumbY = trackHeight - thumbHeight;
    }

    g.setColor(color);
    g.fillRect(x, 0, width, trackHeight);
    g.setColor(0x00);
    g.fillRect(x, thumbY, width, thumbHeight);
  }
}
