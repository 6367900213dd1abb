/*
 * Shows a message box drawn as text on the terminal, with a title, a message and a row of button
 * labels chosen by bit flags, and can block the caller until a button key is pressed. The main
 * showMessage builds the labels, draws the box under the terminal lock and registers with the
 * keyboard hook. keyPressed matches keys to labels, records the return code and wakes the waiting
 * caller. dispose blanks the area, removes the listener and releases the lock, and the release
 * only takes effect on the thread that showed the box.
 */
package uk.co.calvanex.system.engine.dumb;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uk.co.calvanex.system.engine.BasicPopup;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.jpos.KeyboardHook;
import uk.co.calvanex.system.util.FormatController;

/**
 * A simple in-place message box.
 */
public class DumbMessageBox extends BasicPopup implements IMessageBox, KeyListener
{
  /**
   * retcodes and buttonNames are parallel: index i pairs a flag bit with its label, and letters[i]
   * holds that label's output job, or null when the flag was not requested.
   */
  private static int[] retcodes = { IMessageBox.ABORT,
                                    IMessageBox.RETRY,
                                    IMessageBox.IGNORE,
                                    IMessageBox.YES,
                                    IMessageBox.NO,
                                    IMessageBox.OK,
                                    IMessageBox.CANCEL };
                                      
  private static String[] buttonNames = { "Abort",
                                          "Retry",
                                          "Ignore",
                                          "Yes",
                                          "No",
                                          "OK",
                                          "Cancel" };
                                          
  private IOutputJob[] letters = new IOutputJob[retcodes.length];
  /**
   * Flag set used by the showMessage forms that take no flags argument.
   */
  private int buttons = 0;
  private boolean finished;
  private int retcode;
  private int row;
  private int column;
  /**
   * When true, row, column and the inherited width and height are used directly as cells.
   * Otherwise the location and size are scaled from pixels.
   */
  private boolean positionSet;
  /**
   * Kept in cells so dispose blanks exactly the area that was drawn.
   */
  private Rectangle bounds;
  
  public int getRow() { return row; }
  public void setRow(int value)
  { 
    row = value;
    positionSet = true;
  }

  public int getColumn() { return column; }
  public void setColumn(int value)
  { 
    column = value;
    positionSet = true;
  }

  public int getButtons() { return buttons; }
  public void setButtons(int value) { buttons = value; }

  //------------------------------------------------------------------------- 
  
  public void showMessage(String message, String title)
  {
    showMessage(message, null, title, buttons);
  }

  //------------------------------------------------------------------------- 
  
  public void showMessage(String message, IData data, String title)
  {
    showMessage(message, data, title, buttons);
  }

  //------------------------------------------------------------------------- 
  
  public int showMessage(String message, String title, int flags)
  {
    return showMessage(message, null, title, flags);
  }

  //------------------------------------------------------------------------- 
  
  public int showMessage(String message, IData data, String title, int flags, String name)
  {
    // Blocks until a button key is pressed, when some button is requested.
    return showMessage(message, data, title, flags, name, flags != 0);
  }
  
  //------------------------------------------------------------------------- 
  
  public int showMessage(String message, IData data, String title, int flags)
  {
    // Waits only when flags is nonzero; with no buttons it returns 0 at once and the box stays
    // drawn.
    return showMessage(message, data, title, flags, getName(), flags != 0);
  }
  
  //------------------------------------------------------------------------- 
  
  public int showMessage(String message, IData data, String title, int flags, boolean invisibleCancel)
  {
    return showMessage(message, data, title, flags, getName(), flags != 0);
  }
  
  //------------------------------------------------------------------------- 
  
  public synchronized int showMessage(String message, 
                                      IData  data, 
                                      String title, 
                                      int    flags, 
                                      String name,
                                      boolean wait)
  {
    // getName() feeds the label lookups, so the name is swapped for this call, and the finally
    // block restores it even if drawing throws.
    String saveName = getName();
    setName(name);
    try
    {
      ILangInfo langInfo = Configuration.getDisplayInterface().getLangInfo(langID);
      // buttonText starts with a space and each label is followed by one, so labels A and B give "
      // A B ".
      String buttonText = " ";
      for (int i = 0; i < retcodes.length; i++)
      {
        if ((flags & retcodes[i]) != 0)
        {
          letters[i] = FormatController.getOutputJob(getName(), buttonNames[i], langInfo);
          buttonText += letters[i] + " ";
        }
        else
          letters[i] = null;
      }
      
      if (title == null)
        title = "";
      else
        title = FormatController.getOutputJob(getName(), title, langInfo).toString();
      message = FormatController.getOutputJob(getName(), message, langInfo).toString();
        
      if (positionSet)
        bounds = new Rectangle(column, row, width, height);
      else
      {
        Point location = getLocation();
        bounds = DumbTerm.scaleBounds(new Rectangle(location.x, location.y, width, height));
      }

      // This lock stays held through the wait and is released in dispose, so other threads'
      // terminal writes block until the box is gone.
      DumbTerm.lock();
      // Boxes taller than 3 rows get a frame: a top border with the centred title, the message,
      // blank rows, the button row and a bottom border. Shorter boxes put the message on the first
      // row and the buttons on the last, with no frame.
      if (bounds.height > 3)
      {
        DumbTerm.textAt(bounds.y,                   bounds.x, pad(title,      '=', '+', bounds.width));
        DumbTerm.textAt(bounds.y + 1,               bounds.x, pad(message,    ' ', '|', bounds.width));
        for (int i = 2; i < bounds.height - 2; i++)
          DumbTerm.textAt(bounds.y + i,             bounds.x, pad("",         ' ', '|', bounds.width));
        DumbTerm.textAt(bounds.y + bounds.height-2, bounds.x, pad(buttonText, ' ', '|', bounds.width));
        DumbTerm.textAt(bounds.y + bounds.height-1, bounds.x, pad("",         '=', '+', bounds.width));
      }
      else
      {
        DumbTerm.textAt(bounds.y,                   bounds.x, pad(message,    bounds.width));
        for (int i = 1; i < bounds.height - 1; i++)
          DumbTerm.textAt(bounds.y + i,             bounds.x, pad("",         bounds.width));
        DumbTerm.textAt(bounds.y + bounds.height-1, bounds.x, pad(buttonText, bounds.width));
      }

      // Starts as the requested flags and is replaced by a single flag when a key matches.
      retcode = flags;
      finished = false;
      KeyboardHook.addKeyListener(this);
      if (! wait)
        return 0; // not finished
      // The loop rechecks finished after each wakeup and ignores interrupts, so only a matched key
      // ends the wait.
      while (! finished)
      {
        try
        {
          // wait() releases this object's monitor, which lets the synchronized keyPressed run on
          // the key thread.
          wait();
        }
        catch (InterruptedException e) {}
      }
      dispose();
      return retcode;
    }
    finally
    {
      setName(saveName);
    }
  }      
  
  //------------------------------------------------------------------------- 
  
 
  public synchronized void keyPressed(KeyEvent e)
  {
    e.getKeyChar();
    
    // Every requested label is checked, so if one key matches several labels, the later index in
    // retcodes wins.
    for (int i = 0; i < retcodes.length; i++)
    {
      if (letters[i] != null && letters[i].shortcutKey(e))
      {
        retcode = retcodes[i];
        finished = true;
      }
    }
    // The event is consumed even when no label matched.
    e.consume();
    if (finished)
      notify();
  }
  
  //------------------------------------------------------------------------- 
  
  private String pad(String text, int length)
  {
    // Padding alternates right then left, so odd space goes right: "ab" to 5 gives " ab  ".
    // Trimming starts on the right: "abcde" to 3 gives "bcd".
    boolean left = false;
    while (text.length() < length)
    {
      if (left)
        text = ' ' + text;
      else
        text = text + ' ';
      left = ! left;
    }
    while (text.length() > length)
    {
      if (left)
        text = text.substring(1);
      else
        text = text.substring(0, text.length() - 1);
      left = ! left;
    }
    return text;
  }
  
  //------------------------------------------------------------------------- 
  
  private String pad(String text, char padding, char edge, int length)
  {
    boolean left = false;
    // Two cells are reserved for the edge characters, so a width-20 row holds 18 centred
    // characters between them.
    length -= 2; // fit edge chars
    while (text.length() < length)
    {
      if (left)
        text = padding + text;
      else
        text = text + padding;
      left = ! left;
    }
    while (text.length() > length)
    {
      if (left)
        text = text.substring(1);
      else
        text = text.substring(0, text.length() - 1);
      left = ! left;
    }
    return edge + text + edge;
  }
  
  //------------------------------------------------------------------------- 
   
  public int getRetCode()
  {
    // -1 means no button key has been pressed yet.
    return finished ? retcode : -1;
  }
  
  //------------------------------------------------------------------------- 
   
  public void dispose()
  {
    KeyboardHook.removeKeyListener(this);
    // Padding an empty string yields bounds.width spaces.
    String blank = pad("", bounds.width);
    for (int i = 0; i < bounds.height; i++)
    {
      DumbTerm.textAt(bounds.y + i, bounds.x, blank);
    }
    // Releases the lock taken in showMessage.
    DumbTerm.unlock();
  }
  
  //------------------------------------------------------------------------- 
   
  public String debug()
  {
    return null;
  }
  
  //------------------------------------------------------------------------- 
   
  public boolean isVisible()
  {
    return ! finished;
  }
  
  //------------------------------------------------------------------------- 

}
