/*
 * Holds one scratch group record on the client side: its group name, which is the key, an
 * out-of-date count and a link to a scratch update. Each field has a current and an old copy.
 * Loading from the server form fills both copies, setters change only the current one, and
 * toServerData sends both back with an action code. The update link is kept as an ID and is turned
 * into an object through ScratchUpdateLookup only when first read. Setters notify property
 * listeners, and getValue, getValues and setValues expose the same fields by name.
 */
package uk.co.calvanex.system.till.db;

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
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.info.IPropertyInfo;
import uk.co.calvanex.system.iface.info.IStringPropertyInfo;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.till.data.IScratchUpdate;

public class ScratchGroupData extends BasicData implements IScratchGroup, ILookupDataEx {

	private static final long serialVersionUID = 2L;

    private IScratchUpdate completeUpdate = null;
    private IScratchUpdate old_completeUpdate = null;
    /**
     * False until the update object has been resolved or set; while it is false, getCompleteUpdate
     * looks the update up by its ID.
     */
    private boolean _completeUpdateSet;
    /**
     * Integer.MIN_VALUE stands for no linked update; setCompleteUpdate(null) puts this value back.
     */
    private int _completeUpdateUpdateID = Integer.MIN_VALUE;
    private int _old_completeUpdateUpdateID = Integer.MIN_VALUE;
    private String groupName = null;
    private String old_groupName = null;
    private int outOfDateCount = Integer.MIN_VALUE;
    private int old_outOfDateCount = Integer.MIN_VALUE;

	/**
	 * Taken from the server form and handed back unchanged by toServerData.
	 */
	private Object _opaqueData;

	public ScratchGroupData() {
	}
	
	/**
	 * Both the current and the old copies get the server values, so a freshly loaded record shows
	 * no changes. The update object is left unresolved until it is first read.
	 */
	public ScratchGroupData(uk.co.calvanex.system.till.server.ScratchGroupData serverData) throws VException {
        _completeUpdateUpdateID = _old_completeUpdateUpdateID = serverData.completeUpdateUpdateID;
        groupName = old_groupName = serverData.groupName;
        outOfDateCount = old_outOfDateCount = serverData.outOfDateCount;

        _opaqueData = serverData._opaqueData;
	}
	
	/**
	 * Builds a record that holds only its key: the first key string is parsed into the group name,
	 * and every other field keeps its default.
	 */
	public ScratchGroupData(Vector keyStrings) {
		int i = 0;
		setGroupName(uk.co.calvanex.system.base.server.ParseStringKey.parseString((String)keyStrings.elementAt(i++)));
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Compares the update ID rather than the resolved object, so a record whose update has not
	 * been looked up still equals one where it has. hashCode uses only the name, which stays
	 * consistent because equal records always have equal names.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof ScratchGroupData) {
			ScratchGroupData another = (ScratchGroupData)obj;
			if (_completeUpdateUpdateID != another._completeUpdateUpdateID) {
				return false;
			}
			if (this.groupName == null) {
				if (another.groupName != null) {
					return false;
				}
			} else if (!this.groupName.equals(another.groupName)) {
				return false;
			}
			if (this.outOfDateCount != another.outOfDateCount) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean equalsKey(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof ScratchGroupData) {
			ScratchGroupData another = (ScratchGroupData)obj;
			if (this.groupName == null) {
				if (another.groupName != null) {
					return false;
				}
			} else if (!this.groupName.equals(another.groupName)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		int hash = 0;
		{
			if (getGroupName() != null) {
				hash ^= getGroupName().hashCode();
			}
		}
		return hash;
	}

	/**
	 * A dotted name such as completeUpdate.x resolves the part before the first dot and asks that
	 * object for the rest. If that part is not IData, or the name is unknown here, the base class
	 * answers with the full name. Asking for completeUpdate can trigger the lookup.
	 */
	public java.lang.Object getValue(String name) {
		int i = name.indexOf('.');
		if (i >= 0) {
			Object obj = getValue(name.substring(0, i));
			if (obj instanceof IData) {
				return ((IData)obj).getValue(name.substring(i + 1));
			}
		} else {
			if (name.equals("completeUpdate")) {
				return getCompleteUpdate();
			}
			if (name.equals("groupName")) {
				return getGroupName();
			}
			if (name.equals("outOfDateCount")) {
				return new Integer(getOutOfDateCount());
			}
		}
		return super.getValue(name);
	}

	public java.util.Hashtable getValues() {
		Hashtable hash = new java.util.Hashtable();
		Object value;
		value = getCompleteUpdate();
		if (value != null) {
			hash.put("completeUpdate", value);
		}
		value = getGroupName();
		if (value != null) {
			hash.put("groupName", value);
		}
		// A boxed count is never null, so outOfDateCount is always present, even while it still
		// holds Integer.MIN_VALUE.
		value = new Integer(getOutOfDateCount());
		if (value != null) {
			hash.put("outOfDateCount", value);
		}
		return hash;
	}

	public java.util.Hashtable getOldValues() {
		Hashtable hash = new java.util.Hashtable();
		Object value;
		// Old values record the update by its ID under completeUpdateUpdateID, whereas getValues
		// gives the resolved object under completeUpdate.
		value = new Integer(_old_completeUpdateUpdateID);
		if (value != null) {
			hash.put("completeUpdateUpdateID", value);
		}
		value = old_groupName;
		if (value != null) {
			hash.put("groupName", value);
		}
		value = new Integer(old_outOfDateCount);
		if (value != null) {
			hash.put("outOfDateCount", value);
		}
		return hash;
	}

	/**
	 * The table must hold outOfDateCount as an Integer, or the unboxing fails. A missing
	 * completeUpdate sets the ID to Integer.MIN_VALUE, and a missing groupName sets the name to
	 * null.
	 */
	public void setValues(java.util.Hashtable hash) {
		setCompleteUpdate((IScratchUpdate)hash.get("completeUpdate"));
		setGroupName((String)hash.get("groupName"));
		setOutOfDateCount(((Integer)hash.get("outOfDateCount")).intValue());
	}

	public void setOldValues(java.util.Hashtable hash) {
		Object value;
		value = hash.get("completeUpdateUpdateID");
		if (value != null) {
			_old_completeUpdateUpdateID = ((Integer) value).intValue();
		}
		// Unlike the ID and the count, which keep their old values when absent, a missing
		// groupName clears old_groupName to null.
		old_groupName = (String)hash.get("groupName");
		value = hash.get("outOfDateCount");
		if (value != null) {
			old_outOfDateCount = ((Integer)value).intValue();
		}
	}

	/**
	 * The checked PosException is wrapped in FatalError so that the getter needs no throws clause.
	 * setCompleteUpdate also sets the flag, so after one successful lookup the record does not
	 * look the update up again.
	 */
	private void fillInCompleteUpdate() {
		try {
			setCompleteUpdate(ScratchUpdateLookup.findJoin(_completeUpdateUpdateID));
		} catch (PosException e) {
			throw new FatalError(e);
		}
	}

	public IScratchUpdate getCompleteUpdate() {
		if (!_completeUpdateSet) {
			fillInCompleteUpdate();
		}
		return completeUpdate;
	}

	public void setCompleteUpdate(IScratchUpdate value) {
		_completeUpdateSet = true;
		// A non-null value must be a ScratchUpdateData, because its key ID is read through that
		// class.
		_completeUpdateUpdateID = value == null ? Integer.MIN_VALUE : ((ScratchUpdateData) value).keyUpdateID();
		IScratchUpdate _oldValue = completeUpdate;
		completeUpdate = value;
		// Fires even when the new value is the same as the old one, unlike setOutOfDateCount.
		if (hasListeners()) {
			firePropertyChange("completeUpdate", _oldValue, value);
		}
	}

	public int keyCompleteUpdateUpdateID() {
		return _completeUpdateUpdateID;
	}

	public java.lang.String getGroupName() {
		return groupName;
	}

	public void setGroupName(java.lang.String value) {
		String _oldValue = groupName;
		groupName = value;
		if (hasListeners()) {
			firePropertyChange("groupName", _oldValue, value);
		}
	}

    public uk.co.calvanex.system.iface.info.IStringPropertyInfo infoGroupName() {
        return new uk.co.calvanex.system.base.info.StringPropertyInfo("groupName", false, 50);
    }

	public java.lang.String keyGroupName() {
		return groupName;
	}

	public int getOutOfDateCount() {
		return outOfDateCount;
	}

	public void setOutOfDateCount(int value) {
		int _oldValue = outOfDateCount;
		outOfDateCount = value;
		// Listeners hear only real changes, so setting the same count twice fires only once.
		if (_oldValue != value && hasListeners()) {
			firePropertyChange("outOfDateCount", new Integer(_oldValue), new Integer(value));
		}
	}

    public uk.co.calvanex.system.iface.info.IPropertyInfo infoOutOfDateCount() {
        return new uk.co.calvanex.system.base.info.PropertyInfo("outOfDateCount", int.class, false);
    }

	/**
	 * Sends the current and old values side by side so the server side can tell what changed. The
	 * action code is passed through as given.
	 */
	public IFlattened toServerData(int _action) {
		return new uk.co.calvanex.system.till.server.ScratchGroupData(
				_completeUpdateUpdateID,
				_old_completeUpdateUpdateID,
				groupName,
				old_groupName,
				outOfDateCount,
				old_outOfDateCount,
				_action,
				_opaqueData);
	}

	/**
	 * The int argument only selects a ScratchGroupKey constructor and is not stored.
	 */
	protected ILookupKey mainKey() {
		return new ScratchGroupKey(groupName, 0);
	}

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
    }

	public void successful() {
	}

	public String toString() {
		// Shows the update object only once it has been resolved, and otherwise its ID, so
		// printing never triggers a lookup.
		String s = "ScratchGroupData"
		+ (_completeUpdateSet ? ":completeUpdate=" + completeUpdate : ":completeUpdateUpdateID=" + _completeUpdateUpdateID)
		+ ":groupName=" + groupName
		+ ":outOfDateCount=" + outOfDateCount
		;
		return s;
	}
	
}
