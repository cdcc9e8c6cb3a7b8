/*
 * Shows a navigable list of file-system roots, directories and files with the given extension, and
 * hands a chosen file to the owner as an open connection. Selections are handled here, and every
 * other command is forwarded to the listener set through setCommandListener. A stack keeps the
 * full path of each opened directory, so its top is the directory listed now and an empty stack
 * means the roots are listed.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class FileBrowser extends List implements CommandListener
{
  /**
   * Label of the first row of every directory listing; selecting it goes up one level.
   */
  private static String parentLabel = "[ .. ]";
  public static String rootUrl = "file:///";

  private Stack pathStack;
  private ReaderMidlet owner;
  private CommandListener listener;
  private String extension;

  public FileBrowser(ReaderMidlet owner, String title, String extension)
  {
    super(title, List.IMPLICIT);
    super.setCommandListener(this);
    pathStack = new Stack();
    this.owner = owner;
    this.extension = extension;
    
    loadRoots();
  }
  
  /**
   * Overridden so that callers never replace the list's own listener, which the constructor sets;
   * the listener given here receives only commands other than SELECT_COMMAND.
   */
  public final void setCommandListener(CommandListener listener)
  {
    this.listener = listener;
  }

  public final void commandAction(Command cmd, Displayable item)
  {
    if (cmd == List.SELECT_COMMAND)
    {
      int i = getSelectedIndex();
      String selected = i >= 0 && i < size() ? getString(i) : "";
      
      boolean up = false;
      String parent = null;

      // Going up pops the current directory. The new top is then listed again by its full path,
      // with parent left null and nothing pushed, since that path is already on the stack.
      if (parentLabel.equals(selected))
      {
        up = true;
        pathStack.pop();
        if (pathStack.isEmpty())
        {
          deleteAll();
          loadRoots();
          setTicker(null);
          return;
        }
        
        selected = (String)pathStack.peek();
      }
      else
      {
        if (!pathStack.isEmpty())
        {
          parent = pathStack.peek().toString();
        }
      }
      
      try
      {
        if (selected.startsWith(" + "))
        {
          selected = selected.substring(3);
        }
        
        // Names are concatenated directly with no separator added, and the selected name is
        // relative to the directory on top of the stack.
        String fullName = parent == null ? selected :
          parent + selected;
        setTicker(new Ticker(fullName));

        FileConnection file = (FileConnection)Connector
          .open(rootUrl + fullName, Connector.READ);

        if (file.isDirectory())
        {
          deleteAll();
          
          if (!up)
          {
            pathStack.push(fullName);
          }
         
          append(parentLabel, null);
          for (Enumeration e = file.list(); e.hasMoreElements();)
          {
            String name = (String)e.nextElement();
            FileConnection temp = (FileConnection)Connector
              .open(rootUrl + fullName + name, Connector.READ);
            if (temp.isDirectory())
            {
              // Directories get the " + " prefix that the select handler strips again. Files are
              // matched on the lowercased name, so ".txt" also accepts "NOTES.TXT".
              append(new StringBuffer().append(" + ").append(name)
                .toString(), null);
            }
            else if (name.toLowerCase().endsWith(extension))
            {
              append(name, null);
            }
            temp.close();
          } 
          file.close();
        }
        else
        {
          // The open connection passes to the owner and is not closed here.
          owner.openFile(file);
        }
      }
      catch (IOException exc)
      {
        exc.printStackTrace();
      }
    }
    else if (listener != null)
    {
      listener.commandAction(cmd, item);
    }
  }
  
  private void loadRoots()
  {
    for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();)
    {
      append(new StringBuffer().append(" + ").append(e.nextElement().toString())
        .toString(), null);
    }
  }
}
