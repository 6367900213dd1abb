package uk.co.calvanex.system.logging;

import java.io.File;

import org.apache.log4j.RollingFileAppender;

/**
 * Creates a new Backup of the current log file on initialisation of the
 * appender. If the renameLogs flag is set to false it is the responsibility of
 * the calling application to maintain multiple levels of backup if required.
 * 
 * @see org.apache.log4j.RollingFileAppender
 */
public class BackupFileAppender extends RollingFileAppender {

	private boolean renameLogs = true;

	@Override
	public void activateOptions() {
		// mkdir creates only the last missing directory; if more than one level is missing, no
		// directory is made here.
		File parentDir = new File(fileName).getParentFile();
		if (parentDir != null && !parentDir.exists())
			parentDir.mkdir();
		try {
			if (renameLogs) {
				// A file name with no dot gives -1 here, so substring throws; the catch reports it
				// and activation goes on.
				int ptr = getFile().lastIndexOf(".");
				File currentLog = new File(getFile());
				// For example, logs/app.log is moved to logs/app.bak, replacing any earlier
				// backup.
				File newLog = new File(getFile().substring(0, ptr) + ".bak");
				if (newLog.exists())
					newLog.delete();
				currentLog.renameTo(newLog);
			}
		} catch (Exception e) {
			System.err.println("Failed to rename logfiles " + e);
		}
		// The rename must happen before the superclass opens the file, or the current log would be
		// appended to rather than backed up.
		super.activateOptions();
	}

	public void setRenameLog(boolean renameLogs) {
		this.renameLogs = renameLogs;
	}

	public boolean getRenameLog() {
		return renameLogs;
	}

}
