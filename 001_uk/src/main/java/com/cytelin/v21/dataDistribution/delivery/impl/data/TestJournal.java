/*
 * Checks that a TFileSystem keeps committed changes between separate process runs. Each invocation
 * takes a storage directory and a run number. For each of ten files, it verifies the state the
 * previous run number should have committed, then writes, deletes or leaves the file, and commits.
 * Failures are printed to standard error rather than thrown.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import com.cytelin.v21.dataDistribution.delivery.impl.IThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TestJournal {
    private static final ILogHandler log = IDebug.debug.getLogHandler(TestTFileSystem.class.getName());


    public static void main(final String[] nArgs) throws Exception {
	try {
	    go(nArgs);
	} catch (Exception ex) {
	    ex.printStackTrace(System.err);
	}
    }


    private static void go(String[] nArgs) throws Exception {
	IInstanceComponent ic = Instance.createNewInstance();
	IConfigManager configManager = ConfigManagerFactory.findConfigManager(ic);
	IThreadManager threadManager = new ThreadManager();

	TFileSystemFactory tfsf = new TFileSystemFactory(new File(nArgs[0]), configManager, threadManager);
	TFileSystem tfs = tfsf.newFileSystem();
	// nArgs[2] is a required flag string: "b" pauses 5 seconds before the commit, and "e" exits
	// right after the run number is printed.
	int run = Integer.parseInt(nArgs[1]);
	doFile(1, run, tfs);
	doFile(2, run, tfs);
	doFile(3, run, tfs);
	doFile(4, run, tfs);
	doFile(5, run, tfs);
	doFile(6, run, tfs);
	doFile(7, run, tfs);
	doFile(8, run, tfs);
	doFile(9, run, tfs);
	doFile(10, run, tfs);
	if (nArgs[2].indexOf("b")!=-1) {
	    Thread.sleep(5000);
	}
	tfs.commit();
	System.err.println(run);
	if (nArgs[2].indexOf("e")!=-1) {
	    System.exit(0);
	}
    }
    
    private static void doFile(int nFileNr, int nRun, TFileSystem tfs) throws IOException {
	// File n follows a cycle of n+1 runs. Run r deletes it when r mod (n+1) is 0, leaves it when
	// the remainder is 2, and otherwise writes r. The check applies this rule to r-1, and after a
	// skipped run it expects the content from r-2. For file 2: run 7 expects no file and writes 7,
	// run 8 expects 7 and leaves it, and run 9 still expects 7 and deletes it. Run 1 always
	// expects an absent file.
	if (((nRun-1)%(nFileNr+1)) == 0) {
	    checkNotExists(nFileNr, tfs);
	} else if (((nRun-1)%(nFileNr+1))==2) {
	    checkExists(nFileNr, nRun-2, tfs);
	} else {
	    checkExists(nFileNr, nRun-1, tfs);
	}
	
	if ((nRun%(nFileNr+1))==0) {
	    delete(nFileNr, tfs);
	} else if ((nRun%(nFileNr+1))==2) {
	    // Leave the file unchanged in this run
	} else {
	    writeContent(nFileNr, nRun, tfs);
	}
    }


    private static void checkExists(int nFileNr, int nContent, TFileSystem tfs) throws IOException {
	final TFile file = tfs.findFile("File"+nFileNr);
	if (file==null || !file.exists()) {
	    System.err.println("Failed 1:"+nFileNr+" "+nContent);
	} else {
	    InputStream is = file.read();
	    int i = is.read();
	    if (i!=nContent) {
		System.err.println("Failed 2:"+nFileNr+" "+nContent+" "+i);
	    }
	    is.close();
	}
    }


    private static void checkNotExists(int nFileNr, TFileSystem tfs) throws IOException {
	final TFile file = tfs.findFile("File"+nFileNr);
	if (file!=null && file.exists()) {
	    System.err.println("Failed 3");
	}
    }


    private static void writeContent(int nFileNr, int nContent, TFileSystem tfs) throws IOException {
	TFile file = tfs.findFile("File"+nFileNr);
	if (file==null || !file.exists()) {
	    file = tfs.newFile("File"+nFileNr);
	}
	OutputStream os = file.overwrite();
	// The content is a single byte, so checkExists can match only run numbers from 0 to 255.
	os.write(nContent);
	os.close();	
    }


    private static void delete(int nFileNr, TFileSystem tfs) throws IOException {
	TFile file = tfs.findFile("File"+nFileNr);
	file.delete();
    }
}
