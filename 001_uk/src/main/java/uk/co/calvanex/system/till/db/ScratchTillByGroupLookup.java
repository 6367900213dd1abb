/*
 * Serves a secondary index over scratch tills ordered by group and host name. It reads from a
 * complete local cache, from the server, or from an offline cache when the server cannot be
 * reached. start requests the ScratchTillLookup service and then registers with its lookup as a
 * cache listener. fetchByGroup returns the tills of one group, and fetchRecord narrows a
 * positioned fetch by how many key fields must match. The key and data read and write methods act
 * as the database helper: keys use ScratchTillByGroupKey's binary form and records use Java
 * serialization.
 */
package uk.co.calvanex.system.till.db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IExternalDataSource;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchTillByGroupLookup
    extends BasicLookupEx
    implements IScratchTillByGroupLookup,
               uk.co.calvanex.system.till.data.IScratchTillByGroupLookup,
               IDatabaseHelper {
    /**
     * Set to one in the static block and returned by getNrKeys.
     */
    private static int nrKeys;
    /**
     * Static, so a call to setExternalDataSource on any instance replaces the source for all
     * instances.
     */
    private static IExternalDataSource externalDataSource;
    protected IServer server;

    static {
        nrKeys = 0;
        nrKeys++;
    }

    public ScratchTillByGroupLookup() {
        // These inherited settings declare this lookup a non-cached, non-preloaded secondary index
        // whose primary records are .ScratchTill.
        className = ".ScratchTillByGroup";
        primaryClassName = ".ScratchTill";
        disposable = false;
        mandatory = false;
        cached = false;
        noPreload = true;
        loadCondition = null;
        secondaryIndex = true;
        // Copies xserver as it stands at construction; later changes to xserver do not show
        // through this field.
        server = xserver;
    }

    public void setExternalDataSource(IExternalDataSource source) {
        externalDataSource = source;
    }

    /**
     * Requesting ScratchTillLookup first is meant to make ScratchTillLookup.theLookup available
     * before this registers as its cache listener. A VException here is ignored only when
     * theLookup is already set.
     */
    public void start() {
        super.start();
        try {
            ServiceManagerFactory.
                findServiceManager(InstanceThread.currentInstance()).
                    getService("ScratchTillLookup", getAppletContext());
        }
        catch (VException e) {
            if (ScratchTillLookup.theLookup == null) {
                throw new RuntimeException(e);
            }
        }
        ScratchTillLookup.theLookup.addCacheListener(this);
    }

    public IScratchTill[] fetchByGroup(IScratchGroup group) throws VException {
        Vector vector = new Vector();
        // Only the group name is supplied, null when group is null; the host name is not part of
        // this key.
        vector.addElement(group == null ? null : ((ScratchGroupData) group).keyGroupName());
        Object[] keys = new Object[vector.size()];
        vector.copyInto(keys);
        ScratchTillData[] data;
        // With a complete cache, the group index of reorgCache is queried and the server is not
        // contacted.
        if (cacheComplete) {
            try {
                vector = reorgCache.fetchBy(className, "group", keys);
            }
            catch (IOException e) {
                // scan the cache index from the first entry of the group until the group changes
                vector = new Vector();
                // The scan starts from a key holding the group name and an empty host name. It
                // stops at the first record whose group is null or not equal to the given group;
                // for a null group it stops at the first record that has a group.
                Enumerator enumeration = new Enumerator(false, new ScratchTillByGroupKey(group, false), reorgCache);
                try {
                    // getGroup may resolve the group through ScratchGroupLookup.findJoin on first
                    // access, and a failed lookup raises FatalError.
                    for (ScratchTillData d; (d = (ScratchTillData) enumeration.fetchNext()) != null; ) {
                        if (group == null ?
                                    d.getGroup() != null :
                                    d.getGroup() == null || !d.getGroup().equals(group)) {
                            break;
                        }
                        vector.addElement(d);
                    }
                }
                finally {
                    // Closing in finally releases the enumeration even when fetchNext or a group
                    // lookup throws.
                    enumeration.fetchClose();
                }
            }
            data = new ScratchTillData[vector.size()];
            for (int i = 0; i < data.length; i++) {
                Object o = vector.elementAt(i);
                // The cache may hold either records or flattened server data, so each entry is
                // converted only when it is not already a ScratchTillData.
                data[i] = o instanceof ScratchTillData ? (ScratchTillData) o : (ScratchTillData) unflatten(o);
            }
        }
        else {
            try {
                // The server returns flattened data, and unflatten turns each element into a
                // record.
                vector = xserver.fetchBy(className, "group", keys);
                data = new ScratchTillData[vector.size()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (ScratchTillData) unflatten(vector.elementAt(i));
                }
            }
            catch (NetworkException e) {
                // Without an offline cache, the network failure reaches the caller unchanged.
                if (offlineCache == null) {
                    throw e;
                }
                // server unreachable: read the group from the offline cache instead
                vector = new Vector();
                Enumerator enumeration = new Enumerator(false, new ScratchTillByGroupKey(group, false), offlineCache);
                try {
                    for (ScratchTillData d; (d = (ScratchTillData) enumeration.fetchNext()) != null; ) {
                        if (group == null ?
                                d.getGroup() != null :
                                d.getGroup() == null || !d.getGroup().equals(group)) {
                            break;
                        }
                        vector.addElement(d);
                    }
                }
                finally {
                    enumeration.fetchClose();
                }
                data = new ScratchTillData[vector.size()];
                for (int i = 0; i < data.length; i++) {
                    // The offline scan already yields records, so no unflatten is needed here.
                    data[i] = (ScratchTillData) vector.elementAt(i);
                }
            }
        }
        // A group with no tills gives an empty array, not null.
        return data;
    }

    /**
     * match sets how many key fields the found record must share with record: 0 none, 1 the group,
     * 2 the group and host name. For example, with match 1 and record in group G, a found record
     * in group H gives null. Both checks treat two nulls as equal.
     */
    public IScratchTill fetchRecord(int flags, IScratchTill record, int match) throws VException {
        ScratchTillData retcode = (ScratchTillData) fetchRecordImpl(flags, (ILookupDataEx) record, match);
        if (retcode == null) {
            return null;
        }
        if (match >= 1) {
            if (retcode.getGroup() == null ?
                    record.getGroup() != null :
                    ! retcode.getGroup().equals(record.getGroup())) {
                return null;
            }
        }
        if (match >= 2) {
            if (retcode.getHostName() == null ?
                    record.getHostName() != null :
                    ! retcode.getHostName().equals(record.getHostName())) {
                return null;
            }
        }
        return retcode;
    }

    /**
     * Builds an empty key and fills it from the stream, mirroring writeKey.
     */
    public IIndexableKey readKey(ObjectInput in) throws IOException, ClassNotFoundException {
        ScratchTillByGroupKey key = new ScratchTillByGroupKey();
        key.readExternal(in);
        return key;
    }

    /**
     * Any key other than a ScratchTillByGroupKey throws ClassCastException.
     */
    public void writeKey(ObjectOutput out, IIndexableKey key) throws IOException {
        ((ScratchTillByGroupKey) key).writeExternal(out);
    }

    /**
     * Records are stored with plain Java serialization, so readData returns whatever object
     * writeData wrote.
     */
    public Object readData(ObjectInput in) throws IOException, ClassNotFoundException {
        return in.readObject();
    }

    public void writeData(ObjectOutput out, Object data) throws IOException {
        out.writeObject(data);
    }

    /**
     * getGroup may resolve the group lazily here; the key keeps only the group's name.
     */
    protected ILookupKey getKey(ILookupDataEx data) {
        return new ScratchTillByGroupKey(((ScratchTillData) data).getGroup(), ((ScratchTillData) data).getHostName());
    }

    protected int getNrKeys() {
        return nrKeys;
    }

    protected IIndexableKey getKeyFromServerData(Object data) {
        return new ScratchTillByGroupKey((uk.co.calvanex.system.till.server.ScratchTillData) data);
    }

    /**
     * Same two fields as getKeyFromServerData, flattened as {group name, host name}.
     */
    protected Object[] getServerKeysFromServerData(Object data) {
        return new ScratchTillByGroupKey((uk.co.calvanex.system.till.server.ScratchTillData) data).flatten();
    }

    /**
     * Null server data maps to null; otherwise the new record starts with its current and old
     * values equal.
     */
    public ILookupDataEx unflatten(Object serverData) throws VException {
        if (serverData == null) {
            return null;
        }
        return new ScratchTillData((uk.co.calvanex.system.till.server.ScratchTillData) serverData);
    }

    /**
     * Returning this makes the base class use the key and data methods above.
     */
    protected IDatabaseHelper getDatabaseHelper() {
        return this;
    }

    public boolean getRegisterWithDataSource() {
        return false;
    }
}
