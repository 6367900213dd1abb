package uk.co.calvanex.system.iface;

import java.util.Vector;

/**
 * changes is a raw Vector of the primary key changes, so listeners must cast its elements.
 */
public interface ICacheChangedListener extends ISupport
{
	/**
	 * This method can be used to tell the object that something in one of the
	 * caches that it uses has changed. The name of the cache is passed
	 * in the cacheName parameter.
	 * The vector parameter contains the list of primary key changes
	 * applied.
	 */
	public void cacheChanged(String cacheName, Vector changes);
}
