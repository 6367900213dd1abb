/*
 * Holds a data lookup name and a list of field names that is created on the first addField.
 * hasFields therefore answers false both when nothing was ever added and when everything has been
 * removed.
 */
package uk.co.calvanex.tools;

import java.util.Vector;

class DBFieldSelectEntry {

    Vector fields;
    String dataLookup;

    public DBFieldSelectEntry() {
    }

    public String getDataLookup() {
        return dataLookup;
    }

    public void setDataLookup(String dataLookup) {
        this.dataLookup = dataLookup;
    }

    public void addField(String field) {
        if (fields == null) {
            fields = new Vector();
        }
        fields.addElement(field);
    }

    public void removeField(String field) {
        if (fields != null) {
            // Vector.removeElement removes only the first matching entry, so a field added twice
            // needs two removals.
            fields.removeElement(field);
        }
    }

    public boolean hasFields() {
        return fields != null && fields.size() > 0;
    }
}
