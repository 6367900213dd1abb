/*
 * Shows a single operator window whose static methods report what a robot-driven test sees: focus
 * owner, component under the mouse, a scrolling event log and, in replay mode, the current wait.
 * init creates the one Monitor instance; every other static method writes into its fields.
 * PrinterList draws its lines on a Canvas inside a ScrollPane and keeps the newest line in view.
 * leftHandedMouse uses a Robot click on that list to detect swapped mouse buttons.
 */
package uk.co.calvanex.util.test;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * An operator <code>Frame</code> that displays the focus owner,
 * the component under the mouse, a list of recent events and,
 * when replaying, what is currently being waited for.
 */
public class Monitor
extends Frame
{
  /**
   * The frame is 300 by 500 pixels, and MAX_LINES bounds the event log.
   */
  private static final int  WIDTH         = 300;
  private static final int HEIGHT        = 500;
  private static final int MAX_LINES    = 100;

  TextField   focusOwner = new TextField();
  TextField   mouseOver = new TextField();
  PrinterList list = new PrinterList();
  TextField   waitingFor = new TextField();

  /**
   * One counter shared by every setName call gives each component a distinct name.
   */
  static int nameCount;
  /**
   * These flags are volatile because the AWT event thread writes them while the caller of
   * leftHandedMouse polls them.
   */
  static volatile boolean leftHandedTestDone;
  static volatile boolean leftHanded;
  private static Monitor monitor;

  /**
   * Builds a 2x2 grid of labels and fields at the top and the event list in the centre; the
   * "Waiting for" row exists only in replay mode.
   */
  private Monitor(boolean replay)
  {
    super("Robot Monitor");
    setLayout(new BorderLayout());
    setName(this);

    Panel topPanel = new Panel();
    topPanel.setLayout(new GridLayout(2, 2));
    setName(topPanel);
    add("North", topPanel);

    Label label;

    label = new Label("Focus owner");
    setName(label);
    topPanel.add(label);

    setName(focusOwner);
    topPanel.add(focusOwner);

    label = new Label("Mouse over");
    setName(label);
    topPanel.add(label);

    setName(mouseOver);
    topPanel.add(mouseOver);

    setName(list);
    add("Center", list);

    if (replay)
    {
      Panel bottomPanel = new Panel();
      bottomPanel.setLayout(new GridLayout(1, 2));
      setName(bottomPanel);
      add("South", bottomPanel);

      label = new Label("Waiting for");
      setName(label);
      bottomPanel.add(label);

      setName(waitingFor);
      bottomPanel.add(waitingFor);
    }

    pack();
    setSize(WIDTH, HEIGHT);
    // The window is placed at the top-right corner: x is the screen width minus 300.
    setLocation(getToolkit().getScreenSize().width - WIDTH, 0);
    show();
  }

  /**
   * init must run before any other static method, which all dereference monitor and throw
   * NullPointerException while it is null.
   */
  static public void init(boolean replay)
  {
    monitor = new Monitor(replay);
  }

  /**
   * Presses the primary button over the event list and reports
   * whether it arrives as a secondary button.
   */
  static public boolean leftHandedMouse()
  {
    try
    {
      MouseListener listener = new MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          if (!leftHandedTestDone)
          {
            // The modifiers must equal one mask exactly; any other mix leaves leftHanded unchanged
            // but still ends the test.
            switch (e.getModifiers())
            {
              case InputEvent.BUTTON1_MASK :
                leftHanded = false;
                break;
              case InputEvent.BUTTON2_MASK :
              case InputEvent.BUTTON3_MASK :
                leftHanded = true;
                break;
            }
            leftHandedTestDone = true;
          }
        }
      };

      // The flag is cleared before the click so the listener records only this press.
      leftHandedTestDone = false;
      Robot robot = new Robot();
      Point location = monitor.getLocation();
      Rectangle bounds = monitor.list.getBounds();
      // The list's bounds are relative to the frame, so adding the frame's screen location gives
      // the screen point of the list's centre.
      bounds.translate(location.x, location.y);
      robot.mouseMove(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
      monitor.list.addMouseListener(listener);
      robot.mousePress(InputEvent.BUTTON1_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_MASK);
      // Robot.waitForIdle may not be called on the event dispatch thread, so it is skipped there.
      if (!EventQueue.isDispatchThread())
        robot.waitForIdle();
      // Polls at most 10 times at 10 ms each, about 100 ms in all, for the listener to record the
      // press.
      for (int i = 0; i < 10 && !leftHandedTestDone; i++)
        Thread.sleep(10);
      monitor.list.removeMouseListener(listener);
    }
    catch (Exception e) {}

    // Any exception is swallowed, so the result is the last recorded value, which is false if no
    // test ever completed.
    return leftHanded;
  }

  static public void setFocusOwner(Component c)
  {
    // The component's name is shown, so the names given by setName identify the monitor's own
    // parts.
    monitor.focusOwner.setText(c.getName());
  }

  static public void setMouseOver(Component c)
  {
    monitor.mouseOver.setText(c.getName());
  }

  static public void addEvent(int ID, int keyCode)
  {
    // The key code is turned into readable text by KeyEvent.getKeyText.
    monitor.addItem(monitor.list, eventName(ID) + " " + KeyEvent.getKeyText(keyCode));
  }

  static public void addEvent(int ID, String s)
  {
    monitor.addItem(monitor.list, eventName(ID) + " " + s);
  }

  static public void addEvent(int ID, Component c)
  {
    addEvent(ID, c.getName());
  }

  static public void setWaitingFor(String s, Point p)
  {
    monitor.waitingFor.setText(s + " (" + p.x + "," + p.y + ")");
  }

  static public void setWaitingFor(String s, int ID)
  {
    monitor.waitingFor.setText(s + " " + eventName(ID));
  }

  /**
   * The array is not read; only a fixed label is shown.
   */
  static public void setWaitingFor(WaitEvent[] events)
  {
    monitor.waitingFor.setText("Multiple events");
  }

  static public void setWaitingFor(String s)
  {
    monitor.waitingFor.setText(s);
  }

  static public void clearWaitingFor()
  {
    monitor.waitingFor.setText("");
  }

  /**
   * Names take the form "__RobotMonitor" plus the counter, which is then incremented.
   */
  private static void setName(Component c)
  {
    c.setName("__RobotMonitor" + nameCount++);
  }

  /**
   * Lines are trimmed only while the count exceeds MAX_LINES, then one is added: with 101 lines,
   * one is removed and the list is back at 101.
   */
  private void addItem(PrinterList list, String string)
  {
    int count = list.getItemCount();
    while (count > MAX_LINES)
    {
      list.remove(0);
      count--;
    }
    list.addItem(string);
    // select is empty in PrinterList, so this call has no effect.
    list.select(count);
  }

  /**
   * Maps AWT event IDs to short labels; any other ID gives, for example, "EVENT 1234".
   */
  private static String eventName(int ID)
  {
    switch (ID)
    {
      // ComponentEvents.
      case ComponentEvent.COMPONENT_MOVED: return "MOVED";
      case ComponentEvent.COMPONENT_RESIZED: return "RESIZED";
      case ComponentEvent.COMPONENT_SHOWN: return "SHOWN";
      case ComponentEvent.COMPONENT_HIDDEN: return "HIDDEN";

      // Window events.
      case WindowEvent.WINDOW_OPENED: return "OPENED";
      case WindowEvent.WINDOW_CLOSING: return "CLOSING";
      case WindowEvent.WINDOW_CLOSED: return "CLOSED";
      case WindowEvent.WINDOW_ICONIFIED: return "ICONIFIED";
      case WindowEvent.WINDOW_DEICONIFIED: return "DEICONIFIED";
      case WindowEvent.WINDOW_ACTIVATED: return "ACTIVATED";
      case WindowEvent.WINDOW_DEACTIVATED: return "DEACTIVATED";

      // KeyEvents.
      case KeyEvent.KEY_TYPED: return "KEY TYPED";
      case KeyEvent.KEY_PRESSED: return "KEY PRESSED";
      case KeyEvent.KEY_RELEASED: return "KEY RELEASED";

      // MouseEvents.
      case MouseEvent.MOUSE_CLICKED: return "MOUSE CLICKED";
      case MouseEvent.MOUSE_PRESSED: return "MOUSE PRESSED";
      case MouseEvent.MOUSE_RELEASED: return "MOUSE RELEASED";

      // Focus events.
      case FocusEvent.FOCUS_GAINED: return "FOCUS GAINED";
      case FocusEvent.FOCUS_LOST: return "FOCUS LOST";

      default: return "EVENT " + ID;
    }
  }

  /**
   * A ScrollPane whose Canvas draws the items bottom-aligned and scrolls to the newest line after
   * each change.
   */
  static public class PrinterList
  extends ScrollPane
  {
    Vector items = new Vector();

    /**
     * The canvas's preferred size starts at zero and only grows, which is what makes the pane
     * offer scrolling.
     */
    private Canvas canvas =
      new Canvas()
      {
        private Dimension preferredSize = new Dimension(0, 0);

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

          synchronized(PrinterList.this)
          {
            int lineCount = items.size();
            if (lineCount >= 1)
            {
              pageHeight = lineCount * lineHeight;
              int y = size.height - pageHeight + (fm.getAscent() + fm.getLeading());
              for (int i = 0; i < lineCount; i++)
              {
                g.drawString((String)items.elementAt(i), 0, y);
                y += lineHeight;
              }
            }
          }

          // When the text outgrows the canvas, its preferred height is raised and the pane is laid
          // out again so it can scroll.
          if (pageHeight > preferredSize.height)
          {
            preferredSize = new Dimension(size.width, pageHeight);
            PrinterList.this.doLayout();
            scrollNeeded = true;
          }

          // Scrolling to the preferred height brings the bottom, where the newest line is, into
          // view.
          if (scrollNeeded)
          {
            setScrollPosition(0, preferredSize.height);
            scrollNeeded = false;
          }
        }
      };

    /**
     * addItem and remove set this flag, and paint clears it after scrolling to the bottom.
     */
    boolean scrollNeeded;

    public PrinterList()
    {
      Monitor.setName(canvas);
      add(canvas);
    }

    public int getItemCount()
    {
      return items.size();
    }

    /**
     * Synchronized on the list, the same lock paint holds while it reads items.
     */
    public synchronized void addItem(String s)
    {
      items.addElement(s);
      scrollNeeded = true;
      canvas.repaint();
    }

    public synchronized void remove(int i)
    {
      items.removeElementAt(i);
      scrollNeeded = true;
      canvas.repaint();
    }

    public void select(int i)
    {
    }

    /**
     * The canvas fills the pane and receives the clicks, so the listener is added to both.
     */
    public void addMouseListener(MouseListener l)
    {
      canvas.addMouseListener(l);
      super.addMouseListener(l);
    }

    public void removeMouseListener(MouseListener l)
    {
      canvas.removeMouseListener(l);
      super.removeMouseListener(l);
    }
  }
}
