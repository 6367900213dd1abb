package uk.co.calvanex.system.device;

import jpos.JposException;

import uk.co.calvanex.system.iface.IDeviceIndicators;

/**
 * IBM 4690 POS Keyboard support.  It enhances the basic POSKeyboard
 * class with features that are specific to the IBM 4690 series of
 * POS workstations.
 * <p>
 * In particular, it provides access to the keyboard indicator LEDs
 * through Direct I/O.
 **/
public class IBM4690POSKeyboard extends POSKeyboard implements IDeviceIndicators {

	/** The state of the keyboard indicators. */
	private boolean indicators[] = new boolean[4];

	/** {@inheritDoc} */
	public int getIndicatorCount() { return indicators.length; }
	/** {@inheritDoc} */
	public int getIndicator(int index) { return indicators[index]? ON: OFF; }

	/** {@inheritDoc} */
	public void setIndicator(int index, int state) {
		// The index must be 0 to 3, or an ArrayIndexOutOfBoundsException is thrown before the
		// driver is called. Any nonzero state counts as on, which getIndicator then reports as 2.
		indicators[index] = state!=OFF;
		// One bit per LED: index 2 gives mask 4. The stored state is kept even if the driver call
		// fails.
		setIndicatorImpl(1<<index, indicators[index]);
	}

	/**
	 * Control the indicator LEDs.
	 *
	 * @param mask bit mask setting the corresponding LED.
	 * @param state <code>true</code> to turn on LED.
	 */
	private void setIndicatorImpl(int mask, boolean state) {
		// Errors controlling the LEDs are ignored.
		try {
			int[] data = new int[] { mask };
			// 201 turns the masked LED on and 202 turns it off.
			posKeyboardDriver.directIO(state? 201: 202, data, null);
		} catch (JposException e) {
		}
	}


} // IBM4690POSKeyboard
