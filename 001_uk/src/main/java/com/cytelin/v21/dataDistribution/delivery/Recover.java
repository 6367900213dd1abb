/*
 * Inspects, lists, checks and repairs a delivery directory's file store, either from the command
 * line or through the public verify and wipe methods. Every command starts from the master index,
 * a serialized map from logical file names to on-disk paths, read from index2.atf or its
 * index2.atfs copy with the index.journal entries replayed over it. Checks choose a reader by
 * logical-name prefix and report through out, which counts ERROR messages and decides what reaches
 * stderr. Active verification then opens a TFileSystem and checks that router units and incoming
 * control letters point at letters and deliveries that exist. The logger and the error-suppression
 * flag are static and shared by every instance, while errors and messages are per instance and
 * reset by verify(boolean).
 */
package com.cytelin.v21.dataDistribution.delivery;

import com.cytelin.v21.dataDistribution.delivery.impl.CommitLetter;
import com.cytelin.v21.dataDistribution.delivery.impl.ControlLetter;
import com.cytelin.v21.dataDistribution.delivery.impl.DeliveryManager;
import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.IThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.StatusLetter;
import com.cytelin.v21.dataDistribution.delivery.impl.ThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.data.SetFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.xml.DOMConfigurator;

import uk.co.calvanex.system.engine.Debug;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

public class Recover {
	
	/**
	 * Set by main or lazily by the constructor; every out call needs it non-null.
	 */
	private static ILogHandler log;
	
	/**
	 * Status levels for out: OUTPUT always reaches stderr, ERROR reaches stderr unless errors are
	 * suppressed and is always counted, and INFO and WARN are only logged.
	 */
	public static final int OUTPUT = 5;
	public static final int ERROR = 4;
	public static final int WARN = 3;
	public static final int INFO = 2;
	public static final int ALL = 0;

	/**
	 * Static so main's option parsing governs every later out call; changed only by
	 * setSuppressErrors.
	 */
	private static boolean suppressErrors;

	private File delRootDir;
	/**
	 * Scratch buffer for verifyReadable; the bytes read into it are discarded.
	 */
	private byte[] readBuffer = new byte[10000];
	/**
	 * Number of ERROR-level outputs since verify(boolean) last reset it; a non-zero count makes
	 * verify fail even when the checks returned true.
	 */
	private int errors;
	private List messages = new ArrayList();

	/**
	 * Logs the full command line, then runs against args[0]. Any exception is printed and logged,
	 * and the finally block exits with status 0 whether or not the command succeeded.
	 */
	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("log4j.xml");
		log = Debug.debug.getLogHandler(Recover.class.getName());
		String s = "recover";
		try {
			for (int i = 0; i < args.length; i++)
				s = s + " " + args[i];
			log.logInfo("");
			log.logInfo("");
			log.logInfo("******************************");
			log.logInfo(new Date().toString());
			log.logInfo(s);

			// The "." directory only seeds delRootDir; run works on the root taken from its own
			// arguments.
			Recover recover = new Recover(new File("."));
			recover.run(args);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			log.logError(e.getMessage(), e);
		} finally {
			// Ends the JVM even if other threads are still running.
			System.exit(0);
		}
	}

	
	/**
	 * dir is the root used by the public verify and wipe; the log is created here when main did
	 * not create it.
	 */
	public Recover(File dir) {
		if (log == null) log = Debug.debug.getLogHandler(Recover.class.getName());
		delRootDir = dir;
	}

	/**
	 * Returns false when the checks fail, when any ERROR was reported on the way, or when an
	 * exception escapes. passive true stops after the file-level checks.
	 */
	public boolean verify(boolean passive) {
		try {
			errors = 0;
			messages = new ArrayList();
			boolean success = verify(delRootDir, passive);
			if (errors > 0) return false;
			if (!success) return false;
			return true;
		} catch (Exception e) {
			log.logError("", e);
			return false;
		}
	}

	public void wipe() throws Exception {
		log.logError("Wiping delivery directory: " + delRootDir);
		wipe(delRootDir);
	}

	/**
	 * Arguments are parsed as root, then leading "--" options, then the command, then its
	 * arguments. For example "/d --noerrors cat letters/_S1" gives root /d, options [--noerrors],
	 * command cat and first argument letters/_S1. Fewer than two arguments, a missing root or no
	 * command after the options prints usage.
	 */
	private void run(String[] args) throws Exception {
		if (args.length < 2) {
			usage();
			return;
		}
		File root = new File(args[0]);
		if (!root.exists()) {
			usage();
			return;
		}
		List options = new LinkedList(); 
		List commandArgs = new LinkedList();
		int i;
		for(i=1; i<args.length; i++) {
			if (!args[i].startsWith("--")) break;
			options.add(args[i]);
		}
		if (i >= args.length) {
			usage();
			return;
		}
		String command = args[i++];
		for(; i<args.length; i++) commandArgs.add(args[i]);
		
		String firstCommandArgs = null;
		if (commandArgs.size() > 0) firstCommandArgs = (String)commandArgs.get(0);
		
		// Errors are shown by default; commands that only print content switch the default to
		// suppressed, so the output holds just the requested data unless --showerrors is given.
		setSuppressErrors(options, false);
		
		if (command.equals("wipe")) {
			wipe(root);
		} else if (command.equals("verify")) {
			verify(root, false);
		} else if (command.equals("quickverify")) {
			// --outputsuccess is looked for among the command arguments, because option scanning
			// stops at the command word.
			boolean outputSuccess = commandArgs.contains("--outputsuccess");
			verifyLow(root, outputSuccess);
		} else if (command.equals("brutal")) {
			brutal(root);
		} else if (command.equals("list")) {
			setSuppressErrors(options, true);
			list(root);
		} else if (command.equals("find")) {
			setSuppressErrors(options, true);
			Map map = readMaster(root);
			// Prints the on-disk name for the logical name; an unknown name prints as "null".
			out(OUTPUT, (String) map.get(firstCommandArgs));
		} else if (command.equals("cat") || command.equals("raw")) {
			setSuppressErrors(options, true);
			Map map = readMaster(root);
			String realName = (String)map.get(firstCommandArgs);
			if (realName == null) {
				out(OUTPUT, "No such TFS file: " + firstCommandArgs);
				return;
			}
			File f = findTfsFile(root, realName);
			InputStream is;
			if (command.equals("raw"))
				is = new FileInputStream(f);
			else
				is = openTfsFile(f);
			outputStream(is);
			is.close();
		} else if (command.equals("set")) {
			setSuppressErrors(options, true);
			Map map = readMaster(root);
			String realName = lookupFile(map, firstCommandArgs);
			if (realName == null) { out(OUTPUT, "No such TFS file: " + firstCommandArgs); return; }
			File f = findTfsFile(root, realName);
			// The stored object is cast to a List; anything else throws ClassCastException.
			List ll = (List) verifySerialized(f, firstCommandArgs);
			for(Iterator iter = ll.iterator(); iter.hasNext(); ) {
				Object o = iter.next();
				out(OUTPUT, o.toString());
			}
		} else if (command.equals("map")) {
			setSuppressErrors(options, true);
			Map map = readMaster(root);
			String realName = lookupFile(map, firstCommandArgs);
			if (realName == null) { out(OUTPUT, "No such TFS file: " + firstCommandArgs); return; }
			File f = findTfsFile(root, realName);
			outputMap(f, firstCommandArgs, root, map);
		} else if (command.equals("ser")) {
			setSuppressErrors(options, true);
			File f;
			// With --notfs the root argument is itself the file to read, but openTfsFile still
			// applies the gzip rule based on its name.
			if (options.contains("--notfs")) { // disable TFS lookup.. for sers like controls
				f = root;				
			} else {
				Map map = readMaster(root);
				String realName = lookupFile(map, firstCommandArgs);
				if (realName == null) { out(OUTPUT, "No such TFS file: " + firstCommandArgs); return; }
				f = findTfsFile(root, realName);
			}
			Object o = verifySerialized(f, firstCommandArgs);
			out(OUTPUT, o.toString());
		} else {
			out(OUTPUT, "Unknown command: " + command);
			usage();
		}
	}
	
	/**
	 * --noerrors takes precedence when both it and --showerrors are given.
	 */
	private static void setSuppressErrors(List options, boolean def) {
		if (options.contains("--noerrors")) {
			suppressErrors = true;
		} else if (options.contains("--showerrors")) {
			suppressErrors = false;
		} else {
			suppressErrors = def;
		}		
	}

	/**
	 * Deletes both index copies and the journal. An ERROR is reported only when neither index file
	 * was deleted; a missing journal is just a warning.
	 */
	private void wipe(File root) throws Exception {
		log.logError("Verify failed");
		boolean index = new File(root, "index2.atf").delete();
		index |= new File(root, "index2.atfs").delete();
		if (!index) out(ERROR, "ERROR: Did not delete any index file");
		else out(INFO, "Deleted index file");
		boolean journal = new File(root, "index.journal").delete();
		if (!journal) out(WARN, "WARN: Did not delete a journal file");
	}

	/**
	 * Active checks run only after the file-level index check passes. rollback is called on the
	 * TFileSystem after each check, before the next one starts.
	 */
	private boolean verify(File root, boolean passive) throws Exception {
		boolean status = verifyLow(root, false);
		if (!status) return false;
		
		if (passive) return true;
		
		// ok, now all passive file system checks out 
		// time for more active checks. Initialise a TFS
		
		IInstanceComponent ic = Instance.createNewInstance();
		IConfigManager configManager = ConfigManagerFactory.findConfigManager(ic);
		IThreadManager threadManager = new ThreadManager();
		TFileSystemFactory tfsf = new TFileSystemFactory(root, configManager,
				threadManager);
		TFileSystem tfs = tfsf.newFileSystem();
		
		verifyLetterIndex(tfs);
		tfs.rollback();
		verifyDeliveries(tfs);
		tfs.rollback();
		verifyRouter(tfs);
		tfs.rollback();
		verifyIncoming(tfs);
		tfs.rollback();
		return true;
	}

	private boolean verifyLow(File root, boolean outputSuccess) throws Exception {
		Map map = readMaster(root);
		return indexCheck(root, map, outputSuccess);
	}
	
	/**
	 * Removes the letter index, past-controls, _S letter and controls-index files from disk and
	 * from the map, then rewrites the master. Iterator.remove keeps the key-set iteration valid
	 * while entries are removed. Journal changes already merged into the map by readMaster are
	 * kept when writeMaster deletes the journal.
	 */
	private void brutal(File root) throws Exception {
		Map map = readMaster(root);
		
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			String tfsName = (String)iter.next();
			if (tfsName.startsWith("letters/letter.idx") ||
					tfsName.startsWith("localAddress/pastControls") ||
					tfsName.startsWith("letters/_S") ||
					tfsName.startsWith("localAddress/controls.idx")) {
				hardDelete(map, root, tfsName);
				iter.remove();
			}
		}
		
		writeMaster(root, map);
	}

	
	private void usage() {
		out(OUTPUT, "Usage: Recover <delivery-dir> <command> [<command args>]");
	}
	
	/**
	 * A failed delete is reported as ERROR and so raises the error count.
	 */
	private void hardDelete(Map m, File root, String tfsName) {
		String realName = (String)m.get(tfsName);
		File f = findTfsFile(root, realName);
		if (f.delete()) {
			out(INFO, "Deleted: " + tfsName + "(" + f.getAbsoluteFile() + ")");
		} else {
			out(ERROR, "Error: Could not file: " + tfsName + "(" + f.getAbsoluteFile() + ")");
		}
	}

	// the index may hold names written with the other platform's separator;
	// this converts to the local filename
	private File findTfsFile(File root, String realName) {
		char localSepChar = File.separatorChar;
		// Example: on a '/' platform an indexed name "letters\_S12" becomes letters/_S12 under
		// root; a name without the other separator is used unchanged.
		char otherSep = (localSepChar == '/')?'\\':'/';
		String localName = realName;
		if (localName.indexOf(otherSep) != -1) localName = localName.replace(otherSep, localSepChar);
		return new File(root, localName);
	}

	/**
	 * Returns null when the logical name is not in the index.
	 */
	private String lookupFile(Map m, String tfsName) {
		return (String) m.get(tfsName);
	}
	
	private File lookupTfsFile(Map map, File root, String tfsName) {
		String realName = lookupFile(map, tfsName);
		if (realName == null) return null;
		
		File f = findTfsFile(root, realName);
		return f;
	}

	/**
	 * Returns null for a name missing from the index, but throws FileNotFoundException when the
	 * index names a file that is absent from disk.
	 */
	private InputStream openTfsFile(Map map, File root, String tfsName) throws Exception {
		File f = lookupTfsFile(map, root, tfsName);
		if (f == null) return null;
		if (!f.exists()) throw new FileNotFoundException(f.getPath());
		return openTfsFile(f);
	}

	/**
	 * Files whose on-disk name starts with "A" are read as stored and all others are gunzipped.
	 * For example, A17 is read raw while B17 is decompressed. Both are wrapped in a 2048-byte
	 * buffer.
	 */
	private InputStream openTfsFile(File f) throws Exception {
		boolean gzip = !f.getName().startsWith("A");
		InputStream is = new FileInputStream(f);
		if (gzip) is = new GZIPInputStream(is);
		is = new BufferedInputStream(is, 2048);
		return is;
	}

	/**
	 * A journal that cannot be replayed only produces a warning, and the map read so far is still
	 * returned.
	 */
	private Map readMaster(File root) throws Exception {
		Map map = readMasterIndexImpl(root);
		try {
			readJournal(root, map);
		} catch (Exception e) {
			out(WARN, "WARN: Could not recover journal. Proceed with caution.", e);
		}
		
		return map;
	}

	/**
	 * The current index is preferred and the swap copy is the fallback. If neither could be read
	 * and at least one read failed, the last exception is rethrown. If neither file exists, an
	 * empty map is returned, so every later command sees no files.
	 */
	private Map readMasterIndexImpl(File root) throws Exception {
		Exception e = null;
		
		File currentFile = new File(root, "index2.atf");
		File swapFile = new File(root, "index2.atfs");
		
		if (currentFile.exists()) {
			try {
				return readMasterFileImpl(currentFile);
			} catch (Exception ioe) {
				e = ioe;
				out(ERROR, "ERROR: Could not read index: " + currentFile, ioe);
			}
		}
		
		if (swapFile.exists()) {
			try {
				Map map = readMasterFileImpl(swapFile);
				if (e != null) out(WARN, "WARN: non-corrupt swap file and corrupt original. Proceed with caution.");
				return map;
			} catch (Exception ioe) {
				e = ioe;
				out(ERROR, "Error reading: " + swapFile, ioe);
			}
		}
		out(WARN, "Could not find a valid index file");
		if (e != null) throw e;
		return new HashMap();
	}

	/**
	 * The file must hold one serialized HashMap; the stream is closed in every case.
	 */
	private Map readMasterFileImpl(File file) throws Exception {
		InputStream fis = new FileInputStream(file);
		try {
			ObjectInputStream dis = new ObjectInputStream(fis);
			return (HashMap) dis.readObject();
		} catch (ClassNotFoundException e) {
			out(ERROR, "This can't happen", e);
			throw e;
		} finally {
			fis.close();
		}
	}

	/**
	 * Replays journal entries in order, each made of a deleted-name set, a changed-entry map and a
	 * "COMMIT" mark. Within one entry deletions are applied before changes, so a name in both sets
	 * ends up present. The loop ends only by an exception: EOF is the normal end, and any other
	 * failure, including a missing mark, stops replay but keeps the entries already applied. An
	 * entry is applied only after its mark has been read, so an entry cut off before its mark is
	 * not applied.
	 */
	private void readJournal(File root, Map map) throws Exception {
		File journalFile = new File(root, "index.journal");
		if (!journalFile.exists())
			return;
		FileInputStream jis = new FileInputStream(journalFile);
		try {
			ObjectInputStream jois = new ObjectInputStream(
					new BufferedInputStream(jis)
					);
			for (;;) {
				// each entry: deleted names, changed entries, then a COMMIT mark
				Set deleted = (Set) jois.readObject();
				Map changed = (Map) jois.readObject();
				String mark = jois.readUTF();
				if (!mark.equals("COMMIT"))
					throw new IOException("No COMMIT mark in journal");

				Iterator iter = deleted.iterator();
				while (iter.hasNext()) {
					String name = (String) iter.next();
					map.remove(name);
				}

				iter = changed.keySet().iterator();
				while (iter.hasNext()) {
					String name = (String) iter.next();
					map.put(name, changed.get(name));
				}
			}
		} catch (EOFException e) {
			out(WARN, "Journal EOF (this is not an error)", e);
		} catch (Exception e) {
			out(WARN, "Journal read failed (may not be an error)", e);
		} finally {
			jis.close();
		}
	}

	/**
	 * The new index is synced to disk before the swap file and journal are deleted. A crash before
	 * the deletes therefore leaves a journal whose entries are already in the index, and replaying
	 * them only reapplies the same removals and puts.
	 */
	private void writeMaster(File root, Map map) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(root, "index2.atf"));
		try {
			ObjectOutputStream dos = new ObjectOutputStream(fos);
			dos.writeObject(map);
            dos.flush();
		} finally {
			fos.flush();
			fos.getFD().sync(); // force sync to disc
			fos.close();
		}

		// swap file no longer needed
		new File(root, "index2.atfs").delete();

		// all updates are now in the index, so any
		// surviving journal is redundant
		new File(root, "index.journal").delete();
	}

	/**
	 * Keeps going after a failure so every bad entry gets reported. A null mapping is only a
	 * warning and does not fail the check.
	 */
	private boolean indexCheck(File root, Map map, boolean outputSuccess) throws Exception {
		boolean failed = false;
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String fileName = (String) iter.next();
			String localName = (String) map.get(fileName);
			if (localName == null) {
				out(WARN, "WARN: File is null for: " + fileName);
				continue;
			}
			File f = findTfsFile(root, localName);
			if (!f.exists()) {
				out(ERROR, "TFS corrupt. File in index does not exists (" + fileName + ")/(" + f.toString() + ")");
				failed = true;
				continue;
			}
			
			if (!verifyFile(root, fileName, f, outputSuccess)) {
				failed = true;
				continue;
			}
		}
		
		return !failed;
	}
	
	/**
	 * Picks a check by logical-name prefix; "router" must match exactly, while "router/" entries
	 * are that set's per-address files. Unknown names get a warning and a read-through. Returns
	 * false only when a check throws, after logging an ERROR.
	 */
	private boolean verifyFile(File root, String fileName, File f, boolean outputSuccess) throws Exception {
		try {
			if (fileName.startsWith("letters/letter.idx")) {
				verifyMap(f, fileName);
			} else if (fileName.startsWith("localAddress/pastControls")) {
				verifyMap(f, fileName);
			} else if (fileName.startsWith("deliveryManager")) {
				verifyMap(f, fileName);
			} else if (fileName.startsWith("dependanciesOut")) {
				verifyMap(f, fileName);
			} else if (fileName.startsWith("dependanciesIn")) {
				verifyMap(f, fileName);
			} else if (fileName.startsWith("letters/_S")) {
				verifySerialized(f, fileName);
			} else if (fileName.startsWith("letters/_C")) {
				verifyReadable(f, fileName);
			} else if (fileName.startsWith("letters/_H")) {
				verifyReadable(f, fileName);
			} else if (fileName.equals("router")) {
				verifySet(f, fileName);
			} else if (fileName.startsWith("router/")) {
				verifySet(f, fileName);
			} else if (fileName.startsWith("localAddress/controls.idx")) {
				verifySet(f, fileName);
			} else if (fileName.equals("uniqueId")) {
				verifyUniqueId(f, fileName);
			} else {
				out(WARN, "Unknown file type: " + fileString(f, fileName));
				verifyReadable(f, fileName);
			}
			if (outputSuccess)
				out(OUTPUT, "FILE OK: " + fileString(f, fileName));
			return true;
		} catch (Exception e) {
			out(ERROR, "Error reading file: " + fileString(f, fileName), e);
			return false;
		}
	}

	/**
	 * Reading to the end makes GZIPInputStream check the trailer, so truncated or damaged
	 * compressed files throw here.
	 */
	private void verifyReadable(File f, String fileName) throws Exception {
		InputStream is = openTfsFile(f);
		try {
			while (is.read(readBuffer, 0, readBuffer.length) != -1)
				; // eat bytes
		} finally {
			is.close();
		}
	}
	
	/** An ObjectInputStream on is; is is closed when the stream header can't be read. */
	private static ObjectInputStream objectStream(InputStream is) throws IOException {
		try {
			return new ObjectInputStream(is);
		} catch (IOException e) {
			is.close();
			throw e;
		}
	}

	/**
	 * Reads a single object and returns it, so the set and ser commands can print the value that
	 * was checked.
	 */
	private Object verifySerialized(File f, String fileName) throws Exception {
		InputStream is = openTfsFile(f);
		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			return ois.readObject();
		} catch (Exception e) {
			out(ERROR, "ERROR: Corrupt serialized file: "
							+ fileString(f, fileName), e);
			throw e;
		} finally {
			is.close();
		}
	}

	/**
	 * Only the first line is read, which is enough to open the file and decompress its start.
	 */
	private void verifyUniqueId(File f, String fileName) throws Exception {
		BufferedReader rd = new BufferedReader(new InputStreamReader(openTfsFile(f)));
		try {
			rd.readLine();
		} catch (Exception e) {
			out(ERROR, "ERROR: Corrupt uniqueId file: " + fileString(f, fileName), e);
			throw e;
		} finally {
			rd.close();
		}
	}

	private void verifySet(File f, String fileName) throws Exception {
		List ll = (List) verifySerialized(f, fileName);
	}
	
	private void verifyMap(File f, String fileName) throws Exception {
		verifyMapFile(f, fileName);
	}
	
	/**
	 * If the file parses as a map master header, -1 is returned without reading further; its
	 * buckets, indexed as name/0, name/1 and so on, share the prefix and are checked as their own
	 * entries. Otherwise the file is a bucket of (UTF key, object) pairs. Corruption is logged
	 * with the last key and the count so far is returned without throwing.
	 */
	private int verifyMapFile(File f, String fileName) throws Exception {
		if (verifyMapMaster(f, fileName) != null) return -1;
		int count = 0;
		String s = "";
		PushbackInputStream pbis = new PushbackInputStream(openTfsFile(f));
		ObjectInputStream ois = objectStream(pbis);
		try {
			// Peeks one byte on the underlying stream and pushes it back; -1 marks the end of the
			// bucket, since the pairs carry no count.
			for(int i; (i = pbis.read()) != -1; ) {
				pbis.unread(i);
				s = ois.readUTF();
				ois.readObject();
				count++;
			}
		} catch (Exception e) {
			out(ERROR, "ERROR: Corrupt MapFile: " + fileString(f, fileName));
			out(ERROR, "Last key read was: " + s, e);
			return count;
		} finally {
			ois.close();
		}
		return count;
	}
	
	/**
	 * Prints every bucket of a map master, from 0 to the bucket count minus 1. A bucket missing
	 * from the index is logged as a warning and skipped.
	 */
	private void outputMap(File f, String fileName, File root, Map map) throws Exception {
		int[] r = verifyMapMaster(f, fileName);
		if (r == null) { out(OUTPUT, "Not a map master: " + fileName); return; }
		for(int i=0; i<r[0]; i++) {
			String tFile = fileName + "/" + i;
			String realName = (String)map.get(tFile);
			if (realName == null) {
				out(WARN, "ERROR: No bucket: " + tFile);
				continue;
			}			
			File tf = findTfsFile(root, realName);
			outputMapFile(tf, fileName);
		}
	}

	/**
	 * Prints each pair as "key :: value"; a corrupt bucket stops the listing after an ERROR.
	 */
	private void outputMapFile(File f, String fileName) throws Exception {
		PushbackInputStream pbis = new PushbackInputStream(openTfsFile(f));
		ObjectInputStream ois = objectStream(pbis);
		try {
			for(int i; (i = pbis.read()) != -1; ) {
				pbis.unread(i);
				out(OUTPUT, ois.readUTF() + " :: " + ois.readObject());
			}
		} catch (Exception e) {
			out(ERROR, "ERROR: Corrupt MapFile: " + fileString(f, fileName), e);
			return;		
		} finally {
			ois.close();
		}
	}
	
	/**
	 * A master is version 1, then the bucket count and the size, with nothing after them. For
	 * example, 1, 4, 37 returns {4, 37}. Any other version, extra data or early EOF returns null,
	 * and other read errors propagate.
	 */
	private int[] verifyMapMaster(File f, String fileName) throws Exception {
		InputStream is = openTfsFile(f);
		ObjectInputStream ois = objectStream(is);
		try {
			int version = ois.readInt();
			if (version != 1) return null;
			int nrBuckets = ois.readInt();
			int size = ois.readInt();
			
			if (ois.read() != -1) {
				return null;
			}
			int[] ret= new int[2];
			ret[0] = nrBuckets;
			ret[1] = size;
			return ret;
		} catch (EOFException eofe) {
			out(WARN, "", eofe);
			return null;
		} finally {
			ois.close();
		}
	}
	
	private void verifyLetterIndex(TFileSystem tfs) throws Exception {
		// Building the letter index over "letters/" is the check itself; any failure propagates as
		// an exception.
		LetterIndex.makeIndex("letters/", tfs);
	}
	
	/**
	 * The "router" set holds addresses, and each one names a set of router units. For each unit,
	 * the letter ID and delivery ID are cut from its toString. For example,
	 * "Router.Unit[letterId=_S7;delivery=D3;routingTable=..." gives letter _S7 and delivery D3,
	 * and each ID is looked up with the ERROR reported if it is missing.
	 */
	private void verifyRouter(TFileSystem tfs) throws Exception {
		final ILetterIndex li = LetterIndex.makeIndex("letters/", tfs);
		final DeliveryManager dm = DeliveryManager.makeDeliveryManager(tfs);
		final SetFile sf = SetFile.makeSetFile("router", tfs);
		
		for(Iterator iter = sf.iterator(); iter.hasNext(); ) {
			InetAddress inet = (InetAddress)iter.next();
			SetFile list = SetFile.makeSetFile(inetToString(inet), tfs);
			for(Iterator unitIter = list.iterator(); unitIter.hasNext(); ) {
				Object o = unitIter.next();
				String s = o.toString();
				int end = s.indexOf(";delivery=");
				String letterId = s.substring("Router.Unit[letterId=".length(), end);
				ILetter letter = li.find(letterId);
				if (letter == null) out(ERROR, "ERROR (router): no letter for ID: " + letterId + "in" + inet);
				else if (letterId.startsWith("_")) {
				}
				int routingTableIndex = s.indexOf(";routingTable=");
				String deliveryId = s.substring(end+";delivery=".length(), routingTableIndex);
				IDelivery del = dm.get(deliveryId);
				if (del == null) out(ERROR, "ERROR (router): no delivery for ID: " + deliveryId + "in" + inet);
			}
		}
	}
	
	/**
	 * Each ID in the controls index must name a letter. The letter must decode to a commit or
	 * status letter whose delivery exists. Decode failures are reported and the loop moves on to
	 * the next ID.
	 */
	private void verifyIncoming(TFileSystem tfs) throws Exception {
		final ILetterIndex li = LetterIndex.makeIndex("letters/", tfs);
		final DeliveryManager dm = DeliveryManager.makeDeliveryManager(tfs);
		final SetFile sf = SetFile.makeSetFile("localAddress/controls.idx", tfs);
		
		for(Iterator iter = sf.iterator(); iter.hasNext(); ) {
			String letterId = (String)iter.next();
			ILetter letter = li.find(letterId);
			if (letter == null) {
				out(ERROR, "ERROR (incoming): no letter for ID: " + letterId);
				continue;
			}
			try {
				ControlLetter cl = ControlLetter.decode(letter);
				if (cl instanceof CommitLetter) { 
					CommitLetter co = (CommitLetter)cl;
					IDelivery del = dm.get(co.getDeliveryId());
					if (del == null) out(ERROR, "ERROR (incoming): No delivery for commitletter: " + co.getId());
				} else if (cl instanceof StatusLetter) { 
					StatusLetter sl = (StatusLetter)cl;
					IDelivery del = dm.get(sl.getDeliveryId());
					if (del == null) out(ERROR, "ERROR (incoming): No delivery for statusletter: " + sl.getId());
				} else if (cl != null) {
					out(ERROR, "ERROR (incoming) unknown ControlLetter: " + cl.getClass());
				} else {
					out(ERROR, "ERROR null ControlLetter: " + letterId);
				}
			} catch (Exception e) {
				 out(ERROR, "ERROR (incoming): Cannot decode control letter: " + letterId);
			}
		}
	}
	
	private void verifyDeliveries(TFileSystem tfs) throws Exception {
	}
	
	
	private String inetToString(InetAddress addr) {
		return "router/" + new BigInteger(addr.getAddress()).toString();
	}
	
	/**
	 * Gives "name(absolute path)" for messages.
	 */
	private String fileString(File f, String fileName) {
		return fileName + "(" + f.getAbsoluteFile() + ")";
	}
	
	private void out(int status, String message) {
		out(status, message, null);
	}
	
	/**
	 * Every message is logged as well. INFO and WARN are logged at their own level, and OUTPUT and
	 * ERROR are logged as errors. The message text of each ERROR is kept in messages.
	 */
	private void out(int status, String message, Throwable t) {
 
		if ((status == OUTPUT) || ((status == ERROR) && !suppressErrors)) System.err.println(message);
		if (status == ERROR) {
			errors++;
			messages.add(message);
		}
		switch (status) {
		case INFO: log.logInfo(message, t); break;
		case WARN: log.logWarn(message, t); break;
		default: log.logError(message, t); break;
		}
	}
	
	/**
	 * Each byte is printed to stderr as the char with the same value, so multi-byte characters
	 * appear as separate symbols.
	 */
	private void outputStream(InputStream is) throws Exception {
		int i;
		while((i=is.read()) != -1) {
			System.err.print((char)i);
		}
	}
	
	/**
	 * Prints every index entry as "logical :: on-disk" after the journal has been replayed.
	 */
	private void list(File root) throws Exception {
		Map map = readMaster(root);
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			String tfsName = (String)iter.next();
			out(OUTPUT, 
					tfsName +
					" :: " +
					map.get(tfsName));			
		}
	}
}
