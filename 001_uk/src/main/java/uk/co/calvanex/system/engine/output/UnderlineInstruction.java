package uk.co.calvanex.system.engine.output;

import java.awt.Graphics;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;

/**
 * Implements a setUnderlined() request.
 */
public class UnderlineInstruction extends BasicInstruction
{
	/**
	 * The underlined flag.
	 */
	private boolean value;

	/**
	 * Construct a new UnderlineInstruction object.
	 *
	 * @param value true to turn underlining on, false to turn it off.
	 */
	public UnderlineInstruction(boolean value)
	{
		this.value = value;
	}

	/**
	 * Set the underlined state of the output context.
	 */
	public void paint(Graphics graphics, IOutputContext context)
	{
		// Only the context's state is changed, for drawing; execute() sends the same flag to the
		// device.
		context.setUnderlined(value);
	}

	/**
	 * Set the underlined state of the output device.
	 */
	public void execute(IOutputDevice device) throws PrinterException
	{
		device.setUnderlined(value);
	}

	/**
	 * Two underline instructions are equal if they have the same value.
	 */
	public boolean equals(Object other)
	{
		// instanceof is false for null, so equals(null) returns false before any cast.
		if (!(other instanceof UnderlineInstruction)) {
			return false;
		}

		if (value != ((UnderlineInstruction)other).value) {
			return false;
		}

		return true;
	}
}
