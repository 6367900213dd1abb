package uk.co.calvanex.system.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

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
}
