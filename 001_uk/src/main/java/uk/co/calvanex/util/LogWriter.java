package uk.co.calvanex.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 *<i>LogWriter</i> is a simple class to write log messages to a file. The
 * prominent feature of <i>LogWriter</i> is that it allows a log file to grow only
 * to a certain size, so that the log file can be restricted to a certain size
 * limit. When the limit is exceeded the file is renamed to <i>.BAK</i> and a new
 * log file is started. You can create a log file class object with :<P>
 *
 * <code>
 * LogWriter logWriter = new LogWriter(name);<P>
 * </code>
 *
 * <i>LogWriter</i> will then prepend a date string (and optionally a class name)
 * to the messages it writes to the file <i>name.LOG</i>.
*/
public class LogWriter {

	protected PrintWriter writer;
	protected boolean fileStarted = false;
	protected File outFile;
	protected String fileName = "IMPORT";
	protected int maxSize = 1000000;

	public LogWriter(String arg) {
		fileName = arg;
	}

	public void printHeader(String s) {
		println("");
		println("****************************** "+s+" ******************************");
		println("");
	}

	public void println(String s) {
		// A null literal resolves to the more specific println(String, String), so no class name
		// is written.
		println(null, s);
	}

	public void println(Object obj, String s) {
		// obj must not be null.
		println(getUnqualifiedClassName(obj.getClass().getName()),s);
	}

	/**
	 * Opens name.LOG in append mode on first use. Size is checked only before each write, so the
	 * file can exceed maxSize by one message before it is moved to name.BAK.
	 */
	protected void checkFileSize() {
		try {
			if (!fileStarted)
			{
				outFile = new File(fileName+".LOG");
				writer = new PrintWriter( new
					BufferedWriter( new FileWriter(fileName+".LOG",true) ));
				fileStarted = true;
			}
			if ( outFile.length() > maxSize )
			{
				synchronized ( writer )
				{
					writer.close();
					// Rename file and open afresh !
					File bakFile = new File(fileName+".BAK");
					// Any earlier backup is deleted first so that the rename has a free target.
					bakFile.delete();
					if ( !outFile.renameTo(bakFile))
					        System.out.println("Cannot rename file ["+fileName+
						".LOG"+"]!");
					outFile = new File(fileName+".LOG");
					// Without the append flag this starts an empty log.
					writer = new PrintWriter( new
						BufferedWriter( new FileWriter(outFile)) );
				}
			}
		}
		catch ( IOException ioe ) { System.err.println("Problem creating/ renaming file ["+fileName+".LOG]. "+ioe); }
		catch ( NullPointerException npe ) { System.err.println(npe+" when creating/ renaming file ["+fileName+".LOG]."); npe.printStackTrace(System.err); }
	}

	public void println(String className, String s) {
		checkFileSize();
		try {
			if (className != null) {
				writer.println((new Date()).toString() + "\t" + className
					+ ":\t\t" + s);
			} else {
				writer.println((new Date()).toString() + "\t" + s);
			}

			// Flushing each line keeps outFile.length() in step with what has been written.
			writer.flush();
		} catch ( Exception e ) {	}
	}

	  /**
	   * The returned writer is replaced at the next rollover, so callers should not keep it.
	   */
	  public PrintWriter getPrintWriter()
	  { checkFileSize()	;
	    return writer ;
	  } /* End of getPrintWriter method */

	/**
	 * Used to extract the unqualified portion of a full class name. This
	 * gives a compressed version of the classname that makes logging easier
	 * to read.
	 * @param className is the full class name
	 */
	public String getUnqualifiedClassName(String className) {
		int index = className.lastIndexOf('.');
		if (-1 != index) {
			index++;
			className = className.substring(index);
		}
		return className;
	}

	/* Setter for fileName */
        public void setFileName(String arg)
        { fileName=arg; }

	/* Getter for fileName */
	public String getFileName() { return fileName; }

	/* Setter for maxSize */
        public void setMaxSize(int arg)
        { maxSize=arg; }

	/* Getter for maxSize */
	public int getMaxSize() { return maxSize; }

}
