/*
 * Holds a department on the till as a bean whose setters fire property changes. Beside each value
 * it keeps the one it was built with from a server record. The constructor from server data copies
 * each field into both the current and the old_ slot, turning the scaled number into a currency.
 * toServerData goes the other way, packing current and old values and an action into a new server
 * record. _opaqueData is carried across as the same reference in both directions.
 */
package uk.co.calvanex.system.codegen2.test.db;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.factory2.CurrencyManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IFlattened;

/**
 * A Department record on the till: each value with the one read from the server (old_).
 */
public class DepartmentData extends BasicData implements uk.co.calvanex.system.codegen2.test.IDepartment, ILookupDataEx
{
    private static final long serialVersionUID = -298050803L;

    private uk.co.calvanex.system.iface.ICurrency maxValue = null;
    private uk.co.calvanex.system.iface.ICurrency old_maxValue = null;
    private String name = null;
    private String old_name = null;
    /**
     * Starts at Integer.MIN_VALUE, not 0, for a record made by the no-argument constructor.
     */
    private int number = Integer.MIN_VALUE;
    private int old_number = Integer.MIN_VALUE;
    private Object _opaqueData;

    public DepartmentData()
    {
    }

    public DepartmentData(uk.co.calvanex.system.codegen2.test.server.DepartmentData serverData)
    {
        // A null server amount stays null. Otherwise the current instance's currency manager
        // builds a currency from the scaled number, and the current and old_ values share that one
        // currency object.
        maxValue = old_maxValue = serverData.maxValue == null ? null
            : CurrencyManagerFactory.findCurrencyManager(InstanceThread.currentInstance()).newCurrency(null, serverData.maxValue);
        name = old_name = serverData.name;
        number = old_number = serverData.number;
        _opaqueData = serverData._opaqueData;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // CloneNotSupportedException is rethrown as an InternalError, so callers of clone need
            // not catch a checked exception.
            throw new InternalError(e.toString());
        }
    }

    public uk.co.calvanex.system.iface.ICurrency getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(uk.co.calvanex.system.iface.ICurrency value)
    {
        uk.co.calvanex.system.iface.ICurrency oldValue = this.maxValue;
        this.maxValue = value;
        // Listeners get the value before and after the change. old_maxValue is left as read, so
        // the server record still carries the original.
        firePropertyChange("maxValue", oldValue, value);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        String oldValue = this.name;
        this.name = value;
        firePropertyChange("name", oldValue, value);
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int value)
    {
        int oldValue = this.number;
        this.number = value;
        firePropertyChange("number", oldValue, value);
    }

    /**
     * Amounts go back as scaled numbers, or null when unset. For example, a record read with name
     * A and then renamed to B sends name B with old_name A, together with the given action.
     */
    public IFlattened toServerData(int action)
    {
        return new uk.co.calvanex.system.codegen2.test.server.DepartmentData(maxValue == null ? null : maxValue.scaledNumberValue(),
            old_maxValue == null ? null : old_maxValue.scaledNumberValue(),
            name, old_name,
            number, old_number,
            action, _opaqueData);
    }

    /**
     * Built from the current number, so after setNumber the key differs from the one the record
     * was read under.
     */
    protected ILookupKey mainKey()
    {
        return new DepartmentKey(number);
    }

    public String toString()
    {
        return "DepartmentData" + ":maxValue=" + maxValue + ":name=" + name + ":number=" + number;
    }
}
