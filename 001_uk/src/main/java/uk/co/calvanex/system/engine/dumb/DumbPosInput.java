/*
 * Supplies a text field that, whenever its text is set, also writes it on the terminal at a row,
 * column and width taken from the setters or, if none was set, from the component's scaled pixel
 * bounds. It then places the cursor just after the text.
 */
package uk.co.calvanex.system.engine.dumb;

import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;

import uk.co.calvanex.system.engine.PosInput;

/**
 * A simple PosInput component.
 */
public class DumbPosInput extends PosInput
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
  
  protected TextComponent componentFactory()
  {
    return new TextField()
    {
      public void setText(String text)
      {
        super.setText(text);
        
        if (! sizeSet)
        {
          Rectangle r = DumbTerm.scaleBounds(DumbPosInput.this.getBounds());
          row = r.y;
          column = r.x;
          width = r.width;
        }

        // length stays the unpadded length, capped at width, so the cursor lands after the
        // characters and not after the padding. For example, "12" in width 8 puts the cursor at
        // column + 2.
        int length = text.length();
        
        if (length > width)
        {
          length = width;
          text = text.substring(0, width);
        }
        else
        {
          while (text.length() < width)
            text = text + " ";
        }
        
        DumbTerm.textAt(row, column, text);
        DumbTerm.setCursor(row, column + length);
      }
    };
  }  
}
