/*
 * Enumeration that also has close, for callers to call when finished.
 */
package uk.co.calvanex.system.util.database;

import java.util.Enumeration;

public interface IDatabaseEnumeration extends Enumeration {
void close();
}
