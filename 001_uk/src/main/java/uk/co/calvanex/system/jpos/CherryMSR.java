/*
 * Supplies MSR with its name, its version, lead-in 0x01, lead-out 0x0a and a timeout of 2400.
 */
package uk.co.calvanex.system.jpos;

public class CherryMSR extends MSR
{
	protected String deviceName()
	{
		return "Cherry.MSR";
	}

	protected int deviceVersion()
	{
		return 1;
	}

	protected char leadinChar()
	{
		return (char)0x01;
	}

	protected char leadoutChar()
	{
		return (char)0x0a;
	}

	protected int maxTimeout()
	{
		return 2400;
	}
}
