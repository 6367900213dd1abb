/*
 * Shows a window that logs keyboard and mouse input without any JavaPOS device. Every key and
 * mouse event from the frame, label, list or button is printed to standard output. Key presses and
 * mouse clicks are also added to the on-screen list, and the Clear button empties it. Closing the
 * window disposes it and exits the process.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;

public class Keyboard extends Frame implements
  ActionListener, KeyListener, MouseListener {
  
  private Label label;
  private Button button;
  private List list;
  
  public static void main(String[] args) {
    Beans.setDesignTime(true);
    new Keyboard().show();
  }
  
  /**
   * The key and mouse listeners go on each component as well as on the frame, because AWT delivers
   * these events to the component under the pointer or holding focus.
   */
  private Keyboard() {
    this.label = new Label("Press keys or click the mouse");
    this.button = new Button("Clear");
    this.list = new List(20);
    add("North", label);
    add("Center", list);
    add("South", button);
    button.addActionListener(this);
    addKeyListener(this);
    label.addKeyListener(this);
    list.addKeyListener(this);
    button.addKeyListener(this);
    addMouseListener(this);
    label.addMouseListener(this);
    list.addMouseListener(this);
    button.addMouseListener(this);
    pack();
    show();
    pack();
    // Needed so processWindowEvent sees the close request.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }
  
  /**
   * Only the Clear button has this listener, so any action event clears the list.
   */
  public void actionPerformed(ActionEvent e) {
    list.clear();
  }
  
  /**
   * All three key callbacks share one handler, which prints each event but lists only key presses.
   */
  public void keyTyped(KeyEvent e) {
    commonKeyEvent(e);
  }
  
  public void keyPressed(KeyEvent e) {
    commonKeyEvent(e);
  }
  
  public void keyReleased(KeyEvent e) {
    commonKeyEvent(e);
  }
  
  /**
   * All five mouse callbacks share one handler, which prints each event but lists only clicks.
   */
  public void mouseClicked(MouseEvent e) {
    commonMouseEvent(e);
  }
  
  public void mousePressed(MouseEvent e) {
    commonMouseEvent(e);
  }
  
  public void mouseReleased(MouseEvent e) {
    commonMouseEvent(e);
  }
  
  public void mouseEntered(MouseEvent e) {
    commonMouseEvent(e);
  }
  
  public void mouseExited(MouseEvent e) {
    commonMouseEvent(e);
  }
  
  // The window is being closed
  protected void processWindowEvent(WindowEvent e) {
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      dispose();
      System.exit(0);
    }
  }
  
  /**
   * For KEY_PRESSED, editing and control keys break out of the switch and are listed by key name.
   * Modifier keys pressed alone add nothing. Any other key is listed by its character when it has
   * one, so A with Shift shows the modifier text and then A. Keys without a character, such as
   * function keys, fall through to the key-name line.
   */
  private void commonKeyEvent(KeyEvent e) {
    System.out.println(e);
    if(e.getID() == KeyEvent.KEY_PRESSED) {
      switch(e.getKeyCode()) {
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_TAB:
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_ESCAPE:
        case KeyEvent.VK_DELETE:
          // Control characters are shown by key name
          break;
        case KeyEvent.VK_SHIFT:
        case KeyEvent.VK_CONTROL:
        case KeyEvent.VK_ALT:
        case KeyEvent.VK_META:
          return;
        default:
          if(e.getKeyChar() != 0 && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
            list.add("Key pressed " + e.getKeyModifiersText(e.getModifiers()) + " "
              + e.getKeyChar());
            return;
          }
          break;
      }
      list.add("Key pressed " + e.getKeyModifiersText(e.getModifiers()) + " "
        + e.getKeyText(e.getKeyCode()));
    }
  }
  
  private void commonMouseEvent(MouseEvent e) {
    System.out.println(e);
    if(e.getID() == MouseEvent.MOUSE_CLICKED) {
      // The coordinates are relative to the component that received the click, not to the frame.
      list.add("Mouse clicked at (" + e.getX() + "," + e.getY() + ")");
    }
  }
  
}
