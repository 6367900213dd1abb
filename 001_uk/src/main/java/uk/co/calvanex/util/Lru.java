package uk.co.calvanex.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Lru (Least-Recently-Used) gives a dictionary of items which, if nothing is put
 * to the Lru, will stay in the Lru until a fixed capacity is reached, when the least
 * recently accessed item is replaced by the new one. Since a Lru is a Dictionary,
 *  key-object couples are supported, where the objects may be any type.
 */
public class Lru extends Dictionary {
	private Hashtable hash;
	private int capacity;	// maximum number of items in this lru
	private int size;	// number of items in hash

	/**
	 * first and last are sentinels that never hold data. The most recently used item sits after
	 * first, so last.prev is the next to be evicted.
	 */
	Item first = new Item();
	Item last = new Item();

	/**
	 * Constructs a new, empty Lru capable of holding up to 101 items
	 */
	public Lru() {
		this(101);
	}
	/**
	 * Constructs a new, empty Lru capable of holding up to the specified number of items
	 */
	public Lru(int capacity) {
		this.capacity = capacity;
		hash = new Hashtable(capacity);
		// An empty list is the two sentinels linked to each other.
		first.next = first.prev = last;
		last.next = last.prev = first;
	}

	// Returns the number of keys in this Dictionary.
	public int size() {
		return size;
	}

	/**
	 * Tests if this Dictionary maps no keys to values.
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Returns an enumeration of the keys in this Dictionary.
	 */
	public Enumeration keys() {
		return hash.keys();
	}

	/**
	 * Values come in hash order, not in order of use.
	 */
	public Enumeration elements() {
		return new Enumerator();
	}

	/**
	 * A hit moves the item to the front.
	 */
	public synchronized Object get(Object key) {
		Item item = (Item)hash.get(key);
		if (item != null) {
			item.remove();
			item.add();
			return item.value;
		}
		return null;
	}

	/**
	 * Maps the specified key to the specified value in this Dictionary.
	 */
	public synchronized Object put(Object key, Object value) {
		Item item = (Item)hash.get(key);
		if (item != null) {
			Object old = item.value;
			item.value = value;
			item.remove();
			item.add();
			return old;
		}

		// At capacity, the oldest item makes room and size stays at capacity. A Removable value is
		// told its key when evicted.
		if (size == capacity) {
			// remove the Item that has not been used for the longest time
			Item evict = last.prev;
			hash.remove(evict.key);
			evict.remove();
			if (evict.value instanceof Removable) {
				((Removable)evict.value).remove(evict.key);
			}
		} else {
			size++;
		}

		item = new Item();
		item.key = key;
		item.value = value;
		item.add();
		hash.put(key, item);
		return null;
	}

	/**
	 * Explicit removal does not notify a Removable value.
	 */
	public synchronized Object remove(Object key) {
		Item item = (Item)hash.get(key);
		if (item != null) {
			hash.remove(key);
			item.remove();
			size--;
			return item.value;
		}
		return null;
	}

	public class Item {
		Object key;
		Object value;
		Item next;
		Item prev;

		/**
		 * Links this item directly after first, making it the most recent.
		 */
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

	public class Enumerator implements Enumeration {
		private Enumeration hashElements;

		public Enumerator() {
			hashElements = hash.elements();
		}

		public boolean hasMoreElements() {
			return hashElements.hasMoreElements();
		}

		public Object nextElement() {
			return ((Item)hashElements.nextElement()).value;
		}
	}
}
