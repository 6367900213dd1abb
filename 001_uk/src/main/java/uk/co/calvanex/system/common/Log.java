package uk.co.calvanex.system.common;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/***************************************************************************
 * Appends time-stamped lines to a log file.
 **************************************************************************/

public class Log
	{

	FileOutputStream fos;
	PrintWriter pw;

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
			pw.println("" + getDate() + " " + s);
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
		TimeZone.setDefault(bst);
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
