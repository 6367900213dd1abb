/*
 * Replaces KeyboardHook's static event queue with one that records posted events. It then feeds
 * MouseClickFix a button press at x 10 and a release at x 300, and checks that nothing is posted.
 * The original queue is restored afterwards.
 */
package uk.co.calvanex.system.jpos;

import static org.junit.Assert.assertEquals;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KeyboardHookTest {

	/** A drag far past the drift allowance is not a click, so no click is posted on release. */
	@Test
	public void aReleaseAfterALongDragPostsNoClick() {
		final List<AWTEvent> posted = new ArrayList<AWTEvent>();
		EventQueue queue = KeyboardHook.theQueue;
		KeyboardHook.theQueue = new EventQueue() {
			public void postEvent(AWTEvent e) {
				posted.add(e);
			}
		};
		try {
			Canvas c = new Canvas();
			KeyboardHook.MouseClickFix fix = new KeyboardHook.MouseClickFix(InputEvent.BUTTON1_MASK);
			fix.buttonPressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 10, 10, 1, false));
			// The release is 290 pixels right of the press, which the test treats as far past the
			// drift allowance, so it counts as a drag.
			fix.buttonReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 300, 10, 1, false));
			assertEquals(0, posted.size());
		} finally {
			// theQueue is static, so the saved queue is put back even when the assertion fails,
			// and later code does not keep the recording queue.
			KeyboardHook.theQueue = queue;
		}
	}
}
