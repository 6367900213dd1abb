/*
 * Keeps an index of letters for one directory in a map file "letter.idx", mapping each letter id
 * to a FileUnit that holds the letter and the time it was last used. Create, find and persist
 * refresh that time and write the unit back, and makeIndex keeps one index per directory on each
 * TFileSystem as a cached component. New letters are backed by a TFile named directory plus id, in
 * a gzip variant when the file reports gzip. LetterManager runs on its own file system and keeps
 * up to 40 least recently touched units in order. It sleeps until the oldest passes the GC
 * timeout, then deletes it and commits, first re-reading the index to drop candidates touched or
 * removed meanwhile.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableGzipLetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IKeyIterator;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IMapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.LockedException;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class LetterIndex implements ILetterIndex {
	private static final ILogHandler log = IDebug.debug.getLogHandler(LetterIndex.class.getName());
	private String dir;
	private TFileSystem fileSystem;
	private IMapFile indexFile;

	/**
	 * Two calls with the same directory and file system return the same instance; each file system
	 * gets its own.
	 */
	public static ILetterIndex makeIndex(String dir, TFileSystem fileSystem) throws IOException {
		ILetterIndex li = (ILetterIndex) fileSystem.getComponent("LetterIndex", dir);
		if (li != null) {
			return li;
		}
		li = new LetterIndex(dir, fileSystem);
		fileSystem.putComponent("LetterIndex", dir, li);
		return li;
	}

	private LetterIndex(String dir, TFileSystem fileSystem) throws IOException {
		this.fileSystem = fileSystem;
		// "data" becomes "data/", so the index is "data/letter.idx" and letter files are
		// "data/<id>".
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		this.dir = dir;
		String indexFileName = dir + "letter.idx";
		indexFile = MapFile.makeMapFile(indexFileName, fileSystem);
	}

	/**
	 * An existing id is only touched and yields null, so the caller must use find; otherwise a new
	 * file is created and indexed.
	 */
	public IWritableLetter createLetter(String id) throws IOException {
		FileUnit fu = findUnit(id);
		if (fu != null) {
			fu.touch();
			addUnit(fu);
			return null;
		}

		IWritableLetter letter;
		TFile tFile = fileSystem.newFile(dir + id);
		if (tFile.isGzip()) {
			letter = new TGzipFileLetter(id, tFile);
		} else {
			letter = new TFileLetter(id, tFile);
		}
		fu = new FileUnit(id, letter);
		addUnit(fu);
		return letter;
	}

	/**
	 * A new id stores the given letter; for an existing id the stored unit keeps its old letter
	 * and only its touch time is refreshed, yet the argument is returned either way.
	 */
	public ILetter persistLetter(ILetter letter) throws IOException {
		FileUnit fu = findUnit(letter.getId());
		if (fu == null) {
			fu = new FileUnit(letter.getId(), letter);
			addUnit(fu);
		} else {
			fu.touch();
			addUnit(fu);
		}
		return letter;
	}

	/**
	 * An unknown id does nothing; only TFileLetter-backed units have their file deleted, while
	 * other letters are just removed from the index.
	 */
	public void delete(String id) throws IOException {
		FileUnit fu = findUnit(id);
		if (fu == null) {
			return;
		}

		if (fu.letter instanceof TFileLetter) {
			TFile tFile = fileSystem.findFile(((TFileLetter) fu.letter).tFileName);
			if (tFile != null && tFile.exists()) {
				tFile.delete();
			}
		}

		removeUnit(fu);
	}

	public ILetter find(String id) throws IOException {
		FileUnit fu = findUnit(id);
		if (fu == null) {
			return null;
		}

		// Writing the touched unit back moves its time forward, which makes LetterManager drop its
		// queued copy as stale.
		fu.touch();
		addUnit(fu);
		ILetter letter = fu.letter;
		// The TFile handle is transient, so it is looked up again by name on this index's file
		// system before the letter is used.
		if (letter instanceof TFileLetter) {
			((TFileLetter) letter).setTFileSystem(fileSystem);
		}
		return letter;
	}

	private void addUnit(FileUnit fu) throws IOException {
		indexFile.put(fu.id, fu);
	}

	private void removeUnit(FileUnit fu) throws IOException {
		indexFile.remove(fu.id);
	}

	private FileUnit findUnit(String id) throws IOException {
		return (FileUnit) indexFile.get(id);
	}

	public String toString() {
		return indexFile.toString();
	}

	/**
	 * Equality and hash use the id only; touched is not part of equals, so getFirst compares it
	 * explicitly.
	 */
	private static class FileUnit implements Serializable, Cloneable {
		private static final long serialVersionUID = 1;

		private String id;
		private boolean controlled;
		private ILetter letter;
		private Date touched;

		public FileUnit(String id, ILetter letter) {
			this.id = id;
			this.letter = letter;
			controlled = false;
			touched = new Date();
		}

		public boolean equals(Object o) {
			if (o != null && o instanceof FileUnit) {
				return id.equals(((FileUnit) o).id);
			} else {
				return false;
			}
		}

		public int hashCode() {
			return id.hashCode();
		}

		public String toString() {
			return "FileUnit[" + id + "]";
		}

		public void touch() {
			touched = new Date();
		}
	}

	public static class LetterManager implements Runnable {
		private TFileSystem fileSystem;
		private LetterIndex letterIndex;
		/**
		 * Kept sorted oldest touch first and capped at 40 entries.
		 */
		private LinkedList toGc = new LinkedList();
		private IConfigManager.IntegerConfig gcTimeout;

		public static void start(String dir, TFileSystemFactory tfsf, IConfigManager.IntegerConfig gcTimeout, IThreadManager threadManager) throws IOException {
			LetterManager lm = new LetterManager(dir, tfsf, gcTimeout);

			threadManager.start(lm, "LetterManager");
		}

		private LetterManager(String dir, TFileSystemFactory tfsf, IConfigManager.IntegerConfig gcTimeout) throws IOException {
			fileSystem = tfsf.newFileSystem();
			letterIndex = (LetterIndex) LetterIndex.makeIndex(dir, fileSystem);
			this.gcTimeout = gcTimeout;
			fileSystem.rollback();
		}

		/**
		 * Deletes letters that have not been touched for the GC timeout, sleeping until the next one is due.
		 */
		public void run() {
			while (true) {
				try {
					try {
						FileUnit nextGc = getFirst();
						// Example: touched at T with a 3600 s timeout gives a stop time of T +
						// 3,600,000 ms; at T + 3,000,000 the thread sleeps 600,000 ms and then
						// checks again through getFirst.
						long stopTime = nextGc.touched.getTime() + 1000L * gcTimeout.value;
						long timeLeft = stopTime - System.currentTimeMillis();
						if (timeLeft <= 0) {
							log.logTrace("Deleting: " + nextGc.id, null);

							letterIndex.delete(nextGc.id);
							fileSystem.commit();
							// Removal matches by id through FileUnit.equals.
							toGc.remove(nextGc);
						} else {
							Thread.sleep(timeLeft);
						}
					} catch (IOException e) {
						log.logWarn("Could not GC Letters", e);
						try {
							fileSystem.rollback();
						} catch (IOException e2) {
							log.logAlert("Could not rollback filesystem", e2);
							throw new RuntimeException();
						}
					}
				} catch (InterruptedException e) {
					log.logInfo("Thread exited: " + Thread.currentThread().getName(), e);
					break;
				}
			}
		}

		/**
		 * Refills the queue from the whole index when it is empty, waiting for an index update if
		 * nothing is found, and then checks the oldest candidate against the current index.
		 */
		private FileUnit getFirst() throws IOException, LockedException, InterruptedException {
			top: while (true) {
				fileSystem.rollback();
				while (toGc.size() == 0) {
					IKeyIterator iter = letterIndex.indexFile.keyIterator();
					try {
						while (iter.hasNext()) {
							String id = iter.next();
							FileUnit fu = letterIndex.findUnit(id);
							add(fu);
						}
					} finally {
						iter.close();
					}
					if (toGc.size() == 0) {
						letterIndex.indexFile.waitForUpdate();
					}
				}
				FileUnit fut = (FileUnit) toGc.getFirst();
				FileUnit fu = letterIndex.findUnit(fut.id);
				// A missing unit or a changed touch time means the letter was deleted or used
				// since it was queued; a later refill picks it up with its new time.
				if (fu == null || !fu.touched.equals(fut.touched)) {
					toGc.remove(fut);
					continue top;
				}
				// Ends the read transaction before returning, so the caller sleeps or deletes from
				// a fresh state.
				fileSystem.rollback();
				return fu;
			}
		}

		/**
		 * Replaces any queued unit with the same id, then inserts before the first unit touched
		 * later, so equal times go after existing ones. Example: times [10, 20, 30] plus 25 give
		 * [10, 20, 25, 30]; past 40 entries the most recently touched one is dropped.
		 */
		private void add(FileUnit fu) {
			Iterator iter = toGc.iterator();
			while (iter.hasNext()) {
				FileUnit temp = (FileUnit) iter.next();
				if (temp.id.equals(fu.id)) {
					iter.remove();
				}
			}
			for (int i = 0; ; i++) {
				if (i >= toGc.size()) {
					toGc.addLast(fu);
					break;
				}
				FileUnit temp = (FileUnit) toGc.get(i);
				if (temp.touched.after(fu.touched)) {
					toGc.add(i, fu);
					break;
				}
			}
			if (toGc.size() > 40) {
				toGc.removeLast();
			}
		}
	}

	/**
	 * The file name is stored next to the transient TFile so the handle can be rebuilt by
	 * setTFileSystem; size is not tracked and getSize always returns -1.
	 */
	private static class TFileLetter implements IWritableLetter {
		private static final long serialVersionUID = 1;
		private String id;
		protected transient TFile tFile;
		private String tFileName;

		public TFileLetter(String id, TFile tFile) {
			tFileName = tFile.getName();
			this.tFile = tFile;
			this.id = id;
		}

		/**
		 * The false flag selects plain streams; TGzipFileLetter passes true for its gzip streams.
		 */
		public OutputStream getOutputStream() throws IOException {
			return tFile.overwrite(false);
		}

		public String getId() {
			return id;
		}

		public InputStream getInputStream() throws IOException {
			return tFile.read(false);
		}

		public boolean equals(Object o) {
			if (o != null && o instanceof TFileLetter) {
				return id.equals(((TFileLetter) o).id);
			} else {
				return false;
			}
		}

		public int hashCode() {
			return id.hashCode();
		}

		public long getSize() {
			return -1;
		}

		public void flip() throws IOException {
			tFile.flip();
		}

		protected void setTFileSystem(TFileSystem fileSystem) throws IOException {
			tFile = fileSystem.findFile(tFileName);
		}
	}

	private static class TGzipFileLetter extends TFileLetter implements IWritableGzipLetter {

		public TGzipFileLetter(String id, TFile tFile) {
			super(id, tFile);
		}

		public InputStream getGzipInputStream() throws IOException {
			return tFile.read(true);
		}

		public OutputStream getGzipOutputStream() throws IOException {
			return tFile.overwrite(true);
		}
	}
}
