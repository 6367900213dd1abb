/*
 * Opens a cash drawer service in a small window with a button that opens the drawer and a disabled
 * checkbox that shows whether the drawer is open. The GUI is built and shown before the control is
 * opened. The control is then claimed and enabled, and status updates keep the checkbox in step
 * with the device. Closing the window closes the control and exits the process.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import jpos.CashDrawerControl12;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

import uk.co.calvanex.system.device.ServiceFactory;

public class CashDrawer extends BasicTest {
  
  private CashDrawerControl12 cashDrawerDriver;
  private Checkbox checkbox;
  
  /**
   * The first command-line argument, if given, names the service to open; otherwise the simulator
   * class name is used.
   */
  public static void main(String[] args) {
    try {
      Beans.setDesignTime(true);
      new CashDrawer().process(args.length > 0 ? args[0]
        : "uk.co.calvanex.system.devsim.CashDrawer");
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
  /**
   * The order matters. Listeners are added before claim and enable, so status updates raised once
   * the device is enabled are not missed. claim waits up to 1000 ms and throws a JposException to
   * main if the device cannot be claimed.
   */
  private void process(String name) throws JposException {
    setLayout(new GridLayout(0, 1));
    Button button = new Button("Press to open");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Runs on the AWT event thread. Any failure, including a click before the control is
          // open, is printed rather than shown in the window.
          cashDrawerDriver.openDrawer();
        }
        catch(Throwable t) {
          t.printStackTrace();
        }
      }
    });
    add(button);
    checkbox = new Checkbox("Opened");
    // Disabled so the user cannot tick it by hand; only fireStatusUpdateEvent changes its state.
    checkbox.setEnabled(false);
    add(checkbox);
    pack();
    show();
    // Without this mask processWindowEvent would not receive the close request.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    cashDrawerDriver
      = (CashDrawerControl12)ServiceFactory.openControl(name, "CashDrawer");
    cashDrawerDriver.addDirectIOListener(this);
    cashDrawerDriver.addStatusUpdateListener(this);
    cashDrawerDriver.claim(1000);
    cashDrawerDriver.setDeviceEnabled(true);
  }
  
  // The window is being closed
  protected void processWindowEvent(WindowEvent e) {
    // Only the closing event is handled. A failing close is printed and the process still exits.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      try {
        cashDrawerDriver.close();
      }
      catch(Throwable t) {
        t.printStackTrace();
      }
      System.exit(0);
    }
  }
  
  /**
   * Replaces the default handler: on every status update it queries the drawer state instead of
   * decoding the event's status value. If the query throws, the checkbox keeps its old state and
   * the event is still printed.
   */
  public void fireStatusUpdateEvent(StatusUpdateEvent e) {
    try {
      checkbox.setState(cashDrawerDriver.getDrawerOpened());
    }
    catch(JposException ex) {
    }
    System.out.println(e);
  }
  
}
