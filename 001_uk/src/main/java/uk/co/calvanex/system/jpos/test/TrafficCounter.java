/*
 * Shows an AWT window that reads and resets the per-door counts of a traffic counter device
 * service. process lays out a list and two buttons, opens the service through ServiceFactory with
 * this frame as its event callback target, claims and enables it, and then shows the window. The
 * button listeners and the window-closing handler all use the shared trafficCounterDriver field.
 * That field is set after the listeners are registered but before the window is shown, so it is in
 * place by the time the buttons can be clicked.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.jpos.services.TrafficCounterService12;

public class TrafficCounter extends Frame implements EventCallbacks
{
  private TrafficCounterService12 trafficCounterDriver;
  private Button read   = new Button("read");
  private Button reset  = new Button("reset");
  private List   counts = new List();

  public static void main(String[] args)
    {
      // With no argument the default service class name is used. Any failure, including a
      // JposException from opening or claiming, is printed and main returns.
      try { new TrafficCounter().process(args.length > 0 ? args[0] : "uk.co.calvanex.system.devsim.TrafficCounter"); }
      catch (Throwable t) { t.printStackTrace(); }
    }

  private void process(String name) throws JposException
    {
      add("Center", counts);
      Panel panel = new Panel();
      panel.add(read);
      panel.add(reset);
      add("South", panel);
      read.addActionListener
        (
         new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                counts.removeAll();
                try
                 {
                   // getDoors is called again on each pass, and a door count of 0 leaves the list
                   // empty. An exception stops the listing part way, keeping the lines already
                   // added.
                   for (int i = 0; i < trafficCounterDriver.getDoors(); i++)
                     counts.add("Door: " + i + " count: " + trafficCounterDriver.getCount(i));
                 }
                catch (JposException ex)
                 {
                   ex.printStackTrace();
                 }
              }
          }
        );
      reset.addActionListener
        (
          new ActionListener()
           {
             public void actionPerformed(ActionEvent e)
               {
                 counts.removeAll();
                 try
                  {
                    trafficCounterDriver.resetAll();
                  }
                 catch (JposException ex)
                  {
                    ex.printStackTrace();
                  }
               }
           }
        );
      // Without this mask processWindowEvent would not receive window events, so closing the
      // window would neither close the service nor exit.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      trafficCounterDriver = (TrafficCounterService12) ServiceFactory.openService(name, "TrafficCounter", this);
      // Waits up to 1000 ms for exclusive access. A failure throws out of process before the
      // window is shown.
      trafficCounterDriver.claim(1000);
      trafficCounterDriver.setDeviceEnabled(true);
      pack();
      show();
    }
  protected void processWindowEvent(WindowEvent e)
    {
      // Other window events are not passed on to Frame's own handling.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
       {
         try { trafficCounterDriver.close(); }
         catch (Throwable t) { t.printStackTrace(); }
         System.exit(0);
       }
    }

  /**
   * Only error events are printed; the data, direct IO, output complete and status update
   * callbacks do nothing.
   */
  public void fireDataEvent(DataEvent e) { }
  public void fireErrorEvent(ErrorEvent e) { System.out.println(e); }
  public void fireDirectIOEvent(DirectIOEvent e) {}
  public void fireOutputCompleteEvent(OutputCompleteEvent e) {}
  public void fireStatusUpdateEvent(StatusUpdateEvent e) {}
  public BaseControl getEventSource() { return ServiceFactory.dummyEventSource(); }

}
