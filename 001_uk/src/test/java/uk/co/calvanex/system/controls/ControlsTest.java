/*
 * Four checks on the touch till's keypad beans: the two image properties are kept apart, language
 * listening survives a stop and restart, a press beside the buttons posts no key, and the total
 * key posts the KeyEvent that the engine's translation returns. Two tests intercept AWT events.
 * One pushes an EventQueue subclass onto the system queue; the other replaces the keypad's own
 * queue with one that only records. In both, the events never reach a real component.
 */
package uk.co.calvanex.system.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.co.calvanex.system.engine.PosEngine;
import uk.co.calvanex.system.engine.PosThread;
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
		// A one-element array lets the anonymous subclass change the count.
		final int[] calls = new int[1];
		LightWeightPosKeypad keypad = new LightWeightPosKeypad() {
			public void langNotification(LanguageEvent e) {
				if (e != null)
					calls[0]++;
			}
		};
		// Starting twice around a stop would register the keypad twice if stop did not undo the
		// registration, and then the single change below would be counted twice.
		keypad.start();
		keypad.stop();
		keypad.start();

		Configuration.getConfigInfo().setLangInfo("screen", "keypadTest");
		keypad.stop();
		assertEquals(1, calls[0]);
	}

	/** Holds back the key events posted to one field and counts them. */
	static class KeyCounter extends EventQueue {
		/**
		 * The field that the pad types into; key events aimed at it are counted instead of
		 * dispatched.
		 */
		final TextField field = new TextField();
		int keys;

		protected void dispatchEvent(AWTEvent e) {
			if (e instanceof KeyEvent && e.getSource() == field)
				keys++;
			else
				super.dispatchEvent(e);
		}

		void done() throws Exception {
			// invokeAndWait returns only after the events queued before it have been dispatched,
			// so the count is final; pop then puts back the queue that was replaced.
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
		// Pushing the counter onto the system queue makes every event posted from now on pass
		// through its dispatchEvent.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(counter);
		NumericPad pad = new NumericPad();
		Frame frame = new Frame();
		frame.add(pad.component());
		frame.setSize(300, 300);
		frame.setVisible(true);
		// The pad is painted once onto an offscreen image before any press, as a shown pad would
		// be.
		pad.component().paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		pad.setSource(counter.field);

		// The point (290, 290) lies inside the 300 by 300 frame but beside the buttons.
		pad.onMousePressed(290, 290);
		pad.onMouseReleased(290, 290);
		counter.done();
		frame.dispose();

		assertEquals(0, counter.keys);
	}

	@Test
	public void keypadTotalPostsTheKeyTheTranslationGivesIt() {
		// The engine is registered for this thread and turns every key name into Ctrl+F1, so the
		// posted event can only have come from this translation.
		PosThread.registerPosEngine(new PosEngine(false) {
			public KeyEvent keyEvent(String name) {
				return new KeyEvent(new Panel(), KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
			}
		});
		final List<AWTEvent> posted = new ArrayList<AWTEvent>();
		LightWeightPosKeypad keypad = new LightWeightPosKeypad();
		// This queue records the events posted to it and dispatches none.
		keypad.eventQueue = new EventQueue() {
			public void postEvent(AWTEvent e) {
				posted.add(e);
			}
		};
		keypad.buttons.put("total", keypad.new NumericButton("total", null, null, new Rectangle(), (char) 0, 0));
		keypad.inputSource = new TextField();
		// mouseReleased acts on the key recorded as pressed, so setting key stands in for the
		// press; the test passes a null event.
		keypad.key = "total";
		try {
			keypad.mouseReleased(null);
		} finally {
			// Unregistered in finally so that later code on this thread does not get this engine.
			PosThread.unregisterPosEngine();
		}

		KeyEvent pressed = (KeyEvent) posted.get(0);
		assertEquals(KeyEvent.VK_F1, pressed.getKeyCode());
		assertEquals(KeyEvent.CTRL_MASK, pressed.getModifiers());
	}
}
