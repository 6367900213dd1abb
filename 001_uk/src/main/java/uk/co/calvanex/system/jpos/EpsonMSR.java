/*
 * Supplies MSR with its name, its version, 0xffff as both lead-in and lead-out character, and a
 * timeout of 1300.
 */
package uk.co.calvanex.system.jpos;

public class EpsonMSR extends MSR
{
	protected String deviceName()
	{
		return "Epson.MSR";
	}

	protected int deviceVersion()
	{
		return 1;
	}

	protected char leadinChar()
	{
		return (char)0xffff;
	}

	protected char leadoutChar()
	{
		return (char)0xffff;
	}

	protected int maxTimeout()
	{
		return 1300;
	}
}
