/*
 * Draws the loaded text a page at a time into an off-screen landscape image, which is turned by 90
 * degrees on portrait screens, and pages through it with keys. Lines arrive one by one through
 * addLine while a file loads. topLine picks the first line drawn, and restoreLine is the line to
 * move to during loading. Fire and soft keys send optionsCommand to the listener, which must be
 * set before such a key is pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PageCanvas extends Canvas
{
  public static Font font = Font.getDefaultFont();
  public static Command optionsCommand = new Command("", Command.SCREEN, 1);
  
  /* friendly */ int topLine;
  /* friendly */ int restoreLine;
  private CommandListener listener;
  private String[] lines;
  /* friendly */ int lineCount;
  private ScrollBar scrollBar;
  private int backgroundColor;
  private final int linesPerPage;

  private Image buffer;
  private Sprite sprite;
  
  /**
   * Picks the taller of the large system and proportional fonts; on equal heights the proportional
   * one is used.
   */
  static
  {
    Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    Font proportionalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    if (systemFont.getHeight() > proportionalFont.getHeight())
    {
      font = systemFont;
    }
    else
    {
      font = proportionalFont;
    }
  }
  
  public PageCanvas()
  {
    lines = new String[1024];
    backgroundColor = 0xffffff;
    
    setFullScreenMode(true);

    // The page is always drawn in landscape orientation
    int width = Math.max(super.getWidth(), super.getHeight());
    // Both sides are read through super, because this class's getWidth and getHeight return the
    // buffer's size and the buffer does not exist yet.
    int height = Math.min(super.getWidth(), super.getHeight());
    buffer = Image.createImage(width, height);
        
    sprite = new Sprite(buffer);
    if (super.getWidth() < super.getHeight())
    {
      sprite.setTransform(Sprite.TRANS_ROT90);
      sprite.setPosition(0, 0);
    }

    
    // One line is kept in reserve: a 240-pixel height with 22-pixel lines gives 10 - 1 = 9 lines
    // per page, which is also the paging step.
    linesPerPage = height / font.getHeight() - 1;
  }
  
  public final void setCommandListener(CommandListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Width and height are the buffer's, so the scroll bar, the margins and the loader's wrap width
   * all use the landscape size.
   */
  public final int getWidth()
  {
    return buffer.getWidth();
  }

  public final int getHeight()
  {
    return buffer.getHeight();
  }
  
  public final void addLine(String line)
  {
    lines[lineCount] = line;
    
    lineCount++;
    // The array grows by 128 once it is full, so the next index written is always in range.
    if (lineCount >= lines.length)
    {
      String[] copy = new String[lines.length + 128];
      System.arraycopy(lines, 0, copy, 0, lineCount);
      lines = copy;
    }

    // The scroll bar appears once the text is longer than a page and is kept from then on.
    if (lineCount > linesPerPage && scrollBar == null)
    {
      scrollBar = new ScrollBar(getWidth() - 5, getHeight(), linesPerPage, lineCount);
    }
    
    // While the file loads, topLine follows the loaded lines so the page moves toward the saved
    // restoreLine, stopping at it.
    if (topLine < restoreLine && lineCount <= restoreLine + 1)
    {
      topLine = lineCount - 1;
    }

    if (scrollBar != null)
    {
      scrollBar.setTotalLines(lineCount);
      scrollBar.setOffset(topLine);
    }
    
    repaint();
  }

  protected final void keyRepeated(int key)
  {
    keyPressed(key);
  }

  protected final void keyPressed(int key)
  {
    int gameAction = getGameAction(key);
    if (gameAction == Canvas.DOWN || gameAction == Canvas.LEFT ||
      key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM4)
    {
      // Moves forward only while a further page starts before lineCount: with 9 lines per page and
      // 20 lines, topLine goes 0, 9, 18 and stops.
      if (topLine + linesPerPage < lineCount)
      {
        topLine += linesPerPage;
        if (scrollBar != null)
        {
          scrollBar.setOffset(topLine);
        }
        repaint();
      }
    }
    else if (gameAction == Canvas.UP || gameAction == Canvas.RIGHT ||
      key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM6)
    {
      // Moving back clamps at the first line, so from topLine 5 a 9-line step gives 0.
      if (topLine - linesPerPage > 0)
      {
        topLine -= linesPerPage;
      }
      else
      {
        topLine = 0;
      }
      
      if (scrollBar != null)
      {
        scrollBar.setOffset(topLine);
      }
      repaint();
    }
    else
    {
      String keyName = getKeyName(key);
      keyName = keyName == null ? "" : keyName.toLowerCase();
      if (gameAction == Canvas.FIRE || keyName.indexOf("soft") >= 0)
      {
        listener.commandAction(optionsCommand, this);
      }
    }
  }

  protected final void paint(Graphics g)
  {
    Graphics buffered = buffer.getGraphics();
    buffered.setColor(backgroundColor);
    buffered.fillRect(0, 0, getWidth(), getHeight());
    buffered.setFont(font);
    buffered.setColor(0x00);
    
    int y = 0;
    // The left margin is a twentieth of the width without the 5-pixel scroll bar, for example (320
    // - 5) / 20 = 15.
    int x = (getWidth() - 5) / 20;
    
    for (int i = topLine; i < lines.length; i++)
    {
      if (lines[i] != null)
      {
        buffered.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
      }
      // Empty slots still take a line's height. Drawing stops before any line whose bottom would
      // pass the buffer.
      y += buffered.getFont().getHeight();
      
      if (y + buffered.getFont().getHeight() > getHeight())
      {
        i = lines.length;
      }
    }
    if (scrollBar != null)
    {
      scrollBar.paint(buffered);
    }
    
    // The frame is the whole buffer, and the transform set in the constructor rotates it when
    // needed.
    sprite.setImage(buffer, getWidth(), getHeight());
    sprite.paint(g);
  }
}
