/*
 * Shows one line of text on the character terminal, at a row, column and width taken from the
 * setters or, if none was set, from the component's pixel bounds scaled to character cells. The
 * text is cut or space-padded to exactly the width, and the cursor is then restored.
 */
package uk.co.calvanex.system.engine.dumb;

import java.awt.Rectangle;

import uk.co.calvanex.system.engine.BasicDisplay;

/**
 * Implementation of a single line display.
 */
public class DumbDisplay extends BasicDisplay
{
  private int row;
  private int column;
  private int width;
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
  
  public void setText(String text, int alignment)
  {
    // Any one setter call stops the scaling, so fields that were not set stay at zero.
    if (! sizeSet)
    {
      Rectangle r = DumbTerm.scaleBounds(getBounds());
      row = r.y;
      column = r.x;
      width = r.width;
    }
    
    if (text.length() > width)
      text = text.substring(0, width);
    else
    {
      while (text.length() < width)
        text = text + " ";
    }
    
    DumbTerm.textAt(row, column, text);
    DumbTerm.resetCursor();
  }  
}
