package uk.co.calvanex.system.device;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import jpos.BaseControl;
import jpos.JposException;
import jpos.POSKeyboardControl12;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.util.FocusStack;

/**
 * A POS keyboard: each key the JavaPOS keyboard reports is typed, as the key events of the
 * matching key, into the component that has the focus.
 * <p>
 * The key data holds the scan code in bits 0 to 7 and the modifier mask (shift 1, ctrl 2, alt 8)
 * in bits 8 to 15. A keyboard that knows the character of a key gives it in bits 16 and up, as the
 * simulator does: 0x0030003b is '0'. Otherwise the scan code is looked up in the keyboard layout
 * named by the <b>KeyboardLayout</b> property (class
 * <code>uk.co.calvanex.system.device.res.&lt;KeyboardLayout&gt;KeyboardLayout</code>, made by
 * <code>MakeKeyboardLayout</code>), and keys without a character, such as the function keys, are
 * typed as their virtual key.
 * <p>
 * When the system property <code>uk.co.calvanex.system.POSKeyboard.useFocusQueue</code> is true
 * (the simulator sets it, since clicking it takes the window focus), the keys go to the component
 * on top of the till's focus stack instead of the window focus owner.
 */
public class POSKeyboard extends BasicInputDevice implements DataListener {

	private static final String USE_FOCUS_QUEUE = "uk.co.calvanex.system.POSKeyboard.useFocusQueue";

	/**
	 * Virtual keys of the scan codes without a character: PC scan codes, with the BIOS codes 0x85
	 * and 0x86 for F11 and F12 as well as 0x57 and 0x58.
	 */
	private static final int[][] SCAN_CODE_KEYS = {
		{ 0x01, KeyEvent.VK_ESCAPE }, { 0x0e, KeyEvent.VK_BACK_SPACE }, { 0x0f, KeyEvent.VK_TAB },
		{ 0x1c, KeyEvent.VK_ENTER }, { 0x39, KeyEvent.VK_SPACE }, { 0x45, KeyEvent.VK_PAUSE },
		{ 0x3b, KeyEvent.VK_F1 }, { 0x3c, KeyEvent.VK_F2 }, { 0x3d, KeyEvent.VK_F3 },
		{ 0x3e, KeyEvent.VK_F4 }, { 0x3f, KeyEvent.VK_F5 }, { 0x40, KeyEvent.VK_F6 },
		{ 0x41, KeyEvent.VK_F7 }, { 0x42, KeyEvent.VK_F8 }, { 0x43, KeyEvent.VK_F9 },
		{ 0x44, KeyEvent.VK_F10 }, { 0x57, KeyEvent.VK_F11 }, { 0x58, KeyEvent.VK_F12 },
		{ 0x85, KeyEvent.VK_F11 }, { 0x86, KeyEvent.VK_F12 },
		{ 0x47, KeyEvent.VK_HOME }, { 0x48, KeyEvent.VK_UP }, { 0x49, KeyEvent.VK_PAGE_UP },
		{ 0x4b, KeyEvent.VK_LEFT }, { 0x4d, KeyEvent.VK_RIGHT }, { 0x4f, KeyEvent.VK_END },
		{ 0x50, KeyEvent.VK_DOWN }, { 0x51, KeyEvent.VK_PAGE_DOWN }, { 0x52, KeyEvent.VK_INSERT },
		{ 0x53, KeyEvent.VK_DELETE }, { 0x54, KeyEvent.VK_PRINTSCREEN }
	};

	protected POSKeyboardControl12 posKeyboardDriver;
	private String keyboardLayout = "";
	private Layout layout;
	/**
	 * A dead key waiting for the key it accents; 0 when there is none.
	 */
	private char deadKey;

	public String getKeyboardLayout() {
		return keyboardLayout;
	}

	public void setKeyboardLayout(String value) {
		keyboardLayout = value;
	}

	protected String deviceName() {
		return "POSKeyboard";
	}

	protected BaseControl openJpos() throws JposException {
		posKeyboardDriver = (POSKeyboardControl12)
			controlLoader.openControl(getLogicalName(), "POSKeyboard");
		posKeyboardDriver.addDataListener(this);
		posKeyboardDriver.addErrorListener(this);
		posKeyboardDriver.claim(1000);
		posKeyboardDriver.setDeviceEnabled(true);
		posKeyboardDriver.setDataEventEnabled(true);
		return posKeyboardDriver;
	}

	/**
	 * Loads the layout. A layout that cannot be loaded is logged and the keyboard works without
	 * one, so only keys that carry their character type characters.
	 */
	protected void configureJpos() throws JposException {
		if (keyboardLayout == null || keyboardLayout.length() == 0)
			return;
		String name = "uk.co.calvanex.system.device.res." + keyboardLayout + "KeyboardLayout";
		try {
			layout = (Layout) Class.forName(name).newInstance();
		} catch (Exception e) {
			log.logError("Keyboard layout " + name + " not loaded", e);
		}
	}

	public void dataOccurred(DataEvent e) {
		super.dataOccurred(e);
		try {
			int data = posKeyboardDriver.getPOSKeyData();
			// JavaPOS clears data events after each delivery.
			posKeyboardDriver.setDataEventEnabled(true);
			typeKey(data);
		} catch (JposException ex) {
			queueError(ex);
		}
	}

	/**
	 * Turns one key's data into key events. A dead key types nothing until the next key: if the
	 * layout combines the two the result is typed, otherwise the dead key's character and then
	 * the key.
	 */
	protected void typeKey(int data) {
		int scanCode = data & 0xff;
		int modifiers = (data >> 8) & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
		char keyChar = (char) (data >>> 16);
		if (keyChar == 0 && layout != null)
			keyChar = layout.getKeyChar(scanCode, modifiers);
		if (keyChar == 0) {
			int keyCode = virtualKey(scanCode);
			if (keyCode == KeyEvent.VK_UNDEFINED) {
				debug(DEBUG_NORMAL, "key data " + Integer.toHexString(data) + " ignored");
				return;
			}
			postKey(keyCode, KeyEvent.CHAR_UNDEFINED, modifiers);
			return;
		}
		if (deadKey != 0) {
			char composed = layout.compose(deadKey, keyChar);
			char dead = deadKey;
			deadKey = 0;
			if (composed != 0) {
				postKey(composed, modifiers);
				return;
			}
			postKey(dead, modifiers);
		} else if (layout != null && layout.isDeadKey(keyChar)) {
			deadKey = keyChar;
			return;
		}
		postKey(keyChar, modifiers);
	}

	private void postKey(char keyChar, int modifiers) {
		int keyCode = KeyEvent.getExtendedKeyCodeForChar(keyChar);
		if (keyChar == '\n')
			keyCode = KeyEvent.VK_ENTER;
		postKey(keyCode, keyChar, modifiers);
	}

	/**
	 * Dispatches pressed, typed (for a character) and released events, as a real key would give,
	 * on the event thread. They are not posted: the event queue hands a posted key event to the
	 * window focus owner, which is the simulator once it has been clicked.
	 */
	private void postKey(int keyCode, char keyChar, int modifiers) {
		final Component source = Boolean.getBoolean(USE_FOCUS_QUEUE)
			? FocusStack.getFocusOwner()
			: KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (source == null) {
			debug(DEBUG_NORMAL, "no focus owner: key " + keyCode + " dropped");
			return;
		}
		long when = System.currentTimeMillis();
		final KeyEvent[] events = {
			new KeyEvent(source, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, keyChar),
			keyChar == KeyEvent.CHAR_UNDEFINED ? null
				: new KeyEvent(source, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, keyChar),
			new KeyEvent(source, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, keyChar)
		};
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < events.length; i++) {
					if (events[i] != null)
						source.dispatchEvent(events[i]);
				}
			}
		});
	}

	private static int virtualKey(int scanCode) {
		for (int i = 0; i < SCAN_CODE_KEYS.length; i++) {
			if (SCAN_CODE_KEYS[i][0] == scanCode)
				return SCAN_CODE_KEYS[i][1];
		}
		return KeyEvent.VK_UNDEFINED;
	}

	/**
	 * A keyboard layout: the character of each scan code in each shift state, and the dead key
	 * combinations. Layouts are generated from Windows keyboard files by MakeKeyboardLayout.
	 */
	public abstract static class Layout {
		/**
		 * Which column of the dead key table holds the dead keys; -1 until first needed.
		 */
		private int deadColumn = -1;

		/**
		 * @param index the shift state: 0, ActionEvent.SHIFT_MASK, ActionEvent.ALT_MASK or both
		 * @return the character of each scan code (0 for none), or null for a state the layout
		 *         does not have
		 */
		protected abstract char[] getKeyCharTable(int index);

		/**
		 * Rows of two keys and the character they make together; null when the layout has no
		 * dead keys.
		 */
		protected char[][] getDeadKeyTable() {
			return null;
		}

		/**
		 * Ctrl is ignored. Example, UK layout: scan code 0x10 gives 'q', with shift 'Q'.
		 * @return the character, or 0 if the key has none in that state
		 */
		public char getKeyChar(int scanCode, int modifiers) {
			char[] table = getKeyCharTable(modifiers & (ActionEvent.SHIFT_MASK | ActionEvent.ALT_MASK));
			if (table == null || scanCode >= table.length)
				return 0;
			return table[scanCode];
		}

		public boolean isDeadKey(char c) {
			char[][] table = getDeadKeyTable();
			if (table == null)
				return false;
			int column = deadColumn(table);
			for (int i = 0; i < table.length; i++) {
				if (table[i][column] == c)
					return true;
			}
			return false;
		}

		/**
		 * @return the character the dead key makes with the key, or 0 if they do not combine
		 */
		public char compose(char deadKey, char c) {
			char[][] table = getDeadKeyTable();
			if (table == null)
				return 0;
			int column = deadColumn(table);
			for (int i = 0; i < table.length; i++) {
				if (table[i][column] == deadKey && table[i][1 - column] == c)
					return table[i][2];
			}
			return 0;
		}

		/**
		 * The dead keys are few and each combines with many keys, so theirs is the column with
		 * fewer different characters.
		 */
		private int deadColumn(char[][] table) {
			if (deadColumn < 0) {
				HashSet first = new HashSet();
				HashSet second = new HashSet();
				for (int i = 0; i < table.length; i++) {
					first.add(Character.valueOf(table[i][0]));
					second.add(Character.valueOf(table[i][1]));
				}
				deadColumn = first.size() <= second.size() ? 0 : 1;
			}
			return deadColumn;
		}
	}
}
