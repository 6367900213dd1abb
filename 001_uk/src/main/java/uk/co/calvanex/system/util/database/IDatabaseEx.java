/*
 * Adds fetchOpen, which takes a key array, two int arguments and a direction flag, and returns an
 * IHandle.
 */
package uk.co.calvanex.system.util.database;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IHandle;

public interface IDatabaseEx extends IDatabase {
IHandle fetchOpen(Object[] key, int match, int exceed, boolean reverse) throws VException;
}
