/*
 * Checks which engine notification codes reach a print listener as buffer events. The listener is
 * registered on the engine's printing manager, records each buffer event's ID in a vector, and
 * ignores every other callback. Codes 101, 102 and 103 must arrive, while 104 must not.
 */
package uk.co.calvanex.system.engine;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.PrintingManagerFactory;
import uk.co.calvanex.system.iface.IPrintListener;

public class PrintBufferNotificationTest {
	@Test
	public void codes101To103ReachPrintListenersAsBufferEventsAndOtherCodesDoNot() {
		PosEngine engine = new PosEngine(false);
		final Vector ids = new Vector();
		PrintingManagerFactory.findPrintingManager(engine).addPrintListener(new IPrintListener() {
			public void printBufferNotification(PrinterBufferEvent event) {
				ids.addElement(Integer.valueOf(event.getID()));
			}
			public void printNotification(PrinterEvent event) {
			}
			public void restoreNotification(PrinterEvent event) {
			}
			public boolean getAutomaticPrinting() {
				return true;
			}
			public void setAutomaticPrinting(boolean b) {
			}
			public void langNotification(LanguageEvent le) {
			}
		});
		// 104 is sent between the other codes. The expected list then shows both that 104 is
		// filtered out and that delivery keeps the order of the notification calls.
		engine.notification(101);
		engine.notification(104);
		engine.notification(102);
		engine.notification(103);
		assertEquals("[101, 102, 103]", ids.toString());
	}
}
