/*
 * A console harness that drives the transactional file system made by TFileSystemFactory over the
 * directory named in the first argument, and checks its commit, rollback, isolation, delete,
 * locking and hashing. It runs the single-transaction, two-transaction, delete and deadlock
 * scenarios twice, printing elapsed milliseconds after each round, then the rehash test. Checks go
 * through myAssert, which only dumps a stack trace, so a run carries on past failed checks.
 * singleTrans removes every key it wrote before its last commit, and multiTrans removes "1" and
 * "2" from the shared "lar" map first, so the second round starts from the same keys.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import com.cytelin.v21.dataDistribution.delivery.impl.IThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.tools.Log4jManager;

public class TestTFileSystem
{
	private static final ILogHandler log = IDebug.debug.getLogHandler(TestTFileSystem.class.getName());
	
	public static void main(String[] args) throws Exception
	{
		try
		{
			go(args);;
		}
		catch(Exception e)
		{
			// Any exception from the scenarios, including a missing argument, ends the process
			// with status 1.
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}
	
	private static void go(String[] args) throws Exception
	{
		// Non-daemon thread that requests a garbage collection every second forever and swallows
		// interrupts; it keeps the JVM alive, so go has to end with System.exit.
		new Thread()
		{
			@Override
			public void run()
			{
				while(true)
				{
					try
					{
						Thread.sleep(1000L);
						System.gc();
					}
					catch(InterruptedException ie)
					{
					}
				}
			}
		}.start();
		IInstanceComponent ic = Instance.createNewInstance();
		IConfigManager configManager = ConfigManagerFactory.findConfigManager(ic);
		IThreadManager threadManager = new ThreadManager();
		// args[0] must be given; without it this throws ArrayIndexOutOfBoundsException, which main
		// reports.
		TFileSystemFactory tfsf = new TFileSystemFactory(new File(args[0]), configManager, threadManager);
		long t = System.currentTimeMillis();
		singleTrans(tfsf);
		multiTrans(tfsf);
		testDelete(tfsf);
		testDeadlock(tfsf);
		Log4jManager.out.println(System.currentTimeMillis() - t);
		// The second round repeats the same scenarios against the data the first round left, timed
		// separately.
		t = System.currentTimeMillis();
		singleTrans(tfsf);
		multiTrans(tfsf);
		testDelete(tfsf);
		testDeadlock(tfsf);
		Log4jManager.out.println(System.currentTimeMillis() - t);
		testRehash(tfsf);
		// Gives threads started by the scenarios three seconds to run before System.exit stops
		// them and the gc thread.
		Thread.sleep(3000L);
		System.exit(1);
	}
	
	private static void singleTrans(TFileSystemFactory tfsf) throws Exception
	{
		PrintStream out = System.err;
		TFileSystem tfs = tfsf.newFileSystem();
		// The map reads its own uncommitted writes through tfs, as the check at 116 shows, and
		// rollback discards them: a put then rollback reads null, and a committed value comes back
		// after a remove then rollback.
		IMapFile mf = MapFile.makeMapFile("lar", tfs);
		mf.put("2", "A");
		mf.put("4", "A");
		mf.put("6", "A");
		mf.put("8", "A");
		mf.put("11", "A");
		mf.put("13", "A");
		tfs.commit();
		myAssert(mf.get("1") == null);
		mf.put("1", "2");
		mf.remove("1");
		myAssert(mf.get("1") == null);
		tfs.commit();
		myAssert(mf.get("1") == null);
		mf.put("1", "2");
		tfs.commit();
		myAssert(mf.get("1").equals("2"));
		mf.remove("1");
		myAssert(mf.get("1") == null);
		tfs.commit();
		myAssert(mf.get("1") == null);
		mf.put("1", "2");
		tfs.rollback();
		myAssert(mf.get("1") == null);
		mf.put("1", "2");
		tfs.commit();
		mf.remove("1");
		tfs.rollback();
		myAssert(mf.get("1").equals("2"));
		mf.put("1", "3");
		myAssert(mf.get("1").equals("3"));
		tfs.commit();
		myAssert(mf.get("1").equals("3"));
		mf.remove("1");
		tfs.commit();
		mf.put("1", "2");
		mf.put("2", "3");
		mf.put("3", "4");
		mf.put("4", "5");
		mf.put("5", "6");
		mf.put("6", "7");
		mf.put("7", "8");
		mf.put("8", "9");
		mf.put("9", "10");
		tfs.commit();
		myAssert(mf.get("1").equals("2"));
		myAssert(mf.get("4").equals("5"));
		mf.put("1", "3");
		mf.put("10", "11");
		mf.remove("6");
		tfs.commit();
		myAssert(mf.get("1").equals("3"));
		myAssert(mf.get("6") == null);
		mf.put("1", "4");
		tfs.rollback();
		myAssert(mf.get("1").equals("3"));
		mf.put("1", "12");
		mf.put("12", "12");
		mf.put("13", "13");
		mf.put("14", "14");
		mf.put("14", "15");
		mf.put("15", "16");
		mf.put("16", "12");
		mf.put("17", "13");
		mf.put("18", "14");
		mf.put("19", "15");
		mf.put("20", "16");
		mf.put("21", "16");
		mf.put("22", "16");
		mf.put("23", "16");
		mf.put("24", "16");
		mf.put("25", "16");
		mf.put("26", "16");
		mf.put("27", "16");
		mf.put("28", "A");
		mf.put("29", "16");
		mf.put("30", "16");
		mf.put("31", "16");
		mf.put("32", "B");
		mf.put("33", "16");
		mf.put("34", "16");
		mf.put("35", "16");
		mf.put("36", "C");
		mf.put("37", "16");
		mf.put("38", "16");
		tfs.commit();
		// A non-string value is stored and compared with equals after commit.
		mf.put("ser", new Integer(3424));
		tfs.commit();
		myAssert(mf.get("ser").equals(new Integer(3424)));
		myAssert(mf.get("1").equals("12"));
		myAssert(mf.get("27").equals("16"));
		myAssert(mf.get("28").equals("A"));
		myAssert(mf.get("32").equals("B"));
		myAssert(mf.get("36").equals("C"));
		// Expected keys: "1" to "38" less "6", removed at 135, give 37; the repeated put of "14"
		// counts once; "ser" makes 38.
		IKeyIterator iter = mf.keyIterator();
		try
		{
			int check = 0;
			int count = 0;
			while(iter.hasNext())
			{
				String key = iter.next();
				count++;
				if(key.equals("20") || key.equals("21") || key.equals("22") || key.equals("23"))
				{
					check++;
				}
			}
			myAssert(count == 38);
			myAssert(check == 4);
		}
		finally
		{
			// Closed in finally so the iterator is released even when hasNext or next throws.
			iter.close();
		}
		mf.remove("1");
		mf.remove("2");
		mf.remove("3");
		mf.remove("4");
		mf.remove("5");
		mf.remove("6");
		mf.remove("7");
		mf.remove("8");
		mf.remove("9");
		mf.remove("10");
		mf.remove("11");
		mf.remove("12");
		mf.remove("13");
		mf.remove("14");
		// Removing the already removed "14" again must be harmless.
		mf.remove("14");
		mf.remove("15");
		mf.remove("16");
		mf.remove("17");
		mf.remove("18");
		mf.remove("19");
		mf.remove("20");
		mf.remove("21");
		mf.remove("22");
		mf.remove("23");
		mf.remove("24");
		mf.remove("25");
		mf.remove("26");
		mf.remove("27");
		mf.remove("28");
		mf.remove("29");
		mf.remove("30");
		mf.remove("31");
		mf.remove("32");
		mf.remove("33");
		mf.remove("34");
		mf.remove("35");
		mf.remove("36");
		mf.remove("37");
		mf.remove("38");
		mf.remove("ser");
		// Removals show before commit as well as after.
		myAssert(mf.get("27") == null);
		myAssert(mf.get("28") == null);
		myAssert(mf.get("32") == null);
		myAssert(mf.get("36") == null);
		tfs.commit();
		myAssert(mf.get("27") == null);
		myAssert(mf.get("28") == null);
		myAssert(mf.get("32") == null);
		myAssert(mf.get("36") == null);
	}
	
	private static void multiTrans(TFileSystemFactory tfsf) throws Exception
	{
		TFileSystem tfs = tfsf.newFileSystem();
		IMapFile mf = MapFile.makeMapFile("lar", tfs);
		mf.remove("1");
		mf.remove("2");
		tfs.commit();
		// A second file system over the same factory opens the same "lar" map.
		TFileSystem tfs2 = tfsf.newFileSystem();
		IMapFile mf2 = MapFile.makeMapFile("lar", tfs2);
		mf.put("1", "2");
		// mf2 sees neither tfs's uncommitted put nor, at 264, its committed one until
		// tfs2.rollback, so each file system keeps its own view and rollback refreshes it.
		myAssert(mf2.get("1") == null);
		tfs.commit();
		myAssert(mf2.get("1") == null);
		tfs2.rollback();
		myAssert(mf2.get("1").equals("2"));
		mf.put("1", "3");
		myAssert(mf2.get("1").equals("2"));
		myAssert(mf.get("1").equals("3"));
		tfs.commit();
		myAssert(mf2.get("1").equals("2"));
		myAssert(mf.get("1").equals("3"));
		mf2.put("2", "L");
		myAssert(mf.get("1").equals("3"));
		myAssert(mf2.get("1").equals("2"));
		myAssert(mf2.get("2").equals("L"));
		tfs2.commit();
		// Rollback on tfs both drops nothing pending and brings in tfs2's committed "2" = "L";
		// tfs2's commit at 277 likewise refreshed mf2 to "1" = "3".
		tfs.rollback();
		myAssert(mf.get("1").equals("3"));
		myAssert(mf.get("2").equals("L"));
		myAssert(mf2.get("2").equals("L"));
		myAssert(mf2.get("1").equals("3"));
		mf2.remove("1");
		myAssert(mf.get("1").equals("3"));
		tfs2.commit();
		myAssert(mf.get("1").equals("3"));
		tfs.commit();
		// mf still read "3" after tfs2 committed the removal; tfs's own commit brings the removal
		// into view.
		myAssert(mf.get("1") == null);
		tfs.rollback();
		tfs2.rollback();
		mf.put("A", "A");
		mf.put("B", "B");
		mf.remove("2");
		mf2.put("D", "D");
		tfs.commit();
		// Commits from both file systems touching different keys all survive.
		tfs2.commit();
		myAssert(mf.get("A").equals("A"));
		myAssert(mf.get("B").equals("B"));
		myAssert(mf.get("D").equals("D"));
		myAssert(mf.get("2") == null);
		myAssert(mf2.get("A").equals("A"));
		myAssert(mf2.get("B").equals("B"));
		myAssert(mf2.get("D").equals("D"));
		myAssert(mf2.get("2") == null);
		mf.remove("A");
		mf.remove("B");
		mf.remove("D");
		tfs.commit();
		myAssert(mf2.get("A").equals("A"));
		// mf2 still reads the committed-away "A" until locking the map refreshes its view.
		mf2.lock();
		myAssert(mf2.get("A") == null);
	}
	
	private static void testDeadlock(final TFileSystemFactory tfsf) throws Exception
	{
		TFileSystem tfs = tfsf.newFileSystem();
		// Creates empty files f1 and f2 so both threads can find them.
		tfs.newFile("f1").overwrite().close();
		tfs.newFile("f2").overwrite().close();
		tfs.commit();
		// The helper locks f1, then f2 two seconds later, while this thread holds f2 and asks for
		// f1 after five seconds, taking the locks in the opposite order.
		Runnable run1 = new Runnable()
		{
			public void run()
			{
				try
				{
					TFileSystem tfs = tfsf.newFileSystem();
					TFile f = tfs.findFile("f1");
					TFile f2 = tfs.findFile("f2");
					f.lock();
					Thread.sleep(2000L);
					f2.lock();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		new Thread(run1).start();
		TFile f = tfs.findFile("f1");
		TFile f2 = tfs.findFile("f2");
		f2.lock();
		Thread.sleep(5000L);
		try
		{
			f.lock();
			// Printed only when the lock succeeded without a DeadlockException.
			Log4jManager.out.println("Expected deadlock");
		}
		catch (DeadlockException e)
		{
			// Rollback releases this file system's locks, after which both files are locked again
			// and deleted, so the next round can recreate them.
			tfs.rollback();
		}
		f.lock();
		f2.lock();
		f.delete();
		f2.delete();
		tfs.commit();
	}
	
	private static void testDelete(TFileSystemFactory tfsf) throws Exception
	{
		TFileSystem tfs = tfsf.newFileSystem();
		TFileSystem tfs2 = tfsf.newFileSystem();
		TFile file = tfs.newFile("ZZ");
		OutputStream os = file.overwrite();
		os.write(9);
		os.write(8);
		os.write(7);
		os.close();
		tfs.commit();
		file = tfs.findFile("ZZ");
		myAssert(file != null);
		InputStream is = file.read();
		myAssert(is.read() == 9);
		myAssert(is.read() == 8);
		myAssert(is.read() == 7);
		is.close();
		tfs.delete(file);
		// tfs2 looks up ZZ before tfs commits its delete.
		TFile file2 = tfs2.findFile("ZZ");
		tfs.commit();
		myAssert(tfs.findFile("ZZ") == null);
		is = file2.read();
		myAssert(is.read() == 9);
		myAssert(is.read() == 8);
		myAssert(is.read() == 7);
		is.close();
	}
	
	private static void testRehash(TFileSystemFactory tfsf) throws IOException, InterruptedException
	{
		TFileSystem tfs = tfsf.newFileSystem();
		IMapFile mf = MapFile.makeMapFile("rehash", tfs);
		// Fixed seed keeps the key and value sequence repeatable between runs.
		Random rand = new Random(4445L);
		// Plain HashMap holding the expected contents of the "rehash" map.
		Map map = new HashMap();
		for(int i = 0; i < 1000; i++)
		{
			TestTFileSystem.log.logInfo("Rehash test loop:" + i);
			// Remainder keeps Java's sign, so keys run from -999 to 999: nextInt -1234 gives
			// "-234". The check loop below only covers "0" to "999".
			String key = "" + rand.nextInt() % 1000;
			String value = "" + rand.nextInt();
			mf.put(key, value);
			map.put(key, value);
			tfs.commit();
			// Compares every key from "0" to "999" with the expected map and prints both sides
			// plus the key's hashCode on any mismatch.
			for(int j = 0; j < 1000; j++)
			{
				Object expected = map.get("" + j);
				Object actual = mf.get("" + j);
				if(expected == null)
				{
					if(actual != null)
					{
						Log4jManager.out.println("{}" + j + " " + ("" + j).hashCode());
						Log4jManager.out.println("-" + map);
						Log4jManager.out.println("+" + mf);
					}
				}
				else if(!expected.equals(actual))
				{
					Log4jManager.out.println("{}" + j + " " + ("" + j).hashCode());
					Log4jManager.out.println("=" + map);
					Log4jManager.out.println("@" + mf);
				}
				// Rolls back after each lookup; the only change, the put, was committed above.
				tfs.rollback();
			}
		}
	}
	
	public static void myAssert(boolean v)
	{
		// Failure is only reported as a stack trace on stderr; execution continues.
		if(!v)
		{
			Thread.dumpStack();
		}
	}
	
	private static void testUn(TFileSystemFactory tfsf) throws Exception
	{
		TFileSystem tfs = tfsf.newFileSystem();
		// Creates 10000 empty files named "0" to "9999", committing after each one.
		for(int i = 0; i < 10000; i++)
		{
			TFile tf = tfs.newFile("" + i);
			tf.overwrite().close();
			tfs.commit();
		}
	}
}
