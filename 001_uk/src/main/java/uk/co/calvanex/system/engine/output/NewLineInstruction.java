package uk.co.calvanex.system.engine.output;

import java.awt.Graphics;
import java.awt.Point;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;

public class NewLineInstruction extends BasicInstruction {

  /**
   * -1 means no fixed line height has been set.
   */
  private int lineHeight = -1;

  protected void common(Graphics graphics, IOutputContext context, boolean paint) {
    // Determine the y-coordinate, taking
    // into account if we are starting a
    // new line
    Point p = context.getPosition();
    // A fixed height extends the bounds and moves down by that height. Otherwise an empty line
    // advances one font line. After content, y jumps to the bottom of the bounds, so the next line
    // starts below the tallest item, such as an image.
    if (lineHeight != -1) {
      context.getBounds().add(0, lineHeight);
      p.y += lineHeight;
    } else if (p.x == 0)
      p.y += context.getFontMetrics().getHeight();
    else
      p.y = context.getBounds().height;

    // The x offset is 0, text from the
    // next output will go on a new line
    p.x = 0;
  }

  public void execute(IOutputDevice device) throws PrinterException {
    device.endOfLine();
  }

  public String toString() {
    return "\n";
  }

  public boolean equals(Object obj) {

    if (!(obj instanceof NewLineInstruction))
      return false;

    return true;
  }

  public void setLineHeight(int h) {
    lineHeight = h;
  }
}
