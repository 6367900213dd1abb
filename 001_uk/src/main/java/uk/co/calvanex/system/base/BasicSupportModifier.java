/*
 * Gives every IModifier callback an empty body, so a subclass overrides only the hooks it needs
 * and inherits no-ops for the rest. The hooks come in before and after pairs for sale lines, total
 * lines, tender lines, other lines and the whole transaction. Sale and tender lines also have a
 * separate pair for the first line. Each hook takes the transaction and, except for the
 * transaction pair, the typed line.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransLineSale;
import uk.co.calvanex.system.iface.ITransLineTender;
import uk.co.calvanex.system.iface.ITransLineTotal;
import uk.co.calvanex.system.iface.ITransaction;

/**
 * Base support class for <em>IModifier</em> objects; all callbacks
 * do nothing by default.
 */

public abstract class BasicSupportModifier extends BasicSupport
                                           implements IModifier
{
    /**
     * Each hook declares PosException, so an override may throw it; these defaults never do.
     */
    public void beforeFirstSaleLine(
        ITransaction transaction,
        ITransLineSale transLine) throws PosException
    {
    }

    public void afterFirstSaleLine(
        ITransaction transaction,
        ITransLineSale transLine) throws PosException
    {
    }

    public void beforeSaleLine(
        ITransaction transaction,
        ITransLineSale transLine) throws PosException
    {
    }

    public void afterSaleLine(
        ITransaction transaction,
        ITransLineSale transLine) throws PosException
    {
    }

    /**
     * Total-line hooks receive the line typed as ITransLineTotal.
     */
    public void beforeTotalLine(
        ITransaction transaction,
        ITransLineTotal transLine) throws PosException
    {
    }

    public void afterTotalLine(
        ITransaction transaction,
        ITransLineTotal transLine) throws PosException
    {
    }

    /**
     * Tender hooks mirror the sale hooks, with a separate pair for the first tender line.
     */
    public void beforeFirstTenderLine(
        ITransaction transaction,
        ITransLineTender transLine) throws PosException
    {
    }

    public void afterFirstTenderLine(
        ITransaction transaction,
        ITransLineTender transLine) throws PosException
    {
    }

    public void beforeTenderLine(
        ITransaction transaction,
        ITransLineTender transLine) throws PosException
    {
    }

    public void afterTenderLine(
        ITransaction transaction,
        ITransLineTender transLine) throws PosException
    {
    }

    /**
     * The other-line hooks take the plain ITransLine type.
     */
    public void beforeOtherLine(
        ITransaction transaction,
        ITransLine transLine) throws PosException
    {
    }

    public void afterOtherLine(
        ITransaction transaction,
        ITransLine transLine) throws PosException
    {
    }

    /**
     * The transaction hooks receive no line, only the transaction.
     */
    public void beforeTransaction(
        ITransaction transaction) throws PosException
    {
    }

    public void afterTransaction(
        ITransaction transaction) throws PosException
    {
    }
}
