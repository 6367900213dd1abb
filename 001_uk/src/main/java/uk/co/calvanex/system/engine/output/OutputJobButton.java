package uk.co.calvanex.system.engine.output;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.util.config.Bitmap;

/**
 * Simple push button with configurable label
 * for use in picture frames and pop-up menus.
 * Label is displayed, centred on the active
 * region for the button which is either in
 * front of or behind an image.
 */
public class OutputJobButton extends Panel implements ActionListener {

  /**
   * Always draw the image and label panels at least
   * this distance from the edge of the button.
   */
  static final int            INSET = 5;
  /**
   * Several methods cast this to java.awt.Button. A subclass whose buttonFactory returns another
   * component must also override getActionCommand, setActionCommand and setButtonLabel.
   */
  protected Component         button; // The actual button
  /**
   * In AWT the first-added child is topmost, so panel1 sits in front of the button and panel2
   * behind it. Both always get the same bounds.
   */
  Panel                       panel1;
  Panel                       panel2;
  Bitmap                      bitmap; // Image shown on the button

  /**
   * Label to display over the button
   */
  IOutputJob                  label;

  /**
   * The preferred alignment for placing a
   * label over or behind an image.
   */
  String                      alignment    = "Center";

  /**
   * Set to true if the current placement is centered
   */
  boolean                     labelCentered = true;

  /**
   * ImageCanvas control to display the image or label under the image
   */
  ImageCanvas                 imageCanvas1 = new ImageCanvas(true);
  /**
   * Central canvases draw the image and a centred label. The non-central label canvases draw only
   * a label placed North, South, East or West.
   */
  ImageCanvas                 imageCanvas2 = new ImageCanvas(true);

  /**
   * ImageCanvas control to display the image or label over the image 
   */
  ImageCanvas                 labelCanvas1 = new ImageCanvas(false);
  ImageCanvas                 labelCanvas2 = new ImageCanvas(false);

  private Vector              actionListeners = null;  // List of ActionListeners
  /**
   * Stops requestFocus from re-entering itself while the contained button is asking for focus.
   */
  private boolean             recursive;    // Used to prevent recursive calls

  /**
   * Constructs a new, empty name button; by default, no name is displayed.
   */
  public OutputJobButton() {

    // Set the layout manager first
    setLayout(new Layout());

    // Create the panel for the component in
    // front of the picture frame
    panel1 = new Panel();
    panel1.setLayout(new BorderLayout());
    panel1.add("Center", imageCanvas1);

    // Create the panel for the component behind
    // the picture frame
    panel2 = new Panel();
    panel2.setLayout(new BorderLayout());
    panel2.add("Center", imageCanvas2);

    // Create the actual button next
    button = buttonFactory();

    // Listen for clicks on the button in
    // the centre of this Panel
    ButtonProcessor listener = new ButtonProcessor();
    button.addKeyListener(listener);
    button.addMouseListener(listener);

    // Add the components in the order of the
    // Z-Index, so the button covers any label
    // under the graphic
    add(panel1);
    add(button);
    add(panel2);

    // Set the background for the panels
    // to match that of the button
    panel1.setBackground(button.getBackground());
    panel2.setBackground(button.getBackground());
  }

  /**
   * Constructs a new push button with the specified job.
   * @param job the job
   */
  public OutputJobButton(IOutputJob job) {
    this();
    setOutputJob(job);
  }

  protected void processKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
  }

  /**
   * Gets the command name of the action event fired by this button.
   * @return the action command for this button, null if this is not set.
   * @see #setActionCommand
   */
  public String getActionCommand() {
    return ((java.awt.Button) button).getActionCommand();
  }

  /**
   * Sets the command name for the action event fired by this button.
   * This command name is used for all action events fired by this button.  
   * @param command a string used to set the button's action command.
   * @see #getActionCommand
   */
  public void setActionCommand(String command) {
    ((java.awt.Button) button).setActionCommand(command);
  }

  /**
   * Adds the specified action listener to receive action events from this push
   * button.
   * @param l the action listener
   */
  public synchronized void addActionListener(ActionListener l) {

    if (actionListeners == null)
      actionListeners = new Vector();

    actionListeners.addElement(l);
  }

  /**
   * Removes the specified action listener so that it no longer receives action
   * events from this button.
   * @param l the action listener
   */
  public synchronized void removeActionListener(ActionListener l) {

    if (actionListeners == null)
      return;

    actionListeners.removeElement(l);
    // The list is dropped when empty, so actionPerformed skips it entirely.
    if (actionListeners.isEmpty()) actionListeners = null;
  }

  /**
   * Processes action events occurring on this component by dispatching them to any
   * registered <code>ActionListener</code> objects.  This will occur naturally
   * when the user selects the button.
   * @param e the ActionEvent
   */
  public synchronized void actionPerformed(ActionEvent e) {

    // Each listener gets a new event whose source is this panel rather than the inner button.
    if (actionListeners != null) {
      Enumeration listeners = actionListeners.elements();
      while (listeners.hasMoreElements())
        ((ActionListener) listeners.nextElement()).actionPerformed(new ActionEvent(this,
            e.getID(), e.getActionCommand(), e.getModifiers()));
    }
  }

  /**
   * Gets the name of the component.
   * @return Return the name of the component
   */
  public String getName() {
    return button.getName();
  }

  /**
   * Sets the name of the component to the specified name.
   * @param name the name to be set
   */
  public void setName(String name) {
    button.setName(name);
  }

  /**
   * Gets the job that describes the text.
   * @return the job
   */
  public IOutputJob getOutputJob() {
    return label;
  }

  /**
   * Sets the job to be the text.
   * @param job the job describing the text
   * @see #getOutputJob
   */
  public void setOutputJob(IOutputJob job) {
    label = job;
    panel1.doLayout();
    panel2.doLayout();
  }

  /**
   * Gets the image currently displayed on the button
   * @return the image
   */
  public Image getImage() {
    return bitmap == null ? null : bitmap.getImage();
  }

  /**
   * Sets the image to display on the button
   * @param image the image
   */
  public void setImage(Image image) {

    Bitmap bitmap = new Bitmap(image, this);

    this.bitmap = bitmap.isError() ? null : bitmap;
  }

  /**
   * Gets the alignment that places the label around the image
   * (North, South, East or West) or centred over it.
   * @return String the label alignment.
   */
  public String getLabelAlignment() {
    return alignment;
  }

  /**
   * Sets the alignment that places the label around the image
   * (North, South, East or West) or centred over it.
   * @param value the label alignment.
   */
  public void setLabelAlignment(String value) {

    // Remove the canvas containing the
    // label from the panel
    if (!labelCentered) {
      panel1.remove(labelCanvas1);
      panel2.remove(labelCanvas2);
    }

    // Set the new alignment
    alignment = value;
    // Any value other than the four compass names counts as centred. The value must not be null.
    labelCentered
        = !alignment.equalsIgnoreCase("North")
        && !alignment.equalsIgnoreCase("South")
        && !alignment.equalsIgnoreCase("East")
        && !alignment.equalsIgnoreCase("West");

    // Add the other canvas if the alignment
    // no longer set to the centre
    if (!labelCentered) {
      // BorderLayout matches constraint names exactly, so the side placement is passed as "North",
      // "South", "East" or "West".
      String side = Character.toUpperCase(alignment.charAt(0)) + alignment.substring(1).toLowerCase();
      panel1.add(side, labelCanvas1);
      panel2.add(side, labelCanvas2);
    }

    // Ensure the layout is updated
    panel1.validate();
    panel2.validate();
  }

  /**
   * Sets the background color of this button.
   * @param c any <code>Color</code>
   */
  public void setBackground(Color c) {
    button.setBackground(c);
    panel1.setBackground(c);
    panel2.setBackground(c);
    super.setBackground(c);
  }

  /**
   * Requests the keyboard focus for the button
   */
  public synchronized void requestFocus() {
    // For all buttons except 'Button',
    // use the focus of this component
    if (!(button instanceof Button))
      super.requestFocus();

    // Request focus on the contained button
    if (!recursive) {
      recursive = true;
      button.requestFocus();
      recursive = false;
    }
  }

  /**
   * Simulates the selection of the button
   */
  public void pressButton() {
    try {
    // Generate the key press events
      button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0, 0,
        KeyEvent.VK_SPACE, ' '));
    } catch (Exception ex) {}
    
    try {
      Thread.sleep(100);
    } catch (InterruptedException ex) {
    }
    
    try {
      button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_RELEASED, 0, 0,
        KeyEvent.VK_SPACE, ' '));
    } catch (Exception ex) {}
    
    // Notify the action listeners
    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
  }
  
  /**
   * Enables or disables this component, depending on the value of the
   * parameter <code>b</code>. An enabled component can respond to user
   * input and generate events. Components are enabled initially by default.
   * @param b if <code>true</code>, this button is enabled;
   *          otherwise this button is disabled
   */
  public void setEnabled(boolean b) {
    // Only the inner button is enabled or disabled; this panel's own state is unchanged.
    button.setEnabled(b);
  }

  /**
   * Returns true if the key event can be used as a shortcut to press
   * this button
   * @param e the KeyEvent
   * @return true if a shortcut key and false if not.
   */
  public boolean shortcutKey(KeyEvent e) {

    // Without a label, only space and Enter act as shortcuts.
    if (label == null) {
      char c = e.getKeyChar();
      return c == ' ' || c == '\n';
    } else
      return label.shortcutKey(e);
  }

  protected Component buttonFactory() {

    // A new component replaces the default button here; the field of the same name is not touched.
    java.awt.Button button = new java.awt.Button();
    button.setBackground(SystemColor.control);
    button.setForeground(SystemColor.controlText);
    return button;
  }

  protected void setButtonLabel(String label) {
    ((java.awt.Button) button).setLabel(label);
  }

  public class ButtonProcessor extends MouseAdapter implements KeyListener {
    
    public void mouseClicked(MouseEvent e) {
      pressButton();
    }

    public void keyTyped(KeyEvent e) {
      processKeyEvent(e);
    }

    public void keyPressed(KeyEvent e) {
      processKeyEvent(e);
    }

    public void keyReleased(KeyEvent e) {
      processKeyEvent(e);
    }

    private void processKeyEvent(KeyEvent e) {

      // Space events with time 0 come from pressButton and are dropped. Real space events are
      // consumed, because the button would otherwise fire a second action.
      if (e.getKeyChar() == ' ') {
        if (e.getWhen() == 0)
          return;
        e.consume(); // The button will fire a duplicate action event
      }

      // The event is re-created with this panel as its source.
      OutputJobButton.this.processKeyEvent(new KeyEvent(OutputJobButton.this, e.getID(), e
          .getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
    }
  }

  public class ImageCanvas extends Canvas {

    private boolean central; // Set if centrically aligned

    public ImageCanvas(boolean central) {

      this.central = central;

      addMouseListener(new Adapter());
    }

    public Dimension getPreferredSize() {
      // Sets the default horizontal size
      // based on the size of the image
      int width = 0;
      int height = 0;
      // Only central canvases reserve room for the image.
      if (central && bitmap != null) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
      }

      // If the label has been centrally
      // aligned, check if it will fit
      if (central == labelCentered && label != null) {
        Dimension d = label.getPreferredSize(this);
        if (width < d.width)
          width = d.width;
        if (height < d.height)
          height = d.height;
      }

      return new Dimension(width, height);
    }

    public void paint(Graphics g) {

      // The area of this canvas
      Rectangle size = getBounds();

      // Fill the background
      g.setColor(button.getBackground());
      g.fillRect(0, 0, size.width, size.height);

      // Get the current foreground color
      g.setColor(button.getForeground());

      // Draw the picture first
      if (central && bitmap != null) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The image is scaled down keeping its aspect ratio and never scaled up. For example,
        // 200x100 in a 100x100 canvas scales by 0.5 to 100x50, drawn at y = 25.
        if (width > size.width || height > size.height) {
          double wp = (double) size.width / (double) width;
          double hp = (double) size.height / (double) height;
          double p = Math.min(wp, hp);
          width = (int) (width * p);
          height = (int) (height * p);
        }
        bitmap.drawImage(g, (size.width - width) / 2, (size.height - height) / 2, width, height, this);
      }

      // Draw the label next centred in
      // same area
      if (central == labelCentered && label != null) {
        Dimension d = label.getPreferredSize(this);
        Rectangle r = new Rectangle((size.width - d.width) / 2, (size.height - d.height)
            / 2, d.width, d.height);
        label.paint(g, this, r);
      }
    }

    public class Adapter extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
        if (button.isEnabled())
          pressButton();
      }
    }
  }

  public class Layout implements LayoutManager {

    /**
     * Lays out the button and the image panels
     */
    public void layoutContainer(Container parent) {

      // Set the bounds of the button to
      // the space around which all other
      // components are drawn
      Dimension bsize = parent.getSize();
      // The button fills the whole parent, and the image panels sit on it.
      button.setBounds(0, 0, bsize.width, bsize.height);

      // Place the panels for the image
      // in the centre of the button
      Dimension isize = panel1.getPreferredSize();

      // Don't paint the image above the inset
      if (isize.width > bsize.width - 2 * INSET)
        isize.width = bsize.width - 2 * INSET;
      if (isize.height > bsize.height - 2 * INSET)
        isize.height = bsize.height - 2 * INSET;
      if (isize.width < 0)
        isize.width = 0;
      if (isize.height < 0)
        isize.height = 0;

      // Center the image in the parent
      Rectangle r = new Rectangle((bsize.width - isize.width) / 2, (bsize.height - isize.height) / 2,
          isize.width, isize.height);
      panel1.setBounds(r);
      panel2.setBounds(r);
    }

    public Dimension minimumLayoutSize(Container parent) {
      return button.getMinimumSize();
    }

    public Dimension preferredLayoutSize(Container parent) {
      // Set the label for the button to
      // something so the preferred size of
      // the button is calculated
      setButtonLabel("hello");

      Dimension d1 = panel1.getPreferredSize();
      Dimension d2 = button.getPreferredSize();

      // Reset the label on the button
      setButtonLabel("");

      // The overall required size is the maximum
      // size of the two components
      return new Dimension(Math.max(d1.width + 2 * INSET, d2.width),
          Math.max(d1.height + 2 * INSET, d2.height));
    }

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}
  }
}
