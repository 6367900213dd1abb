/*
 * Runs a window that shows, for each card swipe, the track data and decoded card fields from a
 * magnetic stripe reader control. process builds the card panel first and then opens, claims and
 * enables the control with this object as listener. fireDataEvent copies each field into its text
 * box and also prints it, and fireErrorEvent updates the counters. Both handlers depend on the
 * field array, which only createCardPanel fills, and both set DataEventEnabled again so later
 * swipes still raise events. Closing the window closes the control and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import jpos.JposException;
import jpos.MSRControl12;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import uk.co.calvanex.system.device.ServiceFactory;

public class MSR extends BasicTest
{
	// the instance of the MSR control
	private MSRControl12 msrDriver;
	
	// details of the event count and the data from the data fields
	private final int FIELDS = 3;
	/**
	 * Slot 0 shows the driver's DataCount, slot 1 the local count of data events, slot 2 the error
	 * count; all stay null until createCardPanel runs.
	 */
	public TextField field[] = new TextField[FIELDS];
	/**
	 * Wide enough to show a full track; these boxes keep their old text when a later swipe has no
	 * value for them.
	 */
	private TextField track1Data = new TextField(70);
	private TextField track2Data = new TextField(70);
	private TextField track3Data = new TextField(70);
	private TextField accountNo = new TextField(20);
	private TextField expirationDate = new TextField(4);
	private TextField serviceCode = new TextField(4);
	private TextField surname = new TextField(20);
	private TextField middleInitial = new TextField(2);
	private TextField firstName = new TextField(20);
	private TextField title = new TextField(2);
	private TextField name = new TextField(2);
	
	// the count of data and error events received
	private int dataCounter = 0;
	private int dataCount = 0;
	/**
	 * Only incremented in fireErrorEvent, and only shown in field[2].
	 */
	private int errorCounter = 0;
	
	// ***************************************************************************
	// ** main ******************************************************************
	// ***************************************************************************
	public static void main(String args[])
	{
		try
		{
			Beans.setDesignTime(true);
			// With no argument the built-in default service key is used; any failure while
			// building the window or opening the control is printed, and main returns.
			new MSR().process(args.length>0 ? args[0] : "uk.co.calvanex.system.devsim.MSR");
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
		add(createCardPanel());
		// pack runs after the card panel is added, so the window is sized to fit it.
		pack();
		show();
		// Needed so processWindowEvent receives WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// Open the control
		msrDriver = (MSRControl12) ServiceFactory.openControl(serviceKey, "MSR");
		
		// Enable callbacks
		msrDriver.addDataListener(this);
		// Listeners are added before data events are turned on, so the first swipe is not missed.
		msrDriver.addDirectIOListener(this);
		msrDriver.addErrorListener(this);
		
		// Enable access and deviceEnable
		msrDriver.claim(1000);
		// The claim (up to 1000 ms) must come before enabling the device, which must come before
		// enabling data events.
		msrDriver.setDeviceEnabled(true);
		msrDriver.setDataEventEnabled(true);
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
				// close is the only call made here, and any exception from it is printed before
				// exit.
				msrDriver.close();
			}
			catch (Throwable x)
			{
				x.printStackTrace();
			}
			System.exit(0);
		}
	}
	
	// ***************************************************************************
	// ** public fireDataEvent() **************************************************
	// ***************************************************************************
	public void fireDataEvent(DataEvent e)
	{
		// The local counter goes up before any driver read, so field[1] counts events even when
		// every property read fails.
		System.out.println("Data Event: "+e);
		try
		{
			// Echo whatever was swiped
			field[1].setText(Integer.toString(++dataCounter));
			// Each box is updated in its own try, so a missing value, which makes new String(null)
			// throw, leaves just that box unchanged and the rest still update.
			try
			{
				field[0].setText(Integer.toString(msrDriver.getDataCount()));
			}
			catch (NullPointerException npe)
			{
			}
			
			try
			{
				// The track bytes are decoded with the platform default charset.
				track1Data.setText(new String(msrDriver.getTrack1Data()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				track2Data.setText(new String(msrDriver.getTrack2Data()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				track3Data.setText(new String(msrDriver.getTrack3Data()));
			}
			catch (NullPointerException npe)
			{
			}
			
			try
			{
				// A null account number throws here and is swallowed, so the box keeps the
				// previous swipe's value.
				accountNo.setText(new String(msrDriver.getAccountNumber()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				expirationDate.setText(new String(msrDriver.getExpirationDate()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				serviceCode.setText(new String(msrDriver.getServiceCode()));
			}
			catch (NullPointerException npe)
			{
			}
			
			// The name boxes are filled in title, first name, middle initial, surname order,
			// matching their layout.
			try
			{
				title.setText(new String(msrDriver.getTitle()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				firstName.setText(new String(msrDriver.getFirstName()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				middleInitial.setText(new String(msrDriver.getMiddleInitial()));
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				surname.setText(new String(msrDriver.getSurname()));
			}
			catch (NullPointerException npe)
			{
			}
			
			// Byte-array tracks go through text, so a missing track prints "null" instead of
			// throwing; the string getters below print "null" the same way when they return null.
			System.out.println("track1Data:\t"+text(msrDriver.getTrack1Data()));
			System.out.println("track2Data:\t"+text(msrDriver.getTrack2Data()));
			System.out.println("track3Data:\t"+text(msrDriver.getTrack3Data()));
			
			System.out.println("accountNumber:\t"+msrDriver.getAccountNumber());
			System.out.println("expirationDate:\t"+msrDriver.getExpirationDate());
			System.out.println("firstName:\t"+msrDriver.getFirstName());
			System.out.println("middleInitial:\t"+msrDriver.getMiddleInitial());
			System.out.println("serviceCode:\t"+msrDriver.getServiceCode());
			System.out.println("suffix:\t"+msrDriver.getSuffix());
			System.out.println("surname:\t"+msrDriver.getSurname());
			System.out.println("title:\t"+msrDriver.getTitle());
			
			// Discretionary data is printed only, with no box on the panel.
			System.out.println("track1DiscretionaryData:\t"+text(msrDriver.getTrack1DiscretionaryData()));
			System.out.println("track2DiscretionaryData:\t"+text(msrDriver.getTrack2DiscretionaryData()));
			
			// re-enable data events
			msrDriver.setDataEventEnabled(true);
		}
		catch (Throwable x)
		{
			// A JposException from any getter above lands here, which also skips the data-event
			// re-enable, so no more swipes would be reported.
			x.printStackTrace();
		}
	}
	
	// ***************************************************************************
	// ** public fireErrorEvent() **************************************************
	// ***************************************************************************
	public void fireErrorEvent(ErrorEvent e)
	{
		// The data count read has its own try and any JposException is ignored, so the error
		// counter and re-enable below still run.
		System.out.println("Error Event: "+e);
		try
		{
			field[0].setText(Integer.toString(msrDriver.getDataCount()));
		}
		catch (JposException je)
		{
		}
		// Data events are switched back on after an error as well, so the reader keeps reporting
		// swipes.
		try
		{
			// Set the error count
			field[2].setText(Integer.toString(++errorCounter));
			
			// re-enable data events
			msrDriver.setDataEventEnabled(true);
		}
		catch (Throwable x)
		{
			x.printStackTrace();
		}
	}
	
	// ***************************************************************************
	// ** private createCardPanel() **********************************************
	// ***************************************************************************
	private Panel createCardPanel()
	{
		// Create the Card panel a vertical stack
		Panel myPanel = new Panel();
		// A grid with one column, so each panel added below takes the next row from the top.
		myPanel.setLayout(new GridLayout(7, 1));
		{
			// Create the Data Fields panel
			Panel panel = new Panel();
			// Two rows of three: the labels fill the top row and the text fields the bottom, so
			// each field[i] sits under its label.
			panel.setLayout(new GridLayout(2, 3));
			myPanel.add(panel);
			{
				panel.add(new Label("Driver Data Count"));
				panel.add(new Label("Data"));
				panel.add(new Label("Error"));
				// The field array is filled only here, so process must build this panel before the
				// control can raise events that write to it.
				panel.add(field[0] = new TextField(4));
				panel.add(field[1] = new TextField(4));
				panel.add(field[2] = new TextField(4));
			}
			
			// Create the track 1 Data panel
			panel = new Panel();
			panel.setLayout(new FlowLayout());
			myPanel.add(panel);
			{
				panel.add(new Label("Track 1"));
				panel.add(track1Data);
			}
			
			// Create the track 2 Data panel
			panel = new Panel();
			panel.setLayout(new FlowLayout());
			myPanel.add(panel);
			{
				panel.add(new Label("Track 2"));
				panel.add(track2Data);
			}
			
			// Create the track 3 Data panel
			panel = new Panel();
			panel.setLayout(new FlowLayout());
			myPanel.add(panel);
			{
				panel.add(new Label("Track 3"));
				panel.add(track3Data);
			}
			
			// Create the Account Nr Data panel
			panel = new Panel();
			panel.setLayout(new FlowLayout());
			myPanel.add(panel);
			{
				// Account number, expiry date and service code share one row in this order.
				panel.add(new Label("Account Nr/Exp Date/Service Code"));
				panel.add(accountNo);
				panel.add(expirationDate);
				panel.add(serviceCode);
			}
			
			// Create the Name Data panel
			panel = new Panel();
			panel.setLayout(new FlowLayout());
			myPanel.add(panel);
			{
				panel.add(new Label("Account Name"));
				panel.add(title);
				panel.add(firstName);
				panel.add(middleInitial);
				panel.add(surname);
			}
		}
		
		// return the panel created
		return myPanel;
	}
	
	// decode the bytes for printing, giving null for missing data
	private static String text(byte[] data)
	{
		// new String(byte[]) throws on null, so the check keeps a missing field printable.
		return data == null ? null : new String(data);
	}
}
