/*
 * Tests POSKeyboard in two ways. A Layout subclass with small hand-built tables checks character
 * lookup by scan code and modifiers, and dead-key composition. A test that needs a display then
 * checks a typed key with the focus-queue property set. The key must land in the till's text field
 * recorded in FocusStack, not in the simulator window that holds the focus.
 */
package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.util.FocusStack;

public class POSKeyboardTest {

	/**
	 * Shaped like a generated layout: scan code 0x12 is 'e', 0x1a the dead key '^'.
	 */
	static class Layout extends POSKeyboard.Layout {
		/**
		 * Each row holds a dead key and a base character in either order, then the character they
		 * compose to.
		 */
		private final char[][] deadKeys;

		Layout(char[][] deadKeys) {
			this.deadKeys = deadKeys;
		}

		protected char[] getKeyCharTable(int index) {
			// Size 0x1b is just large enough for index 0x1a; every entry not set here stays 0.
			char[] table = new char[0x1b];
			switch (index) {
			case 0:
				table[0x12] = 'e';
				table[0x1a] = '^';
				return table;
			case ActionEvent.SHIFT_MASK:
				table[0x12] = 'E';
				return table;
			// No table exists for any other modifier combination, and the ALT_MASK check expects 0
			// for such a lookup.
			default:
				return null;
			}
		}

		protected char[][] getDeadKeyTable() {
			return deadKeys;
		}
	}

	@Test
	public void layoutGivesCharactersAndComposesDeadKeysInEitherColumnOrder() {
		POSKeyboard.Layout layout = new Layout(new char[][] {
			{ '^', 'a', '\u00e2' }, { '^', 'e', '\u00ea' }, { '^', ' ', '^' } });
		assertEquals('e', layout.getKeyChar(0x12, 0));
		// SHIFT with CTRL is expected to give the SHIFT table's 'E', so CTRL must not select
		// another table.
		assertEquals('E', layout.getKeyChar(0x12, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		assertEquals(0, layout.getKeyChar(0x12, ActionEvent.ALT_MASK));
		assertTrue(layout.isDeadKey('^'));
		assertFalse(layout.isDeadKey('e'));
		assertEquals('\u00ea', layout.compose('^', 'e'));
		// A dead key with a base that has no row composes to 0.
		assertEquals(0, layout.compose('^', 'x'));

		// Here each row puts the base first and the dead key second, and '^' must still be found
		// as dead and compose with 'a'.
		layout = new Layout(new char[][] { { 'a', '^', '\u00e2' }, { 'e', '^', '\u00ea' } });
		assertTrue(layout.isDeadKey('^'));
		assertEquals('\u00e2', layout.compose('^', 'a'));
	}

	@Test(timeout = 30000)
	public void keyOfTheSimulatorIsTypedIntoTheTillsInputWhileTheSimulatorHasTheFocus() throws Exception {
		Assume.assumeFalse("the keys go to windows", GraphicsEnvironment.isHeadless());
		EngineInputFixture engine = new EngineInputFixture();
		final StringBuffer typed = new StringBuffer();
		Frame till = new Frame();
		TextField input = new TextField(10);
		input.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				typed.append(e.getKeyChar());
			}
		});
		till.add(input);
		till.pack();
		till.setVisible(true);
		// Records the till's field as where keys typed through POSKeyboard should go while another
		// window has the focus.
		FocusStack.recordFocus(input);
		// Clicking a key of the simulator gives it the focus.
		Frame simulator = new Frame();
		Button key = new Button("1");
		simulator.add(key);
		simulator.pack();
		simulator.setVisible(true);
		key.requestFocus();
		// Gives both windows a second to appear and the focus time to move to the simulator's
		// button.
		Thread.sleep(1000);
		System.setProperty("uk.co.calvanex.system.POSKeyboard.useFocusQueue", "true");
		try {
			// The character is shifted into the upper 16 bits of the key value, leaving the lower
			// 16 bits zero.
			new POSKeyboard().typeKey('1' << 16);
			// An empty task run with invokeAndWait returns only after the events queued ahead of
			// it are dispatched, so the typed key reaches the listener before the check.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertEquals("1", typed.toString());
		} finally {
			System.clearProperty("uk.co.calvanex.system.POSKeyboard.useFocusQueue");
			till.dispose();
			simulator.dispose();
			engine.close();
		}
	}
}
