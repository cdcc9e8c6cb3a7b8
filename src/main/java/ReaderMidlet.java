/*
 * Runs the reader: a splash screen, then either a list of recently read files or a file browser,
 * then the page view filled by a loader thread, with an options list for leaving. Recent files
 * live in the record store "recent" as "path#line" records whose ids follow the list order, newest
 * first. positions maps each stored path, without a leading '/', to its saved top line. openFile
 * puts the opened file at the top of the list and rewrites the store, while saveCurrent updates
 * only record 1 with the page's current topLine.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ReaderMidlet
  extends MIDlet implements CommandListener
{
  private PageCanvas pageCanvas;
  /* friendly */ Thread loader;
  private List optionsList;
  private List recentList;
  /**
   * Saved top line per path, filled from the store at startup; its keys never carry the leading
   * '/'.
   */
  private Hashtable positions;
  private RecordStore store;
  private FileBrowser fileBrowser;
  private String locale;
  
  public ReaderMidlet()
  {
    // Labels are Portuguese when the locale starts with "pt" and English otherwise. With no locale
    // property set, "en" is used.
    locale = System.getProperty("microedition.locale");
    if (locale == null)
    {
      locale = "en";
    }
    
    try
    {
      store = RecordStore.openRecordStore("recent", true);  
      
      String title = locale.startsWith("pt") ? "Recentes" : "Recent";
      recentList = new List(title, List.IMPLICIT);
      recentList.addCommand(new Command(exitLabel(), Command.EXIT, 1));
      recentList.setCommandListener(this);
      // Index 0 of the recent list is always the open-file entry, so file entries start at index
      // 1.
      recentList.append(new StringBuffer()
        .append("[ ").append(openLabel()).append(" ]").toString(),
        null);

      positions = new Hashtable();
      
      if (store.getNumRecords() > 0)
      {
        loadRecent();
        // Preselects the newest stored file.
        recentList.setSelectedIndex(1, true);
      }
      
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  
    String title = locale.startsWith("pt") ? "Opções" : "Options";
    optionsList = new List(title, List.IMPLICIT);
  
    
    pageCanvas = new PageCanvas();
    pageCanvas.setCommandListener(this);
    optionsList.setCommandListener(this);
    optionsList.addCommand(new Command(locale.startsWith("pt") ? "VOLTAR" : "BACK",
      Command.BACK, 1));
    optionsList.append(exitLabel(), null);
  }

  private void loadRecent() throws RecordStoreException
  {
    // Records are read in record-id order: openFile rewrites the store so that ids run 1..n in
    // list order, newest first.
    for (int id = 1; id < store.getNextRecordID(); id++)
    {
      byte[] data = store.getRecord(id);
      String path = new String(data, 0, data.length);
      if (path.startsWith("/"))
      {
        path = path.substring(1);
      }
      // Each record is "path#line"
      int pos = path.lastIndexOf('#');
      String line = path.substring(pos+1);
      path = path.substring(0, pos);

      positions.put(path, Integer.valueOf(line));
      recentList.append(path, null);
    }
  }
  
  private void saveRecent() throws RecordStoreException
  {
    for (int i = 1; i < recentList.size(); i++)
    {
      String path = recentList.getString(i);
      
      if (path.startsWith("/"))
      {
        path = path.substring(1);
      }
      
      
      Integer position = (Integer)positions.get(path);
      if (position == null)
      {
        position = new Integer(0);
      }
      
      byte[] data = 
        new StringBuffer().append(path).append('#')
          .append(position.intValue()).toString().getBytes();
      store.addRecord(data, 0, data.length);
    }
  }
  
  private void saveCurrent()
  {
    // Nothing is saved before a file has been read in this session: the recent list may hold the
    // stored files, and topLine 0 would overwrite the saved line of the newest one.
    if (recentList.size() < 2 || pageCanvas.lineCount == 0)
    {
      return;
    }
    
    String path = recentList.getString(1);
    if (path.startsWith("/"))
    {
      path = path.substring(1);
    }
    
    byte[] data = 
      new StringBuffer().append(path).append('#')
      .append(pageCanvas.topLine).toString().getBytes();

    try
    {
      // Record 1 holds the list's newest entry, which is the file on the page, since openFile puts
      // it first.
      store.setRecord(1, data, 0, data.length);
    }
    catch (RecordStoreException ex)
    {
      ex.printStackTrace();
    }
  }
  
  protected void destroyApp(boolean unconditional)
  {
    try
    {
      store.closeRecordStore();
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }

  protected void pauseApp()
  {
    saveCurrent();
  }

  protected void startApp()
  {
    // Only the first start shows the splash; after a pause, the current screen stays.
    if (Display.getDisplay(this).getCurrent() == null)
    {
      String line = locale.startsWith("pt") ? "Aperte uma tecla" : "Press any key";
      SplashCanvas splash = new SplashCanvas(line);
      splash.setCommandListener(this);
      splash.getWidth();
      Display.getDisplay(this).setCurrent(splash);
    }
  }

  public void commandAction(Command cmd, Displayable item)
  {
    if (cmd == SplashCanvas.continueCommand)
    {
      // The recent list is shown only when it holds a file besides the open-file entry.
      if (recentList.size() > 1)
      {
        Display.getDisplay(this).setCurrent(recentList);
      }
      else
      {
        showFileBrowser();
      }
    }
    else if (cmd == List.SELECT_COMMAND)
    {
      if (item == recentList)      
      {
        if (recentList.getSelectedIndex() == 0)
        {
          showFileBrowser();
        }
        else
        {
          try {
            int i = recentList.getSelectedIndex();
            String path = recentList.getString(i);
            FileConnection file = (FileConnection) Connector
                .open(FileBrowser.rootUrl + path);            
            openFile(file);
          } catch (IOException e) {
            // The file could not be opened; the list stays shown.
          }
        }
      }
      else if (item == optionsList)
      {
        int i = optionsList.getSelectedIndex();
        
        switch (i)
        {
        // Exit is the only option, at index 0.
        case 0:
          notifyDestroyed();
          break;
        }
      }
    }
    else if (cmd == PageCanvas.optionsCommand)
    {
      saveCurrent();
      Display.getDisplay(this).setCurrent(optionsList);
    }
    else if (cmd.getCommandType() == Command.BACK)
    {
      // BACK comes only from the options list and returns to the page.
      Display.getDisplay(this).setCurrent(pageCanvas);
    }
    else if (cmd.getCommandType() == Command.EXIT)
    {
      // EXIT comes from the recent list or the file browser, and the page position is saved first.
      saveCurrent();
      notifyDestroyed();
    }
  }
  
  private void showFileBrowser()
  {
    if (fileBrowser == null)
    {
      fileBrowser = new FileBrowser(this, openLabel(), ".txt");
      fileBrowser.addCommand(new Command(exitLabel(), Command.EXIT, 1));
      fileBrowser.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(fileBrowser);
  }
  
  private String exitLabel()
  {
    return locale.startsWith("pt") ? "SAIR" : "EXIT";
  }
  
  private String openLabel()
  {
    return locale.startsWith("pt") ? "Abrir Arquivo" : "Open File";
  }
  
  public final void openFile(FileConnection file)
  {
    // While a loader runs, the call returns at once; the loader clears this field when it ends.
    if (loader != null)
      return;

    int width = pageCanvas.getWidth() - 5;
    Display.getDisplay(this).setCurrent(pageCanvas);
    // The wrap width leaves out the 5-pixel scroll bar and then a tenth: a 320-wide page gives 315
    // - 31 = 284 pixels.
    loader = new PageLoader(file, PageCanvas.font,
      width - width / 10, this);
    
    // Full path in the form getPath gives it, with a leading '/', followed by the file name.
    String path = new StringBuffer().append(file.getPath()).append(file.getName()).toString();
    boolean found = false;
    for (int i = 1; i < recentList.size() && !found; i++)
    {
    	String item = recentList.getString(i);
    	// Matching is by the whole path, which entries hold without the leading '/' of getPath, and
    	// the loop stops at the first match.
    	if (("/" + item).equals(path))
    	{
    	  found = true;
          Integer pos = (Integer)positions.get(item);
          if (pos != null)
          {
            pageCanvas.restoreLine = pos.intValue();
          }        

          recentList.delete(i); 
        }
    }
    
    // Move the opened file to the top of the recent list and rewrite the store
    // Started once restoreLine is set, so that the page moves to the saved line, and after the last
    // use of file, which the loader closes when it ends.
    loader.start();
    // The inserted entry keeps the leading '/', which saveRecent and saveCurrent strip when
    // writing.
    recentList.insert(1, path, null); 
    try
    {
    	// The store is dropped and reopened empty, so that saveRecent's records get ids 1 to n in
    	// list order.
    	store.closeRecordStore();
    	RecordStore.deleteRecordStore("recent");
    	store = RecordStore.openRecordStore("recent", true);   
  	  	saveRecent();
    }
    catch (RecordStoreException ex)
    {
    	ex.printStackTrace();
    }    
  }
  
  public final void addLine(String line)
  {
    pageCanvas.addLine(line);
  }
}
