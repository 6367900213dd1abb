package uk.co.calvanex.system.till.db;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdate;

/**
 * Stores the data held in a record of the table ScratchTillUpdate.
 * This can return instances of ScratchTillData representing the
 * joins on table ScratchTill.
 * Can return instances of ScratchUpdateData representing the
 * joins on table ScratchUpdate.
 * <p>
 * Table description:
 * Join with ScratchTill
 * Join with ScratchUpdate
 */
public class ScratchTillUpdateData extends BasicData implements IScratchTillUpdate, ILookupDataEx {
  /**
   * Non-transient fields, including loaded join objects, form the serialised state, so changing a
   * field changes the stream format.
   */
  private static final long serialVersionUID = 2L;

  private IScratchTill till = null;
  private IScratchTill old_till = null;
  private boolean _tillSet;
  private String _tillHostName = null;
  private String _old_tillHostName = null;
  /**
   * The join objects are loaded lazily. _tillSet and _updateSet record whether each has been set
   * or loaded, and the key fields always hold the current key values.
   */
  private IScratchUpdate update = null;
  private IScratchUpdate old_update = null;
  private boolean _updateSet;
  /**
   * Integer.MIN_VALUE marks a record with no update.
   */
  private int _updateUpdateID = Integer.MIN_VALUE;
  private int _old_updateUpdateID = Integer.MIN_VALUE;
  private Object _opaqueData;

  /**
   * Create a ScratchTillUpdateData object with default values for its fields.
   */
   public ScratchTillUpdateData() {}

  /**
   * Create an ScratchTillUpdateData instance with the same data as a server side ScratchTillUpdateData instance.
   * @param serverData a ScratchTillUpdateData object to take the data values from.
   */
  public ScratchTillUpdateData(uk.co.calvanex.system.till.server.ScratchTillUpdateData serverData) throws VException {
    // Current and old keys start equal, so a record read from the server reports no key change.
    // Joins are left unloaded until first requested.
    _tillHostName = _old_tillHostName = serverData.tillHostName;
    _updateUpdateID = _old_updateUpdateID = serverData.updateUpdateID;
    // The opaque data is carried through unchanged to toServerData.
    _opaqueData = serverData._opaqueData;
  }

  /**
   * Create an ScratchTillUpdateData instance by passing it a Vector of key Strings, as composed from the corresponding
   * methods in the client.
   */
  public ScratchTillUpdateData(Vector keyStrings) {
    int i=0;
    // Elements are read as updateUpdateID, then tillHostName, matching the key classes' Vector
    // constructors.
    _updateUpdateID = ParseStringKey.parseInteger((String) keyStrings.elementAt(i++));
    _tillHostName = ParseStringKey.parseString((String) keyStrings.elementAt(i++));
  }

  /**
   * Return a clone of this object.
   * @return a clone of this object.
   */
  public Object clone() {
    try {
      return (ScratchTillUpdateData) super.clone();
    } catch (CloneNotSupportedException e) {
      // should not happen
      throw new InternalError(e.toString());
    }
  }

  /**
   * Compare this object with another to see if they are both ScratchTillUpdateData instances with the same key values.
   * If so return true, otherwise return false.
   * @param obj an Object to compare this with.
   * @return a boolean, true if the argument is a ScratchTillUpdateData instance with the same values.
   */
  public boolean equals(Object obj) {
    // Only the key fields are compared, not the join objects or the opaque data. Comparing them
    // never triggers a join lookup.
    if (obj==this) return true;
    if (!(obj instanceof ScratchTillUpdateData)) return false;
    ScratchTillUpdateData another = (ScratchTillUpdateData) obj;
    if (_tillHostName == null) {
      if (another._tillHostName != null) return false;
    } else if (!_tillHostName.equals(another._tillHostName)) return false;
    if (_updateUpdateID != another._updateUpdateID) return false;
    return true;
  }

  /**
   * Compare this object with another to see if they are both ScratchTillUpdateData instances
   * with the same key values numbers.
   * @param obj the Object to compare this with.
   * @return a boolean, which will be true if the object is a ScratchTillUpdateData instance
   * with the same key values numbers, otherwise false.
   */
  public boolean equalsKey(Object obj) {
    if (obj==this) return true;
    if (!(obj instanceof ScratchTillUpdateData)) return false;
    ScratchTillUpdateData another = (ScratchTillUpdateData) obj;
    if (_updateUpdateID != another._updateUpdateID) return false;
    if (_tillHostName == null) {
      if (another._tillHostName != null) return false;
    } else if (!_tillHostName.equals(another._tillHostName)) return false;
    return true;
  }

  /**
   * Return a hash code for this instance.
   * @return an integer containing a hash code value for this object.
   */
  public int hashCode() {
    // Only the key fields are used, matching equals, so hashing never triggers a join lookup.
    int hash = 0;
    if (_tillHostName != null) hash ^= _tillHostName.hashCode();
    hash ^= _updateUpdateID;
    return hash;
  }

  /**
   * Return the value of the named member variable from this object.
   * @param name the name of the member variable to return.
   * @return the value of the member variable.
   */
  public Object getValue(String name) {
    // A dotted name recurses: "update.x" fetches the update, then asks it for "x". If the first
    // part is not IData, the whole name goes to the superclass.
    int i = name.indexOf('.');
    if (i >= 0) {
      Object obj = getValue(name.substring(0, i));
      if (obj instanceof IData) return ((IData) obj).getValue(name.substring(i + 1));
    } else {
      if (name.equals("till")) return getTill();
      if (name.equals("update")) return getUpdate();
    }
    return super.getValue(name);
  }

  /**
   * Return the values of all member variables from this object.
   * @return a Hashtable containing the values of the member variables.
   */
  public Hashtable getValues() {
    Hashtable hash = new Hashtable();
    Object tillValue = getTill();
    // Null joins are left out because Hashtable rejects null values.
    if (tillValue != null) hash.put("till", tillValue);
    Object updateValue = getUpdate();
    if (updateValue != null) hash.put("update", updateValue);

    return hash;
  }

  /**
   * Return the values of all member variables from this object which were read from the database.
   * @return a Hashtable containing the old values of the member variables.
   */
  public Hashtable getOldValues() {
    Hashtable hash = new Hashtable();
    Object tillHostNameValue = _old_tillHostName;
    if (tillHostNameValue != null) hash.put("tillHostName", tillHostNameValue);
    // The ID is always stored, even when it is Integer.MIN_VALUE.
    Object updateUpdateIDValue = new Integer(_old_updateUpdateID);
    if (updateUpdateIDValue != null) hash.put("updateUpdateID", updateUpdateIDValue);

    return hash;
  }

  /**
   * Load a Hashtable of values into this Object.
   * @param hash a Hashtable containing the values to be stored in this ScratchTillUpdateData Object.
   */
  public void setValues(Hashtable hash) {
    // A missing entry sets that join to null and marks it set, so no later lazy lookup occurs.
    setTill((IScratchTill) hash.get("till"));
    setUpdate((IScratchUpdate) hash.get("update"));
  }

  /**
   * Load a Hashtable of values into this Object, which includes as values the old key values.
   * @param hash a Hashtable containing the values to be stored in this ScratchTillUpdateData Object.
   */
  public void setOldValues(Hashtable hash) {
    // A missing "tillHostName" clears the old host name, but a missing "updateUpdateID" leaves the
    // old ID unchanged.
    _old_tillHostName = (String) hash.get("tillHostName");
    Object updateUpdateIDValue = hash.get("updateUpdateID");
    if (updateUpdateIDValue!=null)
      _old_updateUpdateID = ((Integer) updateUpdateIDValue).intValue();
  }

  // Get and set methods for join with ScratchTill

  private void fillInTill() {
    try {
      setTill(ScratchTillLookup.findJoin(_tillHostName));
    } catch (PosException e) {
      // getTill declares no checked exceptions, so a PosException is rethrown wrapped in
      // FatalError.
      throw new FatalError(e);
    }
  }

  /**
   * Get the till associated with this object.  If the
   * associated till object has not been set on this record, it will be read
   * on demand from the data model.
   * @return an IScratchTill, representing the joined ScratchTill instance.
   */
  public IScratchTill getTill() {
    // fillInTill goes through setTill, which sets _tillSet. A join found to be null is therefore
    // not looked up again.
    if (!_tillSet) fillInTill();
    return till;
  }

  /**
   * Set the till for this object.
   * @param value the ScratchTillData object to be associated with this one.
   */
  public void setTill(IScratchTill value) {
    _tillSet = true;
    // The key is taken from the value so the key field and the join object cannot disagree. A null
    // till clears the host name.
    _tillHostName = value==null ? null : ((ScratchTillData) value).keyHostName();
    IScratchTill oldValue = till;
    till = value;
    // The old value is the previous join object and is null if none was loaded.
    if (hasListeners()) firePropertyChange("till", oldValue, value);
  }

  /**
   * Get the tillHostName key from the joined ScratchTill that defined this instance.
   * @return the associated ScratchTill tillHostName attribute.
   */
  public String keyTillHostName() {
    return _tillHostName;
  }


  // Get and set methods for join with ScratchUpdate

  private void fillInUpdate() {
    try {
      setUpdate(ScratchUpdateLookup.findJoin(_updateUpdateID));
    } catch (PosException e) {
      throw new FatalError(e);
    }
  }

  /**
   * Get the update associated with this object.  If the
   * associated update object has not been set on this record, it will be read
   * on demand from the data model.
   * @return an IScratchUpdate, representing the joined ScratchUpdate instance.
   */
  public IScratchUpdate getUpdate() {
    if (!_updateSet) fillInUpdate();
    return update;
  }

  /**
   * Set the update for this object.
   * @param value the ScratchUpdateData object to be associated with this one.
   */
  public void setUpdate(IScratchUpdate value) {
    _updateSet = true;
    // A null update stores Integer.MIN_VALUE, the same value a new record starts with.
    _updateUpdateID = value==null ? Integer.MIN_VALUE : ((ScratchUpdateData) value).keyUpdateID();
    IScratchUpdate oldValue = update;
    update = value;
    if (hasListeners()) firePropertyChange("update", oldValue, value);
  }

  /**
   * Get the updateUpdateID key from the joined ScratchUpdate that defined this instance.
   * @return the associated ScratchUpdate updateUpdateID attribute.
   */
  public int keyUpdateUpdateID() {
    return _updateUpdateID;
  }


  /**
   * Return a ScratchTillUpdateData Object containing the data from this object.
   * @param action an integer containing an action to be passed to the server.
   * @return a ScratchTillUpdateData Object with the same values as this one.
   */
  public IFlattened toServerData(int action) {
    // Both current and old key values go to the server. The old values are those read from the
    // database or supplied by setOldValues.
    return new uk.co.calvanex.system.till.server.ScratchTillUpdateData(_tillHostName, _old_tillHostName, _updateUpdateID, _old_updateUpdateID, action, _opaqueData);
  }

  /**
   * Return a key for this ScratchTillUpdate instance.
   * @return a key for this record.
   */
  protected ILookupKey mainKey() {
    // The argument order is ID, then host name, then the ignored dummy.
    return new ScratchTillUpdateKey(_updateUpdateID, _tillHostName, 0);
  }

  /**
   * Save this object to an output stream.
   * @param out the output stream to write the object to.
   * @exception IOException if an I/O error occurs during the write operation.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // All non-transient fields are written, including loaded join objects, which must therefore be
    // serializable.
    out.defaultWriteObject();
  }

  /**
   * Create and return a debug string about this instance.
   * @return a string containing the debug information.
   */
  public String toString() {
    // A loaded join is shown if present, else the raw key, so toString never triggers a lookup.
    String s = "ScratchTillUpdateData" +
               (_tillSet ? ":till=" + till : ":tillHostName=" + _tillHostName) +
               (_updateSet ? ":update=" + update : ":updateUpdateID=" + _updateUpdateID);
    return s;
  }

  /**
   * Inform the instance that its associated record in the database has successfully
   * completed an add, update or delete operation. Nothing to do for this record type.
   */
  public void successful() {
  }
}
