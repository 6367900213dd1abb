package uk.co.calvanex.system.base;

import java.io.PrintWriter;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IRemoteSupportServices;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Support class to implement <em>IRemoteSupportServices</em> interface.
 * Calls are delegated to an installed container, or else handled locally
 * via the configuration info.
 */

public abstract class BasicRemoteSupport extends BasicSupport
                                         implements IRemoteSupportServices
{
    /**
     * Null until installContainer is called. While null, every call is answered from the local
     * configuration info.
     */
    private IRemoteSupportServices container;

    /**
     * Return the support object with the given name.
     *
     * @param name repository look-up name for the required object.
     * @return the support object.
     */
    public ISupport getSupportObject(String name)
        throws PosException
    {
        return container != null
             ? container.getSupportObject(name)
             : configInfo.getSupport(name, getAppletContext());
    }

    /**
     * Return list of support objects supporting required class.
     *
     * @param theInterface the required interface class.
     * @return support objects supporting required class.
     */
    public ISupport[] getSupportObjectByClass(Class theInterface)
    {
        return container != null
             ? container.getSupportObjectByClass(theInterface)
             : configInfo.getSupportByClass(theInterface, getAppletContext());
    }

    /**
     * Return currency object.
     *
     * @param type currency info defining the required currency.
     * @param value the value for the currency.
     * @return A reference to a currency object.
     */
    public ICurrency newCurrencyByType(ICurrencyInfo type, ScaledNumber value)
    {
        return container != null
             ? container.newCurrencyByType(type, value)
             : configInfo.newCurrencyByType(type, value);
    }

    /**
     * Return currency object.
     *
     * @param name value of the identifier for definition of required currency.
     * @param value the value for the currency.
     * @return A reference to a currency object.
     */
    public ICurrency newCurrency(String name, ScaledNumber value)
    {
        return container != null
             ? container.newCurrency(name, value)
             : configInfo.newCurrency(name, value);
    }

    /**
     * Return currency info object.
     *
     * @param name a unique identifier for the required currency.
     * @return a reference to a currency info object.
     */
    public ICurrencyInfo getCurrencyInfo(String name)
    {
        return container != null
             ? container.getCurrencyInfo(name)
             : configInfo.getCurrencyInfo(name);
    }

    /**
     * Return list of all currency info objects.
     *
     * @return a reference to an array of currency info objects.
     */
    public ICurrencyInfo[] getAllCurrencyInfo()
    {
        return container != null
             ? container.getAllCurrencyInfo()
             : configInfo.getAllCurrencyInfo();
    }

    /**
     * Return the current transaction object (a copy when handled locally).
     *
     * @param includePosted if true then the posted transaction is returned if
     *        the current transaction is null.
     * @return a reference to the current transaction object.
     */
    public ITransaction currentTransaction(boolean includePosted)
    {
        // With a container, its result is returned as-is, with no clone made here.
        if ( container != null )
        {
            return container.currentTransaction(includePosted);
        }
        else
        {
            // The local path returns a clone, or null when there is no transaction, rather than
            // the object held by the configuration.
            ITransaction transaction = configInfo.currentTransaction(includePosted);

            return transaction == null
                 ? null : (ITransaction)transaction.clone();
        }
    }

    /**
     * Return the current transaction line object (a copy when handled locally).
     *
     * @param includePosted if true then the posted transaction is returned if
     *        the current transaction is null.
     * @return a reference to the current transaction line object.
     */
    public ITransLine currentTransLine(boolean includePosted)
    {
        if ( container != null )
        {
            return container.currentTransLine(includePosted);
        }
        else
        {
            // Same as currentTransaction: only the local path clones.
            ITransLine transLine = configInfo.currentTransLine(includePosted);

            return transLine == null
                 ? null : (ITransLine)transLine.clone();
        }
    }

    /**
     * Returns the current transaction.
     *
     * @return ITransaction
     */
    public ITransaction getTransaction()
    {
        // Always includes the posted transaction when there is no current one.
        return currentTransaction(true);
    }

    /**
     * Returns the current transaction line.
     *
     * @return ITransLine
     */
    public ITransLine getTransLine()
    {
        return currentTransLine(true);
    }

    /**
     * Return the debug level.
     *
     * @return level for debug status.
     */
    public int getDebugLevel()
    {
        return container != null
             ? container.getDebugLevel()
             : configInfo.getDebugLevel();
    }

    /**
     * Return reference to the debug writer.
     *
     * @return Printwriter for debug device.
     */
    public PrintWriter getDebugWriter()
    {
        return container != null
             ? container.getDebugWriter()
             : configInfo.getDebugWriter();
    }

    /**
     * Display debug message to standard device.
     *
     * @param level debug level to be compared against definition.
     * @param message debug info output if level is selected.
     */
    public void debug(int level, String message)
    {
        if ( container != null )
        {
            container.debug(level, message);
        }
        else
        {
            // With no container, falls back to the inherited debug output.
            super.debug(level, message);
        }
    }

    /**
     * Used by a container to install itself.
     * This method is not part of the <em>IRemoteSupportServices</em> interface.
     *
     * @param container parent requesting object.
     */
    public void installContainer(IRemoteSupportServices container)
    {
        // Passing null returns every call to local handling.
        this.container = container;
    }
}
