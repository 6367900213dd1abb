/*
 * Checks that a Scanner bean on the WelchAllynScanner service, started and selected through
 * EngineInputFixture, picks up a label typed as key events into the system event queue. It must
 * hand that label to the engine as Scanner input. The symbology prefix stays in the scan data, is
 * dropped from the string value and decides the data type.
 */
package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import jpos.ScannerConst;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.iface.IInput;

public class ScannerTest {
	private EngineInputFixture engine;

	@Test(timeout = 60000)
	public void labelTypedByAWedgeScannerReachesTheEngineAsScannerInput() throws Exception {
		Assume.assumeFalse("device beans are applets", GraphicsEnvironment.isHeadless());
		engine = new EngineInputFixture();
		engine.start(new Scanner(), "uk.co.calvanex.system.jpos.ca.WelchAllynScanner");
		engine.select();
		// The scanner types its symbology prefix, the label and a new line into the keyboard.
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// The Canvas is never shown; it serves only as the source of the posted events.
		Canvas focus = new Canvas();
		for (char ch : "]E05012345678900\n".toCharArray()) {
			long now = System.currentTimeMillis();
			// A new line maps to VK_ENTER, and every other character to its extended key code.
			int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
			// Each character is posted as press, typed and release, with one timestamp and no
			// modifiers.
			queue.postEvent(new KeyEvent(focus, KeyEvent.KEY_PRESSED, now, 0, code, ch));
			queue.postEvent(new KeyEvent(focus, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
			queue.postEvent(new KeyEvent(focus, KeyEvent.KEY_RELEASED, now, 0, code, ch));
		}

		IInput input = engine.getInput();
		assertEquals("Scanner", input.sourceName());
		// The string value is the label without its three-character prefix.
		assertEquals("5012345678900", input.stringValue());
		Scanner.Data scan = (Scanner.Data) input;
		assertEquals("]E05012345678900", scan.getScanData());
		assertEquals(ScannerConst.SCAN_SDT_EAN13, scan.getScanDataType());
	}

	@After
	public void tearDown() {
		if (engine != null)
			engine.close();
	}
}
