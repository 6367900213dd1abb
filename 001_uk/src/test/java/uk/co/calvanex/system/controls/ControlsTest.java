package uk.co.calvanex.system.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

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

	/** Holds back the key events posted to one field and counts them. */
	static class KeyCounter extends EventQueue {
		final TextField field = new TextField();
		int keys;

		protected void dispatchEvent(AWTEvent e) {
			if (e instanceof KeyEvent && e.getSource() == field)
				keys++;
			else
				super.dispatchEvent(e);
		}

		void done() throws Exception {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			pop();
		}
	}

	@Test
	public void numericPadPostsNoKeyForAPressBesideItsButtons() throws Exception {
		KeyCounter counter = new KeyCounter();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(counter);
		NumericPad pad = new NumericPad();
		Frame frame = new Frame();
		frame.add(pad.component());
		frame.setSize(300, 300);
		frame.setVisible(true);
		pad.component().paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		pad.setSource(counter.field);

		pad.onMousePressed(290, 290);
		pad.onMouseReleased(290, 290);
		counter.done();
		frame.dispose();

		assertEquals(0, counter.keys);
	}
}
