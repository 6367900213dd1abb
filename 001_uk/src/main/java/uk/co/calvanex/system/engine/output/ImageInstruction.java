package uk.co.calvanex.system.engine.output;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.Bitmap;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * Draws an image either inline at the current position or, when aligned, on a line of its own, and
 * grows the context bounds to cover it.
 */
public class ImageInstruction extends BasicInstruction {

  private String  filename;
  private int     width;
  private int     height;
  private int     align;
  private Bitmap  bitmap;
  private Object  dataValue;
  private boolean filledIn;

  public ImageInstruction(ParseHTMLItem item) {

    // The source is read from "src", falling back to "name" and then "value"; it stays null when
    // none of them is present.
    filename = getStringAttrib(item, "src", getStringAttrib(item, "name", getStringAttrib(item, "value", null)));
    width = getIntAttrib(item, "width", 0);
    height = getIntAttrib(item, "height", 0);
    align = getAlignAttrib(item);
  }

  protected void common(Graphics graphics, IOutputContext context, boolean paint) {
    // Load the image
    if (bitmap == null) {
      Component comp = context.getComponent();
      // The bitmap is loaded only on the first call and reused afterwards, whatever getValue()
      // returns on later calls.
      bitmap = new Bitmap(new ConfigFile(getValue().toString()).getImage(comp.getToolkit()), comp);
    }
    if (bitmap.isError())
      return;

    // Get the sizes to draw the image
    // - with the coordinates in pixels
    int w = width != 0 ? width : bitmap.getWidth();
    int h = height != 0 ? height : bitmap.getHeight();
    double stretch = context.getStretch();
    // A stretch of 0 leaves the size unscaled. The compound assignment truncates, so width 100 at
    // stretch 1.5 gives 150 and at 0.333 gives 33.
    if (stretch != 0) {
      w *= stretch;
      h *= stretch;
    }
    // Aligned images are placed on a line
    // of their own, other images continue
    // from the current position
    Point p = context.getPosition();
    int x;
    int y;
    // Alignment 2 centres the image in the bounds width and 3 puts it against the right edge.
    // Alignment 1, and any alignment while only sizing (paint false), uses x = 0.
    if (align == IOutputDevice.LEFT || align == IOutputDevice.CENTER || align == IOutputDevice.RIGHT) {
      // Determine the x-coordinate from the
      // container boundaries
      if (!paint)
        x = 0;
      else
        switch (align) {
          case IOutputDevice.CENTER:
            x = (context.getBounds().width - w) / 2;
            break;
          case IOutputDevice.RIGHT:
            x = context.getBounds().width - w;
            break;
          default:
            x = 0;
        }

      // Determine the y-coordinate, taking
      // into account if we are starting a
      // new line
      y = p.x != 0 ? p.y + context.getFontMetrics().getHeight() : p.y;

      // The x offset is 0, text from the
      // next output will go on a new line
      p.x = 0;

      // Move the position below the image
      p.y = y + h;
    }
    else {
      // Can continue on same line, position
      // where we are at at the moment
      x = p.x;
      y = p.y;

      // Move the offset by the size of the image
      p.x += w;
    }

    // Add the bounds
    context.getBounds().add(x + w, y + h);

    // Draw the image now
    if (paint)
      bitmap.drawImage(graphics, x, y, w, h, null);
  }

  public void execute(IOutputDevice device) throws PrinterException {
    device.bitmap(getValue().toString(), width, height, align);
  }

  public void fillInData(IData data) {
    dataValue = getFormulaValue(filename, data);
     filledIn = true;
  }

  public boolean equals(Object obj) {

    if (!(obj instanceof ImageInstruction))
      return false;

    // Equality ignores the loaded bitmap and any filled-in value.
    if ((filename == null ? ((ImageInstruction) obj).filename == null : filename.equals(((ImageInstruction) obj).filename)) &&
        width == ((ImageInstruction) obj).width &&
        height == ((ImageInstruction) obj).height &&
        align == ((ImageInstruction) obj).align)
      return true;

    return false;
  }

  private Object getValue() {

    // With no filled-in value, the formula is evaluated without data. The raw filename is used
    // when the formula gives null.
    if (dataValue == null)
      dataValue = getFormulaValue(filename, null);

    return dataValue != null ? dataValue : filename;
  }
}
