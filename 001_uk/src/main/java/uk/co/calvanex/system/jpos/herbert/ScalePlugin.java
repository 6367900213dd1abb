/*
 * Base for serial-port scale drivers: subclasses supply identity, weight limits and readLiveWeight
 * over the shared port streams, while this class supplies default make, manufacturer and
 * overweight capability plus a common zeroScale. zeroScale drains pending input and logs the
 * current weight. It then sends 'Z' and expects a three-byte reply of CR, then 'Z' or 'Q', then
 * LF. After that it polls until the weight reads zero and stable twice.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;

import jpos.JposConst;
import jpos.JposException;

import org.apache.log4j.Logger;

abstract class ScalePlugin implements JposConst
{
	SerialPort port;
	InputStream inp;
	OutputStream out;
	Logger log;

	ScalePlugin(SerialPort port, InputStream inp, OutputStream out, Logger log)
	{
		this.port = port;
		this.inp = inp;
		this.out = out;
		this.log = log;
	}

	boolean getCapDetectOverweight()
	{
		return true;
	}

	abstract String getPhysicalDeviceDescription();

	abstract String getPhysicalDeviceName();

	abstract int getMaximumWeight();

	abstract String getMinimumWeightString();

	abstract String getMaximumWeightString();

	abstract String getWeightIntervalString();

	String getDisplayMake()
	{
		return "Herbert";
	}

	abstract String getDisplayModel();

	String getManufacturer()
	{
		return "Herbert Retail Ltd.";
	}

	abstract String getSerialNumber()
		throws JposException;

	abstract String getHardwareSerialNumber()
		throws JposException;

	abstract String getFirmwareVersion()
		throws JposException;

	abstract String getFirmwareChecksum()
		throws JposException;

	abstract void readLiveWeight(boolean ack, int[] weightData,
		boolean[] stable, boolean[] duplicate)
		throws JposException;

	/**
	 * Decides whether a 'Q' reply to the zero command counts as failure; when false, the reply is
	 * only logged and polling goes ahead.
	 */
	abstract boolean zeroReturnsStatus();

	void zeroScale()
		throws JposException
	{
		try
		{
			int[] wd = new int[1];
			boolean[] st = new boolean[1];
			boolean[] dup = new boolean[1];

			// Consume buffered input
			while (inp.read() > 0)
			{
			}

			try
			{
				readLiveWeight(false, wd, st, dup);
				log.info("Weight before zeroing: " + wd[0] + " stable: " + st[0]);
			}
			catch (JposException e)
			{
				log.info("Weight before zeroing: error " + e);
			}

			log.info("Sending zero command");
			out.write('Z');
			out.flush();

			int weight = 0;
			int response = 0;
			// End of stream at any of the three bytes is reported as a timeout, and a wrong byte
			// is reported as a failure.
			for (int i = 0; i < 3; ++i)
			{
				int j = inp.read();
				if (j < 0)
					throw new JposException(JposConst.JPOS_E_TIMEOUT);
				switch (i)
				{
				case 0:
					if (j != 0x0d)
						throw new JposException(JposConst.JPOS_E_FAILURE);
					break;
				case 1:
					if (j != 'Z' && j != 'Q')
						throw new JposException(JposConst.JPOS_E_FAILURE);
					response = j;
					break;
				case 2:
					if (j != 0x0a)
						throw new JposException(JposConst.JPOS_E_FAILURE);
					break;
				}
			}

			log.info("Scale response to zero command was " + (char) response);

			if (response == 'Q' && zeroReturnsStatus())
				throw new JposException(JposConst.JPOS_E_FAILURE);

			// Five polls 300 ms apart, about 1.5 s in all; the two zero-and-stable readings need
			// not be consecutive, because a nonzero reading or a failed read does not reset count.
			int count = 0;
			for (int retries = 0; retries < 5; ++retries)
			{
				try
				{
					Thread.sleep(300);
				}
				catch (Exception e)
				{
				}
				try
				{
					readLiveWeight(false, wd, st, dup);
					log.info("Weight after zeroing " + wd[0] + " stable " + st[0]);
					if (wd[0] == 0 && st[0] && ++count == 2)
						return;
				}
				catch (JposException e)
				{
				}
			}
			// Reached when five polls never gave two zero-and-stable readings.
			throw new JposException(JposConst.JPOS_E_FAILURE);
		}
		catch (IOException e)
		{
			// Any stream error is reported as JPOS_E_FAILURE without its cause.
			throw new JposException(JposConst.JPOS_E_FAILURE);
		}
	}

}
