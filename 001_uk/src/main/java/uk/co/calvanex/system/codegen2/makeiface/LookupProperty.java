/*
 * Holds the per-property code-generation data for a Lookup. This covers the full and 18-character
 * SQL column names, a field length and flags read from an info table, an optional fixed value,
 * read-only and extra-key marks, and the parent/child links used for joined properties. The field
 * length starts from a default chosen by SQL type; setInfo can override it, and for VARCHAR
 * columns so can the database field in setSqlName. getMaxLength needs setInfo with a table and
 * setSqlName to have run first.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.Template;
import uk.co.calvanex.system.codegen2.UserInterface;
import uk.co.calvanex.system.codegen2.UserProperty;

public class LookupProperty extends UserProperty {
    private DatabaseTable table;
    private String originalName;
    private Vector parents;
    private Vector children;
    private Lookup joined;
    private LookupProperty joinedChild;
    private String sqlName;
    private String sqlName18;
    private boolean use18;
    private String value;
    private boolean readOnly;
    private boolean extraKey;
    private int fieldLength;
    private boolean required;
    private boolean search;
    private boolean truncated;
    /**
     * Defaults to true, and setInfo resets it to true whenever the info table has no logged entry.
     */
    private boolean logged = true;
    private Panel panel;

    public LookupProperty(PropertyDescriptor propDesc, Class owner, boolean use18) throws IntrospectionException {
        super(propDesc, owner);
        // Runs before use18 is assigned; it reads only the SQL type.
        setDefaultInfo();
        this.use18 = use18;
    }

    public LookupProperty(Class theClass, String name, boolean use18) {
        super(theClass, name);
        setDefaultInfo();
        this.use18 = use18;
    }

    public String getOriginalName() {
        // Falls back to the current name when makeUniqueName never saved an original.
        return this.originalName != null ? this.originalName : getName();
    }

    public void makeUniqueName(UserInterface owner, UserProperty prefix) {
        // With global unique names, e.g. a prefix named customer and a property id, the name
        // becomes customer followed by the capitalized id, and id is kept as the original name.
        // Otherwise the name is replaced only when a childless property of the owner already has
        // the same name.
        if (MakeInterface.getUniqueNames()) {
            this.originalName = getName();
            this.name = prefix.getName() + Template.capitalize(getName());
        } else {
            Enumeration propertiesEnum = owner.getProperties().elements();
            while (propertiesEnum.hasMoreElements()) {
                LookupProperty other = (LookupProperty)propertiesEnum.nextElement();
                if (other.getChildren() == null && other.getName().equals(getName()))
                    this.name = getUniqueName();
            }
        }
    }

    public Vector getParents() {
        return this.parents;
    }

    public void addParent(UserProperty parent) {
        // Created lazily, so null means no parents; duplicates by equals are skipped.
        if (this.parents == null)
            this.parents = new Vector();
        if (!this.parents.contains(parent))
            this.parents.addElement(parent);
    }

    public Vector getChildren() {
        return this.children;
    }

    public void addChild(UserProperty child) {
        // Null children marks a leaf, which Lookup.getNonReadOnlyNonKeysExist relies on.
        if (this.children == null)
            this.children = new Vector();
        if (!this.children.contains(child))
            this.children.addElement(child);
    }

    public Lookup getJoined() {
        return this.joined;
    }

    public void setJoined(Lookup value) {
        this.joined = value;
    }

    public LookupProperty getJoinedChild() {
        return this.joinedChild;
    }

    public void setJoinedChild(LookupProperty value) {
        this.joinedChild = value;
    }

    public void setSqlName(DatabaseTable table, String name) {
        // A null name defaults to the property name; without a table, both names come from
        // Database.defaultSQLName with limits 18 and 0.
        this.sqlName = name == null ? getName() : name;
        if (table == null) {
            sqlName18 = Database.defaultSQLName(sqlName, 18);
            sqlName = Database.defaultSQLName(sqlName, 0);
        } else {
            DatabaseField field = table.findField(sqlName);
            sqlName18 = field.getSQLName18();
            sqlName = field.getSQLName();
            // Only VARCHAR columns take their length from the database field, overriding the type
            // default and any fieldlength info.
            if (getSQLType() == Types.VARCHAR)
                fieldLength = field.getLength();
        }
    }

    public String getSqlName() {
        return this.use18 ? this.sqlName18 : this.sqlName;
    }

    public String getSqlName18() {
        return this.sqlName18;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public boolean getReadOnly() {
        return this.readOnly;
    }

    public void setInfo(DatabaseTable table, Hashtable info) {
        this.table = table;
        // An unparsable fieldlength is ignored and the previous length is kept.
        String s = (String)info.get("fieldlength");
        if (s != null) {
            try {
                fieldLength = Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
        }
        s = (String)info.get("required");
        // required, search and truncated change only when present, and are true only for the exact
        // string true.
        if (s != null)
            required = s.equals("true");
        s = (String)info.get("search");
        if (s != null)
            search = s.equals("true");
        s = (String)info.get("truncated");
        if (s != null)
            truncated = s.equals("true");
        s = (String)info.get("logged");
        logged = s == null ? true : s.equals("true");
    }

    public String getMaxLength() {
        // Looks the field up by the full SQL name in the table given to setInfo.
        return Integer.toString(this.table.findField(this.sqlName).getLength());
    }

    public int getFieldLength() {
        return this.fieldLength;
    }

    public boolean getRequired() {
        return this.required;
    }

    public boolean getTruncated() {
        return this.truncated;
    }

    public boolean getLogged() {
        return this.logged;
    }

    public boolean getSearch() {
        return this.search;
    }

    public void setValue(Lookup lookup, String value) {
        // Fixing a value also adds this property to the lookup's ignore list, so it is left out of
        // the non-keys if this runs before getNonKeys first builds them.
        this.value = value;
        lookup.ignoreProperty(this);
    }

    public String getValue() {
        return this.value;
    }

    public boolean isExtraKey() {
        return this.extraKey;
    }

    public void setExtraKey() {
        this.extraKey = true;
    }

    public Panel getPanel() {
        return this.panel;
    }

    public void setPanel(Panel panel) {
        this.panel = panel;
    }

    private void setDefaultInfo() {
        // Sets a length per SQL type, e.g. INTEGER gives 11 and TIMESTAMP gives 19; CHAR, VARCHAR
        // and any unlisted type give 50.
        switch (getSQLType()) {
        case Types.BIGINT:
            fieldLength = 21; break;
        case Types.BIT:
            fieldLength = 1; break;
        case Types.CHAR:
        case Types.VARCHAR:
        default:
            fieldLength = 50; break;
        case Types.DATE:
            fieldLength = 10; break;
        case Types.NUMERIC:
            fieldLength = 16; break;
        case Types.DOUBLE:
            fieldLength = 16; break;
        case Types.FLOAT:
            fieldLength = 8; break;
        case Types.INTEGER:
            fieldLength = 11; break;
        case Types.SMALLINT:
            fieldLength = 6; break;
        case Types.TIME:
            fieldLength = 8; break;
        case Types.TIMESTAMP:
            fieldLength = 19; break;
        case Types.TINYINT:
            fieldLength = 4; break;
        }
    }
}
