/*
 * Provides the key that orders till-update links first by till host name and then by update ID, so
 * all updates of one till sit next to each other. A key can be built from till and update objects,
 * a server record, a flattened array or a vector of parsed strings. compare sets the ordering, and
 * equals and hashCode follow from it. readExternal must read fields in the same order that
 * writeExternal writes them.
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
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchTillUpdateByTillKey extends BasicLookupKey implements ILookupKey,Externalizable {
  private String tillHostName;
  private int updateUpdateID;
  /**
   * A null till gives a null host name, and a null update gives Integer.MAX_VALUE, which sorts
   * after every real ID of the same till.
   */
  public ScratchTillUpdateByTillKey(IScratchTill till,IScratchUpdate update) {
    tillHostName = till == null ? null : ((ScratchTillData)till).keyHostName();
    updateUpdateID = update == null ? Integer.MAX_VALUE : ((ScratchUpdateData)update).keyUpdateID();
  }
  public ScratchTillUpdateByTillKey(String aTillHostName,int aUpdateUpdateID,int countExcludingTillHostName) {
    tillHostName = aTillHostName;
    updateUpdateID = aUpdateUpdateID;
  }
  /**
   * Used as a scan start. Integer.MIN_VALUE sorts before every update ID. For example, for till
   * "A" with updates 3 and 7, the key (A, MIN_VALUE) comes before (A, 3), so an enumerator
   * starting here reaches the till's first update.
   */
  public ScratchTillUpdateByTillKey(IScratchTill till,boolean fillParent) {
    tillHostName = till == null ? null : ((ScratchTillData)till).keyHostName();
    updateUpdateID = Integer.MIN_VALUE;
  }
  public ScratchTillUpdateByTillKey(uk.co.calvanex.system.till.server.ScratchTillUpdateData record) {
    tillHostName = record.tillHostName;
    updateUpdateID = record.updateUpdateID;
  }
  /**
   * When parts are missing, a lower-limit key takes a null host name and Integer.MAX_VALUE, and an
   * upper-limit key takes an empty host name and Integer.MIN_VALUE. A null ID part becomes
   * Integer.MAX_VALUE.
   */
  public ScratchTillUpdateByTillKey(Object[] parts,boolean lowerLimit) {
    int i = 0;
    if (i < parts.length) {
      tillHostName = (String)parts[i];
    } else {
      tillHostName = lowerLimit ? null : "";
    }
    ++i;
    if (i < parts.length) {
      updateUpdateID = parts[i] == null ? Integer.MAX_VALUE : ((Integer)parts[i]).intValue();
    } else {
      updateUpdateID = lowerLimit ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }
    ++i;
  }
  /**
   * The vector holds the host name and then the update ID as strings, and they are parsed in that
   * order.
   */
  public ScratchTillUpdateByTillKey(Vector parts) {
    int i = 0;
    tillHostName = ParseStringKey.parseString((String)parts.elementAt(i++));
    updateUpdateID = ParseStringKey.parseInteger((String)parts.elementAt(i++));
  }
  public ScratchTillUpdateByTillKey() {
  }
  /**
   * Host names compare first, with null sorting after any non-null name. Ties go to the update ID,
   * which is compared with less-than rather than subtraction. Subtraction could overflow here:
   * MIN_VALUE minus 1 wraps around to MAX_VALUE.
   */
  public int compare(IIndexableKey o) {
    if (o == this) {
      return 0;
    }
    ScratchTillUpdateByTillKey another = (ScratchTillUpdateByTillKey)o;
    if (tillHostName == null) {
      if (another.tillHostName != null) {
        return 1;
      }
    } else {
      if (another.tillHostName == null) {
        return -1;
      } else {
        int rc = compareTo(tillHostName,another.tillHostName);
        if (rc != 0) {
          return rc;
        }
      }
    }
    if (updateUpdateID != another.updateUpdateID) {
      return updateUpdateID < another.updateUpdateID ? -1 : 1;
    }
    return 0;
  }
  public boolean equals(Object another) {
    if (another instanceof ScratchTillUpdateByTillKey) {
      return compare((ScratchTillUpdateByTillKey)another) == 0;
    }
    return false;
  }
  /**
   * XORs the host name hash with the Integer hash, which is the int value itself. For a null host
   * name, the hash is just the update ID.
   */
  public int hashCode() {
    int h = tillHostName == null ? 0 : tillHostName.hashCode();
    h ^= new Integer(updateUpdateID).hashCode();
    return h;
  }
  public Object[] flatten() {
    Vector parts = new Vector();
    parts.addElement(tillHostName);
    parts.addElement(new Integer(updateUpdateID));
    Object[] rc = new Object[parts.size()];
    parts.copyInto(rc);
    return rc;
  }
  public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
    long version = in.readLong();
    // The leading long must match the value that writeExternal writes, or InvalidObjectException
    // is thrown before any field is read.
    if (version != 1934565581L) {
      throw new InvalidObjectException("wrong version of ScratchTillUpdateByTillKey");
    }
    boolean isNotNull = in.readBoolean();
    tillHostName = isNotNull ? in.readUTF() : null;
    updateUpdateID = in.readInt();
  }
  public void writeExternal(ObjectOutput out) throws IOException{
    out.writeLong(1934565581L);
    if (tillHostName == null) {
      out.writeBoolean(false);
    } else {
      out.writeBoolean(true);
      out.writeUTF(tillHostName);
    }
    // The update ID is always written last and has no null flag, because it is a primitive.
    out.writeInt(updateUpdateID);
  }
  public String toString() {
    return "ScratchTillUpdateKey:"+
    "tillHostName="+tillHostName+":"+
    "updateUpdateID="+updateUpdateID;
  }
}
