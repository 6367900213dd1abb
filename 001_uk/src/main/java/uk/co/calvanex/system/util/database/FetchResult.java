/*
 * Pairs an indexable key with its fetched data; neither field can be reassigned.
 */
package uk.co.calvanex.system.util.database;

public class FetchResult {

    public final IIndexableKey key;
    public final Object data;
    
    /**
     * Package-private, so only this package's code creates results.
     */
    FetchResult(IIndexableKey key, Object data) {
    	this.key = key;
    	this.data = data;
    }
}
