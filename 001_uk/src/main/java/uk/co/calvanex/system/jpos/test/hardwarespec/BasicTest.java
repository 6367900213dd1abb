/*
 * Base frame for the interactive device tests, able to act both as a service's EventCallbacks and
 * as a control's listener for all five JavaPOS event kinds. Each listener method forwards to the
 * matching fire method, which by default prints the event. A subclass can therefore change the
 * handling on both paths by overriding one fire method, as CashDrawerTest does for status updates.
 * Implementing JposConst lets subclasses use its constants unqualified.
 */
package uk.co.calvanex.system.jpos.test.hardwarespec;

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

public abstract class BasicTest extends Frame implements JposConst, EventCallbacks, DataListener, DirectIOListener,
                                                         ErrorListener, OutputCompleteListener, StatusUpdateListener
{

  public void fireDataEvent(DataEvent e) { System.out.println(e); }
  public void fireDirectIOEvent(DirectIOEvent e) { System.out.println(e); }
  public void fireErrorEvent(ErrorEvent e) { System.out.println(e); }
  public void fireOutputCompleteEvent(OutputCompleteEvent e) { System.out.println(e); }
  public void fireStatusUpdateEvent(StatusUpdateEvent e) { System.out.println(e); }
  /**
   * Returns what ServiceFactory.dummyEventSource gives, not one of the test controls.
   */
  public BaseControl getEventSource() { return ServiceFactory.dummyEventSource(); }
  public void dataOccurred(DataEvent e) { fireDataEvent(e); }
  public void directIOOccurred(DirectIOEvent e) { fireDirectIOEvent(e); }
  public void errorOccurred(ErrorEvent e) { fireErrorEvent(e); }
  public void outputCompleteOccurred(OutputCompleteEvent e) { fireOutputCompleteEvent(e); }
  public void statusUpdateOccurred(StatusUpdateEvent e) { fireStatusUpdateEvent(e); }

}
