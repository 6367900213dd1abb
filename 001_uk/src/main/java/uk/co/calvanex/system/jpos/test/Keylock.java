/*
 * Shows keylock positions in a list. The GUI is built and shown first, and then the keylock
 * control is opened and enabled. Each status update from the control leads fireStatusUpdateEvent
 * to read the current key position and add its name to the list. Clear empties the list, and
 * closing the window closes the control and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import jpos.JposException;
import jpos.KeylockConst;
import jpos.KeylockControl12;
import jpos.events.StatusUpdateEvent;

import uk.co.calvanex.system.device.ServiceFactory;

public class Keylock extends BasicTest implements KeylockConst,
  ActionListener {
  
  private KeylockControl12 keylockDriver;
  private Button button;
  private List list;
  
  public static void main(String[] args) {
    try {
      Beans.setDesignTime(true);
      new Keylock().process(args.length > 0 ? args[0]
        : "uk.co.calvanex.system.devsim.Keylock");
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
  /**
   * Only creates the components; process lays them out, because they are needed before the control
   * is opened.
   */
  private Keylock() {
    button = new Button("Clear");
    list = new List(20);
  }
  
  /**
   * The frame's default border layout places the components by region name. The keylock is enabled
   * without being claimed.
   */
  private void process(String name) throws JposException {
    add("North", new Label("Turn the key"));
    add("Center", list);
    add("South", button);
    // The list starts with this heading line, which Clear removes along with the positions.
    list.add("Position:");
    button.addActionListener(this);
    pack();
    show();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    keylockDriver
      = (KeylockControl12)ServiceFactory.openControl(name, "Keylock");
    keylockDriver.addDirectIOListener(this);
    keylockDriver.addStatusUpdateListener(this);
    keylockDriver.setDeviceEnabled(true);
  }
  
  // The window is being closed
  protected void processWindowEvent(WindowEvent e) {
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      try {
        keylockDriver.close();
      }
      catch(Throwable t) {
        t.printStackTrace();
      }
      System.exit(0);
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    list.clear();
  }
  
  /**
   * Replaces the default handler. It ignores the event's own status and reads the key position
   * from the control. The three standard positions are listed by name and any other value as a
   * number. Failures are printed and nothing is added to the list.
   */
  public void fireStatusUpdateEvent(StatusUpdateEvent e) {
    System.out.println(e);
    try {
      switch(keylockDriver.getKeyPosition()) {
        case LOCK_KP_LOCK:
          list.add("Locked");
          break;
        case LOCK_KP_NORM:
          list.add("Normal");
          break;
        case LOCK_KP_SUPR:
          list.add("Supervisor");
          break;
        default:
          list.add("Position " + keylockDriver.getKeyPosition());
      }
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
}
