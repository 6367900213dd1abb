package uk.co.calvanex.system.iface2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Vector;

import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPosInputEx;

//{{{ Class IInputManager

public interface IInputManager extends IInstanceComponent
{
	//{{{ addPosInput

	/**
	 * Add a filter object to the system
	 *
	 * @param posInput Input filter to add
	 */

	public void addPosInput (IPosInputEx posInput);
	
	/**
	 * Counterpart of addPosInput. Pass the same instance that was added so the filter can be found
	 * and removed.
	 */
	public void removePosInput (IPosInputEx posInput);

	//}}}

	//{{{ fetchPosInput

	/**
	 * Retrieve the initial input handler polymorphically. This is typically
	 * determined by the current context.
	 *
	 * @return Required input handler
	 */

	public IPosInputEx fetchPosInput();

	//}}}

	//{{{ preprocessKeyEvent

	/**
	 * Preprocess a key event
	 *
	 * @param e Event to preprocess
	 */
 
	public void preprocessKeyEvent (KeyEvent e);

	//}}}

	//{{{ getInput

	/**
	 * Fetch an input value from the environment. If no value is passed and a
	 * prompt is not specified, waits infinitely until value is provided.
	 *
	 * @param inputType Prompt type required by prompt
	 * @param prompt Prompt to display
	 * @param resetInput Start input from scratch, not from current display
	 * @param supplied Value previously supplied from context
	 * @param currencyInfo Currency data
	 * @param resetScreen Return to applications screen before this screen executed
	 */

	public IInput getInput (Vector inputType, boolean isPrompt,
				String prompt, boolean resetInput, Object supplied,
				ICurrencyInfo currencyInfo, boolean resetScreen);

	//}}}

	public boolean getHourglassWhenBusy();
	/**
	 * Setter for the flag read by getHourglassWhenBusy. It only controls the busy indication, not
	 * whether input is accepted.
	 */
	public void setHourglassWhenBusy(boolean value);
	/**
	 * Returned as a String, whatever form the input takes elsewhere.
	 */
	public String getCurrentInputValue();
	/**
	 * Returns a plain AWT Component, so no particular subclass can be assumed.
	 */
	public Component getLastComponent();
}

//}}}
