package uk.co.calvanex.system.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.Configuration;

/**
 * The controls of the touch till (controls.phtm). Needs a display (Xvfb): the beans are applets.
 */
public class ControlsTest {
	@Test
	public void numericPadKeepsItsHighlightImageApartFromTheDepressedOne() {
		NumericPad pad = new NumericPad();
		pad.setHighlightImageFile("keypad1-down.gif");

		assertEquals("keypad1-down.gif", pad.getHighlightImageFile());
		assertNull(pad.getDepressedImageFile());
	}

	@Test
	public void keypadHearsLanguageChangesAfterAStopAndStart() {
		final int[] calls = new int[1];
		LightWeightPosKeypad keypad = new LightWeightPosKeypad() {
			public void langNotification(LanguageEvent e) {
				if (e != null)
					calls[0]++;
			}
		};
		keypad.start();
		keypad.stop();
		keypad.start();

		Configuration.getConfigInfo().setLangInfo("screen", "keypadTest");
		keypad.stop();
		assertEquals(1, calls[0]);
	}
}
