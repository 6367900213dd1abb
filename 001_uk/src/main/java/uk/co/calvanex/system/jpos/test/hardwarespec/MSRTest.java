package uk.co.calvanex.system.jpos.test.hardwarespec;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jpos.JposException;
import jpos.MSRControl12;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import uk.co.calvanex.system.device.ServiceFactory;

/**.This class tests the jpos spec for the Magnetic Stripe Reader
 * using messages
 *
 */
public class MSRTest extends BasicTest {
	/**.The jpos MSR driver
	 */
	private MSRControl12 msrDriver;
	private final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

	/**.Creates a new instance and opens the given service, or the
	 * simulated MSR if none is supplied
	 *
	 * @param args the service name
	 */
	public static void main(String[] args) {
		try {
			java.beans.Beans.setDesignTime(true);
			(new MSRTest()).process(args.length > 0 ? args[0] : "uk.co.calvanex.system.devsim.MSR");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**.Opens, claims and enables the specified service.
	 *
	 * @param	name specifies the MSR to open
	 * @exception JposException if there is an error.
	 */
	private void process(String name) throws JposException {
		// The cast assumes the factory returns an MSRControl12 for the "MSR" category. Anything
		// else fails here with a ClassCastException, before any listener is added.
		msrDriver = (MSRControl12)ServiceFactory.openControl(name, "MSR");
		//Add the event listeners
		System.out.println("Adding Data Listener");
		// Listeners are registered before the device is claimed and enabled, so no event raised
		// once it is enabled goes unheard.
		msrDriver.addDataListener(this);
		System.out.println("Adding Direct IO Listener");
		msrDriver.addDirectIOListener(this);
		System.out.println("Adding Error Listener");
		msrDriver.addErrorListener(this);
		//Claim the MSR
		System.out.println("Claiming MSR");
		// A timeout of 0 makes claim return at once, throwing if the device is held elsewhere,
		// rather than waiting. The claim has to come before DeviceEnabled is set.
		msrDriver.claim(0);
		//Enable the device
		System.out.println("DeviceEnabled=True");
		msrDriver.setDeviceEnabled(true);		
		//Enable data events
		System.out.println("DataEventEnabled=True");
		// Data events are delivered only once the device is enabled, so this step comes last.
		msrDriver.setDataEventEnabled(true);
		System.out.println("MSR is ready for a data event. Please scan a card.");
	}
	
	/**.Called whenever there is an error. Prints out the event
	 *
	 * @param	e the error event occuring
	 */

	public void fireErrorEvent(ErrorEvent e) {
		System.out.println(e);
	}

	/**.Called when a card is swiped. Reads the data returned within the event
	 *
	 * @param	e the data event occuring
	 */
	public void fireDataEvent(DataEvent e) {
		// Each property is read in its own try block, so one failing read does not stop the rest
		// from printing. After a failure the event thread blocks in pressEnter until Enter is
		// typed, and only then prints the stack trace.
		try
		{
			// Track bytes are turned into text with the platform default charset. An empty track
			// prints as an empty field.
			System.out.println("track1Data:\t" + text(msrDriver.getTrack1Data()));
		}
		catch(JposException t)
		{
			System.out.println("Error while getting TrackData 1. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("track2Data:\t" + text(msrDriver.getTrack2Data()));
		}
		catch(JposException t)
		{		
			System.out.println("Error while getting TrackData 2. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("track3Data:\t" + text(msrDriver.getTrack3Data()));
		}
		catch(JposException t)
		{
			System.out.println("Error while getting Trackdata 3. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("accountNumber:\t" + msrDriver.getAccountNumber());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting Account Number. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("expirationDate:\t" + msrDriver.getExpirationDate());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting Expiration Date. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("firstName:\t" + msrDriver.getFirstName());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting first name. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("middleInitial:\t" + msrDriver.getMiddleInitial());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting middle initial. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("serviceCode:\t" + msrDriver.getServiceCode());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting Service code. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("suffix:\t" + msrDriver.getSuffix());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting Suffix. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("surname:\t" + msrDriver.getSurname());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting surname. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("title:\t" + msrDriver.getTitle());
		}
		catch(JposException t)
		{
			System.out.println("Error while getting title. Please note the error.");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("track1DiscretionaryData:\t" + text(msrDriver.getTrack1DiscretionaryData()));
		}
		catch(JposException t)
		{
			System.out.println("Error while getting discretionary data 1");
			pressEnter();
			t.printStackTrace();
		}
		try
		{
			System.out.println("track2DiscretionaryData:\t" + text(msrDriver.getTrack2DiscretionaryData()));
		}
		catch(JposException t)
		{
			System.out.println("Error while getting discretionary data 2");
			pressEnter();
			t.printStackTrace();
		}
		//Have to turn the events back to true
		try
		{
			// JavaPOS clears DataEventEnabled when it delivers a data event, so without this only
			// the first swipe would be reported.
			msrDriver.setDataEventEnabled(true);
			System.out.println("MSR is ready for a data event. Please scan a card.");
		}
		catch(JposException t)
		{
			System.out.println("Error setting data event enabled back to true");
			pressEnter();
			t.printStackTrace();
		}
	}

	/**.Tests the clear input functionality of the MSR
	 *
	 */
	private void testClearInput() {
		try {
			msrDriver.clearInput();
		} catch (JposException e) {
			e.printStackTrace();
		}
	}
	
	/**.Waits for return to be pressed
	 */
	private void pressEnter() {
	    // One reader on System.in serves every call. The line read is discarded, and an
	    // IOException simply ends the wait.
	    String input = "";
	    BufferedReader in = stdin;
		System.out.println("Please note the error and press enter to continue");
		try
		{
			input = in.readLine();
		}
		catch(IOException e) {}
	}
	
	// decode the bytes for printing, giving null for missing data
	private static String text(byte[] data)
	{
		return data == null ? null : new String(data);
	}
}
