/*
 * Keeps records in memory in a B+ tree whose leaves carry the data and are chained through next
 * and prev for ordered walks. Internal keys only guide the search: each separator is the largest
 * key of its left subtree, so a search descends at the first key that is not below the search key.
 * insert and delete recurse through Node while passing state in the shared fields searchKey,
 * insertData, newNode and nodeDeleted, so the public methods are synchronized and each call sets
 * those fields before recursing. Enumerators read the tree under the same lock and use timestamp
 * to tell when a change forces them to search again from the root.
 */
package uk.co.calvanex.system.util.database;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class MemoryDatabase implements IDatabase
{
	// B+ tree: a node holding more than ORDER keys is split in two

	final static int HALF = 2;
	/**
	 * A node may hold up to ORDER keys; the arrays have one extra slot so a node can reach ORDER +
	 * 1 before it splits.
	 */
	final static int ORDER = HALF * 2;
	private Node root = new Node(true);
	private Node start = root;
	private Node end = root;
	/**
	 * Incremented by every insert, update, delete and empty, so an Enumerator can detect changes
	 * made since its last step.
	 */
	int timestamp = 0;
	/**
	 * Used by Node.insert and Node.delete for the key being processed. After insert it is null, or
	 * it holds the separator pushed out of a split.
	 */
	IIndexableKey searchKey;
	Object insertData;
	/**
	 * The right half made by the most recent split, which the parent adopts as the child after the
	 * separator.
	 */
	Node newNode;
	/**
	 * Set when a child became empty, so the parent removes that child and the key next to it.
	 */
	boolean nodeDeleted;
	/**
	 * Each Node constructor increments it, and deletes decrement it; dump() checks it against the
	 * nodes it visits.
	 */
	int counter; // count of nodes

	public void setHelper(IDatabaseHelper helper)
	{
	}

	public void setRollbackMode()
	{
	}

	public void open(String basename)
	{
	}

	public void open(String basename, String directory)
	{
	}

	public void create(String basename, Object header)
	{
	}

	/**
	 * A memory database starts empty, so it never holds all the data: lookups not found in it go
	 * to the server.
	 */
	public Object header()
	{
		return Boolean.FALSE;
	}

	public boolean hasRolledBack()
	{
		return false;
	}

	public Vector fetchBy(String className, String keyName, Object key) throws IOException
	{
        throw new IOException("Not implemented");
    }

    public void installNewFile(String filename) throws IOException
    {
        throw new IOException("Not implemented");
    }

	public synchronized Object fetchEqual(IIndexableKey searchKey)
	{
		Node node = root;
		for (;;)
		{
			int slot;
			for (slot = 0; slot < node.size; slot++)
			{
				// Leaves return on an equal key; in an internal node an equal key is a separator,
				// so the search goes on into the child at that slot.
				int compare = node.keys[slot].compare(searchKey);
				if (compare == 0 && node.data != null)
				{
					return node.data[slot];
				}
				if (compare >= 0)
				{
					break;
				}
			}
			if (node.children == null)
			{
				break;
			}
			// If every key is smaller, slot equals size and the search takes the rightmost child.
			node = node.children[slot];
		}
		return null;
	}

	public synchronized Enumeration fetchForward()
	{
		return new Enumerator(false);
	}

	public synchronized Enumeration fetchReverse()
	{
		return new Enumerator(true);
	}

	public synchronized Enumeration fetchNext(IIndexableKey oIndexableKey)
	{
		return new Enumerator(oIndexableKey, false);
	}

	public synchronized Enumeration fetchPrev(IIndexableKey oIndexableKey)
	{
		return new Enumerator(oIndexableKey, true);
	}

	public synchronized boolean insert(IIndexableKey oIndexableKey, Object data)
	{
		searchKey = oIndexableKey;
		insertData = data;
		// Returns false on a duplicate key, and searchKey is then cleared so no new root is made.
		boolean inserted = root.insert();

		// A non-null searchKey means the old root split, so a new root gets the separator and the
		// two halves; the tree grows only here.
		if (searchKey != null)
		{
			Node newRoot = new Node(false);
			newRoot.keys[0] = searchKey;
			newRoot.children[0] = root;
			newRoot.children[1] = newNode;
			newRoot.size = 1;
			root = newRoot;
		}

		// Also counted when the insert was refused, which makes open Enumerators search again from
		// the root.
		timestamp++;
		return inserted;
	}

	public synchronized boolean update(IIndexableKey searchKey, Object data)
	{
		// Stays null when the key is absent, so update reports false. It also reports false when
		// the stored value was null, and post then calls insert, which refuses the duplicate.
		Object previous = null;
		Node node = root;
		for (;;)
		{
			int slot;
			for (slot = 0; slot < node.size; slot++)
			{
				int compare = node.keys[slot].compare(searchKey);
				if (compare == 0 && node.data != null)
				{
					previous = node.data[slot];
					node.data[slot] = data;
				}
				if (compare >= 0)
				{
					break;
				}
			}
			if (node.children == null)
			{
				break;
			}
			node = node.children[slot];
		}

		timestamp++;
		return previous != null;
	}

	public synchronized void post(IIndexableKey searchKey, Object data)
	{
		if (!update(searchKey, data))
			insert(searchKey, data);
	}

	public synchronized void delete(IIndexableKey oIndexableKey, Object old)
	{
		searchKey = oIndexableKey;
		// Nodes are never merged; a node is removed only when it empties.
		root.delete();
		// A root left with no keys and one child is replaced by that child, which can take several
		// steps.
		while (root.size == 0 && root.children != null)
		{
			root = root.children[0];
			counter--;
		}
		timestamp++;
	}

	public synchronized void empty()
	{
		counter = 0;
		end = start = root = new Node(true);
		timestamp++;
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

	int dumpCounter;

	public void dump()
	{
		dumpCounter = 0;
		System.out.println("First node " + start);
		root.dump();
		System.out.println("Last node " + end);
		if (dumpCounter != counter)
			throw new InternalError();
	}

	public class Node
	{
		IIndexableKey[] keys;
		Node[] children;
		Object[] data;
		int size;
		Node next, prev;
		/**
		 * The field initialiser bumps the database's node counter, so every Node created is
		 * counted at once.
		 */
		private int count = ++counter;

		public Node(boolean leaf)
		{
			// Five keys and six children give room for ORDER + 1 keys, the state held just before
			// a split.
			keys = new IIndexableKey[5];
			if (leaf)
				data = new Object[5];
			else
				children = new Node[6];
		}

		boolean insert()
		{
			int slot;
			for (slot = 0; slot < size; slot++)
			{
				int compare = keys[slot].compare(searchKey);
				// A duplicate is found only in a leaf; clearing searchKey tells every caller up
				// the path to change nothing.
				if (compare == 0 && children == null)
				{
					searchKey = null;
					return false;
				}

				if (compare >= 0)
					break;
			}
			if (children != null)
			{
				// A child that refused the key makes this node return at once, so no node on the
				// path changes.
				boolean newinsertion = children[slot].insert();
				if (!newinsertion)
					return false;

			}

			// For an internal node, a non-null searchKey here is the separator returned by the
			// child split just below.
			if (searchKey != null)
			{
				System.arraycopy(keys, slot, keys, slot + 1, size - slot);
				keys[slot] = searchKey;

				if (data != null)
				{
					System.arraycopy(data, slot, data, slot + 1, size - slot);
					data[slot] = insertData;
				}

				if (children != null)
				{
					// The new right half goes just after the old child, which keeps the left half
					// at slot.
					System.arraycopy(children, slot + 1, children, slot + 2, size - slot);
					children[slot + 1] = newNode;
				}

				size++;

				// Within capacity, clearing searchKey ends the work for every ancestor.
				if (size <= ORDER)
				{
					searchKey = null;
				} else
				{ // node is split, the upper keys move to a new node on the right
					// Example with leaf keys 1, 2, 3, 4 and 5 inserted: the node keeps 1, 2, 3,
					// the new node gets 4, 5, and 3 goes up as separator. An internal node keeps
					// two keys and passes its middle key up.
					newNode = new Node(children == null);
					System.arraycopy(keys, 3, newNode.keys, 0, HALF);

					if (data != null)
					{
						System.arraycopy(data, 3, newNode.data, 0, HALF);
					}

					if (children != null)
						System.arraycopy(children, 3, newNode.children, 0, ORDER - 1);

					// A leaf keeps keys 0 to 2 because the separator also stays in it as its
					// largest key; an internal node keeps keys 0 and 1 and gives key 2 to the
					// parent.
					size = (children == null) ? HALF + 1 : HALF;
					newNode.size = HALF;
					arraynull(keys, size + 1);

					if (data != null)
						arraynull(data, size + 1);

					if (children != null)
						arraynull(children, size + 2);

					if (next != null)
						next.prev = newNode;
					newNode.prev = this;
					newNode.next = next;
					next = newNode;
					if (end == this)
						end = newNode;

					// keys[HALF] is read after the clearing above, which starts at index size + 1
					// and leaves index 2 in place for this read.
					searchKey = keys[HALF];
				}
			}
			return true;
		}

		void delete()
		{
			int slot;
			for (slot = 0; slot < size; slot++)
			{
				int compare = keys[slot].compare(searchKey);
				if (compare == 0 && children == null)
				{
					// Shifts the later keys and data down over the removed slot, then clears the
					// slot freed at the end.
					if (--size > slot)
					{
						System.arraycopy(keys, slot + 1, keys, slot, size - slot);
						System.arraycopy(data, slot + 1, data, slot, size - slot);
					}
					keys[size] = null;
					data[size] = null;

					// An empty leaf other than the root leaves the leaf chain, and start or end
					// moves when it was first or last.
					if (size == 0 && this != root)
					{
						nodeDeleted = true;
						counter--;

						if (prev == null)
							start = next;
						else
							prev.next = next;
						if (next == null)
							end = prev;
						else
							next.prev = prev;
					}
				}
				if (compare >= 0)
					break;
			}

			if (children != null)
			{
				// Descends at the same slot rule as fetchEqual, so the leaf that would hold the
				// key is reached.
				children[slot].delete();
				if (nodeDeleted)
				{
					if (--size > slot)
					{
						System.arraycopy(keys, slot + 1, keys, slot, size - slot);
					}
					// size reaches -1 when this node had one child and no keys; it is then empty
					// and is itself removed from its parent.
					if (size >= 0)
					{
						keys[size] = null;
					}
					System.arraycopy(children, slot + 1, children, slot, size + 1 - slot);
					children[size + 1] = null;

					if (size < 0)
					{
						nodeDeleted = true;
						counter--;
					} else
					{
						nodeDeleted = false;
					}
				}
			}
		}

		void dump()
		{
			System.out.println("  Node number " + count + " size " + size);
			dumpCounter++;

			if (children == null && prev != null)
				System.out.println("    Prev " + prev);

			int i;
			for (i = 0; i < size; i++)
			{
				if (children != null)
				{
					System.out.println("    Pointer to " + children[i]);
				}
				if (data == null)
					System.out.println("    Key " + keys[i]);
				else
					System.out.println("    Key " + keys[i] + " data " + data[i]);
			}

			if (children != null)
			{
				System.out.println("    Pointer to " + children[i]);
			}

			if (children == null && next != null)
				System.out.println("    Next " + next);

			System.out.println();

			if (children != null)
			{
				for (i = 0; i <= size; i++)
					children[i].dump();
			}
		}

		private void arraynull(Object[] a, int i)
		{
			for (; i < a.length;)
				a[i++] = null;
		}

		public String toString()
		{
			return "Node_" + count;
		}
	}

	public class Enumerator implements Enumeration
	{
		private FetchResult data = null;
		/**
		 * The key last returned; after a change the walk searches from the root to find where it
		 * stands.
		 */
		private IIndexableKey lastKey;
		/**
		 * When true, a found starting key is returned rather than stepped past; it is cleared
		 * after each positioning.
		 */
		private boolean include;
		private boolean backwards, finished;
		private Node lastNode;
		private int lastIndex;
		private int lastTimestamp;

		// forward or backwards

		public Enumerator(boolean reverse)
		{
			lastKey = null;
			backwards = reverse;
		}

		public Enumerator(IIndexableKey searchKey, boolean prev)
		{
			lastKey = searchKey;
			// fetchNext starts at the key or the next greater one; fetchPrev starts at the key or
			// the next smaller one.
			include = true;
			backwards = prev;
		}

		public boolean hasMoreElements()
		{
			// Holds one record until nextElement takes it, so repeated calls to hasMoreElements do
			// not move the walk.
			if (data != null)
				return true;

			if (finished)
				return false;

			synchronized (MemoryDatabase.this)
			{
				// if there is no last key

				if (lastKey == null)
				{
					if (backwards)
					{ // go backwards
						// For an empty tree, end.size - 1 is -1, and the bounds check below ends
						// the walk.
						lastNode = end;
						lastIndex = end.size - 1;
					} else
					{ // go forwards
						lastNode = start;
						lastIndex = 0;
					}
				} else
				{

					// if updates have invalidated us
					// or there is no last node

					if (lastNode == null || lastTimestamp != timestamp)
					{
						// search the tree from the root

						lastNode = root;
						// Holds the last comparison made, so after the descent it tells whether
						// the leaf slot holds the key itself (0) or a greater one.
						int compare = 0;

						for (;;)
						{
							for (lastIndex = 0; lastIndex < lastNode.size; lastIndex++)
							{
								compare = lastNode.keys[lastIndex].compare(lastKey);
								if (compare >= 0)
									break;
							}

							if (lastNode.children == null)
								break;

							lastNode = lastNode.children[lastIndex];
						}

						// Example with leaves 1, 2, 3 and 4, 5 under separator 3: fetchNext(3.5)
						// lands on 4 with compare > 0 and returns it, while fetchPrev(3.5) lands
						// there too, clears include and steps back to 3.
						if (backwards)
						{
							// Only a starting key that is present is returned without a step back.
							include = include && compare == 0;
						} else if (lastIndex >= lastNode.size)
						{
							// No key at or above lastKey here; the next leaf starts above it.
							lastNode = lastNode.next;
							lastIndex = 0;
							include = true;
						} else if (compare > 0)
						{
							include = true;
						}
					}

					// now move back or forwards one

					if (!include)
					{
						if (backwards)
						{
							if (--lastIndex < 0)
							{ // off lhs of node
								lastNode = lastNode.prev;
								if (lastNode != null)
								{
									lastIndex = lastNode.size - 1;
								}
							}
						} else
						{
							if (++lastIndex >= lastNode.size)
							{ // off rhs of node
								lastNode = lastNode.next;
								lastIndex = 0;
							}
						}
					}
				}

				include = false;

				if (lastNode == null || lastIndex < 0 || lastIndex >= lastNode.size)
				{
					finished = true;
					return false;
				}

				// Records the version of the tree it positioned against, so the next call can skip
				// the root search while nothing has changed.
				lastTimestamp = timestamp;
				lastKey = lastNode.keys[lastIndex];
				data = new FetchResult(lastKey, lastNode.data[lastIndex]);
			}

			return true;
		}

		public Object nextElement()
		{
			if (!hasMoreElements())
				throw new NoSuchElementException();

			FetchResult result = data;
			// Clearing the cache makes the next hasMoreElements step onward from lastKey.
			data = null;

			return result;
		}
	}
}
