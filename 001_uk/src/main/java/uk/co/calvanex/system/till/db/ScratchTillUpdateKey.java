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
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.util.database.IIndexableKey;

/**
 * Holds lookup keys for ScratchTillUpdate.
 */
public class ScratchTillUpdateKey extends BasicLookupKey implements ILookupKey, Externalizable {
  /**
   * Sort order is by this ID first, then by tillHostName.
   */
  private int updateUpdateID;
  private String tillHostName;

  /**
   * Create a key by passing it a ScratchUpdateData instance.
   * @param update an instance of ScratchUpdateData.
   * @param till an instance of ScratchTillData.
   */
  public ScratchTillUpdateKey(IScratchUpdate update, IScratchTill till) {
    // A null update becomes Integer.MAX_VALUE and a null till stays null, and both sort after
    // every real value. Records themselves use Integer.MIN_VALUE for a missing update.
    updateUpdateID = update==null ? Integer.MAX_VALUE : ((ScratchUpdateData)update).keyUpdateID();
    tillHostName = till==null ? null : ((ScratchTillData)till).keyHostName();
  }

  /**
   * Create a key by specifying the primitive key values.
   * @param tillHostName the id of a ScratchTill instance.
   * @param updateUpdateID the id of a ScratchUpdate instance.
   * @param dummy this parameter is ignored.
   */
  public ScratchTillUpdateKey(int updateUpdateID, String tillHostName, int dummy) {
    this.updateUpdateID = updateUpdateID;
    this.tillHostName = tillHostName;
  }

  /**
   * Create a key by passing it a ScratchUpdateData instance.
   * This allows range searches, since the key is not complete,
   * it is actually the start of a range of keys.
   * @param update the update for which to find all tills.
   * @param dummy an ignored boolean value.
   */
  public ScratchTillUpdateKey(IScratchUpdate update, boolean dummy) {
    updateUpdateID = update==null ? Integer.MAX_VALUE : ((ScratchUpdateData)update).keyUpdateID();
    // An empty name is used instead of null, since a null name sorts after every named till and
    // would put this range start at the range's end.
    tillHostName = "";
  }

  /**
   * Create a key by passing it a server side ScratchTillUpdateData instance.
   * @param data an instance of the server side ScratchTillUpdateData.
   */
  public ScratchTillUpdateKey(uk.co.calvanex.system.till.server.ScratchTillUpdateData data) {
    // The server values are copied as they are.
    updateUpdateID = data.updateUpdateID;
    tillHostName = data.tillHostName;
  }

  /**
   * Create a key by passing it an array of Objects, as returned by flatten.
   * This is for use by the lookup cache.
   */
  public ScratchTillUpdateKey(Object[] key, boolean reverse) {
    int i=0;
    // Missing trailing elements become range bounds: reverse gives MAX_VALUE or a null name, which
    // sort last, and otherwise MIN_VALUE or an empty name for the lower bound. A null element maps
    // to MAX_VALUE.
    if (i<key.length) updateUpdateID = key[i] == null ? Integer.MAX_VALUE : ((Integer) key[i]).intValue();
    else updateUpdateID = reverse ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    ++i;
    if (i<key.length) tillHostName = (String) key[i];
    else tillHostName = reverse ? null : "";
    ++i;
  }

  /**
   * Create a key by passing it a Vector of Strings, as composed from the corresponding
   * methods in the client.
   */
  public ScratchTillUpdateKey(Vector keyStrings) {
    int i=0;
    // This expects at least two strings, the ID then the host name. Fewer throws
    // ArrayIndexOutOfBoundsException.
    updateUpdateID = ParseStringKey.parseInteger((String) keyStrings.elementAt(i++));
    tillHostName = ParseStringKey.parseString((String) keyStrings.elementAt(i++));
  }

  /**
   * Create a key with null components. This is
   * for use when reading values from a file.
   */
  public ScratchTillUpdateKey() {}

  /**
   * Compares another ScratchTillUpdateKey instance "lexically" to this key
   * and returns an integer to indicate where in the sort order it lies.
   * @param another an instance of ScratchTillUpdateKey.
   * @return an integer which will be less than zero, zero or greater than zero
   * depending on whether the argument appears earlier in the sort order than
   * this key, is the same as this key or appears later in the sort order than this key,
   * respectively.
   */
  public int compare(IIndexableKey another) {
    if (another==this) return 0;
    // Any other key type throws ClassCastException here.
    ScratchTillUpdateKey other = (ScratchTillUpdateKey) another;
      if (updateUpdateID != other.updateUpdateID)
        return updateUpdateID<other.updateUpdateID ? -1 : 1;
    // A null host name sorts after every non-null name, and two nulls are equal.
    if (tillHostName == null) {
      if (other.tillHostName != null) return 1;
    } else {
      if (other.tillHostName == null) return -1;
      int cmp = compareTo(tillHostName, other.tillHostName);
      if (cmp != 0) return cmp;
    }
    return 0;
  }

  /**
   * Compares this ScratchTillUpdateKey "lexically" to another and returns true if they are the same.
   * @param another an instance of ScratchTillUpdateKey.
   * @return a boolean, true if both instances represent the same token, false otherwise.
   */
  public boolean equals(Object another) {
    // Equality follows compare, so it agrees with the sort order.
    return another instanceof ScratchTillUpdateKey ? compare((ScratchTillUpdateKey) another)==0 : false;
  }

  /**
   * Get a hash code for this ScratchTillUpdateKey.
   * @return an integer which can be used to index the instance in a hash table.
   */
  public int hashCode() {
    // A null host name contributes 0 to the hash.
    return new Integer(updateUpdateID).hashCode() ^ (tillHostName==null ? 0 : tillHostName.hashCode());
  }

  /**
   * Return an array of primitive objects that correspond to the data
   * in this key. This is for use by the lookup cache.
   */
  public Object[] flatten() {
    // The order must match the Object[] constructor: the Integer ID first, then the host name,
    // which may be null.
    Vector vector = new Vector();
    vector.addElement(new Integer(updateUpdateID));
    vector.addElement(tillHostName);
    Object[] keys = new Object[vector.size()];
    vector.copyInto(keys);
    return keys;
  }

  /**
   * Read this object in serialized form.
   * @param in the ObjectInput stream to read the state from.
   * @exception IOException if there is an I/O error in reading the serialized object from the supplied stream.
   * @exception ClassNotFoundException if this class is not found.
   * @see #writeExternal
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // The leading long must match writeExternal's constant, otherwise the stream is rejected.
    // ScratchTillUpdateByUpdateKey writes the same constant, so this check cannot distinguish the
    // two key types.
    if (in.readLong()!=627092720L) throw new InvalidObjectException("wrong version of ScratchTillUpdateKey");
    updateUpdateID = in.readInt();
    // The boolean flag carries null, which writeUTF cannot write.
    tillHostName = in.readBoolean() ? in.readUTF() : null;
  }

  /**
   * Write this object in serialized form.
   * @param out the ObjectOutput stream to write the state to.
   * @exception IOException if there is an I/O error in writing the serialized object to the supplied stream.
   * @see #readExternal
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    // Fields are written in the order readExternal reads them.
    out.writeLong(627092720L);
    out.writeInt(updateUpdateID);
    if (tillHostName==null) out.writeBoolean(false);
    else {
      out.writeBoolean(true);
      // writeUTF fails with UTFDataFormatException for names over 65535 encoded bytes.
      out.writeUTF(tillHostName);
    }
  }

  /**
   * Get a debug string for this ScratchTillUpdateKey.
   * @return a string representation of the instance containing the values of the various fields.
   */
  public String toString() {
    return "ScratchTillUpdateKey:updateUpdateID="+updateUpdateID+":tillHostName="+tillHostName;
  }
}
