/*
 * Runs a small window that drives a cheque reader through its control and prints what it reads.
 * process shows the window, opens the control for the given service key and registers this object
 * for data, direct-IO and error events. It then claims and enables the device and runs one
 * insertion cycle. Each DataEvent prints the decoded cheque fields and turns data events back on.
 * Closing the window runs a removal cycle, closes the control and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Label;
import java.awt.event.WindowEvent;

import jpos.JposException;
import jpos.MICRControl12;
import jpos.events.DataEvent;

import uk.co.calvanex.system.device.ServiceFactory;

public class MICR extends BasicTest
{
	// the instance of the MICR control
	private MICRControl12 micrDriver;
	
	// ***************************************************************************
	// ** main ******************************************************************
	// ***************************************************************************
	public static void main(String args[])
	{
		try
		{
			// The first argument, if any, selects the service key, otherwise the built-in default
			// is used; a failure in open, claim or insertion is only printed, and the window stays
			// up.
			new MICR().process(args.length>0 ? args[0] : "uk.co.calvanex.system.devsim.MICR");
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
		add(new Label("Swipe a cheque"));
		pack();
		show();
		// Without window events enabled, processWindowEvent never sees WINDOW_CLOSING, so the
		// close button would neither release the device nor exit.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// Open the control
		micrDriver = (MICRControl12) ServiceFactory.openControl(serviceKey, "MICR");
		
		// Enable callbacks
		micrDriver.addDataListener(this);
		// Listeners are added before data events are enabled, so no event is raised with nobody
		// listening.
		micrDriver.addDirectIOListener(this);
		micrDriver.addErrorListener(this);
		
		// Enable access and deviceEnable
		micrDriver.claim(1000);
		// Order matters: the claim (up to 1000 ms) must succeed before the device can be enabled,
		// and it must be enabled before data events are useful.
		micrDriver.setDeviceEnabled(true);
		micrDriver.setDataEventEnabled(true);
		
		// Trigger an Insertion Event
		micrDriver.beginInsertion(1000);
		// Insertion mode waits up to 1000 ms for a cheque; ending it lets the read complete and
		// arrive as a DataEvent.
		micrDriver.endInsertion();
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
				// Removal mirrors the insertion cycle before close; if any step throws, the later
				// steps are skipped.
				micrDriver.beginRemoval(1000);
				micrDriver.endRemoval();
				micrDriver.close();
			}
			catch (Throwable x)
			{
				x.printStackTrace();
			}
			// Exit runs even when removal or close threw.
			System.exit(0);
		}
	}
	
	// ***************************************************************************
	// ** public fireDataEvent() **************************************************
	// ***************************************************************************
	public void fireDataEvent(DataEvent e)
	{
		System.out.println(e);
		// Under JavaPOS, delivering a DataEvent turns DataEventEnabled off, so the re-enable below
		// lets later cheques report; any getter that throws skips the remaining prints and that
		// re-enable.
		try
		{
			// Echo whatever was read
			System.out.println("rawData:\t"+micrDriver.getRawData());
			System.out.println("accountNumber:\t"+micrDriver.getAccountNumber());
			System.out.println("amount:\t"+micrDriver.getAmount());
			System.out.println("bankNumber:\t"+micrDriver.getBankNumber());
			System.out.println("checkType:\t"+micrDriver.getCheckType());
			System.out.println("countryCode:\t"+micrDriver.getCountryCode());
			System.out.println("epc:\t"+micrDriver.getEPC());
			System.out.println("serialNumber:\t"+micrDriver.getSerialNumber());
			System.out.println("transitNumber:\t"+micrDriver.getTransitNumber());
			
			// re-enable data events
			micrDriver.setDataEventEnabled(true);
		}
		catch (Throwable x)
		{
			x.printStackTrace();
		}
	}
}
