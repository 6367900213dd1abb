/*
 * Moves the cursor with ESC, then a one-based column byte, then a row byte.
 */
package uk.co.calvanex.system.jpos;

public class CD5220LineDisplay extends GenericLineDisplay
{
	protected byte[] moveCursor(int row, int column)
	{
		byte[] ret = new byte[3];
		
		ret[0] = 27;
		ret[1] = (byte)(column + 1);
		ret[2] = (byte)(row + 1);
		return ret;
	}
}
