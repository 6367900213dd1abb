/*
 * Keeps a small file system on a flash-like device reached through IDriver, which reads and writes
 * bytes and erases whole blocks. Each cluster holds data followed by a 32-byte control block. The
 * newest directory cluster is found at start-up by its generation number, and each file is a chain
 * of clusters linked through those control blocks. Every change to the set of files, or to a name,
 * writes a whole new directory into a fresh cluster before the old one is released. FileSystemFile
 * reads and writes through the shared cluster map, so every allocation and release goes through
 * the outer instance.
 */
package uk.co.calvanex.system.util.ffs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

public class FileSystem implements IFileSystem {

	static final int VERSION = 1;
	/**
	 * Both markers are compared against the first int of a cluster's control block: FILE_MAGIC
	 * marks a linked file cluster and DIR_MAGIC a directory cluster.
	 */
	static final int FILE_MAGIC = 0x46494C45;
	static final int DIR_MAGIC = 0x4469722E;

	/**
	 * Sits at the end of every cluster, so only dataBytesPerCluster bytes of each cluster carry
	 * payload.
	 */
	static final int CONTROL_BLOCK_SIZE = 32;
	
	static final int MIN_CLUSTER_SIZE = 4096;
	static final int MAX_FILENAME = 12;

	int bytesPerCluster;
	int dataBytesPerCluster;
	/**
	 * Counts the driver's erase units per cluster; driver.erase takes a start and a length in
	 * these units, not in bytes.
	 */
	int blocksPerCluster;

	/**
	 * Bounded so that a full directory, with a 2-byte count and entries of up to 30 bytes each,
	 * fits in one cluster's data area.
	 */
	int maxFiles;

	IDriver driver;
	FileSystemFile [] files;

	/**
	 * Indexed by cluster number; each entry is true while that cluster belongs to the directory or
	 * to a file. clustersFree is kept equal to the number of false entries.
	 */
	boolean [] clustersUsed;
	int clustersFree;

	private Random random = new Random ();

	/**
	 * Highest directory generation seen or written, and the cluster holding that directory; -1
	 * means no directory has been written yet.
	 */
	private long directoryCount = 0;
	private int dirCluster = -1;
	
	public FileSystem (IDriver driver) throws IOException {

		this.driver = driver;

		// Rounds the cluster up to a whole number of erase units of at least 4096 bytes; with
		// 1536-byte erase units this gives 1536, 3072, then 4608.
		bytesPerCluster = driver.eraseSize ();

		while (bytesPerCluster < MIN_CLUSTER_SIZE)
			bytesPerCluster += driver.eraseSize ();

		long clustersLong = driver.memorySize () / bytesPerCluster;

		// Doubles the cluster size until the cluster count fits in an int, so that cluster indices
		// and the boolean map stay addressable.
		while (clustersLong > Integer.MAX_VALUE) {
			bytesPerCluster *= 2;
			clustersLong /= 2;
		}

		dataBytesPerCluster = bytesPerCluster - CONTROL_BLOCK_SIZE;

		blocksPerCluster = bytesPerCluster / driver.eraseSize ();

		// For a 4096-byte cluster: (4096 - 32 - 2) / (12 * 2 + 6) = 4062 / 30 = 135 files.
		maxFiles = (dataBytesPerCluster - 2) / (MAX_FILENAME * 2 + 6);

		int clusters = (int) clustersLong;

		clustersUsed = new boolean [clusters];
		clustersFree = clusters;

		byte [] data;
		DataInputStream inp;
		
		// Reads only the control block of each cluster; clusters whose block does not start with
		// DIR_MAGIC are skipped.
		for (int i = 0; i < clusters; i++) {
	
			data = new byte [CONTROL_BLOCK_SIZE];
			driver.read ((long) i * bytesPerCluster + bytesPerCluster - CONTROL_BLOCK_SIZE, data, 0, CONTROL_BLOCK_SIZE);
	
			inp = new DataInputStream (new ByteArrayInputStream (data));
	
			if (inp.readInt () != DIR_MAGIC) continue;

			if (inp.readInt () != VERSION)
				throw new IOException ("Wrong version of file system");

			long generation = inp.readLong ();
	            
			// Superseded directory clusters are released without being erased, so they may still
			// carry DIR_MAGIC; only the largest generation is taken as current.
			if (generation > directoryCount) {
				directoryCount = generation;
				dirCluster = i;
			}
		}

		// With no directory on the device, an empty one is written, and this formats the device.
		if (dirCluster == -1) {
			files = new FileSystemFile [0];
			writeNewDirectory ();
		} else {

			clustersUsed [dirCluster] = true;
			clustersFree--;

			data = new byte [bytesPerCluster];
			driver.read ((long) dirCluster * bytesPerCluster, data, 0, bytesPerCluster);

			inp = new DataInputStream (new ByteArrayInputStream (data));

			// Directory layout is an unsigned short count followed by that many entries, each read
			// by the FileSystemFile stream constructor, which also marks that file's clusters as
			// used.
			int fileCount = inp.readUnsignedShort ();
			if (fileCount > maxFiles)
				throw new IOException ("Corrupt directory");

			files = new FileSystemFile [fileCount];
			for (int i = 0; i < files.length; i++)
				files [i] = new FileSystemFile (inp);
		}
    }
    
	public long getTotalSpace () {
		// Leaves out one cluster, which is always taken by the directory.
		return (long) (clustersUsed.length - 1) * dataBytesPerCluster;
	}

	public long getFreeSpace () {
		return (long) clustersFree * dataBytesPerCluster;
	}

	public String [] list () {
		String [] names = new String [files.length];
		for (int i = 0; i < names.length; i++)
			names [i] = files [i].getName ();
		return names;
	}
	
	public IFileSystemFile create (String filename) throws IOException {

		for (int i = 0; i < files.length; i++)
			if (files [i].getName ().equals (filename))
				throw new IOException ("File exists");
		
		if (filename.length () > MAX_FILENAME)
			throw new IOException ("File name too long");
		
		if (files.length >= maxFiles)
			throw new IOException ("Too many files");
		
		// Two clusters are needed: one for the file's first cluster and one for the new directory
		// that the FileSystemFile constructor writes.
		if (clustersFree < 2)
			throw new IOException ("No free space");

		return new FileSystemFile (filename);
	}

	public IFileSystemFile open (String filename) throws IOException {
		
		for (int i = 0; i < files.length; i++)
			if (files [i].getName ().equals (filename)) {
				files [i].open ();
				return files [i];
			}

		throw new FileNotFoundException (filename);

	}
	
	public void close () throws IOException {
		driver.close ();
	}

	int allocateCluster () throws IOException {

		// Starts probing at a random cluster and steps forward, wrapping around, to the first
		// unused one; the caller must make sure one is free, or the loop never ends.
		int cluster = Math.abs (random.nextInt ()) % clustersUsed.length;

		while (clustersUsed [cluster])
			cluster = (cluster + 1) % clustersUsed.length;

		// The cluster is erased as a whole when it is handed out, so callers may write to it
		// directly.
		driver.erase ((long) cluster * blocksPerCluster, blocksPerCluster);

		clustersUsed [cluster] = true; clustersFree--;

		return cluster;

	}

	void freeCluster (int cluster) throws IOException {

		// Releases a cluster in memory only, without touching the device; a cluster released twice
		// is reported as an error.
		if (!clustersUsed [cluster]) throw new IOException ("Internal error");

		clustersUsed [cluster] = false;
		clustersFree++;

	}
	
	/**
	 * Serialises the file table, fills the data area with 0xFF, then appends the control block
	 * with the next generation. The resulting byte array is exactly bytesPerCluster long.
	 */
	void writeNewDirectory () throws IOException {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream (bytesPerCluster);
		DataOutputStream data = new DataOutputStream (bytes);
		
		data.writeShort ((short) files.length);
		for (int i = 0; i < files.length; i++)
			files [i].writeDirectory (data);

		while (bytes.size () < dataBytesPerCluster) bytes.write (0xFF);

		/*
		 * Directory control block
		 */
		
		data.writeInt (DIR_MAGIC);
		data.writeInt (VERSION);
		data.writeLong (++directoryCount);

		while (bytes.size () < bytesPerCluster) bytes.write (0xFF);

		// The new directory is written to disk before the old cluster is released, so the device
		// holds a complete directory at every point in between.
		int newDirCluster = allocateCluster ();
		driver.write ((long) newDirCluster * bytesPerCluster, bytes.toByteArray (), 0, bytesPerCluster);

		if (dirCluster != -1)
			freeCluster (dirCluster);

		dirCluster = newDirCluster;

	}

	/**
	 * Links cluster to nextCluster by writing FILE_MAGIC and the successor index into the
	 * cluster's control block; the rest of the block is filled with 0xFF.
	 */
	void writeControl (int cluster, int nextCluster) throws IOException {
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream (CONTROL_BLOCK_SIZE);
		DataOutputStream data = new DataOutputStream (bytes);
		
		data.writeInt (FILE_MAGIC);
		data.writeInt (nextCluster);
		
		while (bytes.size () < CONTROL_BLOCK_SIZE) bytes.write (0xFF);

		// ((cluster + 1) * bytesPerCluster) - 32 is the start of the control block at the end of
		// that cluster.
		driver.write (((long) cluster + 1) * bytesPerCluster - CONTROL_BLOCK_SIZE, bytes.toByteArray (), 0, CONTROL_BLOCK_SIZE);
		
    }

	public class FileSystemFile implements IFileSystemFile {

		private String name;
		private boolean isOpen;

		private int [] clusters;

		/**
		 * Reads one directory entry as a name length, the name as UTF-16 chars and the first
		 * cluster. It then follows the chain, so the first cluster whose control block lacks
		 * FILE_MAGIC is taken as the last.
		 */
		public FileSystemFile (DataInputStream inp) throws IOException {
        
			int nameLength = inp.readUnsignedShort ();
			if (nameLength > MAX_FILENAME)
				throw new IOException ("Corrupt directory entry");
        
			char [] chars = new char [nameLength];

			for (int i = 0; i < nameLength; i++)
				chars [i] = inp.readChar ();

			name = new String (chars);

			clusters = new int [0];
	        
			int cluster = inp.readInt ();

			while (true) {
	        	
				int [] newClusters = new int [clusters.length + 1];
				System.arraycopy (clusters, 0, newClusters, 0, clusters.length);
				newClusters [clusters.length] = cluster;
				clusters = newClusters;

				// Builds the in-memory used map while loading; clusters that no chain reaches stay
				// free.
				clustersUsed [cluster] = true;
				clustersFree--;

				byte [] data = new byte [CONTROL_BLOCK_SIZE];

				driver.read (((long) cluster + 1) * bytesPerCluster - CONTROL_BLOCK_SIZE, data, 0, CONTROL_BLOCK_SIZE);

				DataInputStream inp2 = new DataInputStream (new ByteArrayInputStream (data));

				if (inp2.readInt () != FILE_MAGIC)
					break;
	        	
				cluster = inp2.readInt ();

			}

		}

		/**
		 * A new file opens at once with a single freshly erased cluster. Its control block is left
		 * unwritten, so the chain ends there until write extends it.
		 */
		public FileSystemFile (String filename) throws IOException {

			name = filename; isOpen = true;

			clusters = new int [1];
			clusters [0] = allocateCluster ();

			FileSystemFile [] newFiles = new FileSystemFile [files.length + 1];
			System.arraycopy (files, 0, newFiles, 0, files.length);
			newFiles [files.length] = this;
			files = newFiles;

			writeNewDirectory ();

		}

		public String getName () {
			return name;
		}

		/**
		 * Reports the capacity of the allocated clusters, not the number of bytes written; for
		 * example three clusters of 4064 data bytes give 12192.
		 */
		public long getSize () {
			return (long) clusters.length * dataBytesPerCluster;
		}

		public void read (long position, byte [] data, int off, int len) throws IOException {

			if (!isOpen)
				throw new IOException ("File not open");
			
			while (len > 0) {

				// Maps a file position to a chain index and offset; with 4064 data bytes per
				// cluster, position 5000 is cluster 1, offset 936, and at most 3128 bytes are read
				// there before moving on.
				int cluster = (int) (position / dataBytesPerCluster);
				int offset = (int) (position % dataBytesPerCluster);

				if (cluster >= clusters.length)
					throw new EOFException ("Read past end of file");

				long diskPosition = (long) clusters [cluster] * bytesPerCluster + offset;

				int count = dataBytesPerCluster - offset;
	        	
				if (count > len) count = len;

				driver.read (diskPosition, data, off, count);

				len -= count;

				position += count; off += count;

			}

		}
	
		public void write (long position, byte [] data, int off, int len) throws IOException {

			if (!isOpen)
				throw new IOException ("File not open");
			
			while (len > 0) {

				int cluster = (int) (position / dataBytesPerCluster);
				int offset = (int) (position % dataBytesPerCluster);

				// Writing past the end grows the chain one cluster at a time. Each new cluster is
				// linked from the current last cluster's control block before it is used.
				while (cluster >= clusters.length) {

					if (clustersFree < 1)
						throw new IOException ("No free space");

					int newCluster = allocateCluster ();
					writeControl (clusters [clusters.length - 1], newCluster);

					int [] newClusters = new int [clusters.length + 1];
					System.arraycopy (clusters, 0, newClusters, 0, clusters.length);
					newClusters [clusters.length] = newCluster;
					clusters = newClusters;

				}

				long diskPosition = (long) clusters [cluster] * bytesPerCluster + offset;
				int count = dataBytesPerCluster - offset;
	        	
				if (count > len) count = len;

				driver.write (diskPosition, data, off, count);
					
				len -= count;

				position += count; off += count;

			}

		}

		public void erase () throws IOException {

			if (!isOpen)
				throw new IOException ("File not open");

			// Erases every cluster of the chain and rewrites the links of all but the last, so the
			// file keeps its clusters and size with its contents cleared.
			for (int i = clusters.length - 1; i >= 0; i--) {
				int cluster = clusters [i];
				driver.erase ((long) cluster * blocksPerCluster, blocksPerCluster);
				if (i < clusters.length - 1)
					writeControl (cluster, clusters [i + 1]);
			}

		}
	
		public void close () throws IOException {

			if (!isOpen)
				throw new IOException ("File not open");

			isOpen = false;

		}
		
		public void rename (String filename) throws IOException {
			
			for (int i = 0; i < files.length; i++)
				if (files [i] != this)
					if (files [i].getName ().equals (filename))
						throw new IOException ("File exists");
			
			if (filename.length () > MAX_FILENAME)
				throw new IOException ("File name too long");
			
			// One free cluster is needed for the new directory.
			if (clustersFree < 1)
				throw new IOException ("No free space");

			name = filename;
			writeNewDirectory ();

		}

		public void delete () throws IOException {

			if (isOpen)
				throw new IOException ("File not open");

			int i = 0; while (i < files.length && files [i] != this) i++;

			if (i >= files.length)
				throw new IOException ("Internal error");
	
			// Removes this entry from the table, releases its whole chain and then writes a
			// directory without it.
			FileSystemFile [] newFiles = new FileSystemFile [files.length - 1];
			System.arraycopy (files, 0, newFiles, 0, i);
			System.arraycopy (files, i + 1, newFiles, i, newFiles.length - i);
			files = newFiles;

			for (i = clusters.length - 1; i >= 0; i--) {
				int cluster = clusters [i];
				freeCluster (cluster);
			}

			writeNewDirectory ();

		}

		void open () throws IOException {

			if (isOpen)
				throw new IOException ("File open");

			isOpen = true;

		}

		void writeDirectory (DataOutputStream out) throws IOException {
			
			out.writeShort ((short) name.length ());
			out.writeChars (name);
			// Only the first cluster is stored; the rest of the chain is recovered on load from
			// the control blocks.
			out.writeInt (clusters [0]);

		}

    }

}
