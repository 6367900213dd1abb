/*
 * Passes names through unchanged in both directions between Java and SQL.
 */
package uk.co.calvanex.system.codegen2.makeiface;

public class NameConversion {

    public String javaNameToSQLName(String name) {
        return name;
    }

    public String sqlNameToJavaName(String name) {
        return name;
    }
}
