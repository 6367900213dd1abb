/*
 * Extends the JavaPOS Scale control with live-weigh extras, each of which forwards to the
 * inherited service12 when that service implements LiveWeighScaleService. When it does not, the
 * methods fall back in three ways. getCapLiveWeight reports false, the string getters return null,
 * and getCapDetectOverweight and readLiveWeight throw JPOS_E_ILLEGAL. Callers must therefore catch
 * an exception for the last two and check for null on the getters.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scale;

public class LiveWeighScale extends Scale
{
	/**
	 * Returns false rather than throwing, so a caller can test for live weight on any scale
	 * service without catching an exception.
	 */
	public boolean getCapLiveWeight() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return false;
		return ((LiveWeighScaleService) service12).getCapLiveWeight();
	}

	/**
	 * Unlike getCapLiveWeight, a service without the extension raises JPOS_E_ILLEGAL here instead
	 * of answering false.
	 */
	public boolean getCapDetectOverweight() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		return ((LiveWeighScaleService) service12).getCapDetectOverweight();
	}

	/**
	 * A null result marks a service without the extension, and every string getter below uses the
	 * same fallback.
	 */
	public String getMinimumWeightString() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getMinimumWeightString();
	}

	public String getMaximumWeightString() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getMaximumWeightString();
	}

	public String getWeightIntervalString() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getWeightIntervalString();
	}

	public String getDisplayMake() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getDisplayMake();
	}

	public String getDisplayModel() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getDisplayModel();
	}

	public String getManufacturer() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getManufacturer();
	}

	public String getSerialNumber() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getSerialNumber();
	}

	public String getHardwareSerialNumber() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getHardwareSerialNumber();
	}

	public String getFirmwareVersion() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getFirmwareVersion();
	}

	public String getFirmwareChecksum() throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			return null;
		return ((LiveWeighScaleService) service12).getFirmwareChecksum();
	}

	/**
	 * Results come back through the arrays, which callers allocate and read at index 0, as
	 * ScalePlugin.zeroScale does with one-element arrays; with no extension there is nothing to
	 * fill, so the call throws.
	 */
	public void readLiveWeight(boolean ack, int[] weightData,
			boolean[] stable, boolean[] duplicate)
			throws JposException
	{
		if (!(service12 instanceof LiveWeighScaleService))
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		((LiveWeighScaleService) service12).readLiveWeight(ack, weightData, stable, duplicate);
	}
}
