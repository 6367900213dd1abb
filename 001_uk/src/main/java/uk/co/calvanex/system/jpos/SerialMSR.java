/*
 * Serial-port magnetic stripe reader service base that gets port opening from its parent and hands
 * every MSR property read or write, plus the interactive health check, to one MSRHelper built with
 * this service. Subclasses supply the device reading, while the helper holds the decoded card data
 * and settings that these getters return.
 */
package uk.co.calvanex.system.jpos;

import jpos.JposException;
import jpos.MSRConst;
import jpos.services.MSRService14;

/**
 * serial Magnetic Stripe Reader device service for JavaPOS
 * <P>
 * Base class for serial port MSRs.  The MSR properties are handled
 * by an MSRHelper.
 *
 */

public abstract class SerialMSR extends SerialPortService implements MSRService14, MSRConst
{
	
	// Capabilities helper
	protected MSRHelper helper = new MSRHelper(this);


	// The interactive health check is run by the helper
    public void checkHealth(int level) throws JposException
    {
        // Level 3 is the JavaPOS interactive check, which the helper runs; the internal and
        // external levels stay with the parent service.
        if (level != 3)
        {
            super.checkHealth(level);
        }
        else
        {
            helper.interactiveCheckHealth();
        }
    }

	/**
	 * Capability answers come from the helper, so the helper decides which card standards this
	 * reader reports.
	 */
	public boolean getCapISO()
	{
		return helper.getCapISO();
	};

	public boolean getCapJISOne()
	{
		return helper.getCapJISOne();
	};
	
	public boolean getCapJISTwo()
	{
		return helper.getCapJISTwo();
	};

	public String getAccountNumber()
	{
		return helper.getAccountNumber();
	};

	public boolean getDecodeData()
	{
		return helper.getDecodeData();
	};

	/**
	 * Setters pass straight to the helper, which owns the stored value that the matching getter
	 * reads back.
	 */
	public void setDecodeData(boolean b)
	{
		helper.setDecodeData(b);
	};

	public int getErrorReportingType()
	{
		return helper.getErrorReportingType();
	};

	public void setErrorReportingType(int i)
	{
		helper.setErrorReportingType(i);
	};

	public String getExpirationDate()
	{
		return helper.getExpirationDate();
	};

	public String getFirstName()
	{
		return helper.getFirstName();
	};

	public String getMiddleInitial()
	{
		return helper.getMiddleInitial();
	};

	public boolean getParseDecodeData()
	{
		return helper.getParseDecodeData();
	};

	public void setParseDecodeData(boolean b)
	{
		helper.setParseDecodeData(b);
	};

	public String getServiceCode()
	{
		return helper.getServiceCode();
	};

	public String getSuffix()
	{
		return helper.getSuffix();
	};

	public String getSurname()
	{
		return helper.getSurname();
	};

	public String getTitle()
	{
		return helper.getTitle();
	};

	public byte[] getTrack1Data()
	{
		return helper.getTrack1Data();
	};

	public byte[] getTrack1DiscretionaryData()
	{
		return helper.getTrack1DiscretionaryData();
	};

	public byte[] getTrack2Data()
	{
		return helper.getTrack2Data();
	};

	public byte[] getTrack2DiscretionaryData()
	{
		return helper.getTrack2DiscretionaryData();
	};

	public byte[] getTrack3Data()
	{
		return helper.getTrack3Data();
	};

	public int getTracksToRead()
	{
		return helper.getTracksToRead();
	};

	public void setTracksToRead(int i)
	{
		helper.setTracksToRead(i);
	};

	/**
	 * Exclusivity is reported by the helper rather than kept in this class.
	 */
	protected boolean isExclusive()
	{
		return helper.isExclusive();
	};

}
