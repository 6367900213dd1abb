package uk.co.calvanex.system.devsim;

import java.awt.Point;

import jpos.JposException;
import jpos.services.SignatureCaptureService14;

/**
 * Stub signature pad with no display. Captures start and end at once and never deliver a
 * signature: the point array is empty and the pad size is 0 by 0.
 */
public class NullSignatureCapture extends BasicSimulator implements SignatureCaptureService14 {
	public boolean getCapDisplay() {
		return false;
	}

	public boolean getCapRealTimeData() {
		return false;
	}

	public boolean getCapUserTerminated() {
		return false;
	}

	public int getMaximumX() throws JposException {
		return 0;
	}

	public int getMaximumY() throws JposException {
		return 0;
	}

	public Point[] getPointArray() throws JposException {
		return new Point[0];
	}

	public byte[] getRawData() throws JposException {
		return new byte[0];
	}

	public boolean getRealTimeDataEnabled() throws JposException {
		return false;
	}

	public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException {
		// There is no real-time data to switch on.
		if (realTimeDataEnabled)
			throw new JposException(JPOS_E_ILLEGAL, "Real-time data not supported");
	}

	public void beginCapture(String formName) throws JposException {
	}

	public void endCapture() throws JposException {
	}
}
