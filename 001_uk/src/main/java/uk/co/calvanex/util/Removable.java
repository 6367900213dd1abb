package uk.co.calvanex.util;

/**
 * A value that wants to know when a cache (Lru, LruSet, system.util.MemoryManager) evicts it.
 */
public interface Removable {
    /**
     * Called on eviction with the key the value was held under.
     */
    public void remove(Object key);
}
