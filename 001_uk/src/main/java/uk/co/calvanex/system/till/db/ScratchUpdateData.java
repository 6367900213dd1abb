/*
 * Holds one ScratchUpdate record, an int updateID and an updateData payload, and keeps a second
 * copy of both as they were loaded from the server. Setters change only the current values and
 * notify property listeners. toServerData sends current and old values back to the server side,
 * with an action code and opaque server data. The key is updateID alone and drives equalsKey,
 * hashCode and mainKey, while full equality also compares updateData.
 */
package uk.co.calvanex.system.till.db;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.info.IPropertyInfo;
import uk.co.calvanex.system.till.iface.ITillData;

/** 
 * This class provides a definition for access to the stored ScratchUpdate data.
 */

public class ScratchUpdateData extends uk.co.calvanex.system.base.BasicData implements uk.co.calvanex.system.till.data.IScratchUpdate, uk.co.calvanex.system.base.server.ILookupDataEx {

	private static final long serialVersionUID = 2;
	private ITillData updateData = null;
	private ITillData old_updateData = null;
	/**
	 * Holds Integer.MIN_VALUE until the ID is set, parsed or loaded.
	 */
	private int updateID = java.lang.Integer.MIN_VALUE;
	private int old_updateID = java.lang.Integer.MIN_VALUE;


        /**
         * Copied from the server record and passed back unchanged by toServerData.
         */
        private Object _opaqueData;
	public ScratchUpdateData() {
	}

	/**
	 * Current and old values start equal, so a freshly loaded record has no changes.
	 */
	public ScratchUpdateData( uk.co.calvanex.system.till.server.ScratchUpdateData serverData )
                                                throws uk.co.calvanex.system.error.VException {
          updateData = old_updateData = serverData.updateData;
          updateID = old_updateID = serverData.updateID;
          _opaqueData = serverData._opaqueData;
        }

	/**
	 * Only the first string is read and parsed as the integer updateID, and it is applied through
	 * setUpdateID.
	 */
	public ScratchUpdateData( Vector keyStrings ) {
		int i = 0;
		setUpdateID(ParseStringKey.parseInteger((String) keyStrings.elementAt(i++)));
	}

	public Object clone() {
		try {
			// CloneNotSupportedException is rethrown as InternalError, so callers handle no
			// checked exception.
			return (ScratchUpdateData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Compares updateData with a null check, then updateID; old values and opaque data play no
	 * part.
	 */
	public boolean equals( Object obj ) {

		if ( obj == this ) return true;
		if (! ( obj instanceof ScratchUpdateData )) return false;

		ScratchUpdateData another = (ScratchUpdateData) obj;

		if (this.updateData == null) {
			if ( another.updateData != null ) return false;
		} else {
			if (! this.updateData.equals(another.updateData))
				return false;
		}
		if (this.updateID != another.updateID) return false;

		return true;
	}

	public boolean equalsKey( Object obj ) {
		if ( obj == this ) return true;
		if (! ( obj instanceof ScratchUpdateData )) return false;

		ScratchUpdateData another = (ScratchUpdateData) obj;

		if (this.updateID != another.updateID) return false;

		return true;
	}

	/**
	 * Hashes only updateID, so records that are equal, or only key-equal, land in the same bucket.
	 */
	public int hashCode() {

		int hash = 0;

		hash ^= new Integer(getUpdateID()).hashCode();

		return hash;
	}

	/**
	 * Accepts dotted paths: for updateData.x, updateData is fetched and, if it is IData, asked for
	 * x. Unknown names, and dotted paths whose prefix is not IData, go to the base class with the
	 * full name.
	 */
	public Object getValue( String name ) {
		int i = name.indexOf('.');
		if (i>=0 ) {
			Object obj = getValue(name.substring(0,i));
			if (obj instanceof IData ) {
				return ((IData) obj).getValue(name.substring(i+1));
			}
		} else {
			if (name.equals( "updateData" )) return getUpdateData();
			if (name.equals( "updateID" )) return new Integer(getUpdateID());
		}
		return super.getValue(name);
	}

	public Hashtable getValues() {
		Hashtable hash = new Hashtable();
		Object obj;
		obj = getUpdateData();
		if (obj != null) hash.put( "updateData", obj);
		// updateID is always present, boxed from the int; updateData is left out when null.
		obj = new Integer(getUpdateID());
		if (obj != null) hash.put( "updateID", obj);
		return hash;
	}

	public Hashtable getOldValues() {
		Hashtable hash = new Hashtable();
		Object obj;
		obj = old_updateData;
		if (obj != null) hash.put( "updateData", obj);
		obj = new Integer(old_updateID);
		if (obj != null) hash.put( "updateID", obj);
		return hash;
	}
	/**
	 * The table must hold an Integer under updateID, because unboxing a missing entry throws
	 * NullPointerException. setOldValues instead keeps old_updateID when that entry is absent.
	 */
	public void setValues( Hashtable hash ) {
		setUpdateData( (ITillData) hash.get("updateData"));
		setUpdateID((Integer) hash.get("updateID"));
	}
	public void setOldValues( Hashtable hash ) {
		Object obj;
		old_updateData = (ITillData) hash.get("updateData");
		obj = hash.get("updateID");
		if (obj != null) old_updateID = ((Integer) obj).intValue();
	}
	public ITillData getUpdateData() { return updateData; }

	public void setUpdateData( ITillData value ) {
		ITillData _oldValue = updateData;
		updateData = value;
		// Fires on every call while listeners exist, even if the value is unchanged, unlike
		// setUpdateID.
		if (hasListeners()) {
			firePropertyChange("updateData", _oldValue, value );
		}
	}

	public int getUpdateID() { return updateID; }

	public void setUpdateID( int value ) {
		int _oldValue = updateID;
		updateID = value;
		if (_oldValue != value) {
			if (hasListeners()) {
				firePropertyChange("updateID", new Integer(_oldValue), new Integer(value));
			}
		}
	}
        
        /**
         * Describes updateID as a property of primitive int type.
         */
        public IPropertyInfo infoUpdateID() { return new uk.co.calvanex.system.base.info.PropertyInfo("updateID",java.lang.Integer.TYPE,false); }
	public int keyUpdateID() {
                return updateID;
        }


	/**
	 * Packs current and old values, the action code and the opaque data into the server-side
	 * record.
	 */
	public IFlattened toServerData( int _action ) {
          return new uk.co.calvanex.system.till.server.ScratchUpdateData(
              updateData,
              old_updateData,
              updateID,
              old_updateID,_action,_opaqueData);
        }

        /**
         * The 0 only selects a ScratchUpdateKey constructor overload and is ignored.
         */
        protected ILookupKey mainKey() {
          return new uk.co.calvanex.system.till.db.ScratchUpdateKey(updateID,0);
        }

        public void successful() { }

        /**
         * Default serialization writes every non-transient field, including old values and opaque
         * data.
         */
        private void writeObject( java.io.ObjectOutputStream out ) throws java.io.IOException {
                out.defaultWriteObject();
        }

        public String toString() {
          String s = "ScratchUpdateData:";
          s += "updateData=" + updateData;
          s += ":updateID=" + updateID;
          return s;
        }
}
