/*
 * Provides the key that orders and identifies scratch till records by host name, so lookups can
 * compare, hash, flatten and serialize it. A key can be built from a host name, a server record, a
 * flattened array or a vector of parsed strings. compare sets the ordering, and equals and
 * hashCode follow from it. readExternal must read the stream in the same layout that writeExternal
 * writes.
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

public class ScratchTillKey extends BasicLookupKey implements ILookupKey,Externalizable {
  private String hostName;
  public ScratchTillKey(String aHostName) {
    hostName = aHostName;
  }
  public ScratchTillKey(String aHostName,int countExcludingHostName) {
    hostName = aHostName;
  }
  public ScratchTillKey(String aHostName,boolean fillParent) {
    hostName = aHostName;
  }
  public ScratchTillKey(uk.co.calvanex.system.till.server.ScratchTillData record) {
    hostName = record.hostName;
  }
  /**
   * When the array holds no host name, a lower-limit key takes null and an upper-limit key takes
   * the empty string.
   */
  public ScratchTillKey(Object[] parts,boolean lowerLimit) {
    int i = 0;
    if (i < parts.length) {
      hostName = (String)parts[i];
    } else {
      hostName = lowerLimit ? null : "";
    }
    ++i;
  }
  /**
   * The first vector element is a string that ParseStringKey.parseString turns into the host name.
   */
  public ScratchTillKey(Vector parts) {
    int i = 0;
    hostName = ParseStringKey.parseString((String)parts.elementAt(i++));
  }
  public ScratchTillKey() {
  }
  /**
   * A null host name sorts after any non-null one, and two nulls compare equal. Otherwise the
   * inherited compareTo decides the order.
   */
  public int compare(IIndexableKey o) {
    if (o == this) {
      return 0;
    }
    ScratchTillKey another = (ScratchTillKey)o;
    if (hostName == null) {
      if (another.hostName != null) {
        return 1;
      }
    } else {
      if (another.hostName == null) {
        return -1;
      } else {
        int rc = compareTo(hostName,another.hostName);
        if (rc != 0) {
          return rc;
        }
      }
    }
    return 0;
  }
  public boolean equals(Object another) {
    if (another instanceof ScratchTillKey) {
      return compare((ScratchTillKey)another) == 0;
    }
    return false;
  }
  public int hashCode() {
    int h = hostName == null ? 0 : hostName.hashCode();
    return h;
  }
  /**
   * Returns a one-element array holding the host name, which may be null.
   */
  public Object[] flatten() {
    Vector parts = new Vector();
    parts.addElement(hostName);
    Object[] rc = new Object[parts.size()];
    parts.copyInto(rc);
    return rc;
  }
  public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
    long version = in.readLong();
    // The leading long must match the value that writeExternal writes, or InvalidObjectException
    // is thrown before any field is read.
    if (version != -1378672369L) {
      throw new InvalidObjectException("wrong version of ScratchTillKey");
    }
    boolean isNotNull = in.readBoolean();
    hostName = isNotNull ? in.readUTF() : null;
  }
  public void writeExternal(ObjectOutput out) throws IOException{
    out.writeLong(-1378672369L);
    // A boolean flag goes before the name so that a null host name survives the round trip,
    // because writeUTF cannot write null.
    if (hostName == null) {
      out.writeBoolean(false);
    } else {
      out.writeBoolean(true);
      out.writeUTF(hostName);
    }
  }
  public String toString() {
    return "ScratchTillKey:hostName="+hostName;
  }
}
