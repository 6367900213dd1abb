/*
 * A data source that reports whether it is ready and fetches a vector of results by one field name
 * and value, throwing VException on failure.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

public interface IExternalDataSource {
    public boolean isReady();

    public Vector fetchEqual(String fieldName, String fieldValue)
	throws VException;
}
