/*
 * Gives the device test windows a shared event sink. The class is both the service-side callback
 * target (the fire* methods) and a listener on the JavaPOS controls (the *Occurred methods), and
 * each *Occurred method forwards its event to the matching fire* method. By default every fire*
 * method just prints the event to standard output, so subclasses override the fire* method for an
 * event they need to act on.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.Frame;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.device.ServiceFactory;

public abstract class BasicTest extends Frame implements JposConst, EventCallbacks,
  DataListener, DirectIOListener, ErrorListener, OutputCompleteListener,
  StatusUpdateListener {
  
  /**
   * Prints the event. It is reached either straight from a service through EventCallbacks or
   * through dataOccurred below.
   */
  public void fireDataEvent(DataEvent e) {
    System.out.println(e);
  }
  
  public void fireDirectIOEvent(DirectIOEvent e) {
    System.out.println(e);
  }
  
  public void fireErrorEvent(ErrorEvent e) {
    System.out.println(e);
  }
  
  public void fireOutputCompleteEvent(OutputCompleteEvent e) {
    System.out.println(e);
  }
  
  public void fireStatusUpdateEvent(StatusUpdateEvent e) {
    System.out.println(e);
  }
  
  /**
   * Events raised through these callbacks name this placeholder control from ServiceFactory as
   * their source, not a real device control.
   */
  public BaseControl getEventSource() {
    return ServiceFactory.dummyEventSource();
  }
  
  /**
   * Each listener method passes its event on to the fire* method of the same kind, so one subclass
   * override covers both routes.
   */
  public void dataOccurred(DataEvent e) {
    fireDataEvent(e);
  }
  
  public void directIOOccurred(DirectIOEvent e) {
    fireDirectIOEvent(e);
  }
  
  public void errorOccurred(ErrorEvent e) {
    fireErrorEvent(e);
  }
  
  public void outputCompleteOccurred(OutputCompleteEvent e) {
    fireOutputCompleteEvent(e);
  }
  
  public void statusUpdateOccurred(StatusUpdateEvent e) {
    fireStatusUpdateEvent(e);
  }
  
}
