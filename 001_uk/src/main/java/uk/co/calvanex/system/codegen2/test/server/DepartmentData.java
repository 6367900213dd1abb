/*
 * Holds one Department record as public fields, each current value beside its old_ value, plus an
 * action code and an opaque object. isChanged compares each pair, and every XML and CSV form is
 * handed to one DepartmentMappedConverter that all instances share. DepartmentCacheServer keys
 * these records on number through DepartmentKey.
 */
package uk.co.calvanex.system.codegen2.test.server;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServerData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.system.codegen2.test.server.mapping.DepartmentMappedConverter;

/**
 * A Department record on the store server: each value with the one first read (old_).
 */
public class DepartmentData extends BasicServerData
{
    private static final long serialVersionUID = -298050803L;

    /**
     * Created on the first converter() call and then shared by every DepartmentData.
     */
    private static IMappedConverter mappedConverter;

    /**
     * Set by the constructor, updateAction and convertFromXmlEx; the converter writes it as the
     * action attribute of the XML element.
     */
    public int _action;
    public Object _opaqueData;
    public ScaledNumber maxValue = null;
    public ScaledNumber old_maxValue = null;
    public String name = null;
    public String old_name = null;
    /**
     * Both numbers start at Integer.MIN_VALUE, and the converter writes no number element for that
     * value, so it marks a number that was never set.
     */
    public int number = Integer.MIN_VALUE;
    public int old_number = Integer.MIN_VALUE;

    public DepartmentData()
    {
    }

    public DepartmentData(ScaledNumber maxValue, ScaledNumber old_maxValue,
        String name, String old_name,
        int number, int old_number,
        int action, Object opaqueData)
    {
        this.maxValue = maxValue;
        this.old_maxValue = old_maxValue;
        this.name = name;
        this.old_name = old_name;
        this.number = number;
        this.old_number = old_number;
        _action = action;
        _opaqueData = opaqueData;
    }

    /**
     * Creates the converter only when first needed; every later call returns the same object.
     */
    private static IMappedConverter converter()
    {
        if (mappedConverter == null)
            mappedConverter = new DepartmentMappedConverter();
        return mappedConverter;
    }

    public int action()
    {
        return _action;
    }

    public void updateAction(int action)
    {
        _action = action;
    }

    public String serverClass()
    {
        return ".Department";
    }

    public Object getOpaque()
    {
        return _opaqueData;
    }

    /**
     * Stops at the first changed field, so any names after it are not checked, and an unknown name
     * after it throws nothing. An empty vector gives false.
     */
    public boolean isChanged(Vector names) throws VException
    {
        for (int i = 0; i < names.size(); i++)
            if (isChanged((String)names.elementAt(i)))
                return true;
        return false;
    }

    /**
     * A null value counts as unchanged only when its old value is also null; for example, name
     * "Food" with old_name null is changed. The number fields compare as ints, so two
     * Integer.MIN_VALUE values are unchanged. Any other field name throws VException.
     */
    public boolean isChanged(String field) throws VException
    {
        if (field.equals("maxValue"))
            return this.maxValue == null ? old_maxValue != null : !this.maxValue.equals(old_maxValue);
        if (field.equals("name"))
            return this.name == null ? old_name != null : !this.name.equals(old_name);
        if (field.equals("number"))
            return this.number != old_number;
        throw new VException("DepartmentData - name not found: " + field);
    }

    /**
     * The converter's two-argument form writes the old values as well.
     */
    public void toXmlEx(PrintWriter out)
    {
        converter().convertToXmlEx(this, out);
    }

    public void toXmlEx(PrintWriter out, boolean old)
    {
        converter().convertToXmlEx(this, out, old);
    }

    public void toXml3(PrintWriter out, boolean old)
    {
        converter().convertToXml3(this, out, old);
    }

    /**
     * Writes the old values under the current element names.
     */
    public void toXmlOld(PrintWriter out)
    {
        converter().convertToXmlOld(this, out);
    }

    /**
     * Assigns every value field and the action, including fields whose key is missing from the
     * table.
     */
    public void fromXmlEx(Hashtable values, int action)
    {
        converter().convertFromXmlEx(this, values, action);
    }

    public void toCSVHeader(PrintWriter out)
    {
        converter().toCSVHeader(out);
    }

    public void toCSV(PrintWriter out)
    {
        converter().toCSV(this, out);
    }

    /**
     * Leaves out the old values, the action and the opaque data.
     */
    public String toString()
    {
        return "DepartmentData" + ":maxValue=" + maxValue + ":name=" + name + ":number=" + number;
    }
}
