/*
 * Orders and identifies Department records by a single int number. Its external form is a fixed
 * long tag followed by the number. readExternal refuses any stream whose tag differs, so a key
 * written in another layout is rejected rather than misread.
 */
package uk.co.calvanex.system.codegen2.test.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import uk.co.calvanex.system.base.server.BasicLookupKey;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.util.database.IIndexableKey;

/**
 * Key of a Department record.
 */
public class DepartmentKey extends BasicLookupKey implements ILookupKey, Externalizable
{
    private int number;

    public DepartmentKey(int number)
    {
        this.number = number;
    }

    public DepartmentKey(uk.co.calvanex.system.codegen2.test.server.DepartmentData data)
    {
        this.number = data.number;
    }

    /**
     * For readExternal.
     */
    public DepartmentKey()
    {
    }

    /**
     * Compares without subtracting, so extreme values cannot overflow: Integer.MIN_VALUE against 1
     * gives -1. Passing a key of another class throws ClassCastException.
     */
    public int compare(IIndexableKey another)
    {
        DepartmentKey other = (DepartmentKey)another;
        if (number != other.number)
            return number < other.number ? -1 : 1;
        return 0;
    }

    public boolean equals(Object another)
    {
        // The instanceof guard makes any other type compare unequal instead of failing the cast.
        return another instanceof DepartmentKey && compare((DepartmentKey)another) == 0;
    }

    public int hashCode()
    {
        int hash = 0;
        // XOR with 0 and Integer's own hash leave the hash equal to the number, consistent with
        // equals.
        hash ^= Integer.valueOf(number).hashCode();
        return hash;
    }

    public Object[] flatten()
    {
        return new Object[] {number};
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // The tag must match the one writeExternal writes; a mismatch throws
        // InvalidObjectException before the number is read.
        if (in.readLong() != -298050803L)
            throw new InvalidObjectException("wrong version of DepartmentKey");
        number = in.readInt();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeLong(-298050803L);
        out.writeInt(number);
    }

    public String toString()
    {
        return "DepartmentKey" + ":number=" + number;
    }
}
