/*
 * Simulates a scale that always weighs zero kilograms and has no display, tare or price support;
 * setters and the zeroing call accept their input and do nothing.
 */
package uk.co.calvanex.system.devsim;

import jpos.JposException;
import jpos.ScaleConst;
import jpos.services.ScaleService14;

public class NullScale extends BasicSimulator implements ScaleService14 {

	public boolean getCapDisplay() throws JposException {
		return false;
	}

	public int getMaximumWeight() throws JposException {
		return 1;
	}

	public int getWeightUnit() throws JposException {
		return ScaleConst.SCAL_WU_KILOGRAM;
	}

	/**
	 * Writes 0 into the first slot and ignores timeout. The array must be non-null and hold at
	 * least one element, otherwise the access throws.
	 */
	public void readWeight(int[] weightData, int timeout) throws JposException {
		weightData[0] = 0;
	}

	public boolean getAsyncMode() {
		return false;
	}

	public void zeroScale() {
	}

	public void displayText(String data) {
	}

	public boolean getCapPriceCalculating() {
		return false;
	}

	public void setTareWeight(int tareWeight) throws JposException {
	}

	public void setAsyncMode(boolean asyncMode) {
	}

	public boolean getCapTareWeight() {
		return false;
	}

	public long getSalesPrice() throws JposException {
		return 0;
	}

	public void setUnitPrice(long unitPrice) throws JposException {
	}

	public long getUnitPrice() throws JposException {
		return 0;
	}

	/**
	 * Reports zeroing as supported, so callers may invoke zeroScale, which returns without any
	 * action.
	 */
	public boolean getCapZeroScale() {
		return true;
	}

	public int getMaxDisplayTextChars() {
		return 0;
	}

	public boolean getCapDisplayText() {
		return false;
	}

	public int getTareWeight() throws JposException {
		return 0;
	}

}
