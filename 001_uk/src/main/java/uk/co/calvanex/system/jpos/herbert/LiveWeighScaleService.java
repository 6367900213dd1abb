/*
 * Declares the live-weigh extension a scale service implements on top of ScaleService16, which
 * LiveWeighScale needs to reach its extra getters and readLiveWeight. It also adds scale-specific
 * extended error codes for such services to report.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;
import jpos.services.ScaleService16;

public interface LiveWeighScaleService
	extends ScaleService16
{
	/**
	 * Extended error codes numbered consecutively from 202 to 209; compare against these constants
	 * rather than the raw numbers.
	 */
	public static final int JPOS_ESCAL_UNDERWEIGHT = 202;
	public static final int JPOS_ESCAL_ZEROING = 203;
	public static final int JPOS_ESCAL_UNCALIBRATED = 204;
	public static final int JPOS_ESCAL_MAINTENANCE = 205;
	public static final int JPOS_ESCAL_SELFTESTING = 206;
	public static final int JPOS_ESCAL_MUSTZERO = 207;
	public static final int JPOS_ESCAL_UNDERFLOW = 208;
	public static final int JPOS_ESCAL_OVERFLOW = 209;

	public boolean getCapLiveWeight() throws JposException;

	public boolean getCapDetectOverweight() throws JposException;

	public String getMinimumWeightString() throws JposException;

	public String getMaximumWeightString() throws JposException;

	public String getWeightIntervalString() throws JposException;

	public String getDisplayMake() throws JposException;

	public String getDisplayModel() throws JposException;

	public String getManufacturer() throws JposException;

	public String getSerialNumber() throws JposException;

	public String getHardwareSerialNumber() throws JposException;

	public String getFirmwareVersion() throws JposException;

	public String getFirmwareChecksum() throws JposException;

	/**
	 * Fills the caller's arrays instead of returning a value, so one call yields the weight
	 * together with the stable and duplicate flags.
	 */
	public void readLiveWeight(boolean ack, int[] weightData,
		boolean[] stable, boolean[] duplicate) throws JposException;
}
