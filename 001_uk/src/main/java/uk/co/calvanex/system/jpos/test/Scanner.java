/*
 * Interactive AWT harness for a JavaPOS scanner. process shows two text fields, then opens and
 * claims the named service and enables it with data events and label decoding on. fireDataEvent,
 * given a data event, puts the decoded label in the first field and the symbology name in the
 * second, then enables data events again for the next scan. Closing the window closes the control
 * and exits.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.ScannerControl12;
import jpos.events.DataEvent;

import uk.co.calvanex.system.device.ServiceFactory;

public class Scanner extends BasicTest implements ScannerConst
{
	private ScannerControl12 scannerDriver;
	private TextField dataField = new TextField( 20);
	private TextField typeField = new TextField( 20);
	
	public static void main( String[] argv)
	{
		try
		{
			Beans.setDesignTime( true);
			new Scanner().process( argv.length > 0 ? argv[0] : "uk.co.calvanex.system.devsim.Scanner");
		}
		catch( Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void process( String name) throws JposException
	{
		setLayout( new GridLayout( 0, 1));
		add( dataField);
		add( typeField);
		pack();
		show();
		enableEvents( AWTEvent.WINDOW_EVENT_MASK);
		// The fields are shown before the service is opened, so a failing open leaves an empty
		// window.
		scannerDriver = (ScannerControl12)ServiceFactory.openControl( name, "Scanner");
		scannerDriver.addDataListener( this);
		scannerDriver.addDirectIOListener( this);
		scannerDriver.addErrorListener( this);
		scannerDriver.claim( 1000);
		scannerDriver.setDeviceEnabled( true);
		// Data events must be enabled for scans to be delivered, and DecodeData makes
		// ScanDataLabel hold the decoded label rather than the raw scan data.
		scannerDriver.setDataEventEnabled( true);
		scannerDriver.setDecodeData( true);
	}
	
	protected void processWindowEvent( WindowEvent e)
	{
		// Closing the window closes the control, only prints a failure, and exits either way.
		if( e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			try
			{
				scannerDriver.close();
			}
			catch( Throwable t)
			{
				t.printStackTrace();
			}
			System.exit( 0);
		}
	}
	
	public void fireDataEvent( DataEvent e)
	{
		// The event is printed to stdout first; any failure while reading the scan properties is
		// only printed.
		System.out.println( e);
		try
		{
			String symbology = "Unknown";
			// Maps the JavaPOS symbology code to a display name; a code outside these cases leaves
			// "Unknown".
			switch( scannerDriver.getScanDataType())
			{
				case SCAN_SDT_UPCA: symbology = "UPCA"; break;
				case SCAN_SDT_UPCE: symbology = "UPCE"; break;
				case SCAN_SDT_EAN8: symbology = "EAN8"; break;
				case SCAN_SDT_EAN13: symbology = "EAN13"; break;
				case SCAN_SDT_TF: symbology = "TF"; break;
				case SCAN_SDT_ITF: symbology = "ITF"; break;
				case SCAN_SDT_Codabar: symbology = "Codabar"; break;
				case SCAN_SDT_Code39: symbology = "Code39"; break;
				case SCAN_SDT_Code93: symbology = "Code93"; break;
				case SCAN_SDT_Code128: symbology = "Code128"; break;
				case SCAN_SDT_UPCA_S: symbology = "UPCA_S"; break;
				case SCAN_SDT_UPCE_S: symbology = "UPCE_S"; break;
				case SCAN_SDT_UPCD1: symbology = "UPCD1"; break;
				case SCAN_SDT_UPCD2: symbology = "UPCD2"; break;
				case SCAN_SDT_UPCD3: symbology = "UPCD3"; break;
				case SCAN_SDT_UPCD4: symbology = "UPCD4"; break;
				case SCAN_SDT_UPCD5: symbology = "UPCD5"; break;
				case SCAN_SDT_EAN8_S: symbology = "EAN8_S"; break;
				case SCAN_SDT_EAN13_S: symbology = "EAN13_S"; break;
				case SCAN_SDT_EAN128: symbology = "EAN128"; break;
				case SCAN_SDT_OCRA: symbology = "OCRA"; break;
				case SCAN_SDT_OCRB: symbology = "OCRB"; break;
				case SCAN_SDT_PDF417: symbology = "PDF417"; break;
				case SCAN_SDT_MAXICODE: symbology = "MAXICODE"; break;
				case SCAN_SDT_OTHER: symbology = "Other"; break;
			}
			// The label bytes become text through the platform default charset.
			dataField.setText( new String( scannerDriver.getScanDataLabel()));
			typeField.setText( symbology);
			
			// JavaPOS clears DataEventEnabled when it delivers a data event, so it is set again
			// here; without this only the first scan would be shown.
			scannerDriver.setDataEventEnabled( true);
		}
		catch( Throwable t)
		{
			t.printStackTrace();
		}
	}
}
