package uk.co.calvanex.system.engine.dumb;

import java.awt.Rectangle;

/**
 * Class which represents the screen of the terminal we are running on.
 * Supports a driver object to make the calls to the actual hardware.
 */
public class DumbTerm
{
  /**
   * Must be declared before rows and columns, which read it during static initialisation.
   */
  private static IDumbTerm driver = new Console(); // default to the simple console interface
  private static int rows    = driver.getRows();
  private static int columns = driver.getColumns();
  private static int cursorColumn;
  private static int cursorRow;
  
  // access control
  private static Object theConch = new Object();
  private static Object owner = null;
  private static int    count = 0;

  public static void registerDriver(IDumbTerm driver)
  {
    DumbTerm.driver = driver;
    rows = driver.getRows();
    columns = driver.getColumns();
  }
  
  public static void textAt(int row, int column, String text)
  {
    // convert any tabs to spaces, up to the next multiple of 8
    int i = 0;
    while (i < text.length())
    {
      if (text.charAt(i) == '\t')
      {
        String before = text.substring(0, i);
        String spaces = " ";
        String after = text.substring(i + 1);
        // i indexes the rewritten text, so stops count from the start of the string, not the
        // screen column: "ab\tc" becomes "ab" plus 6 spaces, putting 'c' at index 8.
        i++;
        while (i % 8 != 0)
        {
          spaces =  spaces + " ";
          i++;
        }
        text = before + spaces + after;
      }
      else
        i++;
    }
    // Clips at the right edge only; rows are not checked.
    if (column + text.length() > columns)
      text = text.substring(0, Math.max(0, columns - column));
    // Reentrant, so callers already holding the lock, like an open message box, are not blocked.
    lock();
    try
    {
      driver.textAt(row, column, text);
    }
    finally
    {
      unlock();
    }
  }
  
  public static void setCursor(int row, int column)
  {
    cursorRow = row;
    cursorColumn = column;
    resetCursor();
  }
  
  public static void resetCursor()
  {
    lock();
    try
    {
      driver.setCursor(cursorRow, cursorColumn);
    }
    finally
    {
      unlock();
    }
  }
  
  // simple utility function to convert pixel values to 
  // rows and columns.
  public static Rectangle scaleBounds(Rectangle bounds)
  {
    
    // Assumes a 640 x 480 pixel screen for position (25 rows gives R = 19, 80 columns gives C =
    // 8), but size uses fixed 8 x 16 cells. x=100, y=40, w=200, h=30 gives column 13, row 3, width
    // 25, height 2.
    int R = 480 / rows;
    int C = 640 / columns;
    // Estimate by rounding up to whole chars
    int width  = (bounds.width  +  7) / 8;
    int height = (bounds.height + 15) / 16;
    int row   = (bounds.y + R - 1) / R;
    int column = (bounds.x + C - 1) / C;
    
    // Adjust for bounds
    if (row >= rows)
      row = rows - 1;
    if (row + height > rows)
      height = rows - row;
    // Shifts the area left to fit; if it is wider than the screen, column goes negative and the
    // width is cut to columns with column 0.
    if (column + width > columns)
      column = columns - width;
    if (column < 0)
    {
      width += column;
      column = 0;
    }
    
    return new Rectangle(column, row, width, height);
  }
  
  // Synchronization routines.
  // A reentrant per-thread lock, so that several
  // components can share the same screen.
  
  public static void lock()
  {
    Thread thread = Thread.currentThread();
    synchronized(theConch)
    {
      while (owner != null && owner != thread)
      {
        try
        {
          // The timeout makes the owner check repeat even if a notify is missed.
          theConch.wait(1000);
        }
        catch(InterruptedException e)
        {
        }
      }
      owner  = thread;
      count++;
    }
  }
  
  public static void unlock()
  {
    synchronized(theConch)
    {
      // An unlock from a thread that does not own the lock changes nothing, but it still wakes a
      // waiter.
      if (owner == Thread.currentThread() &&
          --count == 0)
      {
        owner = null;
      }
      // Wakes a single waiter; others recheck after their one-second timeout.
      theConch.notify();
    }
  }
}
