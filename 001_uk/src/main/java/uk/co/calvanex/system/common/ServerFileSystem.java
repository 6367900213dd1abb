/*
 * Gives file-system operations to callers. It looks up configured paths by file type, writes a
 * string to a file, reads a file back as a string, deletes files, and lists a directory as
 * comma-separated text entries. I/O failures are wrapped in VException, except a missing file on
 * read, which returns null.
 */
package uk.co.calvanex.system.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.error.VException;

/**
 * ServerFileSystem Class.
 */
public class ServerFileSystem extends BasicRemoteSupport implements IServerFileSystem {

	public ServerFileSystem() {
		super();
	}

	/**
	 * @see IServerFileSystem#getFilePath(String)
	 */
	public String getFilePath(String fileType) throws VException {
		// getParameter comes from BasicRemoteSupport; a null result means the type is not
		// configured, and this raises an error that names the type.
		String path = getParameter(fileType);
		if (path==null) throw new VException("Error: Unknown file destination for:" + fileType );
		return path;
	}

	/**
	 * @see IServerFileSystem#writeFile(String[])
	 */
	public void writeFile(String[] filePathNameData) throws VException {
		try {
			// The argument is a pair: index 0 is the path and index 1 is the content. FileWriter
			// replaces any existing content.
			File file = new File(filePathNameData[0]);
			File parent = file.getParentFile();
			// The result of mkdirs is ignored, so if the directories can't be made, the failure
			// shows up as an IOException from FileWriter.
			if (parent != null) parent.mkdirs();
			FileWriter out =  new FileWriter(file);
			try {
				out.write(filePathNameData[1]);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new VException("Server Error:", e);
		}
	}

	/**
	 * @see IServerFileSystem#readFile(String)
	 */
	public String readFile(String filePathName) throws VException {
		StringBuffer data = new StringBuffer();
		try {
			BufferedReader in = new BufferedReader(new FileReader(filePathName));
			try {
				String temp = null;
				// Every line gets "\n" appended, so "a\r\nb" reads back as "a\nb\n". An empty file
				// gives "", not null.
				do {
					temp = in.readLine();
					if (temp != null) data.append(temp).append("\n");
				} while(temp!=null);
			} finally {
				in.close();
			}
		} catch (IOException io) {
			// FileReader also throws FileNotFoundException for a directory or an unopenable file,
			// so those cases return null as well.
			if (io instanceof FileNotFoundException) {
				// A missing file is reported as null rather than an error
				data = null;
			} else {
				throw new VException("Error:", io);
			}
		}
		return (data == null ? null : data.toString());
	}

	/**
	 * @see IServerFileSystem#deleteFile(String)
	 */
	public boolean deleteFile(String filePathName) throws VException {
		File file = new File(filePathName);
		// Returns false instead of throwing when the file is absent or can't be removed.
		return file.delete();
	}

	/**
	 * @see IServerFileSystem#dir(String[])
	 */
	public String[] dir(String[] pathMask) throws VException {
		Calendar cal = Calendar.getInstance();
		File file = new File(pathMask[0]);
		// pathMask[0] is the directory to list, and pathMask[1] is handed to Filter to choose the
		// entries.
		File[] dir = file.listFiles(new Filter(pathMask[1]));

		// listFiles gives null when the path is not a directory or can't be read, and that becomes
		// an empty array.
		if (dir == null) return new String[0];
		String[] results = new String[dir.length];
		StringBuffer entry = null;

		for (int i = 0; i < dir.length; i++) {
			entry = new StringBuffer();
			if (dir[i].isDirectory()) {
				entry.append("Directory,");
			} else {
				entry.append("File,");
			}
			cal.setTime(new Date(dir[i].lastModified()));
			entry.append(dir[i].getName()).append(",");
			entry.append(cal.get(Calendar.YEAR)).append("/");
			// Calendar months are zero-based, so 1 is added: month 2 becomes "03". Times use the
			// default time zone, and the size is in bytes.
			entry.append(pad(cal.get(Calendar.MONTH) + 1)).append("/");
			entry.append(pad(cal.get(Calendar.DATE))).append("/");
			entry.append(pad(cal.get(Calendar.HOUR_OF_DAY))).append("/");
			entry.append(pad(cal.get(Calendar.MINUTE))).append("/");
			entry.append(pad(cal.get(Calendar.SECOND))).append(",");
			entry.append(dir[i].length());
			results[i] = entry.toString();
		}
		return results;
	}

	/**
	 * Pads only 0 to 9 to two digits, so 7 becomes "07"; 12 or -3 stay as they are.
	 */
	private String pad(int x) {
		String result = null;

		if ((x < 10) && (x > -1)) {
			result = "0" + x;

		} else {
			result = "" + x;
		}

		return result;
	}
}
