package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.Test;

public class POSKeyboardTest {

	/**
	 * Shaped like a generated layout: scan code 0x12 is 'e', 0x1a the dead key '^'.
	 */
	static class Layout extends POSKeyboard.Layout {
		private final char[][] deadKeys;

		Layout(char[][] deadKeys) {
			this.deadKeys = deadKeys;
		}

		protected char[] getKeyCharTable(int index) {
			char[] table = new char[0x1b];
			switch (index) {
			case 0:
				table[0x12] = 'e';
				table[0x1a] = '^';
				return table;
			case ActionEvent.SHIFT_MASK:
				table[0x12] = 'E';
				return table;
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
		assertEquals('E', layout.getKeyChar(0x12, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		assertEquals(0, layout.getKeyChar(0x12, ActionEvent.ALT_MASK));
		assertTrue(layout.isDeadKey('^'));
		assertFalse(layout.isDeadKey('e'));
		assertEquals('\u00ea', layout.compose('^', 'e'));
		assertEquals(0, layout.compose('^', 'x'));

		layout = new Layout(new char[][] { { 'a', '^', '\u00e2' }, { 'e', '^', '\u00ea' } });
		assertTrue(layout.isDeadKey('^'));
		assertEquals('\u00e2', layout.compose('^', 'a'));
	}
}
