/*
 * Stores keyed objects in one file as a B+ tree that only grows: each node body and each data
 * object is appended at writeOffset, and a node's fixed 8-byte slot is rewritten to point at its
 * newest body. The first 40 bytes hold the dirty marker, root, first leaf, last leaf and end
 * offset, followed by the serialized header. Nodes are loaded through readNode into an LRU cache,
 * changed in memory, marked dirty, and written by Node.remove during flushImpl. Insert and delete
 * recurse through Node using the shared searchKey, insertData, newNode and nodeDeleted fields, so
 * the public mutators are synchronized. Enumerators walk the leaf chain and find their place again
 * by key whenever timestamp shows the tree changed.
 */
package uk.co.calvanex.system.util.database;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.Removable;

		public class ExpandingFileDatabase implements IDatabase
	{
		// Nodes
		public class Node implements Removable
			{
				/**
				 * Creates a node in a fresh 8-byte address slot taken from a 64-slot clump
				 * reserved at the end of the file; the slot itself is not written until the node
				 * is first committed.
				 */
				public Node(boolean leaf)
					{
						owner = ExpandingFileDatabase.this;
						
						// clumpAvailable is reset to 0 on open and empty, so each session starts a
						// new clump; e.g. with writeOffset 1000 the slots are 1000, 1008, ... 1504
						// and writeOffset moves on to 1512.
						if (clumpAvailable == 0)
							{ clumpAddress = writeOffset;
							clumpAvailable = 64;
							writeOffset += (clumpAvailable * 8);
					} 	address = clumpAddress;
						clumpAddress += 8;
						clumpAvailable--;
						
						// The extra entry lets a node hold ORDER+1 keys for a moment before insert
						// splits it.
						keys = new IIndexableKey [ORDER + 1];
						if (leaf)
							data = new long [ORDER + 1];
						
						else children = new long [ORDER + 2];
						
						 // allows node to be committed to disk
						dirty();
						// Cached at once so readNode returns this instance instead of reading the
						// slot, which holds nothing yet.
						nodeLru.put(new NodeKey(owner, address), this);
				} 
				
				/**
				 * Loads a node by following its slot to the newest body; this layout must match
				 * what remove writes: size, next, prev, size keys, a leaf flag, then size data
				 * offsets or size+1 child addresses.
				 */
				public Node(long address) throws IOException
					{
						this.address = address;
						owner = ExpandingFileDatabase.this;
						offset = readLong(address); 
						
						DataInputStreamEx in = new DataInputStreamEx(new BufferedInputStream(new Input(offset)));
						
						size = in.readInt();
						next= in.readLong();
						prev= in.readLong();
						keys= new IIndexableKey [ORDER + 1];
						
						for (int i = 0; i < size; i++)
							keys[i] = readKey (in);
						
						if (in.readBoolean())
							{ data = new long [ORDER + 1];
							for (int i = 0; i < size; i++)
								data[i] = in.readLong();
						} else
							{ children = new long [ORDER + 2];
							// Guide nodes have one more child than keys.
							for (int i = 0; i <= size; i++)
								children[i] = in.readLong();
					} }
				
				/**
				 * Commits the node only when dirty: it is serialized into the shared byteOut,
				 * appended at writeOffset and the slot is pointed at it, leaving the old body in
				 * place. The key argument is not used; I/O errors become FatalError.
				 */
				public void remove(Object key)
					{ if (!dirty)
						return;
					
					try
						{	byteOut.reset();
						DataOutputStreamEx dataOut = new DataOutputStreamEx (byteOut);
						
						dataOut.writeInt(size);
						dataOut.writeLong(next);
						dataOut.writeLong(prev);
						
						for (int i = 0; i < size; i++)
							writeKey (dataOut, keys [i]);
						
						if (data != null)
							{ dataOut.writeBoolean (true);
							for (int i = 0; i < size; i++)
								dataOut.writeLong(data[i]);
						} else
							{ dataOut.writeBoolean (false);
							for (int i = 0; i <= size; i++)
								dataOut.writeLong(children[i]);
						} dataOut.close();
						
						 // commit the node to disk
						offset = writeOffset;
						
						// The slot is written before writeOffset advances, so it receives the
						// start offset of the new body.
						writeLong(address, writeOffset);
						
						writeOffset += byteOut.writeTo(file, writeOffset);
						dirty = false;
				} catch (IOException e)
					{ throw new FatalError (e);
				} }
				
				/**
				 * Recursive insert of searchKey with insertData. Returns false on a duplicate key
				 * in a leaf. Afterwards searchKey is null when the parent needs no change,
				 * otherwise it is the separator to add and newNode is the new right sibling.
				 */
				boolean insert() throws IOException
					{ int i = 0;
					
					// c ends as the first position whose key is >= searchKey, so in a guide node
					// child c holds keys up to and including keys[c].
					for (i = 0; i < size; i++)
						{ int cf = keys[i].compare(searchKey);
						
						if (cf == 0 && children == null)
							{ searchKey = null;
							return false;
						} if (cf >= 0)
							break;
					}					int c = i;
					
					// Not a leaf
					if (children != null)
						if (!readNode(children[c]).insert()) return false;
					
					 // no split to propagate 
					if (searchKey == null) return true;
					
					// Shifts entries from c up by one; the ORDER+1 capacity lets a full node take
					// one more entry before splitting.
					System.arraycopy(keys, c, keys, c + 1, size - c);
					keys[c] = searchKey;
					
					if (data != null)
						{ System.arraycopy(data, c, data, c + 1, size - c);
						// The data object is appended to the file only once the key is actually
						// placed.
						data[c] = writeObject(insertData, true);
					} 
					
					if (children != null)
						{System.arraycopy(children, c + 1, children, c + 2, size - c);
						children[c + 1] = newNode.address;
					} 
					
					// Split node
					size++;
					// With ORDER 4 a node splits at 5 keys: a leaf 10,20,25,30,40 keeps 10,20,25,
					// newNode gets 30,40 and 25 goes up; a guide node keeps 2 keys and 3 children,
					// gives away keys 3-4 and children 3-5, and sends keys[2] up without keeping
					// it.
					if (size <= ORDER)
						{ searchKey = null;
				} else
					{
					newNode = new Node(children == null);
					System.arraycopy(keys, HALF + 1, newNode.keys, 0, HALF);
					
					if (data != null) 
						System.arraycopy(data, HALF + 1, newNode.data, 0, HALF);
					if (children != null)
						System.arraycopy(children, HALF + 1, newNode.children, 0, HALF + 1);
					
					size = (children == null) ? HALF + 1 : HALF; 
					newNode.size= HALF;
					// Entries at or past size are never read; nulling from size+1 leaves
					// keys[HALF] in place for the promotion below.
					arraynull(keys, size + 1);
					
					// Links newNode into the sibling chain between this node and its old next,
					// keeping prev and next consistent in both directions.
					if (next != 0)
						{ Node n = readNode(next);
						n.prev = newNode.address;
						n.dirty();
					} 
					newNode.prev = address;
					newNode.next = next;
					next = newNode.address;
					
					// If this was the last leaf, the new right half becomes the end used by
					// reverse enumeration.
					if (ExpandingFileDatabase.this.end == address)
						ExpandingFileDatabase.this.end = newNode.address;
					
					searchKey = keys [HALF];
					newNode.dirty();
				}
					dirty();
					return true;
			}
				
				/**
				 * Recursive removal of searchKey. A leaf drops the matching key and its data
				 * offset; an emptied leaf other than the root is unlinked from the chain, has its
				 * dirty flag cleared and sets nodeDeleted so the parent drops its pointer. A key
				 * that is not found changes nothing.
				 */
				void delete() throws IOException
					{	int i=0;
					
					for (i = 0; i < size; i++)
						{ int cf = keys[i].compare(searchKey);
						
						if (cf == 0 && children == null)
							{ size--;
							if (i < size)
								{ System.arraycopy  (keys, i + 1, keys, i, size - i);
								System.arraycopy(data, i + 1, data, i, size - i);
						} 	keys[size] = null;
							
							// The root leaf is kept even when empty, so start and end still name a
							// leaf.
							if (size == 0 && address != root)
								{ nodeDeleted = true;
								
								if (prev == 0) start = next;
								else { Node n = readNode(prev);	n.next = next; n.dirty();
								} 	if (next == 0) end = prev;
								else { Node n = readNode(next); n.prev = prev; n.dirty();
								} 	destroy();
						} else dirty();
					} if (cf >= 0)
						break;
				}				
					if (children != null)
						{ readNode (children[i]).delete();
						// Removes the emptied child and the key at the same index; e.g. keys 20,40
						// with children A,B,C and B emptied (i 1) leave key 20 and children A,C.
						// When i equals size the last key and last child go.
						if (nodeDeleted)
							{ size--;
							if (i < size)
								System.arraycopy(keys, i + 1, keys, i, size - i);
							if (size >= 0)
								keys[size]=null;
							
							System.arraycopy(children, i + 1, children, i, size + 1 - i);
							children[size + 1] = 0;
							// A guide node that loses its only child falls to size -1 and is
							// reported deleted to its own parent; otherwise nodeDeleted is cleared
							// so the parent keeps this node.
							if (size < 0)
								{ nodeDeleted = true;
								destroy();
							} else 
								{	nodeDeleted = false;
								dirty();
						} } }
					
			}				
				
				// Mark node as needing to be written
				void dirty()
					{ dirty = true; }
					
				// Mark node as destroyed
				void destroy()
					{ dirty = false; }
					
					// Print node information to standard out
				void dump() throws IOException
					{ System.out.println("  Node at " + address + " (" + offset + ") size " + size);        
					
					if (children == null && prev != 0)
						System.out.println("    Prev " + prev);
					
					int i=0;
					
					for (i = 0; i < size; i++)
						{ if (children != null)
							System.out.println("    Pointer to " + children[i]);
						
						if (data == null)
							System.out.println("    Key " + keys[i]);
						else
							System.out.println("    Key " + keys[i] + " data (" + data[i] + ") " + readObject(data[i], true));
					}
					
					if (children != null)
						{ System.out.println("    Pointer to " + children[i]);
					} 
					
					if (children==null && next != 0)
						System.out.println("    Next " + next);
					
					System.out.println();
					
					if (children != null)
						for (int j = 0; j <= size; j++)
							readNode(children[j]).dump();
				}
				private void arraynull(Object[] array, int off)
				{
					while (off < array.length)
						array[off++] = null;
				}
				
				// This Node is owned by ...
				ExpandingFileDatabase owner;
				
				// Position of Node
				long address;
				
				// Keys for guide, items for leaf
				IIndexableKey[] keys; 
				
				// Sub-nodes, null if leaf
				long[] children;
				
				// Data file offset for leaf, null if guide
				long[] data;
				
				 // Number of keys in use
				int size;
				
				// Next and previous leaves
				long next, prev;
				
				/**
				 * True when the node in memory differs from its last written body.
				 */
				private boolean dirty;
				/**
				 * File offset of the body last read or written, -1 before that; only dump prints
				 * it.
				 */
				private long offset= -1;
			}
		
		// Key for a node in the node cache
		public static class NodeKey
			{
				public NodeKey (ExpandingFileDatabase owner, long address)
					{ this.owner = owner;
					this.address = address;
					// Each open database has its own cache, and the key also includes the owner.
					// For address 0x100000008 the address part of the hash is 8 ^ 1 =
					// 9.
					hash = owner.hashCode() ^ (int) address ^ (int)(address >> 32);
				}
				
				/**
				 * Matches only the same database instance and the same slot address.
				 */
				public boolean equals(Object obj)
					{ return (obj instanceof NodeKey)
					&& ((NodeKey) obj).owner.equals(owner)
					&& ((NodeKey) obj).address == address;
				}
				
				public int hashCode()
					{ return hash; }
				
				private ExpandingFileDatabase owner;
				private long address;
				private int hash;
			}
		
		// Enumerator for a tree
		public class Enumerator implements Enumeration
			{
				/**
				 * Starts at the first leaf, or the last when reverse, and yields every entry in
				 * key order.
				 */
				public Enumerator(boolean reverse)
					{ lastKey = null;
					backwards = reverse;
				}
				
				/**
				 * Starts at key: forward yields the first key >= key, reverse the last key <= key,
				 * so the key itself is included when present.
				 */
				public Enumerator(IIndexableKey key, boolean reverse)
					{ lastKey = key;
					include = true;
					backwards = reverse;
				}
				
				/**
				 * Prefetches the next result into data, so repeated calls do not advance; once the
				 * end is reached finished stays true.
				 */
				public boolean hasMoreElements()
					{ try
						{ if (data != null) return true;
						if (finished) return false;
						
						synchronized (ExpandingFileDatabase.this)
							{ Node ln;
							// First call only: positions at one end of the leaf chain without
							// stepping.
							if (lastKey == null)
								{ if (backwards)
									{ lastNode = end;
									ln = readNode(lastNode);
									lastIndex = ln.size - 1;
								} else 
									{ lastNode = start;
									ln = readNode(lastNode);
									lastIndex=0;
							} } else 
								{ // Use last known location
								// After any change to the tree the cached position may be stale,
								// so it is found again from the root by lastKey.
								if (lastNode == 0 || lastTimestamp != timestamp)
									{ lastNode = root;
									ln = readNode (lastNode);
									int cf=0, i;
									
									 // Locate last key
									for (i=0 ;;)
										{ for (; i < ln.size; i++)
											{ cf = ln.keys[i].compare (lastKey);
											if (cf >= 0)
												break;
										} if (ln.children == null) break;
										
										 // descend to child
										lastNode = ln.children[i]; 
										i = 0;
										ln = readNode(lastNode);
									} lastIndex = i;
									// Forward, when lastKey is absent, the first larger key is
									// itself the next element.
									if (!backwards && cf > 0) include = true;
									// A key above all keys of the leaf is followed by the next leaf.
									if (!backwards && i == ln.size) include = false;
									// In reverse, only the starting key itself is returned without
									// stepping back first.
									if (backwards && cf != 0) include = false;
								} else ln = readNode(lastNode);
								
								// Steps one entry, moving to the neighbouring leaf when this one
								// is used up.
								if (!include)
									{ if (backwards)
										{ if (--lastIndex < 0)
											{ lastNode = ln.prev;
											if (lastNode != 0)
												{ ln = readNode(lastNode);
												lastIndex = ln.size - 1;
											}
									} } else { if (++lastIndex >= ln.size)
										{ lastNode = ln.next;
										if (lastNode != 0)
											ln = readNode(lastNode);
										lastIndex = 0;
									} } } }	include = false;
									
									// lastNode 0 means the chain ran out; an index outside the
									// leaf covers an empty tree.
									if (lastNode ==0 || lastIndex < 0 || lastIndex >= ln.size)
										{ finished = true;
										return false;
									} else 
										{ lastTimestamp = timestamp;
										lastKey = ln.keys[lastIndex];
										data = new FetchResult (lastKey, readObject(ln.data[lastIndex], true));
								} 
							}
									
									return true;
							}
					catch (IOException e)
						{ throw new FatalError (e);}
				}
				
				/**
				 * Hands over the prefetched result and clears it so the next call advances.
				 */
				public Object nextElement()
					{	if (!  hasMoreElements() )
						throw new NoSuchElementException();
					
					FetchResult result = data;
					data = null;
					return result;
				}
				
				private FetchResult data = null;
				private IIndexableKey lastKey = null;
				/**
				 * include makes the next step return the entry at the located position rather than
				 * move past it.
				 */
				private boolean include, backwards, finished;
				/**
				 * Address of the current leaf; 0 before the first lookup or after the end.
				 */
				private long lastNode;
				private int lastIndex, lastTimestamp;
			}
		
		// Input stream of a selected section within our database.
		public class Input extends InputStream
			{
				/**
				 * Reads file bytes in order from offset, so node bodies and objects are decoded in
				 * place without a stored length.
				 */
				public Input(long offset)
					{ this.offset = offset;
				} 
				
				public int read() throws IOException
					{ byte[] b = new byte[1];
					return (read(b) == 1) ? (b[0] & 0xFF) : -1;
				}
					
					public int read(byte[] b, int off, int len) throws IOException
						{ int i = file.read(offset, b, off, len);
					offset += i;
					return i;
				}
			
				long offset;
			}
	
		/**
		 * Byte buffer that is written to the file at a position in one call; the returned count
		 * advances writeOffset.
		 */
		public static class Output extends ByteArrayOutputStream
			{ 
				protected int writeTo(BufferedFile file, long pos) throws IOException
					{ file.write(pos, buf, 0, count);
					return count;
				} }
		
		public void setHelper (IDatabaseHelper helper)
			{ this.helper = helper;  }
			
		public void setRollbackMode()
			{ rollbackMode = true; }
			
		/**
		 * Opens basename plus SUFFIX; fails when the file is missing or was not closed cleanly.
		 */
		public void open (String basename) throws FileNotFoundException, IOException, ClassNotFoundException 
			{		this.basename = basename;
			openImpl(false);
		}
		
		/**
		 * Moves the file of the same name from directory into place, keeping the current file as
		 * .bak, then opens it.
		 */
		public void open (String basename, String directory) throws FileNotFoundException, IOException, ClassNotFoundException 
			{		this.basename = basename;
			installNewFileImpl(directory, false);
		}
		
		/**
		 * If the file already exists it is opened instead, and header is replaced by the stored
		 * one.
		 */
		public void create (String basename, Object header) throws IOException, ClassNotFoundException 
			{		this.basename = basename;
			this.header  = header;
			openImpl(true);
		}
		
		public Object header()
			{ return header; }
		
		public boolean hasRolledBack()
			{ return false; }
		
		public Vector fetchBy (String className, String keyName, Object key) throws IOException
			{ throw new IOException ("Not implemented"); }
			
			/**
			 * Descends taking the first child whose key is >= key; only a leaf match returns data,
			 * while guide matches just choose the child. Returns null when absent.
			 */
			public synchronized Object fetchEqual(IIndexableKey key) throws IOException
			{ Node n = readNode(root);
			for (;;)
				{ int i;
				for (i = 0; i < n.size; i++)
					{ int cf = n.keys[i].compare(key);
					if (cf == 0 && n.data != null)
						return readObject (n.data[i], true);       
					
					if (cf >= 0) 
						break;
				}
					if (n.children == null)
						return null;
					n = readNode(n.children[i]);
			} }
		
		public Enumeration fetchForward()
			{ return new Enumerator(false); }
		
		public Enumeration fetchReverse()
			{ return new Enumerator(true); }
		
		public Enumeration fetchNext(IIndexableKey key)
			{ return new Enumerator(key, false); }
		
		public Enumeration fetchPrev(IIndexableKey key)
			{ return new Enumerator(key, true); }
			
		/**
		 * The first change after a flush stamps DIRTY with -1 and flushes it, so if the next
		 * flushImpl never runs, openImpl refuses the file.
		 */
		public synchronized boolean insert(IIndexableKey key, Object data) throws IOException
			{ if (!dirty)
				{ writeLong (DIRTY, -1L);
				file.flush();
				dirty = true;
			} searchKey = key;
				insertData = data; 
				boolean success = readNode(root).insert();
				
				// A split reached the root: a new guide root takes the old root and newNode as its
				// two children, adding one level.
				if (searchKey != null)
					{ Node n = new Node(false);
					n.keys[0] = searchKey;
					n.children[0] = root;
					n.children[1] = newNode.address;
					n.size = 1;
					n.dirty();
					root = n.address;
				}
					if (rollbackMode) flush();
					// Bumped so open enumerators look up their position again.
					timestamp++;
					return success;
			}
		
		/**
		 * Replaces the data of an existing key by appending the new object and repointing the leaf
		 * entry. Data offsets start at HEADER or later, so prev staying 0 means the key was not
		 * found and nothing changed.
		 */
		public synchronized boolean update (IIndexableKey key, Object data) throws IOException
			{ if (!dirty)
				{ writeLong (DIRTY, -1L);
				file.flush();
				dirty = true;
			} 	
				long prev = 0L, r = root;
				Node n = readNode(r);
				for ( ; ; )
					{	int i;
					for (i = 0; i < n.size; i++)
						{ int cf = n.keys[i].compare(key);
						if (cf == 0 && n.data != null)
							{ prev = n.data[i];
							n.data[i] = writeObject (data, true);
							n.dirty();
						} if (cf >= 0) 
							break;
					} if (n.children == null)
						break;
					n = readNode(n.children[i]);
				}
					if (rollbackMode) flush();
					timestamp++;
					return prev != 0L;
			}
		
		public synchronized void post (IIndexableKey key, Object data) throws IOException
			{ if (!update (key, data))
				insert (key, data); 
			}
			
			/**
			 * The data argument is not used.
			 */
			public synchronized void delete (IIndexableKey key, Object data) throws IOException
			{ if (!dirty)
				{ writeLong (DIRTY, -1L);
				file.flush();
				dirty = true;
			} searchKey = key;
				Node n = readNode(root);
				n.delete();
				// Guide roots left with no keys are dropped and their only child becomes root;
				// destroy keeps them from being written.
				while (n.size == 0 && n.children != null)
					{ root = n.children[0];
					n.destroy();
					n = readNode(root);
				} if (rollbackMode) flush();
				timestamp++;
			}
		
		public synchronized void empty()
			{ try
				{ emptyImpl();
				timestamp++;
			} catch (IOException e)
				{ throw new FatalError (e); }
			}
		
		public void rebuild()
			{ }
			
		public void flush() throws IOException
			{ flushImpl(false); }
		
		/**
		 * The file is closed even when writing back fails.
		 */
		public void close() throws IOException
			{ try 
				{ flushImpl(true); 
			} finally
				{ file.close();	}
			} 
		
		public String fileNames()
			{ return new File (basename).getName() + SUFFIX; }
		
		/**
		 * Closes this file, flushing it, before the replacement is moved in.
		 */
		public synchronized void installNewFile (String directory) throws FileNotFoundException, IOException
			{ installNewFileImpl (directory, true);
			timestamp++;
		}
		
		public void dump()
			{ try 
				{ System.out.println ("First node " + start);
				readNode(root).dump();
				System.out.println ("Last node " + end);
			} catch (IOException e)
				{ e.printStackTrace (System.out); }
			}
			
		/**
		 * With a helper, keys and data use its format, otherwise the stream's readObject;
		 * ClassNotFoundException is turned into IOException.
		 */
		IIndexableKey readKey (DataInputStreamEx in) throws IOException
			{ try 
				{ return (helper != null) ? helper.readKey (in) : (IIndexableKey) in.readObject();
			} catch (ClassNotFoundException e)
				{ throw new IOException (e.toString()); }
			}
			
		void writeKey (DataOutputStreamEx out, IIndexableKey key) throws IOException
			{ if (helper != null)
				helper.writeKey (out, key);
			else out.writeObject (key);
			}
			
		/**
		 * The header is read with isData false, so it never goes through the helper.
		 */
		Object readObject (long address, boolean isData) throws IOException
			{ try 
				{	DataInputStreamEx in = new DataInputStreamEx(new BufferedInputStream(new Input(address)));
				return (isData && helper != null) ? helper.readData (in) : in.readObject();
			} catch (ClassNotFoundException e)
				{ throw new IOException (e.toString()); }
			}
		
		// Write object to file, return offset written
		long writeObject (Object obj, boolean isData) throws IOException
			{ final long ret = writeOffset;
			// byteOut is shared with Node.remove; each use resets it before writing.
			byteOut.reset();
			
			DataOutputStreamEx dataOut = new DataOutputStreamEx (byteOut);	
			if (isData && helper != null)
				helper.writeData (dataOut, obj);
			else dataOut.writeObject (obj);
			
			dataOut.close();
			writeOffset += byteOut.writeTo (file, writeOffset);
			return ret; 
			}
		
		 // Return node at given address
		Node readNode(long address) throws IOException
			{ NodeKey nodeKey = new NodeKey(this, address);
			Node n = (Node) nodeLru.get(nodeKey);
			if (n != null)
				return n;
			n = new Node(address);
			nodeLru.put(nodeKey, n);
			return n;
			}
		
		 // Read long value from file
		long readLong(long offset) throws IOException
			{ byte[] bytes = new byte[8];
			if (file.read (offset, bytes) != bytes.length) 
				throw new EOFException();
			
			final int h = (((bytes[0] << 8) | (bytes[1] & 0xff)) << 8 | (bytes[2] & 0xff)) << 8 | (bytes[3] & 0xff),
			l = (((bytes[4] << 8) | (bytes[5] & 0xff)) << 8 | (bytes[6] & 0xff)) << 8 | (bytes[7] & 0xff);		
			return ((long) h) << 32 | (l & 0xffffffffL);
			}
		
		 // Write long value to file
		void writeLong(long offset, long data) throws IOException
			{ byte[] bytes = new byte[8];
			
			// Fills bytes from index 7 down to 0 with the low byte each time, so the most
			// significant byte comes first as readLong expects.
			for (int i = bytes.length;;)
				{ if (0 >= i--) 
					break;
				
				bytes[i] = (byte) data;
				data >>= 8;
			} file.write (offset, bytes);
			}
			
		/**
		 * An existing file is always opened, never overwritten.
		 */
		public void openImpl (boolean create) throws FileNotFoundException, IOException
			{ final String filename = basename + SUFFIX;
			
			if (new File (filename).exists())
				create = false;
			else if (!create)
				throw new FileNotFoundException (filename);
			file = new RandomAccessBufferedFile (filename, true /*write*/ );
			
			if (create)
				// New file logic
				emptyImpl();
			else
				{ try
					{ if (readLong (DIRTY) != 0)
						throw new IOException ("Database not correctly closed");
						// Read tree details from the header
						root = readLong (ROOT);
						start = readLong (START);
						end = readLong (END);
						writeOffset = readLong (EOF);
						header = readObject (HEADER, false);
					} catch (IOException e)
						{ file.close();
						throw e;
					}
					// Slots left in a half-used clump from the previous session are not reused.
					clumpAvailable = 0;	
					dirty = false;
			} 
			}
		
		/**
		 * Any old .bak is deleted first so the rename can succeed; a failed rename of the current
		 * file is ignored.
		 */
		private void installNewFileImpl (String directory, boolean alreadyOpen) throws FileNotFoundException, IOException
			{ final File f = new File (directory, new File (basename).getName() + SUFFIX);
			
			if (!f.exists())
				throw new FileNotFoundException (f.getPath());
			else if (alreadyOpen)
				close();
			
			final String filename = basename + SUFFIX, bakname = basename + ".bak"; 
			new File (bakname).delete();
			new File (filename).renameTo (new File (bakname));
			
			if (!f.renameTo (new File (filename)))
				throw new IOException ("Cannot rename " + f.getPath() + " to " + filename);
			openImpl (false);
			}
		
		/**
		 * Commits each dirty cached node of this database, then the tree details, and clears DIRTY
		 * only after those are flushed, so an incomplete write never looks cleanly closed. When
		 * closing, nodes also leave the cache.
		 */
		private void flushImpl(boolean closing) throws IOException
			{ Enumeration elements = nodeLru.elements();
			while (elements.hasMoreElements())
				{ Node node = (Node) elements.nextElement();				
				if (node.owner == this)
					{ node.remove (null);
					if (closing)
						nodeLru.remove (new NodeKey (this, node.address));
				} } 
					
					// Write back vital details
					writeLong (ROOT, root);
					writeLong (START,start);
					writeLong (END,  end);
					writeLong (EOF, writeOffset);
					file.flush();
					
					// This needs to be the last major motion to the disk
					writeLong (DIRTY, 0L);
					file.flush();
					dirty = false;
			}
		
		/**
		 * Restarts the file: writing resumes at HEADER so old content is overwritten as new data
		 * arrives, the header object is written again, and one empty leaf becomes root, start and
		 * end.
		 */
		private void emptyImpl() throws IOException
			{ writeLong (DIRTY, -1L);
			file.flush();
			dirty = true;
			
			// Nodes of the old tree are dropped from the cache without being written.
			Enumeration elements = nodeLru.elements();
			while (elements.hasMoreElements())
				{ Node node = (Node) elements.nextElement();
				if (node.owner == this)
					{ node.destroy();
					nodeLru.remove (new NodeKey (this, node.address));
				} }
			
			writeOffset = HEADER;	
			writeObject (header, false);		
			clumpAvailable = 0;
				
			// Start with a single empty leaf
			root = start = end = (new Node(true)).address;	
			}
		
		/**
		 * A node holds at most ORDER (4) keys and splits on the fifth.
		 */
		static final int HALF = 2, ORDER = (HALF * 2);
		/**
		 * Header slots of 8 bytes each, with the serialized header from offset 40.
		 */
		private static final long DIRTY = 0L, ROOT = 8L, START = 16L, END = 24L, EOF = 32L, HEADER = 40L;
		private static final String SUFFIX = ".ser3";
		
		// Database details
		private String basename;
		BufferedFile file;    
		
		// Various node tracking variables
		Object header;						// The database header							
		long root, start, end;				// The root and limit nodes of the tree
		int clumpAvailable = 0;				// Space in clump
		long clumpAddress;					// Address of current clump
		int timestamp = 0;					// Timestamp when contents last changed
		
		// Working variables for inserting or recursive deleting
		IIndexableKey searchKey;			// Key we using for searching
		Object insertData;					// data we inserting
		Node newNode;						// New node created on split
		/**
		 * Set when a recursive delete step removed its node, telling the parent to drop the
		 * pointer.
		 */
		boolean nodeDeleted;
		long writeOffset;					// The next location to write
		
		// Rollback mode, dirty flag and database helper
		boolean rollbackMode;
		/**
		 * Whether DIRTY on disk currently holds -1.
		 */
		private boolean dirty;
		private IDatabaseHelper helper;
	
		private Lru nodeLru = new Lru (1000 + 1);	
	
		/**
		 * Shared serialization buffer for node commits and writeObject.
		 */
		Output byteOut = new Output();	
	}
