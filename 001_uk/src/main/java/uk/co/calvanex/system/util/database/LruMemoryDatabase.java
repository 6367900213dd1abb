/*
 * Keeps records in memory under a key order and drops the least recently used ones when free heap
 * gets low. A TreeMap finds the Link for a key. Each Link also sits in a circular list in key
 * order, headed by the sentinel order, which the Enumerators walk. Links that are not permanent
 * also sit in a second circular list by last access, headed by recent, which checkMemory trims
 * from its oldest end. Records loaded through open() come from a shared static Importer, which
 * parses cache.xml once and hands out each table's records a single time.
 */
package uk.co.calvanex.system.util.database;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.Vector;

// A simple memory cache for deployment when a single hashtable is inadequate
// or the full CalvaNex database is not required.

public class LruMemoryDatabase implements IDatabase, Comparator
{
	/**
	 * The map is built with this object as its Comparator, so keys are ordered by
	 * IIndexableKey.compare. Each value is the Link holding that key's record.
	 */
	private TreeMap     map = new TreeMap(this);
	private Runtime     runtime = Runtime.getRuntime();
	/**
	 * Sentinel of the key-order list: nextOrder is the smallest key, prevOrder the largest, and an
	 * empty list points back to itself.
	 */
	private Link        order = new Link();
	/**
	 * Sentinel of the access-order list: recent.nextRecent is the newest link and
	 * recent.prevRecent the next one to evict.
	 */
	private Link        recent = new Link();
	/**
	 * Static, so every instance reads from the one parse of cache.xml made by the first open()
	 * call.
	 */
	private static Importer importer;

	// true once records have been loaded from the XML importer

	private boolean		loaded = false;

	public LruMemoryDatabase()
	{
		empty();
	}

	public void setHelper(IDatabaseHelper helper)
	{
	}

	public void setRollbackMode()
	{
	}

	public void open(String fileName)
	{
		// Only the first open() of any instance parses, so cache.xml is read from the directory of
		// that first file name alone.
		if (importer == null)
		{
			importer = new Importer();
			importer.process(fileName);
		}

		// extract removes the table from the shared store, so a second open() of the same file
		// name loads nothing and leaves loaded as it was.
		Hashtable h = importer.extract(fileName);
		if (h != null)
		{
			for (Enumeration e = h.keys(); e.hasMoreElements();)
			{
				Object oKey = e.nextElement();
				// Imported records are inserted as permanent, so they stay out of the access list
				// and checkMemory never evicts them.
				insertImpl((IIndexableKey) oKey, h.get(oKey), true);
			}

			loaded = true;
		}
	}

	public void open(String fileName, String replicantType)
	{
	}

	public void create(String fileName, Object checkpointHeader)
	{
	}

	public Object header()
	{
		// Reports whether an import for this file supplied any records.
		return new Boolean(loaded);
	}

	public boolean hasRolledBack()
	{
		return false;
	}

	// IDatabase

	public Object fetchEqual(IIndexableKey key)
	{
		Link link = (Link) map.get(key);
		if (link == null)
			return null;
		// A hit moves the record to the newest end of the access list, which delays its eviction.
		link.touch();
		return link.record.data;
	}

	public Vector fetchBy(String tableName, String keyName, Object keyValue) throws IOException
	{
        throw new IOException("Not implemented");
    }

	public Enumeration fetchForward()
	{
		// Starts at the smallest key; the Enumerator stops on reaching the order sentinel again.
		return new Enumerator(order.nextOrder, false);
	}

	public Enumeration fetchReverse()
	{
		return new Enumerator(order.prevOrder, true);
	}

	public Enumeration fetchNext(IIndexableKey key)
	{
		Link link = (Link) map.get(key);
		if (link == null)
		{
			try
			{
				// The key is absent, so tailMap's first key is the next greater one; an empty tail
				// throws, and link falls back to the sentinel, which yields an empty enumeration.
				key = (IIndexableKey) map.tailMap(key).firstKey();
				link = key == null ? order : (Link) map.get(key);
			} catch (NoSuchElementException e)
			{
				link = order;
			}
		}
		return new Enumerator(link, false);
	}

	public Enumeration fetchPrev(IIndexableKey key)
	{
		Link link = (Link) map.get(key);
		if (link == null)
		{
			try
			{
				// headMap excludes the key, so its last key is the next smaller one, and the walk
				// goes backwards from there.
				key = (IIndexableKey) map.headMap(key).lastKey();
				link = key == null ? order : (Link) map.get(key);
			} catch (NoSuchElementException e)
			{
				link = order;
			}
		}
		return new Enumerator(link, true);
	}

	public boolean insert(IIndexableKey oIndexKey, Object oData)
	{
		// Eviction runs before the insert, so a record can be dropped to make room for this one.
		checkMemory();
		return insertImpl(oIndexKey, oData, false);
	}

	public boolean update(IIndexableKey oIndexKey, Object oData)
	{
		checkMemory();

		Link link = (Link) map.get(oIndexKey);
		if (link == null)
			return false;
		link.touch();
		link.record = new FetchResult(oIndexKey, oData);
		return true;
	}

	public void post(IIndexableKey oIndexKey, Object oData)
	{
		// Tries update first, which fails only when the key is absent, and then inserts.
		if (!update(oIndexKey, oData))
			insert(oIndexKey, oData);
	}

	public void delete(IIndexableKey key, Object data)
	{
		Link link = (Link) map.remove(key);
		if (link == null)
			return;
		// The link must leave both lists: unlink takes it out of the access list (permanent links
		// are not in it), and the next two lines take it out of the key order.
		link.unlink();
		link.prevOrder.nextOrder = link.nextOrder;
		link.nextOrder.prevOrder = link.prevOrder;
	}

	public void empty()
	{
		map.clear();
		// Resetting both sentinels to point at themselves drops every link in one step.
		order.nextOrder = order.prevOrder = order;
		recent.nextRecent = recent.prevRecent = recent;
	}

	public void rebuild()
	{
	}

	public void close()
	{
	}

    public String fileNames()
    {
        return null;
    }

    public void installNewFile(String tempFilename) throws IOException
    {
        throw new IOException("Not implemented");
    }

	public int compare(Object o1, Object o2)
	{
		// Throws ClassCastException if a key is not an IIndexableKey.
		return ((IIndexableKey) o1).compare((IIndexableKey) o2);
	}

	private boolean insertImpl(IIndexableKey oIndexKey, Object oData, boolean permanent)
	{
		// A duplicate key is refused and leaves the existing record untouched.
		if (map.containsKey(oIndexKey))
			return false;
		Link link = new Link(permanent);
		link.link();
		link.record = new FetchResult(oIndexKey, oData);

		// find the link with the greatest key below the new one

		Link next;

		try
		{
			// headMap holds the keys strictly below the new one. lastKey throws when there are
			// none, so the new link goes straight after the sentinel, at the front.
			next = (Link) map.get(map.headMap(oIndexKey).lastKey());
		} catch (NoSuchElementException e)
		{
			next = order;
		}

		// Splices the link in after next. With keys 2 and 5 present, inserting 4 finds next = 2,
		// giving 2, 4, 5.
		link.nextOrder = next.nextOrder;
		link.prevOrder = next;
		next.nextOrder.prevOrder = link;
		next.nextOrder = link;
		map.put(oIndexKey, link);
		return true;
	}

	// when memory runs low, drop the least recently used records

	private void checkMemory()
	{
		long freeMemory = runtime.freeMemory();
		// freeMemory is in bytes, so eviction starts when under 100000 bytes are free.
		if (freeMemory < 100000)
		{
			// Removes at most 100 of the oldest links per call, and stops early if the access list
			// empties.
			for (int i = 0; i < 100 && recent.prevRecent != recent; i++)
			{
				Link link = recent.prevRecent;
				map.remove(link.record.key);
				link.unlink();
				link.prevOrder.nextOrder = link.nextOrder;
				link.nextOrder.prevOrder = link.prevOrder;
			}
			// Asks for a collection so the dropped records can be reclaimed before the next check.
			runtime.gc();
		}
	}

	public class Link
	{
		FetchResult record;

		// circular doubly linked list in key order

		Link nextOrder, prevOrder;

		// if not permanent, circular doubly linked list in access order

		boolean permanent;
		Link nextRecent, prevRecent;

		public Link()
		{
			this(false);
		}

		public Link(boolean p)
		{
			permanent = p;
		}

		/**
		 * Permanent links were never added to the access list, so unlinking them is skipped.
		 */
		void unlink()
		{
			if (!permanent)
			{
				prevRecent.nextRecent = nextRecent;
				nextRecent.prevRecent = prevRecent;
			}
		}

		/**
		 * Puts the link at the newest end, just after the recent sentinel.
		 */
		void link()
		{
			if (!permanent)
			{
				nextRecent = recent.nextRecent;
				prevRecent = recent;
				recent.nextRecent.prevRecent = this;
				recent.nextRecent = this;
			}
		}

		void touch()
		{
			unlink();
			link();
		}
	}

	public class Enumerator implements Enumeration
	{
		private Link link;
		private boolean reverse;

		public Enumerator(Link nextorprev, boolean reverse)
		{
			this.link = nextorprev;
			this.reverse = reverse;
		}

		public boolean hasMoreElements()
		{
			// The walk follows live links rather than a copy, so changes made during the walk show
			// up in it.
			return link != order;
		}

		public Object nextElement()
		{
			if (!hasMoreElements())
			{
				throw new NoSuchElementException();
			}
			Link lastLink = link;
			// Steps before handing out the record, so the caller gets the link it was positioned
			// on.
			link = reverse ? link.prevOrder : link.nextOrder;
			return lastLink.record;
		}
	}

	public static class Importer extends BasicXMLParser
	{
		/**
		 * Maps each table name to a Hashtable of key to record, filled by emit during parsing.
		 */
		static Hashtable superhash = new Hashtable();

		void process(String fn)
		{
			try
			{
				// Keeps the path up to and including its last separator and appends cache.xml. Any
				// parse failure is swallowed and leaves the store empty.
				parse(fn.substring(0, fn.lastIndexOf(File.separator) + 1) + "cache.xml");
			} catch (Exception ex)
			{
			}
		}

		protected void emit(Object o)
		{
			try
			{
				Class c = o.getClass();
				String classname = c.getName();
				// Only objects whose class name ends in Data are stored; all others are ignored.
				if (!classname.endsWith("Data"))
					return;
				int j = classname.lastIndexOf(".");
				int k = classname.lastIndexOf(".", j - 1);
				// For a class a.b.c.CustomerData, j marks the dot before CustomerData and k the
				// dot before c. The table is Customer, and the key class loaded is
				// a.b.db.CustomerKey, built by its constructor that takes the record.
				String tablename = classname.substring(j + 1, classname.length() - 4);

				Object k2 = Class.forName(classname.substring(0, k) + ".db." + tablename + "Key").getConstructor(new Class[] { c }).newInstance(new Object[] { o });

				Hashtable h = (Hashtable) superhash.get(tablename);
				if (h == null)
				{
					h = new Hashtable();
					superhash.put(tablename, h);
				}
				// A second record with an equal key replaces the first one in that table.
				h.put(k2, o);
			} catch (Exception ex)
			{
				System.err.println("oops " + ex);
			}
		}

		Hashtable extract(String fn)
		{
			// The last path segment of the file name must match a table name exactly; removal
			// means each table is handed out once.
			return (Hashtable) superhash.remove(fn.substring(fn.lastIndexOf(File.separator) + 1));
		}
	}
}
