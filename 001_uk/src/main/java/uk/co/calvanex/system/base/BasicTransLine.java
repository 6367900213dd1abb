package uk.co.calvanex.system.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IFormatName;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Base class for all transaction line objects.
 * A transaction retains a list of transaction lines.
 */

public abstract class BasicTransLine extends BasicData implements ITransLine, IFormatName
{
    private static final long serialVersionUID = 10316083120383775L;

    private boolean postBeforeHeader = false;
    protected String formatNameSuffix = null;
    /**
     * Transient, so it is rebuilt in readObject after deserialization.
     */
    protected transient ILogHandler log;

    /**
     * Construct a new object (Should only be invoked by sub-classes).
     */
    public BasicTransLine()
    {
        // getClass gives the runtime subclass, so each line type gets a handler under its own
        // class name.
        String name = getClass().getName();

        log = IDebug.debug.getLogHandler(name);
    }

    /**
     * Flatten this transaction line into the supplied list of records.
     */
    abstract public void flatten(Vector records, ITransaction transaction, IData data);

    /**
     * Return true if this line is posted before the header.
     *
     * @return the post-before-header flag.
     */
    public boolean getPostBeforeHeader() { return postBeforeHeader; }

    /**
     * Sets the post-before-header flag.
     *
     * @param value the new flag value.
     */
    public void setPostBeforeHeader(boolean value) { postBeforeHeader = value; }

    /**
     * Clone the transaction line.
     *
     * @return a copy of this object.
     */
    public Object clone()
    {
        try
        {
	    // BasicData.clone clears listeners and inspector. All other fields are shallow copies
	    // shared with the original.
	    return super.clone();
	}
        catch (CloneNotSupportedException e)
        {
            throw new FatalError(e);
        }
    }

    /**
     * Sets the format name suffix.
     */
    public void setFormatNameSuffix(String formatNameSuffix)
    {
        this.formatNameSuffix = formatNameSuffix;
    }

    /**
     * Implements the <em>getFormatNameSuffix</em> method defined by <em>IFormatName</em>.
     *
     * Returns the suffix used to qualify the header or trailer format.
     */
    public String getFormatNameSuffix()
    {
        // Returns the field as-is, so the result is null when no suffix was set.
        if ( formatNameSuffix != null )
        {
            return formatNameSuffix;
        }
        else
        {
            return null;
        }
    }

    //** Should normally be over-ridden to return required lower level name.
    public String formatName(boolean start)
    {
        return null;
    }

    /**
     * Look up an equal flattened record in the list. If none exists
     * then the supplied record is added to the list.
     *
     * @param posts vector of flattened records.
     * @param record the object potentially included.
     * @return object within the vector that was actually used (existing or just added object).
     */
    public static IFlattened addToPosts(Vector posts, IFlattened record)
    {
        // The match uses IFlattened.equals and is a linear search. Callers must use the returned
        // object, which may be an existing entry rather than record.
        int i = posts.indexOf(record);

        if ( i >= 0 )
        {
            return (IFlattened)posts.elementAt(i);
        }
        else
        {
            posts.addElement(record);
        }

        return record;
    }

    /**
     * Void the line object.
     * This method <b>must</b> be over-ridden if business logic is to be used.
     *
     * @param notifyParent if true then the parent device is informed of the void action.
     * @return the list of IFlattened objects required to perform the void (may be null).
     */
    public Vector voidSelf(boolean notifyParent)
    {
        // The default null means the void produces no records.
        return null;
    }

    /**
     * Refund the line object.
     * This method <b>must</b> be over-ridden if business logic is to be used.
     *
     * @param notifyParent if true then the parent device is informed of the refund action.
     * @return the list of IFlattened objects required to perform the refund (may be null).
     *
     * @see #voidSelf
     */
    public Vector lineRefundSelf(boolean notifyParent)
    {
        // The default null means the refund produces no records.
        return null;
    }

    /**
     * Perform line "refund".
     * This method <b>must</b> be over-ridden if business logic is to be used.
     *
     * @param recurse if true then this perform line refund.
     * @param notifyParent if true then the parent device is informed of the refund action.
     * @return the list of IFlattened objects required to perform the refund (may be null).
     * @see #voidSelf
     */
    public Vector lineRefundSelf(boolean recurse, boolean notifyParent)
    {
        return null;
    }

    /**
     * Prints the line object.
     *
     * @param deviceNames names of the receipt device to print the lines.
     * @param clean if true then ignore invocation code modifiers.
     * @param lineRefund if true then perform partial refund.
     */
    public void printSelf(String deviceNames, boolean clean, boolean lineRefund)
    {
    }

    /**
     * Return true if this object can be selected.
     *
     * @return If this object can be selected by the current operation. 
     * @see #isVoidable
     */
    public boolean isSelectable() { return true; }  // change if this facility required

    /**
     * Return true <b>ONLY</b> if the object is allowed to be voided.
     *
     * @return If this object can be voided by the current state. 
     * @see #isSelectable
     */
    public boolean isVoidable() { return true; }    // change if this facility required

    // Restores the transient log handler after deserialization
    private void readObject(
        ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // Deserialization does not run this class's constructor, so log would stay null without
        // the lookup below. Non-transient fields are restored first.
        in.defaultReadObject();

        String name = getClass().getName();
        log = IDebug.debug.getLogHandler(name);
    }
}
