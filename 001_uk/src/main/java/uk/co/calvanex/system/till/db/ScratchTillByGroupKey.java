/*
 * Orders and identifies scratch-till records by group name first and host name second, as a
 * two-part key. A key can be built from a group object, from raw strings, from server data, from a
 * flattened array or from parsed key strings. compare gives the ordering that equals and hashCode
 * agree with, and flatten gives the array form. The Externalizable methods store the key in a
 * fixed binary layout, and readExternal must read it back in the same order.
 */
package uk.co.calvanex.system.till.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupKey;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchTillByGroupKey
    extends BasicLookupKey
    implements ILookupKey,
               Externalizable  {
    private String groupGroupName;
    private String hostName;

    public ScratchTillByGroupKey(IScratchGroup group, String hostName) {
        // A non-null group must be a ScratchGroupData or the cast throws ClassCastException; only
        // its key group name is kept.
        this.groupGroupName = group == null ? null : ((ScratchGroupData) group).keyGroupName();
        this.hostName = hostName;
    }

    /**
     * The int argument only separates this overload from the others and is never read.
     */
    public ScratchTillByGroupKey(String groupGroupName, String hostName, int dummy) {
        this.groupGroupName = groupGroupName;
        this.hostName = hostName;
    }

    /**
     * ScratchTillByGroupLookup uses this to position its scan of a group. The boolean is not read,
     * and the host name is fixed to an empty string.
     */
    public ScratchTillByGroupKey(IScratchGroup group, boolean dummy) {
        this.groupGroupName = group == null ? null : ((ScratchGroupData) group).keyGroupName();
        this.hostName = "";
    }

    public ScratchTillByGroupKey(uk.co.calvanex.system.till.server.ScratchTillData data) {
        this.groupGroupName = data.groupGroupName;
        this.hostName = data.hostName;
    }

    /**
     * Reads the fields in flatten order. A field missing because the array is too short becomes
     * null when reverse is true and an empty string otherwise; for example, {"G"} with reverse
     * false gives group "G" and host "". Entries must be Strings or the cast fails.
     */
    public ScratchTillByGroupKey(Object[] key, boolean reverse) {
        int i = 0;
        if (i < key.length) {
            groupGroupName = (String) key[i];
        }
        else {
            groupGroupName = reverse ? null : "";
        }
        i++;
        if (i < key.length) {
            hostName = (String) key[i];
        }
        else {
            hostName = reverse ? null : "";
        }
        i++;
    }

    /**
     * Needs at least two elements, each decoded by ParseStringKey.parseString; a shorter vector
     * throws ArrayIndexOutOfBoundsException.
     */
    public ScratchTillByGroupKey(Vector keyStrings) {
        int i = 0;
        groupGroupName = ParseStringKey.parseString((String) keyStrings.elementAt(i++));
        hostName = ParseStringKey.parseString((String) keyStrings.elementAt(i++));
    }

    /**
     * Leaves both fields null; readKey in the lookup then fills them through readExternal.
     */
    public ScratchTillByGroupKey() {
    }

    /**
     * Compares the group first and looks at the host name only on a tie. At each level a null
     * sorts after any non-null value, and two nulls tie. Any other key type fails the cast.
     */
    public int compare(IIndexableKey another) {
        if (another == this) {
            return 0;
        }
        ScratchTillByGroupKey other = (ScratchTillByGroupKey) another;
        if (groupGroupName == null) {
            if (other.groupGroupName != null) {
                return 1;
            }
        }
        else if (other.groupGroupName == null) {
            return -1;
        }
        else {
            int _i = compareTo(groupGroupName, other.groupGroupName);
            if (_i != 0) {
                return _i;
            }
        }
        if (hostName == null) {
            if (other.hostName != null) {
                return 1;
            }
        }
        else if (other.hostName == null) {
            if (hostName != null) {
                return -1;
            }
        }
        else {
            int _i = compareTo(hostName, other.hostName);
            if (_i != 0) {
                return _i;
            }
        }
        return 0;
    }

    /**
     * Equality follows compare, so two keys with both fields null are equal.
     */
    public boolean equals(Object another) {
        return (another instanceof ScratchTillByGroupKey) ?
                    compare((ScratchTillByGroupKey) another) == 0 :
                    false;
    }

    /**
     * XOR of the two field hashes, with null counted as 0, so keys whose fields are equal get the
     * same hash.
     */
    public int hashCode() {
        return
                (groupGroupName == null ? 0 : groupGroupName.hashCode()) ^
                (hostName == null ? 0 : hostName.hashCode());
    }

    /**
     * Returns {groupGroupName, hostName}, the order the Object[] constructor reads.
     */
    public Object[] flatten() {
        Vector vector = new Vector();
        vector.addElement(groupGroupName);
        vector.addElement(hostName);
        Object[] keys = new Object[vector.size()];
        vector.copyInto(keys);
        return keys;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The stream must begin with the fixed marker that writeExternal writes; any other value
        // is rejected before any field is read.
        if (in.readLong() != -185359570L) {
            throw new InvalidObjectException("wrong version of ScratchTillByGroupKey");
        }
        // Each field is a presence flag, followed by its UTF string only when the flag is true, so
        // null survives the round trip.
        groupGroupName = in.readBoolean() ? in.readUTF() : null;
        hostName = in.readBoolean() ? in.readUTF() : null;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(-185359570L);
        // writeUTF throws UTFDataFormatException for a string longer than 65535 encoded bytes.
        if (groupGroupName == null) {
            out.writeBoolean(false);
        }
        else {
            out.writeBoolean(true);
            out.writeUTF(groupGroupName);
        }
        if (hostName == null) {
            out.writeBoolean(false);
        }
        else {
            out.writeBoolean(true);
            out.writeUTF(hostName);
        }
    }

    public String toString() {
        return "ScratchTillKey:groupGroupName=" + groupGroupName + ":hostName=" + hostName;
    }
}
