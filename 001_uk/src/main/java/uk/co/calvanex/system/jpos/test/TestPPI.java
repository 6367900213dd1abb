package uk.co.calvanex.system.jpos.test;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICashDrawer;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.util.DataPackager;

/**
 *		Test PPI that opens the cash drawer and prints each input it
 *		receives, numbered, as either an error or a test record.
 */
public class TestPPI extends BasicPPI
{
	/**
	 * Inputs handled so far; incremented before printing, so the first record is numbered 1.
	 */
	private int count;
	
	/**
	*		Returns the integer OK cursor action code
	*	@return The next cursor position to process
	*	@param inp The current input object
	*	@param trans The current transaction state object
	*/
	public int doInteraction(IInput inp, ITransaction trans) throws PosException
	{
		((ICashDrawer)configInfo.getSupport( "CashDrawer", getAppletContext())).openDrawer();
		// The drawer opens on every input, before printing. PosException inputs go to the "error"
		// record, all others to "test".
		if( inp instanceof PosException)
			configInfo.printData( "error", new DataPackager( new Integer( ++count), inp.stringValue()), false);
		else
			configInfo.printData( "test", new DataPackager( new Integer( ++count), inp.stringValue()), false);
		// Returns 0 for every input.
		return 0;
	}
}
