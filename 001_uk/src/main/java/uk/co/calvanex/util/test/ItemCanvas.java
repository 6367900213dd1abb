/*
 * Canvas that draws the printer list's lines aligned to its bottom edge, grows its preferred
 * height as lines are added, and then has the list lay out again and scroll to the bottom.
 */
package uk.co.calvanex.util.test;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

class ItemCanvas extends Canvas
{
  private Dimension                 preferredSize;
  private final Monitor.PrinterList printerList;

  ItemCanvas(Monitor.PrinterList printerList)
  {
    this.printerList = printerList;
    preferredSize = new Dimension(0, 0);
  }

  public Dimension getPreferredSize()
  {
    return preferredSize;
  }

  public void paint(Graphics g)
  {
    Dimension size = getSize();
    int pageHeight = 0;
    FontMetrics fm = g.getFontMetrics();
    int lineHeight = fm.getHeight();
    synchronized (printerList) {
      int lineCount = printerList.items.size();
      if (lineCount >= 1) {
        pageHeight = lineCount * lineHeight;
        // Puts the last line at the bottom: with height 100, 3 lines of height 15, ascent 11 and
        // leading 1, pageHeight is 45 and baselines fall at 67, 82 and 97.
        int y = size.height - pageHeight + (fm.getAscent() + fm.getLeading());
        for (int i = 0; i < lineCount; i++) {
          g.drawString((String)printerList.items.elementAt(i), 0, y);
          y += lineHeight;
        }
      }
    }
    // Preferred height only grows, never shrinks; growth triggers layout and flags a scroll to the
    // bottom.
    if (pageHeight > preferredSize.height) {
      preferredSize = new Dimension(size.width, pageHeight);
      printerList.doLayout();
      printerList.scrollNeeded = true;
    }
    if (printerList.scrollNeeded) {
      printerList.setScrollPosition(0, preferredSize.height);
      printerList.scrollNeeded = false;
    }
  }
}
