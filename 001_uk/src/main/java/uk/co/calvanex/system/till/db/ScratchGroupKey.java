/*
 * Identifies a scratch group record by its group name alone. Keys compare by name, with null
 * sorting after any name. They serialise themselves with a version marker and a presence flag, and
 * they flatten into a one-element array for the server side.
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
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchGroupKey extends BasicLookupKey implements ILookupKey, Externalizable {
	
	private String groupName;
	
	public ScratchGroupKey(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * The extra argument only tells the overloads apart and is ignored.
	 */
	public ScratchGroupKey(String groupName, int dummy) {
		this.groupName = groupName;
	}
	public ScratchGroupKey(String groupName, boolean dummy) {
		this.groupName = groupName;
	}
	public ScratchGroupKey(uk.co.calvanex.system.till.server.ScratchGroupData data) {
		this.groupName = data.groupName;
	}
	/**
	 * Takes the name from the first array element. With an empty array, the name becomes null when
	 * reverse is true and an empty string otherwise.
	 */
	public ScratchGroupKey(Object[] key, boolean reverse) {
		int i = 0;
		if (i < key.length) {
			groupName = (String) key[i];
		} else {
			groupName = reverse ? null : "";
		}
		i++;
	}
	public ScratchGroupKey(Vector keyStrings) {
		int i = 0;
		groupName = uk.co.calvanex.system.base.server.ParseStringKey.parseString((String)keyStrings.elementAt(i++));
	}
	public ScratchGroupKey() {
	}
	
	/**
	 * another must be a ScratchGroupKey, or the cast fails. For example, a null name against "A"
	 * gives 1, so null keys come after named ones, and two null names give 0.
	 */
	public int compare(uk.co.calvanex.system.util.database.IIndexableKey another) {
		
		if (another == this) {
			return 0;
		}
		
		ScratchGroupKey other = (ScratchGroupKey)another;
		
		if (groupName == null) {
			if (other.groupName != null) {
				return 1;
			}
		} else {
			if (other.groupName == null) {
				if (groupName != null) {
					return -1;
				}
			} else {
				int _i = compareTo(groupName, other.groupName);
				if (_i != 0) {
					return _i;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Built on compare, so it agrees with hashCode: equal names give equal hashes.
	 */
	public boolean equals(Object another) {
		return another instanceof ScratchGroupKey ? compare((ScratchGroupKey)another) == 0 : false;
	}
	
	public int hashCode() {
		return groupName==null ? 0 : groupName.hashCode();
	}
	
	public Object[] flatten() {
		Vector vector = new Vector();
		vector.addElement(groupName);
		Object[] keys = new Object[vector.size()];
		vector.copyInto(keys);
		return keys;
	}
	
	/**
	 * Must read exactly what writeExternal writes: the marker long, then a boolean for presence,
	 * then the name in modified UTF-8.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		if (in.readLong() != 138781675L) {
			throw new InvalidObjectException("wrong version of ScratchGroupKey");
		}
		groupName = in.readBoolean() ? in.readUTF() : null;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(138781675L);
		if (groupName == null) {out.writeBoolean(false);} else {out.writeBoolean(true);out.writeUTF(groupName);}
	}

	public String toString() {
		return "ScratchGroupKey:groupName=" + groupName;
	}
}
