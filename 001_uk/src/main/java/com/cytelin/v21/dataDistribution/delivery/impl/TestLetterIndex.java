/*
 * Exercises the letter index by hand against transactional file systems rooted at the directory
 * given as the first argument. main starts the background letter manager on "/letters", runs a
 * single-transaction scenario and then a two-transaction one, and exits. Each scenario writes
 * letters as a few bytes, commits or rolls back, and checks through find and the bytes read back
 * what the index shows. A failed check only prints a stack trace, so it does not stop the run.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class TestLetterIndex {

	public static void main(String[] args) throws Exception {

		IInstanceComponent ic = Instance.createNewInstance();
		IConfigManager configManager = ConfigManagerFactory.findConfigManager(ic);

		IThreadManager threadManager = new ThreadManager();
		TFileSystemFactory tfsf = new TFileSystemFactory(new File(args[0]),configManager, threadManager);

		// Starts the letter manager on the same "/letters" path that both scenarios index, with an
		// integer setting of 10.
		LetterIndex.LetterManager.start("/letters", tfsf, new IConfigManager.IntegerConfig(10), threadManager);

		singleTrans(tfsf);
		multiTrans(tfsf);
		// Ends the JVM with status 1 whatever the checks found.
		System.exit(1);

	}

	private static void singleTrans(TFileSystemFactory tfsf) throws Exception {

		PrintStream out = System.err;

		TFileSystem tfs = tfsf.newFileSystem();
		ILetterIndex letterIndex = LetterIndex.makeIndex("/letters", tfs);

		IWritableLetter wl = letterIndex.createLetter("MyFaveLetter");

		OutputStream os = wl.getOutputStream();
		os.write(1);
		os.write(2);
		os.write(3);
		os.close();

		// Commits the first letter, so the following find reads back its three bytes 1, 2, 3.
		tfs.commit();

		ILetter let = letterIndex.find("MyFaveLetter");
		InputStream is = let.getInputStream();
		myAssert(is.read() == 1);
		myAssert(is.read() == 2);
		myAssert(is.read() == 3);
		is.close();

		letterIndex.delete("MyFaveLetter");

		IWritableLetter wl2 = letterIndex.createLetter("NewLetter");

		os = wl2.getOutputStream();
		os.write(3);
		os.write(2);
		os.write(1);
		os.close();


		// Rolls back both the uncommitted delete of MyFaveLetter and the creation of NewLetter;
		// the checks expect NewLetter gone and MyFaveLetter still there.
		tfs.rollback();

		myAssert(letterIndex.find("NewLetter") == null);

		myAssert(letterIndex.find("MyFaveLetter") != null);
		letterIndex.delete("MyFaveLetter");

		tfs.commit();

		myAssert(letterIndex.find("MyFaveLetter") == null);

		wl = letterIndex.createLetter("MyWorstLetter");

		os = wl.getOutputStream();
		os.write(6);
		os.write(7);
		os.write(8);
		os.close();

		wl = letterIndex.createLetter("MyWorstLetter2");

		os = wl.getOutputStream();
		os.write(6);
		os.write(7);
		os.write(8);
		os.close();
		tfs.commit();

		// Pauses of several seconds come between commits, rollbacks and checks from here on; the
		// expected results after them, such as MyWorstLetter2 missing after the later rollback,
		// are what the index must show once that time has passed.
		Thread.sleep(5000);
		myAssert(letterIndex.find("MyWorstLetter") != null);
		tfs.commit();
		Thread.sleep(4000);

		myAssert(letterIndex.find("MyWorstLetter") != null);
		myAssert(letterIndex.find("MyWorstLetter2") != null);

		tfs.rollback();
		wl = letterIndex.createLetter("MyWorstLetter3");

		os = wl.getOutputStream();
		os.write(56);
		os.close();
		tfs.commit();

		Thread.sleep(5000);
		myAssert(letterIndex.find("MyWorstLetter") != null);
		myAssert(letterIndex.find("MyWorstLetter2") == null);
		myAssert(letterIndex.find("MyWorstLetter3") != null);

		tfs.rollback();

		Thread.sleep(2000);
		// After one more rollback and pause, the checks expect MyWorstLetter gone too, while
		// MyWorstLetter3, committed earlier, stays.
		myAssert(letterIndex.find("MyWorstLetter") == null);
		myAssert(letterIndex.find("MyWorstLetter2") == null);
		myAssert(letterIndex.find("MyWorstLetter3") != null);

		tfs.rollback();
		letterIndex.delete("MyWorstLetter3");
		tfs.commit();

	}

	private static void multiTrans(TFileSystemFactory tfsf) throws Exception {

		PrintStream out = System.err;

		TFileSystem tfs = tfsf.newFileSystem();
		ILetterIndex letterIndex = LetterIndex.makeIndex("/letters", tfs);

		IWritableLetter wl = letterIndex.createLetter("MyFaveLetter");

		// A second file system from the same factory gives a second index with its own transaction
		// over the same path.
		TFileSystem tfs2 = tfsf.newFileSystem();
		ILetterIndex letterIndex2 = LetterIndex.makeIndex("/letters", tfs2);

		IWritableLetter wl2 = letterIndex2.createLetter("MyFaveLetter2");

		OutputStream os = wl.getOutputStream();
		os.write(6);
		os.write(6);
		os.write(6);
		os.close();

		os = wl2.getOutputStream();
		os.write(7);
		os.write(7);
		os.write(7);
		os.close();

		tfs.commit();
		tfs2.commit();

		ILetter lt = letterIndex.find("MyFaveLetter");

		InputStream is = lt.getInputStream();
		myAssert(is.read() == 6);
		myAssert(is.read() == 6);
		myAssert(is.read() == 6);
		is.close();

		// The first index finds the letter that only the second index wrote, once both have
		// committed.
		lt = letterIndex.find("MyFaveLetter2");

		is = lt.getInputStream();
		myAssert(is.read() == 7);
		myAssert(is.read() == 7);
		myAssert(is.read() == 7);
		is.close();

		tfs.rollback();
		tfs2.rollback();

		letterIndex.find("MyFaveLetter");

		letterIndex2.delete("MyFaveLetter2");

		tfs2.commit();

		// After the second transaction deletes and commits, the first index still expects the
		// letter and its bytes 7, 7, 7 until its own transaction rolls back; after that, find
		// returns null.
		lt = letterIndex.find("MyFaveLetter2");
		myAssert(lt != null);
		is = lt.getInputStream();
		myAssert(is.read() == 7);
		myAssert(is.read() == 7);
		myAssert(is.read() == 7);
		is.close();

		tfs.rollback();

		myAssert(letterIndex.find("MyFaveLetter2") == null);
	}

	/**
	 * Reports a failed check by printing the current stack trace to standard error; it never
	 * throws, so execution goes on.
	 */
	public static void myAssert(boolean v) {
		if (!v) {
			Thread.dumpStack();
		}
	}

}
