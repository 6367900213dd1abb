/*
 * Describes a generated lookup over a bean interface. It extends UserInterface so that the
 * interface's properties become LookupProperty objects. Those properties are split into key
 * properties (added with addKey), ignored properties, and the remaining non-keys, and the class
 * also holds caching, HTML, XML, unit-test and SQL naming options. Keys and ignored properties
 * should be registered before the first getNonKeys call, because that list is built only once.
 * setSqlName resolves table names through an optional Database, newIndex copies the lookup into an
 * index variant with its own keys, and fixJoins wraps each lookup in a JoinedLookup that is reused
 * on later calls.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBean;
import uk.co.calvanex.system.codegen2.TypeName;
import uk.co.calvanex.system.codegen2.UserInterface;
import uk.co.calvanex.system.codegen2.UserProperty;

public class Lookup extends UserInterface implements Cloneable {
    /**
     * Key properties in insertion order; on an index copy this is the caller's vector, extended
     * with the base lookup's keys marked as extra keys.
     */
    private Vector keys = new Vector();
    private Vector ignoreProperties = new Vector();
    /**
     * Null until getNonKeys first builds it; after that the same vector is returned unchanged.
     */
    private Vector nonKeys = null;
    private Vector panels = new Vector();
    /**
     * join holds the JoinedLookup built by the first fixJoin call, and joined records that it has
     * been built.
     */
    private TemplateBean join = null;
    private boolean joined;
    private UserInterface lookup;
    /**
     * isIndex and index are set only on copies made by newIndex; index holds the index name.
     */
    private boolean isIndex = false;
    private String index;
    private String sqlName;
    private String sqlName18;    // The 18 character sql name
    private boolean use18;        // Whether we are using 18 character sql names
    private boolean cached;
    private boolean mandatory;
    private boolean disposable;
    private boolean noPreload;
    private boolean noHTML;
    private boolean includeXML;
    private boolean oldtransient;
    private boolean noUnitTest;
    private String loadCondition;
    private String viewCondition;
    private String unitTest;
    private Database database;
    private Vector extendedInterfaces = null;
    /**
     * Set only by newIndex; getExtendedType falls back to the lookup's own type while this is
     * null.
     */
    private TypeName extendedType;

    /**
     * Shared by every Lookup instance and handed to UserInterface through the propertiesCache()
     * override.
     */
    private static Hashtable propertiesCache = new Hashtable();

    public Lookup(String iface, String lookup,
        boolean cached,
        boolean mandatory,
        boolean disposable,
        boolean noPreload,
        boolean noHTML,
        boolean includeXML,
        boolean oldtransient,
        boolean noUnitTest,
        String loadCondition,
        String viewCondition,
        String unitTest,
        Database database,
        boolean use18) throws ClassNotFoundException, IntrospectionException {
        // Assigned before initialize so that any properties created through the newUserProperty
        // overrides during it receive this flag.
        this.use18 = use18;
        initialize(iface);
        // A null lookup name leaves no separate lookup interface; otherwise a plain UserInterface
        // is initialized from that name.
        if (lookup == null)
            this.lookup = null;
        else {
            this.lookup = new UserInterface();
            this.lookup.initialize(lookup);
        }
        // A mandatory lookup is always treated as cached, e.g. cached=false with mandatory=true
        // gives getCached() true.
        this.cached = cached || mandatory;
        this.mandatory = mandatory;
        this.disposable = disposable;
        this.noPreload = noPreload;
        this.noHTML = noHTML;
        this.includeXML = includeXML;
        this.oldtransient = oldtransient;
        this.noUnitTest = noUnitTest;
        this.loadCondition = loadCondition;
        this.viewCondition = viewCondition;
        this.unitTest = unitTest;
        this.database = database;
    }

    public TypeName getExtendedType() {
        return (extendedType != null) ? extendedType : getType();
    }

    public UserInterface getLookup() {
        return lookup;
    }

    public String getIndex() {
        return index;
    }

    public boolean getIsIndex() {
        return this.isIndex;
    }

    public String getSqlName() {
        // Chooses the 18-character form when use18 was set; both names are filled by setSqlName,
        // so this is null before that runs.
        return use18 ? this.sqlName18 : this.sqlName;
    }

    public String getSqlName18() {
        return this.sqlName18;
    }

    public boolean getCached() {
        return this.cached;
    }

    public boolean getMandatory() {
        return this.mandatory;
    }

    public boolean getDisposable() {
        return this.disposable;
    }

    public boolean getNoPreload() {
        return this.noPreload;
    }

    public boolean getNoHTML() {
        return this.noHTML;
    }

    public boolean getIncludeXML() {
        return this.includeXML;
    }

    public boolean getOldtransient() {
        return this.oldtransient;
    }

    public boolean getNoUnitTest() {
        return this.noUnitTest;
    }

    public String getLoadCondition() {
        return this.loadCondition;
    }

    public String getViewCondition() {
        return this.viewCondition;
    }

    public String getUnitTest() {
        return this.unitTest;
    }

    /**
     * Hashes with SHA the interface name, then each key's name and type, then each non-key's name
     * and type; reordering, renaming or retyping any of them changes the result.
     */
    public long getSerialver() {
        int h;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            DataOutputStream out = new DataOutputStream(new DigestOutputStream(new ByteArrayOutputStream(), md));
            out.writeUTF(getType().getIface());
            for (int i = 0; i < getKeys().size(); i++) {
                UserProperty prop = (UserProperty) getKeys().elementAt(i);
                out.writeUTF(prop.getName());
                out.writeUTF(prop.getType().getIface());
            }
            for (int i = 0; i < getNonKeys().size(); i++) {
                UserProperty prop = (UserProperty) getNonKeys().elementAt(i);
                out.writeUTF(prop.getName());
                out.writeUTF(prop.getType().getIface());
            }
            out.close();
            byte[] hasharray = md.digest();
            h = 0;
            // Folds the leading digest bytes into h, least significant first, with each byte
            // masked to 0..255 so that signed bytes don't add negative values.
            for (int i=0; i<8 && i<hasharray.length; i++)
                h += (long)(hasharray[i] & 255) << (i * 8);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError(e.toString());
        } catch (IOException e) {
            throw new InternalError(e.toString());
        }
        return h;
    }

    public Database getDatabase() {
        return this.database;
    }

    public int getNrKeys() {
        return this.keys.size();
    }

    public Vector getKeys() {
        return this.keys;
    }

    public Vector getNonKeys() {
        // Built lazily from getProperties() minus the keys and ignored properties, compared with
        // contains and so by equals; addKey or ignoreProperty calls made after the first build are
        // not reflected.
        if (this.nonKeys == null) {
            this.nonKeys = new Vector();
            Enumeration e = getProperties().elements();
            while (e.hasMoreElements()) {
                UserProperty p = (UserProperty)e.nextElement();
                if (!this.keys.contains(p) && !this.ignoreProperties.contains(p))
            nonKeys.addElement(p);
            }
        }
        return this.nonKeys;
    }

    public boolean getNonReadOnlyNonKeysExist() {
        // Non-keys are cast to LookupProperty, which the newUserProperty overrides create. A
        // writable non-key counts if it has no children, but a writable parent whose children are
        // all read-only does not, e.g. a writable parent with children [readOnly, readOnly] is
        // skipped.
        for (int i=0; i<getNonKeys().size(); i++) {
            LookupProperty prop = (LookupProperty)getNonKeys().elementAt(i);
            if (!prop.getReadOnly()) {
                Vector children = prop.getChildren();
                if (children == null)
                    return true;
                for (int j=0; j<children.size(); j++) {
                    LookupProperty childProp = (LookupProperty)children.elementAt(j);
                    if (!childProp.getReadOnly())
                        return true;
                }
            }
        }
        return false;
    }

    public void addKey(UserProperty key) {
        this.keys.addElement(key);
    }

    public Vector getPanels() {
        return panels;
    }

    public void addPanel(Panel panel) {
        this.panels.addElement(panel);
    }

    public void ignoreProperty(UserProperty property) {
        this.ignoreProperties.addElement(property);
    }

    public void addExtendedInterface(String iface, String lookup, boolean noHTML)
        throws ClassNotFoundException, IntrospectionException {
        // Created on first use, so getExtendedInterfaces returns null until an extended interface
        // is added.
        if (this.extendedInterfaces == null)
            this.extendedInterfaces = new Vector();
        this.extendedInterfaces.addElement(new ExtendedTypeName(iface, lookup, noHTML));
        // The named interface is loaded with Class.forName, which may throw
        // ClassNotFoundException, and is then passed to listProperties.
        listProperties(Class.forName(iface));
    }

    public Vector getExtendedInterfaces() {
        return this.extendedInterfaces;
    }

    /**
     * Returns one join per lookup, in the same order as the given vector; each join is memoized in
     * its own Lookup.
     */
    public static Vector fixJoins(Vector lookups) {
        Vector joins = new Vector();
        Enumeration lookupsEnum = lookups.elements();
        while (lookupsEnum.hasMoreElements())
            joins.addElement(((Lookup)lookupsEnum.nextElement()).fixJoin(lookups));
        return joins;
    }

    public TemplateBean fixJoin(Vector lookups) {
        // Only the first call builds a JoinedLookup; later calls return that one even when given a
        // different lookups vector.
        if (!this.joined) {
            this.joined = true;
            this.join = new JoinedLookup(this, lookups);
        }
        return this.join;
    }

    public DatabaseTable setSqlName(String name) throws SQLException {
        // A null name defaults to the type's base name. Without a database, both names come from
        // Database.defaultSQLName with limits 18 and 0, and null is returned. With a database, the
        // table found by that name supplies both names and is returned.
        sqlName = name == null ? getType().getBaseName() : name;
        if (database == null) {
            sqlName18 = Database.defaultSQLName(sqlName, 18);
            sqlName = Database.defaultSQLName(sqlName, 0);
            return null;
        } else {
            DatabaseTable table = database.findTable(sqlName);
            sqlName18 = table.getSQLName18();
            sqlName = table.getSQLName();
            return table;
        }
    }

    @Override
    public UserProperty newUserProperty(PropertyDescriptor propDesc, Class owner) throws IntrospectionException {
        return new LookupProperty(propDesc, owner, use18);
    }

    @Override
    public UserProperty newUserProperty(Class theClass, String name) {
        return new LookupProperty(theClass, name, use18);
    }

    @Override
    public Hashtable propertiesCache() {
        return propertiesCache;
    }

    /**
     * Returns a copy marked as an index named name. A non-null lookup name, noUnitTest or extended
     * type overrides the copied value, while unitTest is always replaced, even by null.
     */
    public Lookup newIndex(String name, String lookup, Vector keys,
        String indexesExtendedType, Boolean noUnitTest, String unitTest)
        throws ClassNotFoundException, IntrospectionException {
        Lookup another = (Lookup)clone();
        another.index = name;
        another.isIndex = true;
        if (lookup != null) {
            another.lookup = new UserInterface();
            another.lookup.initialize(lookup);
        }
        if (noUnitTest != null)
            another.noUnitTest = noUnitTest.booleanValue();
        another.unitTest = unitTest;
        if (indexesExtendedType != null)
            another.extendedType = new TypeName(indexesExtendedType);
        // Worked example: base keys [a, b] and index keys [c] give [c, a', b'], where a' and b'
        // are copies of a and b flagged as extra keys; the passed vector itself is modified.
        another.keys = keys;
        // Check that the non indexed key(s) that are required to identify a
        // unique row in the database are marked as an extra key.
        Enumeration e = getKeys().elements();
        while (e.hasMoreElements()) {
            LookupProperty p = (LookupProperty)e.nextElement();
            if (!another.keys.contains(p)) {
                // Copied before flagging so the base lookup's key property keeps extraKey false.
                p = (LookupProperty)p.clone();
                p.setExtraKey();
                another.keys.addElement(p);
            }
        }
        return another;
    }

    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
