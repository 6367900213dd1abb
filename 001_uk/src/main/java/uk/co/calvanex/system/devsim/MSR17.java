package uk.co.calvanex.system.devsim;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService17;

public class MSR17 extends MSR implements ActionListener, JposConst, ItemListener, MSRService17 {
	private boolean transmitSentinels;

	/**
	 * In the JavaPOS encoding, major*1000000 + minor*1000 + build, this is version 1.7.0.
	 */
	public int getDeviceServiceVersion() {
		return 1007000;
	}
	
	/**
	 * The simulator can always transmit the sentinels; setTransmitSentinels turns them on.
	 */
	public boolean getCapTransmitSentinels() throws JposException {
		return true;
	}
	
	public byte[] getTrack4Data() throws JposException { return null; }
	/**
	 * This reports the last value passed to setTransmitSentinels, false until it is set.
	 */
	public boolean getTransmitSentinels() throws JposException {
		return transmitSentinels;
	}

	public void setTransmitSentinels(boolean transmit) throws JposException {
		transmitSentinels = transmit;
	}

	public byte[] getTrack1Data() {
		if (transmitSentinels) 
			return ("%" + field[0].getText() + "?").getBytes();
		return super.getTrack1Data();
	}

	public byte[] getTrack2Data() {
		// some test account numbers get non-standard sentinels or none at all
		if (transmitSentinels) 
			if (getAccountNumber().equals("4015501234567891"))
				return ("#" + field[1].getText() + "!").getBytes();
			else if (getAccountNumber().equals("12345678901234567"))
				return ("#" + field[1].getText() + "!").getBytes();
			else if (getAccountNumber().equals("4015509876543211"))
				return field[1].getText().getBytes();
			else
				return (";" + field[1].getText() + "?").getBytes();
		// Without sentinels, the raw field text is returned.
		return super.getTrack2Data();
	}
}
