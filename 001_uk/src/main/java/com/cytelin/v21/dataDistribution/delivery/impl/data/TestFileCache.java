/*
 * Exercises the FileCache singleton in two phases. First, a single-threaded sequence writes
 * seven-byte files either directly or through the cache, reads them back both ways with several
 * buffer sizes, and checks delete, rename and sync. Then the cache is reset and ten threads run
 * forever, each picking one of fifty shared TestFile records at random to write, delete or read
 * it. The threads coordinate through each record's reader count and writing flag. Failed checks
 * only dump a stack trace, so runs continue past them.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import com.cytelin.v21.dataDistribution.delivery.LoadTest;
import com.cytelin.v21.dataDistribution.delivery.Recover;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.xml.DOMConfigurator;

import uk.co.calvanex.system.engine.Debug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TestFileCache implements Runnable {
    private static ILogHandler log;
    private static final int NR_FILES=50;
    /**
     * The fixed seed makes the initial file seeds repeatable, but the threads also draw from this
     * instance, so later choices depend on scheduling.
     */
    private static Random random = new Random(8);
    private static List files = new LinkedList();
    /**
     * Counts operations started across all threads; it is guarded by the TestFileCache class lock
     * and used for throughput logging.
     */
    private static int counter;
    private static long startTime;

    private static FileCache fileCache;

    /**
     * Per-file state shared by the workers; exists, writing and readers are changed under the
     * record's own monitor.
     */
    private static class TestFile {
	private File file;
	private boolean exists;
	private boolean gzip;
	private int seed;
	private boolean writing;
	private int readers;
    }


    public static void main(final String[] nArgs) throws Exception {
	DOMConfigurator.configure("log4j.xml");
	log = Debug.debug.getLogHandler(Recover.class.getName());

	// Initalise the file cache

	fileCache = FileCache.getInstance();
	fileCache.reset();
	fileCache.setSyncLevel(FileCache.SYNC_ALL);
	fileCache.setCheckAllReads(true);
	fileCache.setCheckReads(true);
	testSingleThread();
	
	// The same reset and settings are repeated, so the threaded phase starts from the same cache
	// configuration as the single-threaded one.
	fileCache.reset();
	fileCache.setSyncLevel(FileCache.SYNC_ALL);
	fileCache.setCheckAllReads(true);
	fileCache.setCheckReads(true);

	for (int i=0;i<NR_FILES;i++) {
	    TestFile tf = new TestFile();
	    tf.file = new File("mtestFile"+i+".dat");
	    tf.exists = false;
	    // Every third file (indices 0, 3, 6, ...) is stored gzip-compressed.
	    tf.gzip = i%3==0;
	    tf.readers = 0;
	    tf.seed = random.nextInt();
	    tf.writing = false;
	    files.add(tf);
	}


	startTime = System.currentTimeMillis();
	for (int i=0;i<10;i++) {
	    new Thread(new TestFileCache()).start();
	}

	while (true) {
	    Thread.sleep(1000000);
	}
    }


    private static void cleanup(File nFile) throws IOException {
	// The file must still be deletable from disk; a false return only dumps a stack trace.
	myAssert(nFile.delete());
	System.err.println("Complete "+nFile.getName());
    }


    private static void cleanup(int nNr) throws IOException {
	System.err.println("Complete "+nNr);
    }


    private static File setupRaw(int nNr, boolean nGzip) throws IOException {
	final File f = new File("stestFile"+nNr+".dat");
	final OutputStream os = new FileOutputStream(f);
	writeStream(os, nNr, nGzip);
	return f;
    }


    private static File setupCache(int nNr, boolean nGzip, boolean nSync) throws IOException {
	final File f = new File("stestFile"+nNr+".dat");
	// Compression is requested from the cache through nGzip, so writeStream is told not to wrap
	// the stream a second time.
	final OutputStream os = fileCache.newOutputStream(f, -1, nGzip, nSync);
	writeStream(os, nNr, false);
	return f;
    }

    
    private static void writeStream(OutputStream nOs, int nNr, boolean nGzip) throws IOException {
	OutputStream os = nOs;
	if (nGzip) {
	    os = new GZIPOutputStream(os);
	}
	// The payload is the test number, then 2 to 6, then 200. write keeps only the low 8 bits, and
	// the test numbers used (0 to 14) fit unchanged.
	os.write(nNr);
	os.write(2);
	os.write(3);
	os.write(4);
	os.write(5);
	os.write(6);
	os.write(200);
	os.close();
    }


    private static void readCache(File nFile, int nNr, int nBufferSize, boolean nGzip) throws IOException {
	final InputStream is = fileCache.newInputStream(nFile, nBufferSize, nGzip);
	readStream(is, nNr, false);
    }


    private static void readRaw(File nFile, int nNr, boolean nGzip) throws IOException {
	final InputStream is = new FileInputStream(nFile);
	readStream(is, nNr, nGzip);
    }


    private static void readCacheFile(File nFile, int nNr, boolean nGzip) throws IOException {
	// Reads the same file four times with buffer sizes -1, 0, 3 and 1026; 3 is smaller than the
	// seven-byte payload.
	readCache(nFile, nNr, -1, nGzip);
	readCache(nFile, nNr, 0, nGzip);
	readCache(nFile, nNr, 3, nGzip);
	readCache(nFile, nNr, 1026, nGzip);
    }


    private static void readRawFile(File nFile, int nNr, boolean nGzip) throws IOException {
	readRaw(nFile, nNr, nGzip);
	readRaw(nFile, nNr, nGzip);
	readRaw(nFile, nNr, nGzip);
	readRaw(nFile, nNr, nGzip);
    }

    
    private static void readStream(InputStream nIs, int nNr, boolean nGzip) throws IOException {
	InputStream is = nIs;
	if (nGzip) {
	    is = new GZIPInputStream(is);
	}
	// read returns unsigned values from 0 to 255, so the last byte compares equal to 200, and the
	// final check requires end of stream right after the seventh byte.
	myAssert(is.read()==nNr);
	myAssert(is.read()==2);
	myAssert(is.read()==3);
	myAssert(is.read()==4);
	myAssert(is.read()==5);
	myAssert(is.read()==6);
	myAssert(is.read()==200);
	myAssert(is.read()==-1);
	is.close();
    }


    public static void testSingleThread() throws IOException {
	//---Test 1
	int counter = 0;
	int nr = counter++;
	File f = setupRaw(nr, false);
	readCache(f, nr, -1, false);
	cleanup(f);
	// ---Test 2
	int nr1 = counter++;
	File f1 = setupRaw(nr1, false);
	readCache(f1, nr1, 0, false);
	cleanup(f1);
	//---Test 3
	int nr2 = counter++;
	File f2 = setupRaw(nr2, false);
	readCache(f2, nr2, 3, false);
	cleanup(f2);
	//---Test 4
	int nr3 = counter++;
	File f3 = setupRaw(nr3, false);
	readCache(f3, nr3, 1024, false);
	cleanup(f3);
	//---Test 5
	int nr4 = counter++;
	File f4 = setupRaw(nr4, false);
	readCacheFile(f4, nr4, false);
	cleanup(f4);
	//---Test 6
	int nr5 = counter++;
	// From here, files written through the cache are read back through the cache and straight from
	// disk. With gzip on, the raw reads decompress on their own, so the cache must write standard
	// gzip data.
	File f5 = setupCache(nr5, false, false);
	readCacheFile(f5, nr5, false);
	readRawFile(f5, nr5, false);
	cleanup(f5);
	//---Test 6a
	int nr6 = counter++;
	File f6 = setupCache(nr6, false, false);
	readCacheFile(f6, nr6, false);
	readRawFile(f6, nr6, false);
	cleanup(f6);
	//---Test 7
	int nr7 = counter++;
	File f7 = setupCache(nr7, true, false);
	readCacheFile(f7, nr7, true);
	readRawFile(f7, nr7, true);
	cleanup(f7);
	//---Test 8
	int nr8 = counter++;
	File f8 = setupCache(nr8, false, true);
	readCacheFile(f8, nr8, false);
	readRawFile(f8, nr8, false);
	cleanup(f8);
	//---Test 9
	int nr9 = counter++;
	File f9 = setupCache(nr9, true, false);
	myAssert(f9.exists());
	myAssert(fileCache.exists(f9));
	fileCache.delete(f9);
	myAssert(!f9.exists());
	myAssert(!fileCache.exists(f9));
	cleanup(nr9);

	int nr10 = counter++;
	File f10 = setupCache(nr10, true, false);
	fileCache.delete(f10);
	myAssert(!f10.exists());
	myAssert(!fileCache.exists(f10));
	cleanup(nr10);

	int nr11 = counter++;
	File f11 = setupRaw(nr11, true);
	fileCache.delete(f11);
	myAssert(!f11.exists());
	myAssert(!fileCache.exists(f11));
	cleanup(nr11);

	// -- Test swap
	int nr12 = counter++;
	File f12 = setupCache(nr12, true, false);
	File f21 = new File("stestSwap.dat");
	// After the rename, only the new name may exist, both on disk and in the cache's view.
	fileCache.rename(f12, f21);
	myAssert(!f12.exists());
	myAssert(!fileCache.exists(f12));
	myAssert(f21.exists());
	myAssert(fileCache.exists(f21));
	fileCache.delete(f21);
	myAssert(!f12.exists());
	myAssert(!fileCache.exists(f12));
	myAssert(!f21.exists());
	myAssert(!fileCache.exists(f21));
	cleanup(nr12);

	int nr13 = counter++;
	File f13 = setupRaw(nr13, true);
	File f22 = new File("stestSwap2.dat");
	fileCache.rename(f13, f22);
	myAssert(!f13.exists());
	myAssert(f22.exists());
	myAssert(!fileCache.exists(f13));
	fileCache.delete(f22);
	myAssert(!fileCache.exists(f22));
	myAssert(!f22.exists());
	cleanup(nr13);

	int nr14 = counter++;
	File f14 = new File("stest"+nr14+".dat");
	OutputStream os = new FileOutputStream(f14);
	os.write(4);
	os.write(5);
	// sync is applied to a plain FileOutputStream between writes, and the cached read must still
	// return all three bytes.
	fileCache.sync(os);
	os.write(6);
	os.close();
	InputStream is = fileCache.newInputStream(f14, false);
	myAssert(is.read()==4);
	myAssert(is.read()==5);
	myAssert(is.read()==6);
	myAssert(is.read()==-1);
	is.close();
	cleanup(f14);
    }

    
    public void run() {
	// An exception ends only this worker's loop, after logging it.
	try {
	    while (true) {
		runImpl();
	    }
	} catch (Exception ex) {
	    log.logError("", ex);
	}
    }


    public void runImpl() throws Exception {
	TestFile tf = (TestFile)files.get(random.nextInt(NR_FILES));
	// op 0 writes, op 1 deletes, and 2 to 9 read, so about eight in ten picks are reads.
	int op = random.nextInt(10);

	boolean areading = false;
	boolean awriting = false;
	synchronized(tf) {
	    // If writing is already set, an op of 0 or 1 matches neither branch, and the call does
	    // nothing.
	    if ((op==0 || op==1) && !tf.writing) {
		try {	    
		    // ---Delete or Write
		    tf.writing = true;
		    while (tf.readers>0) {
			tf.wait(1000);
		    }
		    awriting = true;
		} catch (Exception ex) {
		    log.logError("", ex);
		}
	    } else if (tf.exists && !tf.writing && op>1) {
		areading = true;
		tf.readers++;
	    }

	    
	    if (areading || awriting) {
		synchronized(TestFileCache.class) {
		counter++;
		if (counter%100==0) {
		    // With 500 operations after 4 seconds, the log shows 125. Under one second, elapsed is
		    // 0, so the raw count is printed instead of dividing by zero.
		    long elapsed=System.currentTimeMillis()-startTime;
		    elapsed = elapsed/1000;
		    log.logInfo("Counter="+counter+" ("+(elapsed>0 ? counter/elapsed : counter)+"fps)");
		}
		}
	    }
	}

	// The write happens outside the record lock, and writing stays true until the stream is
	// closed, which keeps readers off a half-written file.
	if (awriting && op==0) {
	    tf.seed = random.nextInt();
	    OutputStream os = fileCache.newOutputStream(tf.file, tf.gzip);
	    LoadTest.writeRandom(os, tf.seed);
	    os.close();
	    synchronized(tf) {
		tf.exists = true;
		tf.writing = false;
	    }
	} else if (awriting && op==1) {
	    // The deletion goes straight to the file system, not through the cache.
	    tf.file.delete();
	    synchronized(tf) {
		tf.exists = false;
		tf.writing = false;
	    }
	} else if (areading) {
	    // On gzip files, even ops let the cache decompress, while odd ops read the compressed
	    // bytes and wrap them in GZIPInputStream. For uncompressed files, both paths read the same
	    // way.
	    boolean gz = op%2==0;
	    InputStream is = fileCache.newInputStream(tf.file, tf.gzip && gz);
	    if (tf.gzip && !gz) {
		is = new GZIPInputStream(is);
	    }
	    LoadTest.readRandom(is, tf.file.getName());
	    is.close();
	    synchronized(tf) {
		tf.readers--;
	    }
	}
    }


    /**
     * Reports a failed check by dumping the current stack to standard error; it does not throw, so
     * the test carries on.
     */
    public static void myAssert(boolean nV) {
	if (!nV) {
	    Thread.dumpStack();
	}
    }
}
