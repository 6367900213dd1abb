/*
 * Moves the output position forward to a fixed column, either in a graphics context through common
 * or on an output device through tab.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Graphics;
import java.awt.Point;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class TabStopInstruction extends BasicInstruction
{
  private int position;

  public TabStopInstruction(int pos)
  {
    position = pos;
  }

  public TabStopInstruction(ParseHTMLItem item)
  {
    this(getIntAttrib(item,"pos",0));
  }

  protected void common(Graphics g, IOutputContext ctx, boolean rv)
  {
    Point p = ctx.getPosition();
    double stretch = ctx.getStretch();
    // A stretch of 0 means unscaled; with position 100 and stretch 1.5 the stop is at 150.
    int posn = stretch == 0 ? position : (int)(position * stretch);
    // Only moves forward, so text already past the stop keeps its x; the change is made on the
    // Point the context returned.
    if (p.x < posn)
      p.x = posn;
  }

  public void execute(IOutputDevice outputDevice) throws PrinterException
  {
    // The device receives the unscaled position.
    outputDevice.tab(position);
  }

  public String toString()
  {
    return "\t";
  }

  public boolean equals(Object arg)
  {
    if (!(arg instanceof TabStopInstruction))
      return false;
    if (position != ((TabStopInstruction)arg).position)
      return false;
    return true;
  }
}
