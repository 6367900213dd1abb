/*
 * Button with an int action code that relays its action events to its own listeners with itself as
 * the source. It can hide instead of disabling, and the arrow keys move focus to neighbouring
 * control buttons. The neighbours are looked up on start from the order of the applet context's
 * enumeration. Its Adapter runs alongside the shortcut Adapter added by BasicButton.
 */
package uk.co.calvanex.system.midoff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

public class ControlButton extends BasicButton implements IControlButton {
  private Vector actionListeners = new Vector();
  private boolean invisibleWhenDisabled;
  private int action;
  private String validator;
  private IControlButton prevButton = null;
  private IControlButton nextButton = null;

  public ControlButton() {
    component.addKeyListener(new ControlButton.Adapter());
  }

  public void start() {
    super.start();
    // find button before and after this one
    Enumeration applets = getAppletContext().getApplets();
    // prevButton ends as the applet just before this one, or null if that applet is not an
    // IControlButton. For applets [button A, label L, this], it is null, not A.
    while (applets.hasMoreElements()) {
      Object applet = applets.nextElement();
      if (applet == this) {
        break;
      } else {
        prevButton = applet instanceof IControlButton
            ? (IControlButton) applet
            : null;
      }
    }
    // Only the applet right after this one is considered; if this applet is last, nextButton stays
    // null.
    if (applets.hasMoreElements()) {
      Object applet = applets.nextElement();
      nextButton = applet instanceof IControlButton
          ? (IControlButton) applet
          : null;
    }
  }

  public boolean getInvisibleWhenDisabled() {
    return invisibleWhenDisabled;
  }

  public void setInvisibleWhenDisabled(boolean value) {
    invisibleWhenDisabled = value;
  }

  public void setAction(int value) {
    action = value;
  }

  public int getAction() {
    return action;
  }

  public void addActionListener(ActionListener l) {
    actionListeners.addElement(l);
  }

  public void setEnabled(boolean b) {
    // Hiding hides both this applet and the inner button but leaves the button's enabled state
    // untouched.
    if (invisibleWhenDisabled) {
      super.setVisible(b);
      component.setVisible(b);
    } else {
      component.setEnabled(b);
    }
  }

  public String getValidator() {
    return validator;
  }

  public void setValidator(String value) {
    validator = value;
  }

  public void actionPerformed(ActionEvent e) {
    debug(DEBUG_VERBOSE, "action performed");
    ActionEvent event = new ActionEvent(this, e.getID(), e.getActionCommand(),
        e.getModifiers());
    Enumeration enumeration = actionListeners.elements();
    while (enumeration.hasMoreElements()) {
      ActionListener l = (ActionListener) (enumeration.nextElement());
      l.actionPerformed(event);
    }
  }

  //----------
  // ControlButton.Adapter
  //----------

  public class Adapter extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
      switch (e.getKeyCode()) {
        // Backspace, left and up go to the previous button, and right and down go to the next;
        // other keys are ignored.
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_UP:
          if (prevButton != null) {
            prevButton.requestFocus();
          }
          break;

        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DOWN:
          if (nextButton != null) {
            nextButton.requestFocus();
          }
          break;
      }
    }
  }
}
