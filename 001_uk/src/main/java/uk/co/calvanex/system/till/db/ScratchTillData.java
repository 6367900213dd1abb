/*
 * Holds one scratch till record on the client, keeping each field's current value alongside the
 * value last loaded, so toServerData can send the server both the new and the prior state. The
 * group is stored as a name and becomes a group object only on the first getGroup call, through
 * ScratchGroupLookup.findJoin; until then equals, toString and the server form use the name alone.
 * Setters fire property change events, and getValue, getValues and setValues give name-based
 * access to the same fields. Records are identified by host name alone: equalsKey, hashCode and
 * mainKey use only that field.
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
import uk.co.calvanex.system.till.data.IScratchTill;

public class ScratchTillData
    extends BasicData
    implements IScratchTill,
               ILookupDataEx {
    private static final long serialVersionUID = 2;
    /**
     * Each field has an old_ twin holding the value as loaded or as set through setOldValues; the
     * setters change only the current values.
     */
    private boolean cacheOk = false;
    private boolean old_cacheOk = false;
    private IScratchGroup group = null;
    private IScratchGroup old_group = null;
    /**
     * False until setGroup runs, either directly or from fillInGroup on the first getGroup; while
     * it is false, group is not meaningful.
     */
    private boolean _groupSet;
    /**
     * The group's key name, valid even while group is unresolved.
     */
    private String _groupGroupName = null;
    private String _old_groupGroupName = null;
    private String hostName = null;
    private String old_hostName = null;
    private boolean online = false;
    private boolean old_online = false;
    /**
     * Integer fields start at Integer.MIN_VALUE, not 0, unless loaded from server data.
     */
    private int recordCount = Integer.MIN_VALUE;
    private int old_recordCount = Integer.MIN_VALUE;
    private int resendRequest = Integer.MIN_VALUE;
    private int old_resendRequest = Integer.MIN_VALUE;
    private boolean upToDate = false;
    private boolean old_upToDate = false;
    /**
     * Taken from the server data and passed back unchanged by toServerData; nothing else reads it.
     */
    private Object _opaqueData;

    public ScratchTillData() {
    }

    public ScratchTillData(uk.co.calvanex.system.till.server.ScratchTillData serverData) throws VException {
        // Current and old values start equal, so a freshly loaded record shows no changes.
        // _groupSet stays false, so the group is resolved later from its name.
        this.cacheOk =
            this.old_cacheOk = serverData.cacheOk;
        this._groupGroupName =
            this._old_groupGroupName = serverData.groupGroupName;
        this.hostName =
        this.old_hostName = serverData.hostName;
        this.online =
        this.old_online = serverData.online;
        this.recordCount =
        this.old_recordCount = serverData.recordCount;
        this.resendRequest =
        this.old_resendRequest = serverData.resendRequest;
        this.upToDate =
        this.old_upToDate = serverData.upToDate;
        this._opaqueData = serverData._opaqueData;
    }

    /**
     * Fills only the host name, the single primary-key field, from the first element as decoded by
     * ParseStringKey.parseString.
     */
    public ScratchTillData(Vector keyStrings) {
        int i = 0;
        setHostName(ParseStringKey.parseString((String) keyStrings.elementAt(i++)));
    }

    public Object clone() {
        try {
            // The checked CloneNotSupportedException becomes an InternalError, so callers need not
            // handle it.
            return (ScratchTillData) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Compares current values only, ignoring the old_ values and the opaque data. The group is
     * compared by name, so an unresolved record equals a resolved one with the same group name,
     * and no lookup is triggered.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (! (obj instanceof ScratchTillData)) {
            return false;
        }
        ScratchTillData another = (ScratchTillData) obj;
        if (this.cacheOk != another.cacheOk) {
            return false;
        }
        if (this._groupGroupName == null) {
            if (another._groupGroupName != null) {
                return false;
            }
        }
        else if (! this._groupGroupName.equals(another._groupGroupName)) {
            return false;
        }
        if (this.hostName == null) {
            if (another.hostName != null) {
                return false;
            }
        }
        else if (! this.hostName.equals(another.hostName)) {
            return false;
        }
        if (this.online != another.online) {
            return false;
        }
        if (this.recordCount != another.recordCount) {
            return false;
        }
        if (this.resendRequest != another.resendRequest) {
            return false;
        }
        if (this.upToDate != another.upToDate) {
            return false;
        }
        return true;
    }

    /**
     * Matches on host name alone, the same field mainKey uses.
     */
    public boolean equalsKey(Object obj) {
        if (obj == this) {
            return true;
        }
        if (! (obj instanceof ScratchTillData)) {
            return false;
        }
        ScratchTillData another = (ScratchTillData) obj;
        if (this.hostName == null) {
            if (another.hostName != null) {
                return false;
            }
        }
        else if (! this.hostName.equals(another.hostName)) {
            return false;
        }
        return true;
    }

    /**
     * Uses only the host name, so records equal by equals or by equalsKey get the same hash.
     */
    public int hashCode() {
        int hash = 0;
        if (getHostName() != null) {
            hash ^= getHostName().hashCode();
        }
        return hash;
    }

    public Object getValue(String name) {
        // A dotted name splits at its first dot: "group.x" reads "group" and asks that value for
        // "x". If the value is not IData, the full name goes to super.getValue.
        int i = name.indexOf('.');
        Object obj;
        if (i >= 0) {
            obj = getValue(name.substring(0, i));
            if (obj instanceof IData) {
                return ((IData) obj).getValue(name.substring(i + 1));
            }
        }
        else {
            if (name.equals("cacheOk")) {
                // Primitive fields come back boxed; a name matching none of these falls through to
                // super.getValue.
                return new Boolean(getCacheOk());
            }
            if (name.equals("group")) {
                // May trigger the lazy group lookup.
                return getGroup();
            }
            if (name.equals("hostName")) {
                return getHostName();
            }
            if (name.equals("online")) {
                return new Boolean(getOnline());
            }
            if (name.equals("recordCount")) {
                return new Integer(getRecordCount());
            }
            if (name.equals("resendRequest")) {
                return new Integer(getResendRequest());
            }
            if (name.equals("upToDate")) {
                return new Boolean(getUpToDate());
            }
        }
        return super.getValue(name);
    }

    public Hashtable getValues() {
        Hashtable hash = new Hashtable();
        // The boxed primitives are never null, so those five keys are always present. group and
        // hostName are added only when non-null, and reading group can trigger its lookup.
        Object obj = new Boolean(getCacheOk());
        if (obj != null) {
            hash.put("cacheOk", obj);
        }
        obj = getGroup();
        if (obj != null) {
            hash.put("group", obj);
        }
        obj = getHostName();
        if (obj != null) {
            hash.put("hostName", obj);
        }
        obj = new Boolean(getOnline());
        if (obj != null) {
            hash.put("online", obj);
        }
        obj = new Integer(getRecordCount());
        if (obj != null) {
            hash.put("recordCount", obj);
        }
        obj = new Integer(getResendRequest());
        if (obj != null) {
            hash.put("resendRequest", obj);
        }
        obj = new Boolean(getUpToDate());
        if (obj != null) {
            hash.put("upToDate", obj);
        }
        return hash;
    }

    public Hashtable getOldValues() {
        Hashtable hash = new Hashtable();
        Object obj = new Boolean(this.old_cacheOk);
        if (obj != null) {
            hash.put("cacheOk", obj);
        }
        // Old values store the group by name under "groupGroupName", not as an object under
        // "group", so the two tables use different keys for the group.
        obj = this._old_groupGroupName;
        if (obj != null) {
            hash.put("groupGroupName", obj);
        }
        obj = this.old_hostName;
        if (obj != null) {
            hash.put("hostName", obj);
        }
        obj = new Boolean(this.old_online);
        if (obj != null) {
            hash.put("online", obj);
        }
        obj = new Integer(this.old_recordCount);
        if (obj != null) {
            hash.put("recordCount", obj);
        }
        obj = new Integer(this.old_resendRequest);
        if (obj != null) {
            hash.put("resendRequest", obj);
        }
        obj = new Boolean(this.old_upToDate);
        if (obj != null) {
            hash.put("upToDate", obj);
        }
        return hash;
    }

    public void setValues(Hashtable hash) {
        // Primitive entries are unboxed, so the table must hold cacheOk, online, recordCount,
        // resendRequest and upToDate, or a NullPointerException is thrown. A missing group or
        // hostName sets that field to null.
        setCacheOk((Boolean) hash.get("cacheOk"));
        setGroup((IScratchGroup) hash.get("group"));
        setHostName((String) hash.get("hostName"));
        setOnline((Boolean) hash.get("online"));
        setRecordCount((Integer) hash.get("recordCount"));
        setResendRequest((Integer) hash.get("resendRequest"));
        setUpToDate((Boolean) hash.get("upToDate"));
    }

    public void setOldValues(Hashtable hash) {
        // An absent primitive entry leaves its old value unchanged, whereas the old group name and
        // host name are always overwritten and become null when absent.
        Object obj = hash.get("cacheOk");
        if (obj != null) {
            this.old_cacheOk = (Boolean) obj;
        }
        this._old_groupGroupName = (String) hash.get("groupGroupName");
        this.old_hostName = (String) hash.get("hostName");
        obj = hash.get("online");
        if (obj != null) {
            this.old_online = (Boolean) obj;
        }
        obj = hash.get("recordCount");
        if (obj != null) {
            this.old_recordCount = (Integer) obj;
        }
        obj = hash.get("resendRequest");
        if (obj != null) {
            this.old_resendRequest = (Integer) obj;
        }
        obj = hash.get("upToDate");
        if (obj != null) {
            this.old_upToDate = (Boolean) obj;
        }
    }

    public boolean getCacheOk() {
        return this.cacheOk;
    }

    public void setCacheOk(boolean value) {
        boolean _oldValue = this.cacheOk;
        this.cacheOk = value;
        // An event fires only when the value actually changes and a listener is registered; the
        // other primitive setters follow the same rule.
        if (_oldValue != value && hasListeners()) {
            firePropertyChange("cacheOk", new Boolean(_oldValue), new Boolean(value));
        }
    }

    public IPropertyInfo infoCacheOk() {
        return new PropertyInfo("cacheOk", boolean.class, false);
    }

    private void fillInGroup() {
        try {
            // setGroup marks the group as set whatever findJoin returns, so the lookup is not
            // repeated. A PosException becomes an unchecked FatalError, which reaches getGroup's
            // callers.
            setGroup(ScratchGroupLookup.findJoin(_groupGroupName));
        }
        catch (PosException e) {
            throw new FatalError(e);
        }
    }

    public IScratchGroup getGroup() {
        // Resolves the group at most once; later calls return the stored object.
        if (! this._groupSet) {
            fillInGroup();
        }
        return this.group;
    }

    public void setGroup(IScratchGroup value) {
        // Also replaces the stored name, and a non-null value must be a ScratchGroupData or the
        // cast fails. The event fires whenever listeners exist, even if the group is unchanged.
        this._groupSet = true;
        this._groupGroupName = value == null ? null : ((ScratchGroupData) value).keyGroupName();
        IScratchGroup _oldValue = this.group;
        this.group = value;
        if (hasListeners()) {
            firePropertyChange("group", _oldValue, value);
        }
    }

    /**
     * Returns the stored group name without resolving the group.
     */
    public String keyGroupGroupName() {
        return this._groupGroupName;
    }

    public String getHostName() {
        return this.hostName;
    }

    public void setHostName(String value) {
        String _oldValue = this.hostName;
        this.hostName = value;
        // Unlike the primitive setters, fires whenever listeners exist, even when the value is
        // unchanged.
        if (hasListeners()) {
            firePropertyChange("hostName", _oldValue, value);
        }
    }

    public IStringPropertyInfo infoHostName() {
        return new StringPropertyInfo("hostName", false, 50);
    }

    public String keyHostName() {
        return this.hostName;
    }

    public boolean getOnline() {
        return this.online;
    }

    public void setOnline(boolean value) {
        boolean _oldValue = this.online;
        this.online = value;
        if (_oldValue != value && hasListeners()) {
            firePropertyChange("online", new Boolean(_oldValue), new Boolean(value));
        }
    }

    public IPropertyInfo infoOnline() {
        return new PropertyInfo("online", boolean.class, false);
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public void setRecordCount(int value) {
        int _oldValue = this.recordCount;
        this.recordCount = value;
        if (_oldValue != value && hasListeners()) {
            firePropertyChange("recordCount", new Integer(_oldValue), new Integer(value));
        }
    }

    public IPropertyInfo infoRecordCount() {
        return new PropertyInfo("recordCount", int.class, false);
    }

    public int getResendRequest() {
        return this.resendRequest;
    }

    public void setResendRequest(int value) {
        int _oldValue = this.resendRequest;
        this.resendRequest = value;
        if (_oldValue != value && hasListeners()) {
            firePropertyChange("resendRequest", new Integer(_oldValue), new Integer(value));
        }
    }

    public IPropertyInfo infoResendRequest() {
        return new PropertyInfo("resendRequest", int.class, false);
    }

    public boolean getUpToDate() {
        return this.upToDate;
    }

    public void setUpToDate(boolean value) {
        boolean _oldValue = this.upToDate;
        this.upToDate = value;
        if (_oldValue != value && hasListeners()) {
            firePropertyChange("upToDate", new Boolean(_oldValue), new Boolean(value));
        }
    }

    public IPropertyInfo infoUpToDate() {
        return new PropertyInfo("upToDate", boolean.class, false);
    }

    public IFlattened toServerData(int _action) {
        // Sends every field as a current and old pair, with the group by name only, plus the given
        // action and the opaque data kept from loading.
        return new uk.co.calvanex.system.till.server.ScratchTillData(
                    this.cacheOk, this.old_cacheOk,
                    this._groupGroupName, this._old_groupGroupName,
                    this.hostName, this.old_hostName,
                    this.online, this.old_online,
                    this.recordCount, this.old_recordCount,
                    this.resendRequest, this.old_resendRequest,
                    this.upToDate, this.old_upToDate,
                    _action, _opaqueData);
    }

    protected ILookupKey mainKey() {
        // The primary key is built from the host name alone.
        return new ScratchTillKey(hostName, 0);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default serialization writes all non-static fields, including the old_ values and the
        // group object once resolved.
        out.defaultWriteObject();
    }

    public String toString() {
        // Prints the group object only if it is already resolved and its name otherwise, so
        // printing never triggers a lookup.
        String s = "ScratchTillData:cacheOk=" + this.cacheOk +
                (this._groupSet ? ":group=" + this.group : ":groupGroupName=" + this._groupGroupName) +
                ":hostName=" + this.hostName +
                ":online=" + this.online +
                ":recordCount=" + this.recordCount +
                ":resendRequest=" + this.resendRequest +
                ":upToDate=" + this.upToDate;
        return s;
    }

    public void successful() {
    }
}
