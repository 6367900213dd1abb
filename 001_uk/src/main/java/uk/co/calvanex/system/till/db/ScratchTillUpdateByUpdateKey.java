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
 * Holds lookup keys for ScratchTillUpdateByUpdate.
 */
public class ScratchTillUpdateByUpdateKey extends BasicLookupKey implements ILookupKey, Externalizable {
  /**
   * Sort order is by this ID first, then by tillHostName, so all keys of one update are
   * contiguous.
   */
  private int updateUpdateID;
  private String tillHostName;

  /**
   * Create a key by passing it a ScratchUpdateData instance.
   * @param update an instance of ScratchUpdateData.
   * @param till an instance of ScratchTillData.
   */
  public ScratchTillUpdateByUpdateKey(IScratchUpdate update, IScratchTill till) {
    // A null update maps to Integer.MAX_VALUE and a null till stays null. Both sort after every
    // real value in compare.
    updateUpdateID = update==null ? Integer.MAX_VALUE : ((ScratchUpdateData)update).keyUpdateID();
    tillHostName = till==null ? null : ((ScratchTillData)till).keyHostName();
  }

  /**
   * Create a key by specifying the primitive key values.
   * @param tillHostName the id of a ScratchTill instance.
   * @param updateUpdateID the id of a ScratchUpdate instance.
   * @param dummy this parameter is ignored.
   */
  public ScratchTillUpdateByUpdateKey(int updateUpdateID, String tillHostName, int dummy) {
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
  public ScratchTillUpdateByUpdateKey(IScratchUpdate update, boolean dummy) {
    updateUpdateID = update==null ? Integer.MAX_VALUE : ((ScratchUpdateData)update).keyUpdateID();
    // The host name is empty rather than null because compare puts a null name after every named
    // till. A null here would place this start key at the end of the update's range.
    tillHostName = "";
  }

  /**
   * Create a key by passing it a server side ScratchTillUpdateData instance.
   * @param data an instance of the server side ScratchTillUpdateData.
   */
  public ScratchTillUpdateByUpdateKey(uk.co.calvanex.system.till.server.ScratchTillUpdateData data) {
    // The server values are copied as they are. Nothing maps null to a sentinel here.
    updateUpdateID = data.updateUpdateID;
    tillHostName = data.tillHostName;
  }

  /**
   * Create a key by passing it an array of Objects, as returned by flatten.
   * This is for use by the lookup cache.
   */
  public ScratchTillUpdateByUpdateKey(Object[] key, boolean reverse) {
    int i=0;
    // A null element maps to Integer.MAX_VALUE, as a null update does. A missing trailing element
    // becomes a bound: reverse gives MAX_VALUE or a null name, which compare sorts last. Otherwise
    // it gives MIN_VALUE or an empty name, for a lower bound.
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
  public ScratchTillUpdateByUpdateKey(Vector keyStrings) {
    int i=0;
    // Elements are read as updateUpdateID, then tillHostName. Fewer than two elements throws
    // ArrayIndexOutOfBoundsException.
    updateUpdateID = ParseStringKey.parseInteger((String) keyStrings.elementAt(i++));
    tillHostName = ParseStringKey.parseString((String) keyStrings.elementAt(i++));
  }

  /**
   * Create a key with null components. This is
   * for use when reading values from a file.
   */
  public ScratchTillUpdateByUpdateKey() {}

  /**
   * Compares another ScratchTillUpdateByUpdateKey instance "lexically" to this key
   * and returns an integer to indicate where in the sort order it lies.
   * @param another an instance of ScratchTillUpdateByUpdateKey.
   * @return an integer which will be less than zero, zero or greater than zero
   * depending on whether the argument appears earlier in the sort order than
   * this key, is the same as this key or appears later in the sort order than this key,
   * respectively.
   */
  public int compare(IIndexableKey another) {
    if (another==this) return 0;
    // Another key type fails this cast with ClassCastException.
    ScratchTillUpdateByUpdateKey other = (ScratchTillUpdateByUpdateKey) another;
      if (updateUpdateID != other.updateUpdateID)
        return updateUpdateID<other.updateUpdateID ? -1 : 1;
    // A null host name sorts after any non-null name, and two nulls are equal.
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
   * Compares this ScratchTillUpdateByUpdateKey "lexically" to another and returns true if they are the same.
   * @param another an instance of ScratchTillUpdateByUpdateKey.
   * @return a boolean, true if both instances represent the same token, false otherwise.
   */
  public boolean equals(Object another) {
    // Equality is defined by compare, so equal keys are exactly those that sort at the same
    // position.
    return another instanceof ScratchTillUpdateByUpdateKey ? compare((ScratchTillUpdateByUpdateKey) another)==0 : false;
  }

  /**
   * Get a hash code for this ScratchTillUpdateByUpdateKey.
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
    // The order must match the Object[] constructor: index 0 is the Integer ID and index 1 is the
    // host name, which may be null.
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
    // The leading long must equal the constant written by writeExternal. Any other value rejects
    // the stream, so change both together, knowing stored keys will then no longer read.
    if (in.readLong()!=627092720L) throw new InvalidObjectException("wrong version of ScratchTillUpdateByUpdateKey");
    updateUpdateID = in.readInt();
    // The flag separates null from a string, because writeUTF cannot write null.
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
      // writeUTF throws UTFDataFormatException if the encoded name exceeds 65535 bytes.
      out.writeUTF(tillHostName);
    }
  }

  /**
   * Get a debug string for this ScratchTillUpdateByUpdateKey.
   * @return a string representation of the instance containing the values of the various fields.
   */
  public String toString() {
    return "ScratchTillUpdateKey:updateUpdateID="+updateUpdateID+":tillHostName="+tillHostName;
  }
}
