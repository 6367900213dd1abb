/*
 * Reads weights from a serial scale by driving a byte-level handshake in readWeight, and probes a
 * port with testPort to see whether such a scale answers. testPort sets the line parameters and
 * assigns the inp and out streams that readWeight relies on, so it must succeed before readWeight
 * is used. The first accepted frame also fixes type, which then picks the row of mpy and the
 * answers of getMaximumWeight and getWeightUnit. Apart from getCapDisplay, the optional scale
 * features are reported as absent and their setters do nothing.
 */
package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.ScaleConst;
import jpos.services.ScaleService14;

public class AveryScale extends SerialPortService implements ScaleService14, ScaleConst
{
	/* Protocol Definitions */
	
	private static final int NUL = 0x00; // 000000000 - Idle
	private static final int STX = 0x02; // 000000010 - Start of stream
	private static final int ETX = 0x03; // 000000011 - End of stream
	private static final int ENQ = 0x05; // 000000101 - Enquire
	private static final int ACK = 0x06; // 000000110 - Acknowledge
	private static final int CR = 0x0d;  // 000001101 - Frame accepted
	private static final int DC1 = 0x11; // 000010001 - Request frame
	private static final int NAK = 0x15; // 000010101 - Error reported
	private static final int CAN = 0x18; // 000011000 - Unable to change
	/**
	 * Marks a read that returned -1, and also a timeout argument meaning wait without limit.
	 */
	private static final int TOUT = -1;
	/**
	 * Shortest wait readWeight allows; any other timeout below it, including zero and negatives
	 * other than -1, is raised to this.
	 */
	private static final int MIN_TIMEOUT = 1000;
	
	// Per scale type: multipliers for the five weight digits, then the final scale factor
	private static final int mpy[][] = {
		{1,10,16,10,8,125},
		{1,10,10,10,10,1},
		{1,10,10,10,0,10},
		{0,1,10,10,10,1},
		{1,10,10,10,0,10},
		{1,10,10,10,0,10}
	};
	
	private InputStream inp;
	private OutputStream out;
	/**
	 * Scale type taken from the low three bits of the first accepted frame's status byte; -1 until
	 * then.
	 */
	private int type = -1;

	public boolean getCapDisplay()
	{
		return true;
	}

	/**
	 * Returns -1 until a successful readWeight has set type.
	 */
	public int getMaximumWeight()
	{
		switch(type)
		{
		case 0:	return 400000;
		case 1:	return 15000;
		case 2:	return 30000;
		case 3:	return 6000;
		case 4:	return 50000;
		case 5:	return 30000;
		default: return -1;
		}
	}

	public int getWeightUnit()
	{
		switch(type)
		{
		case 0:	return 3;
		case 1: return 2;
		case 2: return 4;
		case 3: return 2;
		case 4: return 4;
		case 5: return 2;
		default: return -1;
		}
	}

	/**
	 * State machine: 1 sends ENQ, 2 sends DC1 and waits for STX, 3 collects seven frame bytes, 4
	 * expects ETX, 5 checks them, 6 echoes the frame and waits for CR. Any unexpected byte leads
	 * to the default branch, which pauses and starts over at 1. The method returns only after CR,
	 * leaving the weight in weightData[0].
	 */
	public void readWeight(int[] weightData, int timeout) throws JposException
	{
		try
		{
			long start = System.currentTimeMillis();
			boolean error = false;
			int frame[] = new int[7];
			int state = 1, count = 0;

			if(timeout != TOUT && timeout < MIN_TIMEOUT)
				timeout = MIN_TIMEOUT;

			while(true)
			{
				// Checked once per step, so a read already blocking finishes before the deadline
				// is noticed.
				if(timeout != TOUT && start + timeout < System.currentTimeMillis())
					throw new JposException(JPOS_E_TIMEOUT, translate(deviceName() + ".Timedout"));

				switch(state)
				{
				// Sent enquire
				case 1:
					out.write(ENQ);

					switch(inp.read())
					{
					// NAK or no reply keeps state 1, so ENQ is sent again on the next pass.
					case NAK:
					case TOUT:
						error = true;
						break;
					case ACK:
						state = 2;
						break;
					case CAN:
						throw new JposException(JPOS_E_TIMEOUT, translate(deviceName() + ".Unchanged"));
					case NUL:
					default:
						state = 0;
						break;
					}
					break;
				// Start frame read
				case 2:
					out.write(DC1);

					switch(inp.read())
					{
					// NAK keeps state 2 and resends DC1; no reply restarts with ENQ.
					case NAK:
						error = true;
						break;
					case TOUT:
						error = true;
						state = 1;
						break;
					case STX:
						state = 3;
						count = 0;
						break;
					default:
						state = 0;
						break;
					}
					break;
				// Frame contents
				case 3:
					// A missing byte drops the partial frame and restarts with ENQ; count is reset
					// only when the next STX arrives.
					frame[count] = inp.read();
					if(frame[count] == TOUT)
					{
						error = true;
						state = 1;
						break;
					}
					if(++count == frame.length)
						state = 4;
					break;
				// End of frame byte ETX
				case 4:
					switch(inp.read())
					{
					case TOUT:
						error = true;
						state = 1;
						break;
					case ETX:
						state = 5;
						break;
					default:
						state = 0;
						break;
					}
					break;
				// Checksum
				case 5:
					int x = 0;
					// The XOR of all seven bytes must be 0; on a mismatch the frame is requested
					// again with DC1 instead of restarting the enquiry.
					for(int j=0;j<frame.length;x ^= frame[j++]);
					if(x == 0)
						state = 6;
					else
					{
						error = true;
						state = 2;
					}
					break;
				// Good frame received
				case 6:
				{
					// Echoes the frame back between STX and ETX. NAK leaves state 6 so the echo
					// repeats, ACK or silence restart at ENQ, and CR accepts the frame.
					out.write(STX);
					for(int j=0;j<frame.length;out.write(frame[j++]));
					out.write(ETX);

					switch(inp.read())
					{
					case NAK:
						error = true;
						break;
					case TOUT:
						error = true;
						state = 1;
						break;
					case ACK:
						error = true;
						state = 1;
						break;
					case CR:
						// Values 6 and 7 have no row in mpy and fail. Type is learned once; later
						// frames' type bits are not checked again.
						int i = frame[0] & 7;

						if(type == -1)
						{
							if(i > 5)
							    throw new JposException(JPOS_E_FAILURE, translate(deviceName() + ".Unknowntype"));
							type = i;
						}
						// Bit 0x10 of the status byte ends the read with extended error 201.
						if((frame[0] & 16) != 0)
							throw new JposException(JPOS_E_EXTENDED, 201);

						weightData[0] = 0;
						// Weight bytes are ASCII digits folded as w = w * multiplier + digit,
						// skipping positions whose multiplier is 0. For type 2 with digits
						// 1,2,3,4,5 this gives 1, 12, 123, 1234, skips the fifth, then multiplies
						// by 10 for 12340.
						for(i=0;i<5;i++)
						{
							if(mpy[type][i] != 0)
								weightData[0] = weightData[0] * mpy[type][i] + frame[i+1] - '0';
						}
						weightData[0] *= mpy[type][5];
						return;
					default:
						state = 0;
						break;
					}
					break;
				}
				// Resynchronising branch, reached through state 0, which any unexpected byte sets.
				default:
					error = true;
					try
					{
						// An interrupt during this pause ends the read with a failure.
						Thread.sleep(2000);
					}
					catch(InterruptedException e)
					{
						Thread.currentThread().interrupt();
						throw new JposException(JPOS_E_FAILURE, e.toString(), e);
					}
					state = 1;
					break;
				}
			}
		}
		catch(IOException e)
		{
			throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
	}

	public boolean getAsyncMode()
	{
		return false;
	}

	public void zeroScale(){}
	public void displayText(String data){}
	public boolean getCapPriceCalculating(){return false;}
	public void setTareWeight(int tareWeight){}
	public void setAsyncMode(boolean asyncMode){}
	public boolean getCapTareWeight(){return false;}
	public long getSalesPrice(){return 0;}
	public void setUnitPrice(long unitPrice){}
	public long getUnitPrice(){return 0;}
	public boolean getCapZeroScale(){return false;}
	public int getMaxDisplayTextChars(){return 0;}
	public boolean getCapDisplayText(){return false;}
	public int getTareWeight(){return 0;}

	/**
	 * Needs CTS raised by the device. Configures 2400 baud, 7 data bits, even parity and one stop
	 * bit with a 700 ms receive timeout, then counts one successful weight read within 2000 ms as
	 * a scale being present. Any failure returns false, and the streams stay assigned either way.
	 */
	protected boolean testPort(SerialPort port)
	{
		if(!port.isCTS())
			return false;

		try
		{
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			port.setSerialPortParams(2400, SerialPort.DATABITS_7, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
			port.enableReceiveTimeout(700);
			inp = port.getInputStream();
			out = port.getOutputStream();
			int[] weightData = new int[1];
			readWeight(weightData, 2000);
			return true;
		}
		catch(UnsupportedCommOperationException e)
		{
			return false;
		}
		catch(IOException e)
		{
			return false;
		}
		catch(JposException e)
		{
			return false;
		}
	}

	protected String deviceName()
	{
		return "Avery.Scale";
	}

	protected int deviceVersion()
	{
		return 1;
	}

	protected boolean isExclusive()
	{
		return true;
	}
}
