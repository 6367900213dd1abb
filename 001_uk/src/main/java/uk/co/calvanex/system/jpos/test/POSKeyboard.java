/*
 * Runs a window that lists each key event from a POS keyboard control. process builds a list with
 * a header row and a Clear button, then opens, claims and enables the control with this object as
 * listener. It asks for key-up events as well when the device supports them. fireDataEvent reads
 * the event type and key data, adds one line to the list and turns data events back on. The button
 * empties the list, and closing the window closes the control and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.POSKeyboardControl12;
import jpos.events.DataEvent;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.util.Sprint;

/**
 * Implementing the constants interface lets process use KBD_ET_DOWN_UP without qualification; the
 * ActionListener side serves the Clear button.
 */
public class POSKeyboard extends BasicTest implements POSKeyboardConst, ActionListener
{
	// the instance of the POSKeyboard control
	private POSKeyboardControl12 posKeyboardDriver;
	
	/** the instance of the UI components */
	private java.awt.Button button = new Button("Clear");
	/**
	 * 20 is the number of rows visible at once; more lines can be added and scrolled.
	 */
	private java.awt.List list = new List(20);
	
	// ***************************************************************************
	// ** main ******************************************************************
	// ***************************************************************************
	public static void main(String args[])
	{
		try
		{
			Beans.setDesignTime(true);
			// With no argument the built-in default service key is used; any failure is printed,
			// and main returns.
			new POSKeyboard().process(args.length>0 ? args[0] : "uk.co.calvanex.system.devsim.POSKeyboard");
		}
		catch (Throwable x)
		{
			x.printStackTrace();
		}
	}
	
	// ***************************************************************************
	// ** private process() ******************************************************
	// ***************************************************************************
	private void process(String serviceKey) throws JposException
	{
		// Setup the display
		add("Center", list);
		add("South", button);
		{
			// The header is an ordinary list item, so Clear removes it along with the key lines.
			list.add("Action:  KeyCode:   ScanCode:  ");
			button.addActionListener(this);
		}
		pack();
		show();
		// Needed so processWindowEvent receives WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// Open the control
		posKeyboardDriver = (POSKeyboardControl12) ServiceFactory.openControl(serviceKey, "POSKeyboard");
		
		// Enable callbacks
		posKeyboardDriver.addDataListener(this);
		// Listeners are added before data events are enabled, so no key press is missed.
		posKeyboardDriver.addDirectIOListener(this);
		posKeyboardDriver.addErrorListener(this);
		
		// Enable access and deviceEnable
		posKeyboardDriver.claim(1000);
		// The claim (up to 1000 ms) must succeed before the device can be enabled.
		posKeyboardDriver.setDeviceEnabled(true);
		// The event-type choice is made after enabling, and only when the capability reports true,
		// so devices without key-up keep their default setting.
		posKeyboardDriver.setDataEventEnabled(true);
		// report key releases as well when the device supports them
		if (posKeyboardDriver.getCapKeyUp())
			posKeyboardDriver.setEventTypes(KBD_ET_DOWN_UP);
	}
	
	// ***************************************************************************
	// ** protected processWindowEvent() *****************************************
	// ***************************************************************************
	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			try
			{
				posKeyboardDriver.close();
			}
			catch (Throwable x)
			{
				x.printStackTrace();
			}
			System.exit(0);
		}
	}
	
	// ***************************************************************************
	// ** public actionPerformed() ***********************************************
	// ***************************************************************************
	public void actionPerformed(ActionEvent e)
	{
		// Removes every line, including the header.
		list.clear();
	}
	
	// ***************************************************************************
	// ** public fireDataEvent() **************************************************
	// ***************************************************************************
	public void fireDataEvent(DataEvent e)
	{
		System.out.println(e);
		try
		{
			String type;
			
			// Type 1 is shown as Down, 2 as Up, and any other value as Unknown.
			switch (posKeyboardDriver.getPOSKeyEventType())
			{
			case 1:
				type = "Down";
				break;
			
			case 2:
				type = "Up";
				break;
			
			default:
				type = "Unknown";
			}
			
			// The high 16 bits are shown as KeyCode and the low 16 as ScanCode; for data
			// 0x001E0041 that gives KeyCode 0x1E and ScanCode 0x41. The mask after the shift keeps
			// a negative value from carrying sign bits into the KeyCode.
			int data = posKeyboardDriver.getPOSKeyData();
			list.add(Sprint.f("%8s KeyCode %02x ScanCode %02x", type, new Integer((data>>16) & 0xffff), new Integer(data & 0xffff)));
			
			// re-enable data events
			posKeyboardDriver.setDataEventEnabled(true);
		}
		catch (Throwable x)
		{
			// A failure in any read or in the format skips both the list line and the re-enable,
			// so later keys would not be reported.
			x.printStackTrace();
		}
	}
}
