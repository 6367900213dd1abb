/*
 * Holds one performance statistics record, made of a name plus count, maximum, sum and sum of
 * squares. It keeps each field's current value beside an old copy, so a change can be sent to the
 * server side. Records are built empty, from a parsed key string, or from a server-side record
 * that seeds both copies with the same value. Setters fire property-change events to listeners,
 * getValue and getValues expose fields by name, and toServerData packs current and old values with
 * an action code into a server-side object. Lookup identity rests on the name alone: equalsKey,
 * hashCode and mainKey use only it, whereas equals compares every current field.
 */
package uk.co.calvanex.system.stats.db;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.base.info.PropertyInfo;
import uk.co.calvanex.system.base.info.StringPropertyInfo;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.info.IPropertyInfo;
import uk.co.calvanex.system.iface.info.IStringPropertyInfo;
import uk.co.calvanex.system.stats.engine.IPerformanceStats;

public class PerformanceStatsData extends BasicData implements IPerformanceStats, ILookupDataEx
{
    private static final long serialVersionUID = 2L;

    /**
     * Fields start at MIN_VALUE, negative infinity or null until set; each old_ twin keeps the
     * value as loaded, so getOldValues and toServerData can report both states.
     */
    private int count = Integer.MIN_VALUE;

    private int old_count = Integer.MIN_VALUE;

    private double maximum = Double.NEGATIVE_INFINITY;

    private double old_maximum = Double.NEGATIVE_INFINITY;

    private String name = null;

    private String old_name = null;

    private double squares = Double.NEGATIVE_INFINITY;

    private double old_squares = Double.NEGATIVE_INFINITY;

    private double sum = Double.NEGATIVE_INFINITY;

    private double old_sum = Double.NEGATIVE_INFINITY;

    /**
     * Carried unchanged from the server record back out through toServerData.
     */
    private Object _opaqueData;

    public PerformanceStatsData()
    {
    }

    /**
     * Each value goes into both the current and the old slot, so a freshly loaded record shows no
     * change until a setter runs.
     */
    public PerformanceStatsData(uk.co.calvanex.system.stats.server.PerformanceStatsData serverData) throws VException
    {
	this.count = this.old_count = serverData.count;
	this.maximum = this.old_maximum = serverData.maximum;
	this.name = this.old_name = serverData.name;
	this.squares = this.old_squares = serverData.squares;
	this.sum = this.old_sum = serverData.sum;
	this._opaqueData = serverData._opaqueData;
    }

    /**
     * Only the first key string is read and parsed into the name; every other field keeps its
     * initial value.
     */
    public PerformanceStatsData(Vector keyStrings)
    {
	int index = 0;
	setName(ParseStringKey.parseString((String) keyStrings.elementAt(index++)));
    }

    public Object clone()
    {
	try
	{
	    return (PerformanceStatsData) super.clone();
	} catch (CloneNotSupportedException e)
	{
	    // The CloneNotSupportedException is rethrown as an InternalError, so callers need no
	    // checked handler.
	    throw new InternalError(e.toString());
	}
    }

    public void successful()
    {
    }

    /**
     * Compares current values only, using primitive != on doubles, so two NaN values count as
     * different and 0.0 equals -0.0; old values and _opaqueData are ignored.
     */
    public boolean equals(Object obj)
    {
	if (obj == this)
	    return true;

	if (!(obj instanceof PerformanceStatsData))
	    return false;

	PerformanceStatsData another = (PerformanceStatsData) obj;

	if (count != another.count)
	{
	    return false;
	}
	if (maximum != another.maximum)
	{
	    return false;
	}
	if (name == null)
	{
	    if (another.name != null)
	    {
		return false;
	    }
	} else
	{
	    if (!name.equals(another.name))
	    {
		return false;
	    }
	}
	if (squares != another.squares)
	{
	    return false;
	}
	if (sum != another.sum)
	{
	    return false;
	}
	return true;
    }

    /**
     * Matches on name alone, the same field mainKey uses, so records with different statistics can
     * still be key-equal.
     */
    public boolean equalsKey(Object obj)
    {
	if (obj == this)
	    return true;

	if (!(obj instanceof PerformanceStatsData))
	    return false;

	PerformanceStatsData another = (PerformanceStatsData) obj;

	if (name == null)
	{
	    if (another.name != null)
	    {
		return false;
	    }
	} else
	{
	    if (!name.equals(another.name))
	    {
		return false;
	    }
	}
	return true;
    }

    /**
     * A null name hashes to 0; because equal and key-equal records share a name, they also share a
     * hash.
     */
    public int hashCode()
    {
	int hash = 0;
	if (getName() != null)
	{
	    hash ^= getName().hashCode();
	}
	return hash;
    }

    /**
     * A dotted path such as "a.b" fetches "a" and, if that is IData, asks it for "b"; non-IData
     * results and unknown names fall through to super.getValue with the full name.
     */
    public Object getValue(String name)
    {
	int dotIndex = name.indexOf('.');
	if (dotIndex >= 0)
	{
	    Object obj = getValue(name.substring(0, dotIndex));
	    if (obj instanceof IData)
		return ((IData) obj).getValue(name.substring(dotIndex + 1));
	} else if (name.equals("count"))
	    return new Integer(getCount());
	else if (name.equals("maximum"))
	    return new Double(getMaximum());
	else if (name.equals("name"))
	    return getName();
	else if (name.equals("squares"))
	    return new Double(getSquares());
	else if (name.equals("sum"))
	    return new Double(getSum());

	return super.getValue(name);
    }

    /**
     * Boxing never yields null, so the four numbers are always present; only name is left out when
     * null.
     */
    public Hashtable getValues()
    {
	Hashtable hash = new Hashtable();
	Object countValue = new Integer(getCount());
	if (countValue != null)
	    hash.put("count", countValue);
	Object maximumValue = new Double(getMaximum());
	if (maximumValue != null)
	    hash.put("maximum", maximumValue);
	Object nameValue = getName();
	if (nameValue != null)
	    hash.put("name", nameValue);
	Object squaresValue = new Double(getSquares());
	if (squaresValue != null)
	    hash.put("squares", squaresValue);
	Object sumValue = new Double(getSum());
	if (sumValue != null)
	    hash.put("sum", sumValue);
	return hash;
    }

    public Hashtable getOldValues()
    {
	Hashtable hash = new Hashtable();
	Object countValue = new Integer(old_count);
	if (countValue != null)
	    hash.put("count", countValue);
	Object maximumValue = new Double(old_maximum);
	if (maximumValue != null)
	    hash.put("maximum", maximumValue);
	Object nameValue = old_name;
	if (nameValue != null)
	    hash.put("name", nameValue);
	Object squaresValue = new Double(old_squares);
	if (squaresValue != null)
	    hash.put("squares", squaresValue);
	Object sumValue = new Double(old_sum);
	if (sumValue != null)
	    hash.put("sum", sumValue);
	return hash;
    }

    /**
     * Each entry must be present with the matching boxed type, because the int and double setters
     * unbox it; a missing numeric entry throws NullPointerException.
     */
    public void setValues(Hashtable hash)
    {
	setCount((Integer) hash.get("count"));
	setMaximum((Double) hash.get("maximum"));
	setName((String) hash.get("name"));
	setSquares((Double) hash.get("squares"));
	setSum((Double) hash.get("sum"));
    }

    /**
     * Unlike setValues, a missing numeric entry leaves its old value unchanged, while old_name is
     * overwritten even with null.
     */
    public void setOldValues(Hashtable hash)
    {
	Object countValue = hash.get("count");
	if (countValue != null)
	    old_count = ((Integer) countValue).intValue();
	Object maximumValue = hash.get("maximum");
	if (maximumValue != null)
	    old_maximum = ((Double) maximumValue).doubleValue();
	old_name = (String) hash.get("name");
	Object squaresValue = hash.get("squares");
	if (squaresValue != null)
	    old_squares = ((Double) squaresValue).doubleValue();
	Object sumValue = hash.get("sum");
	if (sumValue != null)
	    old_sum = ((Double) sumValue).doubleValue();
    }

    public int getCount()
    {
	return count;
    }

    /**
     * The event fires only when the value actually changes and listeners exist.
     */
    public void setCount(int value)
    {
	int _oldValue = count;
	count = value;
	if (_oldValue != value && hasListeners())
	    firePropertyChange("count", new Integer(_oldValue), new Integer(value));
    }

    public IPropertyInfo infoCount()
    {
	return new PropertyInfo("count", int.class, false);
    }

    public double getMaximum()
    {
	return maximum;
    }

    public void setMaximum(double value)
    {
	double _oldValue = maximum;
	maximum = value;
	if (_oldValue != value && hasListeners())
	    firePropertyChange("maximum", new Double(_oldValue), new Double(value));
    }

    public IPropertyInfo infoMaximum()
    {
	return new PropertyInfo("maximum", double.class, false);
    }

    public String getName()
    {
	return name;
    }

    /**
     * Unlike the numeric setters, this fires on every call while listeners exist, even when the
     * name is unchanged.
     */
    public void setName(String value)
    {
	String _oldValue = name;
	name = value;
	if (hasListeners())
	    firePropertyChange("name", _oldValue, value);
    }

    public IStringPropertyInfo infoName()
    {
	return new StringPropertyInfo("name", false, 50);
    }

    public double getSquares()
    {
	return squares;
    }

    public void setSquares(double value)
    {
	double _oldValue = squares;
	squares = value;
	if (_oldValue != value && hasListeners())
	    firePropertyChange("squares", new Double(_oldValue), new Double(value));
    }

    public IPropertyInfo infoSquares()
    {
	return new PropertyInfo("squares", double.class, false);
    }

    public double getSum()
    {
	return sum;
    }

    public void setSum(double value)
    {
	double _oldValue = sum;
	sum = value;
	if (_oldValue != value && hasListeners())
	    firePropertyChange("sum", new Double(_oldValue), new Double(value));
    }

    public IPropertyInfo infoSum()
    {
	return new PropertyInfo("sum", double.class, false);
    }

    /**
     * Argument order must match the server-side constructor: each current value followed by its
     * old value, then the action code and _opaqueData.
     */
    public IFlattened toServerData(int _action)
    {
	return new uk.co.calvanex.system.stats.server.PerformanceStatsData(count, old_count, maximum, old_maximum, name, old_name, squares, old_squares, sum, old_sum, _action, _opaqueData);
    }

    protected ILookupKey mainKey()
    {
	// The 0 only selects the (String, int) constructor, which ignores it.
	return new PerformanceStatsKey(name, 0);
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
	out.defaultWriteObject();
    }

    public String toString()
    {
	// Old values and _opaqueData are left out of the text.
	String s = "";
	s += "PerformanceStatsData:count=" + count;
	s += ":maximum=" + maximum;
	s += ":name=" + name;
	s += ":squares=" + squares;
	s += ":sum=" + sum;

	return s;
    }
}
