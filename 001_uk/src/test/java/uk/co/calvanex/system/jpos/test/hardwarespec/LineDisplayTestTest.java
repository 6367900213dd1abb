/*
 * Runs the line display hardware test tool against a simulated JavaPOS 1.6 display and checks what
 * the tool prints and sends to the device. The tool's private methods are reached by reflection.
 * report runs the tool's start step on the display's class name while it captures System.out.
 * lineTestShowsTheReverseLine then runs the tool's line test on the device that report opened.
 * Each test is skipped without a display, and each one builds a new tool.
 */
package uk.co.calvanex.system.jpos.test.hardwarespec;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService16;

import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.devsim.NullLineDisplay;

/**
 * The device is a JavaPOS 1.6 display that has every capability. Its getCharacterSet fails, so
 * the tool stops after printing the capabilities instead of going on to the menu.
 */
public class LineDisplayTestTest implements LineDisplayConst {

	/**
	 * JavaPOS encodes version 1.6.0 as 1006000 (major times a million plus minor times a
	 * thousand), so the tool treats this device as version 1.6 and reads the 1.6 capabilities.
	 */
	public static class Display16 extends NullLineDisplay implements LineDisplayService16 {
		/**
		 * It is static because the tool builds its own instance from the class name. It is never
		 * cleared, so text from earlier tests stays in it, and the check looks for a substring.
		 */
		static final StringBuffer shown = new StringBuffer();

		public int getDeviceServiceVersion() { return 1006000; }
		public boolean getCapBrightness() { return true; }
		public boolean getCapBlinkRate() { return true; }
		public int getCapCursorType() { return DISP_CCT_UNDERLINE; }
		public boolean getCapCustomGlyph() { return true; }
		public int getCapReadBack() { return DISP_CRB_SINGLE; }
		public int getCapReverse() { return DISP_CR_REVERSEALL; }
		public int getBlinkRate() { return 0; }
		public void setBlinkRate(int blinkRate) { }
		public int getCursorType() { return 0; }
		public void setCursorType(int cursorType) { }
		public String getCustomGlyphList() { return ""; }
		public int getGlyphHeight() { return 0; }
		public int getGlyphWidth() { return 0; }
		public void defineGlyph(int glyphCode, byte[] glyph) { }
		public void readCharacterAtCursor(int[] data) { }

		public int getCharacterSet() {
			throw new IllegalStateException("stop before the menu");
		}

		/**
		 * Each call is recorded as attribute, a colon, then the text. A reverse line therefore
		 * shows up as DISP_DT_REVERSE followed by ":Reverse line".
		 */
		public void displayText(String data, int attribute) {
			shown.append(attribute).append(':').append(data);
		}
	}

	/** Runs the tool's start on Display16 and returns what it printed. */
	private static String report(LineDisplayTest tool) throws Exception {
		// Loading the device layer sends System.out to the log, so it is loaded before the capture.
		ServiceFactory.dummyEventSource();
		// process is private, so setAccessible is needed before the invoke.
		Method process = LineDisplayTest.class.getDeclaredMethod("process", String.class);
		process.setAccessible(true);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so everything the tool prints is in the buffer by the time the stream
		// is put back.
		System.setOut(new PrintStream(printed, true));
		try {
			process.invoke(tool, Display16.class.getName());
		} catch (InvocationTargetException e) {
			// The device's getCharacterSet failure ends the run, and it has to reach the caller as
			// a JposException. If process returns normally, nothing is checked here.
			assertTrue(e.getCause() instanceof JposException);
		} finally {
			// System.out is put back even when the assertion fails, so later tests still print to
			// the console.
			System.setOut(out);
		}
		return printed.toString();
	}

	private static LineDisplayTest tool() {
		// The tool builds frames, so without a display the test is skipped rather than failed.
		Assume.assumeFalse("the hardware tests are frames", GraphicsEnvironment.isHeadless());
		InputStream in = System.in;
		// An empty standard input means that any read during construction sees end of input at
		// once instead of waiting on the console.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			return new LineDisplayTest();
		} finally {
			System.setIn(in);
		}
	}

	@Test(timeout = 20000)
	public void reportShowsBlinkRateAndBrightnessControl() throws Exception {
		String printed = report(tool());
		assertTrue(printed, printed.contains("Blinking rate: can be controlled"));
		assertTrue(printed, printed.contains("Brightness: can be"));
	}

	@Test(timeout = 20000)
	public void reportShowsTheCursorType() throws Exception {
		String printed = report(tool());
		assertTrue(printed, printed.contains("Type: displayable as an underline"));
	}

	@Test(timeout = 20000)
	public void lineTestShowsTheReverseLine() throws Exception {
		LineDisplayTest tool = tool();
		report(tool);
		// testLines works on the device that report opened, so report has to run first on the same
		// tool.
		Method testLines = LineDisplayTest.class.getDeclaredMethod("testLines");
		testLines.setAccessible(true);
		testLines.invoke(tool);
		assertTrue(Display16.shown.toString(), Display16.shown.indexOf(DISP_DT_REVERSE + ":Reverse line") >= 0);
	}
}
