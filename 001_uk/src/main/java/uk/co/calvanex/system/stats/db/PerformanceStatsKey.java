/*
 * Lookup key for performance statistics records, made of the name alone. It orders keys by name,
 * with a null name placed after every non-null one, and equals and hashCode follow that ordering
 * and the name's hash. It flattens to a one-element array and serializes itself with a leading
 * check number that readExternal verifies.
 */
package uk.co.calvanex.system.stats.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupKey;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class PerformanceStatsKey extends BasicLookupKey implements ILookupKey, Externalizable
{
    private String name;

    public PerformanceStatsKey(String name)
    {
	this.name = name;
    }

    /**
     * The int and boolean arguments here and in the next constructor only pick an overload and are
     * ignored.
     */
    public PerformanceStatsKey(String name, int dummy)
    {
	this.name = name;
    }

    public PerformanceStatsKey(String name, boolean dummy)
    {
	this.name = name;
    }

    public PerformanceStatsKey(uk.co.calvanex.system.stats.server.PerformanceStatsData data)
    {
	this.name = data.name;
    }

    /**
     * With an empty array, reverse true gives a null name and false gives the empty string; only
     * the first element is ever read.
     */
    public PerformanceStatsKey(Object[] key, boolean reverse)
    {
	int index = 0;
	if (index < key.length)
	{
	    name = (String) key[index];
	} else
	{
	    name = reverse ? null : "";
	}
	index++;
    }

    public PerformanceStatsKey(Vector keyStrings)
    {
	int index = 0;
	name = ParseStringKey.parseString((String) keyStrings.elementAt(index++));
    }

    /**
     * This special constructor is needed to deserialize the PerformanceStatsKey
     * within this package.
     */
    public PerformanceStatsKey()
    {
    }

    /**
     * The cast assumes another is a PerformanceStatsKey; a null name sorts after a non-null one
     * (null against "x" gives 1), and two nulls compare equal.
     */
    public int compare(IIndexableKey another)
    {
	if (another == this)
	    return 0;

	PerformanceStatsKey other = (PerformanceStatsKey) another;

	if (name == null)
	{
	    if (other.name != null)
	    {
		return 1;
	    }
	} else if (other.name == null)
	{
	    if (name != null)
	    {
		return -1;
	    }
	} else
	{
	    int result = compareTo(name, other.name);
	    if (result != 0)
		return result;
	}
	return 0;
    }

    public boolean equals(Object another)
    {
	return another instanceof PerformanceStatsKey ? compare((PerformanceStatsKey) another) == 0 : false;
    }

    public int hashCode()
    {
	return name == null ? 0 : name.hashCode();
    }

    public Object[] flatten()
    {
	Vector vector = new Vector();
	vector.addElement(name);
	Object[] keys = new Object[vector.size()];
	vector.copyInto(keys);
	return keys;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
	// The stream must start with the same long that writeExternal writes, or it is rejected.
	if (in.readLong() != 1837120504L)
	{
	    throw new InvalidObjectException("wrong version of PerformanceStatsKey");
	}
	name = in.readBoolean() ? in.readUTF() : null;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
	out.writeLong(1837120504L);
	// A boolean flag precedes the name so that null survives the round trip, since writeUTF cannot
	// carry null.
	if (name == null)
	{
	    out.writeBoolean(false);
	} else
	{
	    out.writeBoolean(true);
	    out.writeUTF(name);
	}
    }

    public String toString()
    {
	return "PerformanceStatsKey:name=" + name;
    }
}
