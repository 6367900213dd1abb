package uk.co.calvanex.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A hashtable that takes a set of values for each key.
 * <p>
 * The list is MRU--&gt;LRU over the individual values.
 * <p>
 * The only safe way to manipulate the first and last items of this
 * hash is by synchronizing.
 *
 * @see Removable
 */
public class LruSet {
  /**
   * Maps each key to a Vector of its Items in the order added; a key is dropped once its Vector
   * empties, so no empty Vector is kept.
   */
  private Hashtable hash;
  private int capacity;
  /**
   * Counts values over all keys; capacity limits that total, not each key.
   */
  private int size;

// First is the start of the MRU and last is the start of the LRU
  Item first = new Item();
  Item last = new Item();

  /**
   * Capacity is 101
   */
  public LruSet() {
    this(101);
  }

/**
 * The list is MRU (first)--&gt; LRU (last). Implemented using a circular list.
 * @param capacity max number of items in a collection
 */
  public LruSet(int capacity) {
    this.capacity = capacity;
    hash = new Hashtable(capacity);
    first.next = first.prev = last;
    last.next = last.prev = first;
  }

  /**
   * Number of items over all keys
   * @return the number of items
   */
  public int size() {
    return(size);
  }

  /**
   * Determine if the collection is empty.
   * @return true if empty
   */
  public boolean isEmpty() {
    return(size == 0);
  }

  /**
   * Determine if a key exists in the collection.
   * @param key item identifier
   */
  public synchronized boolean containsKey(Object key) {
    return(hash.get(key) != null);
  }

  /**
   * Determine if a value exists in the collection.
   * @param key item identifier
   * @param value object to be looked for
   */
  public synchronized boolean contains(Object key, Object value) {
    Vector bucket = (Vector)hash.get(key);
    if (bucket == null) {
      return(false);
    }
    for (int i = 0; i < bucket.size(); ++i) {
      // Values compare by identity, as in put.
      if (((Item)bucket.elementAt(i)).value == value) {
        return(true);
      }
    }
    return(false);
  }

  /***
   * Get a value corresponding to a key.
   * The hash element is reordered in the list
   * @param key item identifier
   * @return the first data item or null if none
   */
  public synchronized Object get(Object key) {
    Vector bucket = (Vector)hash.get(key);
    if (bucket == null) {
      return(null);
    }
    // Returns the oldest value still held for the key and moves only that value to the front; the
    // key's other values keep their place.
    Item item = (Item)bucket.elementAt(0);
    item.remove();
    item.add();
    return(item.value);
  }

  /**
   * Add a object into the lru list.
   *
   * @param key item identifier
   * @param value the actual value
   */
  public synchronized Object put(Object key, Object value) {
    Vector bucket = (Vector)hash.get(key);
    if (bucket == null) {
      bucket = new Vector();
      hash.put(key, bucket);
    }

// Check if a value already exists
    for (int i = 0; i < bucket.size(); ++i) {
      // A value already held under this key, compared by identity, is neither added again nor
      // moved to the front.
      if (((Item)bucket.elementAt(i)).value == value) {
        return(null);
      }
    }

// Create a new object and add it to the list

    Item item = new Item();
    item.key = key;
    item.value = value;
    // The new item is linked and stored before eviction, so its bucket is never empty and evicting
    // another value of the same key cannot drop the key from the hash.
    item.add();
    bucket.addElement(item);
    // The new item sits next to first, so with capacity at least 1 the evicted item at last.prev
    // is always an older one.
    if (size == capacity) {

// Evict the least recently used value
      Item evict = last.prev;
      Vector evictBucket = (Vector)hash.get(evict.key);
      evictBucket.removeElement(evict);
      if (evictBucket.size() == 0) {
        hash.remove(evict.key);
      }

      evict.remove();
      // Only eviction calls Removable; the remove methods do not.
      if (evict.value instanceof Removable) {
        ((Removable)evict.value).remove(evict.key);
      }
    }
    else {
      ++size;
    }
    // Always returns null, whether or not the value was added.
    return(null);
  }

  /**
   * Remove the last added value of a key
   * @param key item identifier
   * @return the removed value or null if empty
   */
  public synchronized Object remove(Object key) {
    Vector bucket = (Vector)hash.get(key);
    if (bucket == null) {
      return(null);
    }

    // The last element of the Vector is the most recently added value of the key.
    int i = bucket.size() - 1;
    Item item = (Item)bucket.elementAt(i);
    // Removing the only value drops the whole key, so containsKey and get never meet an empty
    // bucket.
    if (i != 0) {
      bucket.removeElementAt(i);
    }
    else {
      hash.remove(key);
    }
    item.remove();
    --size;
    return(item.value);
  }

  /**
   * Remove a value resident in a set of key values.
   *
   * @param key item identifier
   * @param value item to be removed. Note that equals is used to find the object
   *
   * @return the removed object or null if doesn't exist
   */
  public synchronized Object remove(Object key, Object value) {
    Vector bucket = (Vector)hash.get(key);
    if (bucket == null) {
      return(null);
    }
    for (int i = 0; i < bucket.size(); ++i) {
      Item item = (Item)bucket.elementAt(i);
      // Unlike put and contains this matches with equals, and the argument is returned rather than
      // the stored value.
      if (item.value.equals(value)) {
        bucket.removeElementAt(i);
        if (bucket.isEmpty()) {
          hash.remove(key);
        }
        item.remove();
        --size;
        return(value);
      }
    }
    return(null);
  }

  /**
   * Item is an entry holding one value of a key.
   */
  public class Item {
    Object key;
    Object value;
    Item next;
    Item prev;

    void add() {
      next = first.next;
      prev = first;
      first.next.prev = this;
      first.next = this;
    }
    void remove() {
      prev.next = next;
      next.prev = prev;
    }
  }
}
