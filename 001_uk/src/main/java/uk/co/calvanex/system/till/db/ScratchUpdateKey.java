/*
 * Orders and identifies ScratchUpdate records by a single int updateID. A key can be built from an
 * ID, a server record, parsed strings or a flattened Object array, and flatten turns a key back
 * into that array. compare gives the order, and equals and hashCode follow it. readExternal and
 * writeExternal store the key behind a fixed leading marker that both must agree on.
 */
package uk.co.calvanex.system.till.db;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupKey;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchUpdateKey extends BasicLookupKey implements ILookupKey, Externalizable {
	////////////////////////////////////////////////////////////////////////////
	// public constructors                                                    //
	////////////////////////////////////////////////////////////////////////////

        /**
         * Constructor of ScratchUpdateKey
         */
        public ScratchUpdateKey(int updateID) {
            this.updateID = updateID;
        }

        /**
         * The extra argument in this and the next constructor is ignored; it only tells the
         * overloads apart.
         */
        public ScratchUpdateKey(int updateID,int dummy) {
            this.updateID = updateID;
        }

	public ScratchUpdateKey(int updateID,boolean dummy) {
            this.updateID = updateID;
        }

	public ScratchUpdateKey( uk.co.calvanex.system.till.server.ScratchUpdateData data ) {
          this.updateID = data.updateID;
        }

	/**
	 * Rebuilds a key from flattened data. A null element becomes Integer.MAX_VALUE. An empty array
	 * gives MAX_VALUE when reverse is true and MIN_VALUE otherwise, so the missing part sorts
	 * after or before every real ID; an empty forward key compares below updateID 5.
	 */
	public ScratchUpdateKey(Object[] _data, boolean reverse) {
    int _i = 0;
	    if (_i < _data.length) updateID = (_data[_i] == null) ? Integer.MAX_VALUE : ((Integer) _data[_i]).intValue();
	    else {
              updateID = (reverse) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
              ++_i;
            }
    }
	/**
	* I am a given a vector of Strings
	* which has all the default values for filling in the key
	* @param keyStrings vector of strings form input fields
	*
	*/
	public ScratchUpdateKey(Vector keyStrings) {
    int i = 0;
		// Only the first string is used, parsed by ParseStringKey.
		updateID = ParseStringKey.parseInteger((String) keyStrings.elementAt(i++));
	}

	/**
	 * Leaves updateID at 0 until readExternal fills it.
	 */
	public ScratchUpdateKey() {
	}

	////////////////////////////////////////////////////////////////////////////
	// public methods                                                         //
	////////////////////////////////////////////////////////////////////////////

	public int compare(IIndexableKey another) {
		if (another == this) {
			return 0;
		}

		// The argument must be a ScratchUpdateKey, or the cast throws ClassCastException.
		ScratchUpdateKey other = (ScratchUpdateKey) another;
		// Uses explicit comparison rather than subtraction, which could overflow for IDs far apart
		// such as MIN_VALUE and 1.
		if (this.updateID != other.updateID) return (this.updateID < other.updateID) ? -1 : 1;

		return 0;
	}

	public boolean equals(Object another) {
          return (another instanceof ScratchUpdateKey) &&
            (compare((ScratchUpdateKey) another) == 0);
        }

	public int hashCode() {
          // An Integer's hash is its int value, so equal keys hash alike.
          return new Integer(updateID).hashCode();
        }

        /**
         * A one-element array holding the boxed ID, the same shape the Object[] constructor reads.
         */
        public Object[] flatten() {
          Vector replica0 = new Vector();
          replica0.addElement(new Integer(updateID));
          Object[] keys = new Object[replica0.size()];
          replica0.copyInto(keys);
          return keys;
        }

	public void readExternal(ObjectInput stream)
		throws java.io.IOException, ClassNotFoundException {
		// The leading long must equal the one writeExternal writes; any other value is rejected
		// with InvalidObjectException before the ID is read.
		if (stream.readLong() != 1339890529L) throw new java.io.InvalidObjectException("wrong version of ScratchUpdateKey");
		updateID = stream.readInt();
	}

	public void writeExternal(ObjectOutput stream)
		throws java.io.IOException {
          // Writes the marker first, then the ID, the order readExternal reads them in.
          stream.writeLong(1339890529L);
          stream.writeInt(updateID);
	}

	public String toString() {
          return "ScratchUpdateKey:updateID=" + updateID;
        }

	////////////////////////////////////////////////////////////////////////////
	// variables                                                              //
	////////////////////////////////////////////////////////////////////////////

	private int updateID;
}
