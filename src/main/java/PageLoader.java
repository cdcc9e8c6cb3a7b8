import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;

/**
 * Reads the file byte by byte, one char per byte in the range 0–255, with no multi-byte decoding.
 * Text is wrapped into lines passed to the owner.
 */
public final class PageLoader extends Thread
{
  private int wrapWidth;
  private ReaderMidlet owner;
  private FileConnection connection;
  
  private final Font font;
  
  public PageLoader(FileConnection conn, Font font, int width,
    ReaderMidlet owner)
  {
    connection = conn;
    wrapWidth = width;
    this.owner = owner;
    this.font = font;
  }

  public final void run()
  {
    InputStream is = null;
    try
    {
      is = connection.openInputStream();
      byte[] buffer = new byte[1024];
      
      int len = is.read(buffer);
      StringBuffer currentLine = new StringBuffer();
      
      while (len != -1)
      {
        for (int i = 0; i < len; i++)
        {
          // Masking maps negative bytes to 128–255.
          char c = buffer[i] < 0 ? (char)(buffer[i] & 0xFF) : (char)buffer[i];
          // Space, period, comma and newline are the word boundaries where wrapping is checked.
          if (c != ' ' && c != '.' && c != ',' && c != '\n')
          {
            // Control characters such as '\r' and tab are dropped.
            if (c >= ' ')
            {
              currentLine.append(c);
            }
          }
          else
          {
            // At a word boundary: wrap when too wide, or break on newline
            String line = currentLine.toString();
                                   
            // Width is checked only at boundaries. An overlong line is cut at its last space and
            // the tail carried into the next line.
            if (font.stringWidth(line) > wrapWidth)
            {
              int pos = line.lastIndexOf(' ');
              if (pos > 0)
              {
                owner.addLine(line.substring(0, pos));
              }
              else
              {
                owner.addLine(line);
              }
              currentLine.setLength(0);
              if (pos > 0)
              {
                currentLine.append(line.substring(pos + 1));
              }
            }
            // A newline always ends the line: after a wrap it ends the carried tail, and an empty
            // line of the file stays an empty line.
            if (c == '\n' && (currentLine.length() > 0 || line.length() == 0))
            {
              owner.addLine(currentLine.toString());
              currentLine.setLength(0);
            }
            
            // The boundary character is kept in the text, except newline.
            if (c >= ' ')
            {
              currentLine.append(c);
            }
          }
        }
        
        len = is.read(buffer);
        // The text left when the stream ends is ended as by a newline, so it becomes the last line.
        if (len == -1 && currentLine.length() > 0)
        {
          buffer[0] = '\n';
          len = 1;
        }
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        // The stream and the connection are closed whether the file was read or not.
        if (is != null)
        {
          is.close();
        }
        connection.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
      // Clearing this lets openFile start another load.
      owner.loader = null;
    }
  }
}
