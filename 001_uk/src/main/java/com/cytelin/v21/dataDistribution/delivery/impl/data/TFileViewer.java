/*
 * Command-line inspector for a TFileSystem: it builds a file system rooted at the directory in the
 * first argument, and the second argument picks a command. The commands list the entries, or dump
 * one entry as text, hex bytes or serialized objects, or as a map, set or letter index built by
 * those classes' factory methods. All output goes to standard error, and the process always exits
 * with status 0.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.IThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.ThreadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class TFileViewer {
    /**
     * Any exception, including one from a missing argument, is printed as a stack trace, and the
     * finally block still calls System.exit(0), so the exit code never shows a failure.
     */
    public static void main(String[] nArgs) throws Exception {
	try {
	    run(nArgs);
	} catch (Exception ex) {
	    ex.printStackTrace(System.err);
	} finally {
	    System.exit(0);
	}
    }


    private static void run(String[] nArgs) throws Exception {
	IInstanceComponent ic = Instance.createNewInstance();
	IConfigManager configManager = ConfigManagerFactory.findConfigManager(ic);
	IThreadManager threadManager = new ThreadManager();

	// nArgs[0] is the storage directory, nArgs[1] the command, and nArgs[2] the entry name, which
	// every command except list and tfs requires.
	TFileSystemFactory tfsf = new TFileSystemFactory(new File(nArgs[0]), configManager, threadManager);
	TFileSystem tfs = tfsf.newFileSystem();

	if (nArgs[1].equals("list")) {
	    list(tfs);
	} else if (nArgs[1].equals("text")) {
	    text(find(tfs, nArgs[2]));
	} else if (nArgs[1].equals("bin")) {
	    bin(find(tfs, nArgs[2]));
	} else if (nArgs[1].equals("ser")) {
	    ser(find(tfs, nArgs[2]));
	} else if (nArgs[1].equals("map")) {
	    map(tfs, nArgs[2]);
	} else if (nArgs[1].equals("set")) {
	    set(tfs, nArgs[2]);
	} else if (nArgs[1].equals("li")) {
	    li(tfs, nArgs[2]);
	} else if (nArgs[1].equals("tfs")) {
	    list(tfs);
	} else {
	    System.err.println("Unknown command");
	}
    }


    private static TFile find(TFileSystem nTfs, String nName) throws Exception {
	final TFile f = nTfs.findFile(nName);
	// Turns a missing entry into an exception so the dump commands never receive null.
	if (f == null) throw new FileNotFoundException("No such TFS file: " + nName);
	return f;
    }


    private static void list(TFileSystem nTfs) throws Exception {
	TFile[] files = nTfs.list();
	for (int i=0;i<files.length;i++) {
	    System.err.println(files[i].getName()+"\t\t"+files[i].getRealName());
	}
    }


    private static void text(TFile nFile) throws Exception {
	// No charset is given, so bytes are decoded with the platform default charset.
	final Reader rd = new InputStreamReader(nFile.read());
	int ch = rd.read();
	while(ch!=-1) {
	    System.err.print((char)ch);
	    ch = rd.read();
	}
	rd.close();
    }


    private static void bin(TFile nFile) throws Exception {
	final InputStream rd = nFile.read();
	int ch = rd.read();
	while(ch!=-1) {
	    // Bytes print as unpadded lowercase hex followed by a space, so 10 shows as "a " and 255
	    // as "ff ".
	    System.err.print(Integer.toHexString(ch)+" ");
	    ch = rd.read();
	}
	rd.close();
    }

    
    private static void ser(TFile nFile) throws Exception {
	final ObjectInputStream rd = new ObjectInputStream(nFile.read());
	// The loop has no exit condition; it ends only when readObject throws, usually EOFException at
	// end of stream, which main then prints.
	while (true) {
	    Object ob = rd.readObject();
	    System.err.print(ob);
	}
    }


    private static void map(TFileSystem nTfs, String nName) throws Exception {
	final MapFile mf = MapFile.makeMapFile(nName, nTfs);
	System.err.println(mf.toString());
    }


    private static void set(TFileSystem nTfs, String nName) throws Exception {
	final SetFile sf = SetFile.makeSetFile(nName, nTfs);
	System.err.println(sf.toString());
    }


    private static void li(TFileSystem nTfs, String nName) throws Exception {
	final ILetterIndex li = LetterIndex.makeIndex(nName, nTfs);
	System.err.println(li.toString());
    }

}
