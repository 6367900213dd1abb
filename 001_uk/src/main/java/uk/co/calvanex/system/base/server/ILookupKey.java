/*
 * Indexable key that can also flatten itself into an array of values.
 */
package uk.co.calvanex.system.base.server;

import uk.co.calvanex.system.util.database.IIndexableKey;

public interface ILookupKey extends IIndexableKey {

   Object[] flatten ();

}
