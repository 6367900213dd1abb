/*
 * Draws an indicator as a single X, or a blank when hidden, in the terminal cell nearest its pixel
 * position, and shows it whenever factor reaches threshold.
 */
package uk.co.calvanex.system.engine.dumb;

import java.awt.Rectangle;

import uk.co.calvanex.system.engine.BasicIndicator;

/**
 * A simple implementation of an Indicator.
 */
public class DumbIndicator extends BasicIndicator
{
  public void notification(Object data, boolean languageChange)
  {
    notification(data);
    boolean visible = factor >= threshold;
    if (visible != isVisible())
      setVisible(visible);
  }
  
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    Rectangle r = getBounds();
    // Pixels round up to cells: y 20 with R 19 gives row (20+18)/19 = 2. Rows are clamped at 24
    // and columns at 77.
    int row = (r.y + R - 1) / R;
    int col = (r.x + C - 1) / C;
    int width = 1;
    if (row >= 24)
      row = 24;
    if (col >= 78 - width)
      col = 78 - width;
    DumbTerm.textAt(row, col, visible ? "X" : " ");
    DumbTerm.resetCursor();
  }
  
  // pixels per character cell
  private static final int R = 19;
  private static final int C = 8;
  
}
