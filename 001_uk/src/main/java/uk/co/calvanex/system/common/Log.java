package uk.co.calvanex.system.common;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/***************************************************************************
 * Appends time-stamped lines to a log file.
 **************************************************************************/

public class Log
	{

	FileOutputStream fos;
	PrintWriter pw;
	/** Formats the stamp in UK time, leaving the default time zone of the JVM as it is. */
	SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

/***************************************************************************
 * Open the log file for appending.
 **************************************************************************/
	public Log(String filename)
		{
		try
			{
			boolean append = true;
			fos = new FileOutputStream(filename, append);
			pw = new PrintWriter(fos);
			}
		catch (Exception ex)
			{
			}
		}

/***************************************************************************
 * Write one time-stamped line.
 **************************************************************************/
	public synchronized void
	  log(String s)

		{
		try
			{
			pw.println(stamp.format(getDate()) + " " + s);
			pw.flush();
			}
		catch (Exception e)
			{
			}
		}

	public Timestamp
	  getDate()
		{
		GregorianCalendar cal = new GregorianCalendar();
		BSumTime bst = new BSumTime();
		stamp.setTimeZone(bst);
		Date currentDate = new Date();
		return new Timestamp(currentDate.getTime());
		}

/***************************************************************************
 * Close the log file.
 **************************************************************************/
	public void
	  close()
		{
		try
			{
			pw.close();
			fos.close();
			}
		catch (Exception ex)
			{
			}
		}

	}
