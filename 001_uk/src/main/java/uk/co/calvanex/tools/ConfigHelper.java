/*
 * Reads a configuration file through ConfigFile and ParseHTML and builds a map from a lower-cased
 * default table name to a lookup name. It takes these from each table element inside the first
 * lookup section. findLookupDefaults walks the items until it reaches "lookup", then passes each
 * "table" item to doTable. doTable consumes further items from the same enumeration, up to
 * "/table" or the first "extension". Any failure makes the method return null rather than a
 * partial map.
 */
package uk.co.calvanex.tools;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class ConfigHelper {

    public ConfigHelper() {
    }

    public Hashtable findLookupDefaults(String configFile) {
        Hashtable table = new Hashtable();
        try {
            ParseHTML parseHTML = new ParseHTML(new ConfigFile(configFile).getBufferedReader());
            Enumeration items = parseHTML.elements();
            String element;
            ParseHTMLItem parseItem;

            // The label lets "/lookup" end both loops at once, so any later lookup section is
            // never read.
            loop:
            for (; items.hasMoreElements(); ) {
                parseItem = (ParseHTMLItem) items.nextElement();
                element = parseItem.name();
                if (element.equals("lookup")) {
                    while (items.hasMoreElements()) {
                        parseItem = (ParseHTMLItem) items.nextElement();
                        element = parseItem.name();
                        if (element.equals("/lookup")) {
                            break loop;
                        }
                        if (element.equals("table")) {
                            doTable(parseItem, items, table);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Errors thrown in doTable, such as a table with neither a name nor an sqlname
            // attribute, also end up here.
            table = null;
        }
        return table;
    }

    void doTable(ParseHTMLItem parseItem, Enumeration items, Hashtable table) throws Exception {
        String tableName = parseItem.attrib("name");
        String lookupName = parseItem.attrib("lookup");
        String sqlName = parseItem.attrib("sqlname");
        // This loop shares the caller's enumeration, so the items it consumes are not seen again
        // by findLookupDefaults. Stopping at an extension leaves the rest of the table's items to
        // the caller, which ignores everything except "table" and "/lookup".
        while (items.hasMoreElements()) {
            parseItem = (ParseHTMLItem) items.nextElement();
            String element = parseItem.name();
            if (element.equals("/table")) {
                break;
            }
            if (element.equals("extension")) {
                String ename = parseItem.attrib("name");
                String elookup = parseItem.attrib("lookup");
                if (ename != null) {
                    tableName = ename;
                }
                if (elookup != null) {
                    lookupName = elookup;
                }
                break;
            }
        }

        String defTable = null;
        if (sqlName != null) {
            defTable = sqlName;
        } else {
            int index = tableName.lastIndexOf(".");
            String simpleName = tableName.substring(index + 1, tableName.length());
            if (simpleName.startsWith("I")) {
                simpleName = simpleName.substring(1, simpleName.length());
            }
            defTable = simpleName;
        }
        defTable = defTable.toLowerCase();
        if (defTable.equals("operator")) {
            System.err.println("table " + lookupName);
        }
        // Tables without a lookup attribute add nothing. A later table with the same derived name
        // overwrites an earlier one.
        if (lookupName != null) {
            table.put(defTable, lookupName);
        }
    }
}
