/*
 * An initializable hook set that reports an integer order and has paired before and after calls
 * around a whole transaction and around each kind of line in it. Those kinds are sale, total,
 * tender and other lines, with separate pairs for the first sale line and the first tender line.
 * Every hook receives the transaction; line hooks also get the typed line. Any hook may throw
 * PosException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

public interface IModifier extends IInitialize {
    public int getOrder();

    /**
     * Takes the same parameters as beforeSaleLine and afterSaleLine; the signatures alone do not
     * say whether both pairs run for one line.
     */
    public void beforeFirstSaleLine(ITransaction transaction,
				    ITransLineSale saleLine) throws PosException;
    public void afterFirstSaleLine(ITransaction transaction,
				   ITransLineSale saleLine) throws PosException;
    public void beforeSaleLine(ITransaction transaction,
			       ITransLineSale saleLine) throws PosException;
    public void afterSaleLine(ITransaction transaction,
			      ITransLineSale saleLine) throws PosException;
    public void beforeTotalLine(ITransaction transaction,
				ITransLineTotal totalLine) throws PosException;
    public void afterTotalLine(ITransaction transaction,
			       ITransLineTotal totalLine) throws PosException;
    public void beforeFirstTenderLine(ITransaction transaction,
				      ITransLineTender tenderLine)
	throws PosException;
    public void afterFirstTenderLine(ITransaction transaction,
				     ITransLineTender tenderLine)
	throws PosException;
    public void beforeTenderLine(ITransaction transaction,
				 ITransLineTender tenderLine)
	throws PosException;
    public void afterTenderLine(ITransaction transaction,
				ITransLineTender tenderLine)
	throws PosException;
    /**
     * Other lines arrive as the base ITransLine type, so an implementation that needs a specific
     * kind must test the line itself.
     */
    public void beforeOtherLine(ITransaction transaction,
				ITransLine tLine) throws PosException;
    public void afterOtherLine(ITransaction transaction,
			       ITransLine tLine) throws PosException;
    /**
     * Transaction-level hooks get no line argument, only the transaction.
     */
    public void beforeTransaction(ITransaction transaction) throws PosException;
    public void afterTransaction(ITransaction transaction) throws PosException;
}
