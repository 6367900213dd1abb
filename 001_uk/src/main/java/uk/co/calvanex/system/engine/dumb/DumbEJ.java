package uk.co.calvanex.system.engine.dumb;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import uk.co.calvanex.system.engine.BasicEJ;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IOutputJob;

/**
 * A simple EJ for a dumb terminal.
 */
public class DumbEJ extends BasicEJ
{
  private int row;
  private int column;
  private int width;
  private int height;
  private boolean sizeSet;

  public int getRow() { return row; }
  public void setRow(int value)
  { 
    row = value;
    sizeSet = true;
  }

  public int getColumn() { return column; }
  public void setColumn(int value)
  { 
    column = value;
    sizeSet = true;
  }

  public int getWidth() { return width; }
  public void setWidth(int value)
  { 
    width = value;
    sizeSet = true;
  }

  public int getHeight() { return height; }
  public void setHeight(int value)
  { 
    height = value;
    sizeSet = true;
  }

  public DumbEJ()
  {
    setLayout(new BorderLayout());
    component = new BasicEJ.EscapeComponent();
    add("Center", component);
  }
  
  /**
   * Every new line redraws the whole journal area.
   */
  protected void displayJob(IOutputJob job, IData line)
  {
    super.displayJob(job, line);
    
    // Until a setter is called, the area is recomputed from the pixel bounds on each redraw.
    if (! sizeSet)
    {
      Rectangle r = DumbTerm.scaleBounds(getBounds());
      row = r.y;
      column = r.x;
      width = r.width;
      height = r.height;
    }
    
    // Single-line mode draws one row and leaves the stored height as it is.
    int rows = getSingleLine() ? 1 : height;
      
    for (int i = 0; i < rows; i++)
    {
      // The top row shows the highest entry and entry 0 the bottom row; with 3 rows they show
      // entries 2, 1, 0.
      String text = getEntry(rows - i - 1);
      // Missing entries blank their row.
      if (text == null)
        text = "";
      if (text.length() > width)
        text = text.substring(0, width);
      else
      {
        while (text.length() < width)
          text = text + " ";
      }
      DumbTerm.textAt(row + i, column, text);
    }
    DumbTerm.resetCursor();
  }
  
  public void selectLine(int line) {}
  
}
