/*
 * A console harness for a JavaPOS scanner service. main opens the service named by the first
 * argument, or a default simulated scanner, and hands it to process. process registers this object
 * as data, direct IO and error listener, then claims the device, enables it, turns on data events
 * and asks for decoded labels. Each scan then arrives in fireDataEvent, which prints the event,
 * the label and a symbology name, and finally re-arms data events so the next scan is delivered.
 */
package uk.co.calvanex.system.jpos.test.hardwarespec;

import java.beans.Beans;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.ScannerControl12;
import jpos.events.DataEvent;

import uk.co.calvanex.system.device.ServiceFactory;

/**.This class is used for testing the Jpos driver.
 *
 *
 */
public class ScannerTest extends BasicTest implements ScannerConst {
	/**.The instance of the jpos driver
	 */
	private ScannerControl12 scannerDriver;

	public static void main(String[] args) {
		try {
			java.beans.Beans.setDesignTime(true);
			(new ScannerTest()).process(args.length > 0 ? args[0] : "uk.co.calvanex.system.devsim.Scanner");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**.Opens, claims and enables the specified service.
	 *
	 * @param	name specifies the scanner to open
	 * @exception JposException if there is an error.
	 */
	private void process(String name) throws JposException {
		scannerDriver = (ScannerControl12)ServiceFactory.openControl(name, "Scanner");
		System.out.println("Adding Data Listener");
		scannerDriver.addDataListener(this);
		System.out.println("Adding Direct IO Listener");
		scannerDriver.addDirectIOListener(this);
		System.out.println("Adding Error Listener");
		scannerDriver.addErrorListener(this);
		System.out.println("Claiming the device");
		// Claiming must come before enabling the device. A timeout of 0 makes the claim fail at
		// once, rather than wait, if another control holds the scanner.
		scannerDriver.claim(0);
		System.out.println("Enabling the device");
		scannerDriver.setDeviceEnabled(true);
		System.out.println("DataEventEnabled=true");
		scannerDriver.setDataEventEnabled(true);
		System.out.println("DecodeData=True");
		scannerDriver.setDecodeData(true);
	}
	
	/*
	 * Fires when an event is received
	 */
	public void fireDataEvent(DataEvent e) {
		System.out.println(e);
		try {
			String symbology = "Unknown";
			// Any type code not listed below leaves the name as "Unknown", so unexpected codes are
			// still printed rather than rejected.
			switch (scannerDriver.getScanDataType()) {
				case SCAN_SDT_UPCA :
					symbology = "UPCA";
					break;
				case SCAN_SDT_UPCE :
					symbology = "UPCE";
					break;
				case SCAN_SDT_EAN8 :
					symbology = "EAN8";
					break;
				case SCAN_SDT_EAN13 :
					symbology = "EAN13";
					break;
				case SCAN_SDT_TF :
					symbology = "TF";
					break;
				case SCAN_SDT_ITF :
					symbology = "ITF";
					break;
				case SCAN_SDT_Codabar :
					symbology = "Codabar";
					break;
				case SCAN_SDT_Code39 :
					symbology = "Code39";
					break;
				case SCAN_SDT_Code93 :
					symbology = "Code93";
					break;
				case SCAN_SDT_Code128 :
					symbology = "Code128";
					break;
				case SCAN_SDT_UPCA_S :
					symbology = "UPCA_S";
					break;
				case SCAN_SDT_UPCE_S :
					symbology = "UPCE_S";
					break;
				case SCAN_SDT_UPCD1 :
					symbology = "UPCD1";
					break;
				case SCAN_SDT_UPCD2 :
					symbology = "UPCD2";
					break;
				case SCAN_SDT_UPCD3 :
					symbology = "UPCD3";
					break;
				case SCAN_SDT_UPCD4 :
					symbology = "UPCD4";
					break;
				case SCAN_SDT_UPCD5 :
					symbology = "UPCD5";
					break;
				case SCAN_SDT_EAN8_S :
					symbology = "EAN8_S";
					break;
				case SCAN_SDT_EAN13_S :
					symbology = "EAN13_S";
					break;
				case SCAN_SDT_EAN128 :
					symbology = "EAN128";
					break;
				case SCAN_SDT_OCRA :
					symbology = "OCRA";
					break;
				case SCAN_SDT_OCRB :
					symbology = "OCRB";
					break;
				case SCAN_SDT_PDF417 :
					symbology = "PDF417";
					break;
				case SCAN_SDT_MAXICODE :
					symbology = "MAXICODE";
					break;
				case SCAN_SDT_OTHER :
					symbology = "Other";
					break;
			}
			// The label bytes are decoded with the platform default charset.
			System.out.println(new String(scannerDriver.getScanDataLabel()));
			System.out.println(symbology);
			// JavaPOS turns DataEventEnabled off after delivering a data event, so without this
			// line only the first scan would ever be reported.
			scannerDriver.setDataEventEnabled(true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
