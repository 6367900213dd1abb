/*
 * Wraps the normal device manager so that each input it returns is also written, through
 * Record.println, as one line of Java call text. The call names a deviceInput* method with the
 * input's fields as arguments, in the same order as the matching methods of Replay, so a recording
 * can be run back as a script. Results that are not IDeviceInput are returned without a line being
 * written.
 */
package uk.co.calvanex.system.util.test;

import java.util.Vector;

import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.engine2.DeviceManager;
import uk.co.calvanex.system.iface.IDeviceInput;
import uk.co.calvanex.system.iface.IMICRInput;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.IScaleInput;
import uk.co.calvanex.system.iface.IScannerInput;
import uk.co.calvanex.system.iface.ITrafficCounterInput;

/**
 * Extension of the device manager to retrieve and record inputs from
 * physical devices or logical sources.
 * 
 */

public class RecordDeviceManager extends DeviceManager {
	@Override
	public Object requestInput(Vector sources, Picture picture, boolean includeErrors) {
		// Record.synchronize is called only for requests that include errors, and it runs before
		// the superclass call blocks for input.
		if (includeErrors) {
			Record.synchronize();
		}
		Object input = super.requestInput(sources, picture, includeErrors);
		if (input instanceof IDeviceInput) {
			// The subtype checks run in a fixed order, and the first match decides the call
			// written. Any other IDeviceInput falls through to the plain deviceInput form, which
			// carries only the source name, value, changed and visible flags.
			if (input instanceof IMICRInput) {
				IMICRInput inp = (IMICRInput) input;
				// String fields are wrapped in escaped quotes, while ints and booleans are written
				// bare, so the text matches the parameter types of Replay.deviceInputMICR.
				Record.println("deviceInputMICR(\"" + inp.sourceName() + "\",\"" + inp.stringValue() + "\"," + inp.isChanged() + "," + inp.isVisible() + ",\""
						+ inp.getRawData() + "\",\"" + inp.getAccountNumber() + "\",\"" + inp.getAmount() + "\",\"" + inp.getBankNumber() + "\"," + inp.getCheckType()
						+ "," + inp.getCountryCode() + ",\"" + inp.getEPC() + "\",\"" + inp.getSerialNumber() + "\",\"" + inp.getTransitNumber() + "\");");
			} else if (input instanceof IMSRInput) {
				IMSRInput inp = (IMSRInput) input;
				Record.println("deviceInputMSR(\"" + inp.sourceName() + "\",\"" + inp.stringValue() + "\"," + inp.isChanged() + "," + inp.isVisible() + ",\""
						+ inp.getTrack1Data() + "\",\"" + inp.getTrack2Data() + "\",\"" + inp.getTrack3Data() + "\",\"" + inp.getAccountNumber() + "\",\""
						+ inp.getExpirationDate() + "\",\"" + inp.getTitle() + "\",\"" + inp.getFirstName() + "\",\"" + inp.getMiddleInitial() + "\",\""
						+ inp.getSurname() + "\",\"" + inp.getSuffix() + "\",\"" + inp.getServiceCode() + "\",\"" + inp.getTrack1DiscretionaryData() + "\",\""
						+ inp.getTrack2DiscretionaryData() + "\");");
			} else if (input instanceof IScaleInput) {
				IScaleInput inp = (IScaleInput) input;
				Record.println("deviceInputScale(\"" + inp.sourceName() + "\",\"" + inp.stringValue() + "\"," + inp.isChanged() + "," + inp.isVisible() + ","
						+ inp.getWeightUnit() + "," + inp.getWeight() + ");");
			} else if (input instanceof IScannerInput) {
				IScannerInput inp = (IScannerInput) input;
				Record.println("deviceInputScanner(\"" + inp.sourceName() + "\",\"" + inp.stringValue() + "\"," + inp.isChanged() + "," + inp.isVisible() + ",\""
						+ inp.getScanData() + "\",\"" + inp.getScanDataLabel() + "\"," + inp.getScanDataType() + ");");
			} else if (input instanceof ITrafficCounterInput) {
				ITrafficCounterInput inp = (ITrafficCounterInput) input;
				// Builds the per-door counts as a comma-separated list. For example, three doors
				// with counts 4, 0 and 7 give "4,0,7", which is placed inside new int[]{...}. Zero
				// doors give an empty array literal.
				String doors = "";
				for (int i = 0; i < inp.getDoors(); i++) {
					if (i > 0)
						doors += ",";
					doors += inp.getCount(i);
				}
				Record.println("deviceInputTrafficCounter(\"" + inp.sourceName() + "\",\"" + inp.stringValue() + "\"," + inp.isChanged() + "," + inp.isVisible() + ","
						+ inp.getDoors() + ",new int[]{" + doors + "}," + inp.getTotal() + ");");
			} else {
				IDeviceInput inp = (IDeviceInput) input;
				Record.println("deviceInput(\"" + inp.sourceName() + "\",\"" + inp.stringValue() + "\"," + inp.isChanged() + "," + inp.isVisible() + ");");
			}
		}
		// The input is returned unchanged, so recording does not alter what the caller of
		// requestInput receives.
		return input;
	}
}
