/*
 * Shows a full-screen splash with a centered image, a title line at the top and the given message
 * at the bottom. A key press while the image is held sends continueCommand to the listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
  /**
   * The listener recognises this command by its identity.
   */
  public static final Command continueCommand = new Command("", Command.SCREEN, 1);
  private Image image;
  private CommandListener listener;
  private String message;
  
  public SplashCanvas(String message)
  {
    setFullScreenMode(true);

    int smallerSide = (getWidth() < getHeight()) ? getWidth() : getHeight();
    this.message = message;
    
    try
    {
      // The image is chosen by the smaller screen side, so rotation does not change the choice.
      if (smallerSide >= 240)
      {
        image = Image.createImage("/o");
      }
      else
      {
        image = Image.createImage("/l");
      }
    }
    catch (IOException e)
    {
      // Image not loaded.
    }
  }
  
  protected final void paint(Graphics g)
  {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (image != null)
    {
      g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER
        | Graphics.HCENTER);
    }

    Font defaultFont = g.getFont();
    int[] sizes = new int[] { Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL };
    Font titleFont = Font.getFont(defaultFont.getFace(), defaultFont
      .getStyle(), sizes[0]);

    String title = "author@mail.example";
    int sizeIndex = 0;
    // Step down the font size until the title fits the screen width
    while (titleFont.stringWidth(title) > getWidth() && sizeIndex + 1 < sizes.length)
    {
      // Sizes go large, medium, small; the small font is kept even if the title is still too wide.
      sizeIndex++;
      titleFont = Font.getFont(defaultFont.getFace(), defaultFont.getStyle(),
        sizes[sizeIndex]);
    }

    g.setFont(titleFont);
    g.setColor(0x00);

    g.drawString(title, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);

    g.drawString(message, getWidth() / 2, getHeight(), Graphics.BOTTOM
      | Graphics.HCENTER);
  }

  protected final void keyPressed(int keyCode)
  {
    // Clearing the image makes later key presses do nothing, so the continue command is sent at
    // most once.
    if (image != null)
    {
      image = null;
      listener.commandAction(continueCommand, this);
    }
  }
  
  public final void setCommandListener(CommandListener listener)
  {
    // Kept here as well because keyPressed calls the listener directly.
    super.setCommandListener(listener);
    this.listener = listener;
  }
}
