package uk.co.calvanex.system.engine.output;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.iface.IOutputJob;

public class OutputJobComponent extends Component implements PropertyChangeListener {

  /**
   * TOP and BOTTOM set only y and LEFT and RIGHT set only x; the other axis is centred.
   */
  private static final int CENTER = 0;
  private static final int TOP    = 1;
  private static final int BOTTOM = 2;
  private static final int LEFT   = 3;
  private static final int RIGHT  = 4;

  private IOutputJob job;
  private int        align;
  private Dimension  preferredSize;

  public OutputJobComponent(IOutputJob job) {

    this.job = job;
    this.align = CENTER;
  }

  public OutputJobComponent(IOutputJob job, String align) {

    this.job = job;
    // Names match case-insensitively, and unknown names centre the content. A null align is not
    // allowed.
    if (align.equalsIgnoreCase("top") || align.equalsIgnoreCase("north"))
      this.align = TOP;
    else if (align.equalsIgnoreCase("bottom") || align.equalsIgnoreCase("south"))
      this.align = BOTTOM;
    else if (align.equalsIgnoreCase("left") || align.equalsIgnoreCase("west"))
      this.align = LEFT;
    else if (align.equalsIgnoreCase("right") || align.equalsIgnoreCase("east"))
      this.align = RIGHT;
    else
      this.align = CENTER;
  }

  /**
   * Gets the job that describes the content.
   * @return the job
   */
  public IOutputJob getOutputJob() {
    return job;
  }

  public Dimension getPreferredSize() {
    // Cached until propertyChange clears it after the job's contents change.
    if (preferredSize == null)
      preferredSize = job.getPreferredSize(this);

    return preferredSize;
  }

  public void paint(Graphics g) {

    Dimension size = getSize();
    Dimension pref = getPreferredSize();
    int x;
    int y;

    // Determine the x-coordinate taking into account
    // the alignment parameter specified
    switch (align) {
      case LEFT:
        x = 0;
        break;
      case RIGHT:
        // A component narrower than its content gives a negative x. For example, a width of 100
        // and a preferred width of 140 centre at x = -20.
        x = size.width - pref.width;
        break;
      default:
        x = (size.width - pref.width) / 2;
        break;
    }

    // Determine the y-coordinate
    switch (align) {
      case TOP:
        y = 0;
        break;
      case BOTTOM:
        y = size.height - pref.height;
        break;
      default:
        y = (size.height - pref.height) / 2;
        break;
    }

    // Set the color and font now
    g.setColor(getForeground());
    g.setFont(getFont());

    // Get the output job to display the contents
    // with the specified color in the specified area
    job.paint(g, this, new Rectangle(x, y, pref.width, pref.height));
  }

  /**
   * Passing false detaches this component, so later content changes no longer trigger a repaint.
   */
  public void setRedraw(boolean redraw) {
    // Set the listener to this component when redraw
    // is enabled. Notifies any changes in the
    // contents to this object to trigger a redraw
    job.setListener(redraw ? this : null);
  }

  public void finalize() throws Throwable {

    // Stop listening to the job
    job.setListener(null);

    super.finalize();
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // Trigger a repaint of the component
    preferredSize = null;
    repaint();
  }
}
