/*
 * Exercises BasicService's event delivery with a minimal Service subclass and callbacks that log
 * each data, error and status event as text. Each test opens and enables the device, queues
 * events, and turns data events on, then compares the log. The tests pin down four behaviours. An
 * error is delivered once even when its handler re-enables data events. With data queued, a
 * data-locus error comes first, then the data, then an input error. Each enable releases one data
 * event. A status update still arrives after clearInput.
 */
package uk.co.calvanex.system.jpos;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;

public class BasicServiceTest implements JposConst {
	static class Service extends BasicService {
		protected String deviceName() { return "Test"; }
		protected int deviceVersion() { return 1; }
		protected boolean isExclusive() { return false; }
	}

	private final Service service = new Service();
	private final List<String> events = new ArrayList<String>();
	/**
	 * When set, the error callback turns data events back on from inside delivery, which is the
	 * reentrant case tested first.
	 */
	private boolean reenableOnError;

	private final EventCallbacks callbacks = new EventCallbacks() {
		public void fireDataEvent(DataEvent e) { events.add("data"); }
		public void fireDirectIOEvent(DirectIOEvent e) {}
		public void fireErrorEvent(ErrorEvent e) {
			events.add("error " + e.getErrorLocus());
			if (reenableOnError)
				service.setDataEventEnabled(true);
		}
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {}
		public void fireStatusUpdateEvent(StatusUpdateEvent e) { events.add("status " + e.getStatus()); }
		public BaseControl getEventSource() { return ServiceFactory.dummyEventSource(); }
	};

	@Test
	public void anErrorIsDeliveredOnceWhenItsHandlerReenablesDataEvents() throws JposException {
		reenableOnError = true;
		open();
		service.setDataEventEnabled(true);
		// Data events are already enabled, so the error is delivered at once with locus input. The
		// handler's re-enable must not deliver it a second time.
		service.queueErrorEvent(new DispatchedErrorEvent(service.getEventSource(), JPOS_E_FAILURE, 0));
		assertEquals("[error " + JPOS_EL_INPUT + "]", events.toString());
	}

	@Test
	public void dataLeftAfterAnErrorIsDeliveredAndFollowedByAnInputError() throws JposException {
		open();
		service.queueDataEvent(new DispatchedDataEvent(service.getEventSource(), 0));
		service.queueErrorEvent(new DispatchedErrorEvent(service.getEventSource(), JPOS_E_FAILURE, 0));
		service.setDataEventEnabled(true);
		// With data still queued, the error first appears with the input-data locus, then the
		// data, then the error again with the input locus once no data is left.
		assertEquals("[error " + JPOS_EL_INPUT_DATA + ", data, error " + JPOS_EL_INPUT + "]", events.toString());
	}

	@Test
	public void queuedDataIsDeliveredOneEventPerEnable() throws JposException {
		open();
		service.queueDataEvent(new DispatchedDataEvent(service.getEventSource(), 0));
		service.queueDataEvent(new DispatchedDataEvent(service.getEventSource(), 0));
		// The first enable releases one of the two queued data events, and the second event waits
		// for the next enable.
		service.setDataEventEnabled(true);
		assertEquals("[data]", events.toString());
		service.setDataEventEnabled(true);
		assertEquals("[data, data]", events.toString());
	}

	@Test
	public void aStatusUpdateAfterClearInputIsDelivered() throws JposException {
		open();
		service.queueDataEvent(new DispatchedDataEvent(service.getEventSource(), 0));
		// clearInput drops the queued data, so only the status update is logged.
		service.clearInput();
		service.queueStatusUpdateEvent(new StatusUpdateEvent(service.getEventSource(), 1));
		assertEquals("[status 1]", events.toString());
	}

	/**
	 * Every test starts here: open with the logging callbacks, then enable the device.
	 */
	private void open() throws JposException {
		service.open("Test", callbacks);
		service.setDeviceEnabled(true);
	}
}
