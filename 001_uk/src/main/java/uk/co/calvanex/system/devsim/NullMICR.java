/*
 * Simulates a cheque reader that never reads anything. Every data getter returns null or 0, and
 * the insertion and removal calls return at once, so a caller's begin/end sequence finishes
 * without error but yields no data.
 */
package uk.co.calvanex.system.devsim;

import jpos.JposException;
import jpos.services.MICRService14;

public class NullMICR extends BasicSimulator implements MICRService14 {

	public boolean getCapValidationDevice() {
		return false;
	}

	public String getAccountNumber() {
		return null;
	}

	public String getAmount() {
		return null;
	}

	public String getBankNumber() {
		return null;
	}

	public int getCheckType() {
		return 0;
	}

	public int getCountryCode() {
		return 0;
	}

	public String getEPC() {
		return null;
	}

	public String getRawData() {
		return null;
	}

	public String getSerialNumber() {
		return null;
	}

	public String getTransitNumber() {
		return null;
	}

	public void beginInsertion(int timeout) throws JposException {
	}

	public void beginRemoval(int timeout) throws JposException {
	}

	public void endInsertion() throws JposException {
	}

	public void endRemoval() throws JposException {
	}

}
