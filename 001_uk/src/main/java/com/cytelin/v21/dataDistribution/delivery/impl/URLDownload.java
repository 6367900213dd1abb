package com.cytelin.v21.dataDistribution.delivery.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * <p>This class handles
 * <ol>
 *  <li>retrieval of content from a URL
 *  <li>optional extracting of 1 or more files from a zip archive
 * </ol>
 * </p>
 *
 */
public class URLDownload
{
  /**
   * Built once per instance under the fixed name "URLDownload", shared by every method of this
   * download.
   */
  private ILogHandler log = IDebug.debug.getLogHandler("URLDownload");	
  private boolean forceUnJar = false;
	private File tempDir = null;
  private long delay = 15;
  private int timeout;
	
	private DeliveryHandler handler;

  /**
   * Creates a new URLDownload
   * @param handler DeliveryHandler with the URL to perform the download
   */
  public URLDownload(DeliveryHandler handler)
  {
		// are we forcing Unjar of any URL irrespective of mime type?
    forceUnJar = Boolean.getBoolean("com.cytelin.v21.datadistribution.delivery.forceUnjar");

		// where do we put the temporary files ?
		String temp = System.getProperty("com.cytelin.v21.datadistribution.delivery.address");
		// A null tempDir leaves temp files in the JVM default temp directory, because
		// File.createTempFile falls back to it when given no directory.
		if (temp != null)
		{
			// we are requested to used the specified directory for temp file creation
			tempDir = new File(temp);
			// mkdirs also creates missing parent directories.
			tempDir.mkdirs();
      log.logInfo("Using "+tempDir+" as temp directory");
		}
		else
		{
      // by default we will use java.io.tmpdir dir as home for the temp files
      String javaTempDirString = System.getProperty("java.io.tmpdir");
      File javaTempDir = new File(javaTempDirString);
      if (!javaTempDir.isDirectory())
      {
        javaTempDir.mkdirs();
      }
      log.logInfo("Using "+javaTempDir+" as temp directory (default java location)");
    }

    // if our URL is down/not responding we wait a certain time before retrying
    // so that we dont run flat out doing retries
    temp = System.getProperty("com.cytelin.v21.datadistribution.delivery.httpdelay");
    // The delay is in seconds and multiplied by 1000 before sleeping, so the default of 15 waits
    // 15000 ms between connect attempts.
    if (temp != null)
		{
      try
      {
        delay = Long.parseLong(temp);
      }
      catch (NumberFormatException nfe)
      {
        // A non-numeric property value falls back to the 15 second default rather than failing
        // construction.
        delay = 15;
      }
    }

    // In seconds, default 30; applied to both connect and read as 30 * 1000 = 30000 ms.
    this.timeout =
       Integer.getInteger("com.cytelin.v21.datadistribution.delivery.timeout", 30).intValue();
    this.handler = handler;
  }

	/**
	 * returns the URL associated with the download
	 */
  public String getURL()
  {
    return(handler.getURL());
  }
	
  /**
   * calls the protected method to retrieve and extract the files associated
   * with the URL
   * @return a Vector with the file downloaded (from the container)
   */
  public Vector getVector() throws IOException
	{
    return(unpackFiles());
  }

  /**
   * calls the protected method to retrieve and extract the files associated
   * with the URL
   * @return an array of File objects
   */
  public File[] getFiles() throws IOException
	{
    // Each unpacked file is marked for deletion at JVM exit, so callers must copy anything they
    // need to keep.
    File[] downloadFiles = null;
    Vector files = unpackFiles();

		downloadFiles = new File[files.size()];

    for (int f=0; f<files.size(); f++)
		{
      downloadFiles[f] = new File(files.get(f).toString());
			downloadFiles[f].deleteOnExit();
    }
    log.logTrace("Unzipping of files finished");
		return (downloadFiles);
  }

  /**
   * the heart of the class. this method handles the retrieving of the file
	 * from the URL and process it depending on the mime type and force unjar flag
   *
   * @returns a Vector of File containing the files downloaded from this URL
   */
  protected Vector unpackFiles() throws IOException
	{
    Vector downloadFiles = new Vector();

    // put the inputstream from the URL into a temporary file
    // and either unzip it or keep it as is dependant upon the mime type
    URL url = new URL(handler.getURL());

    // The last path segment becomes the temp file prefix, e.g. ".../feeds/prices.zip" gives
    // "prices.zip". createTempFile rejects prefixes shorter than three characters.
    String temp = handler.getURL().substring(handler.getURL().lastIndexOf("/")+1);
    if (temp.length() < 3)
    {
      temp = temp + "___";
    }
		// A null suffix makes createTempFile use ".tmp".
		File tempFile = File.createTempFile(temp, null, tempDir);
		tempFile.deleteOnExit();

    log.logInfo("Download of " + handler.getURL() + " into " + tempFile + " Started");

		URLConnection con = null;
    boolean ok = false;
    // Retries without limit for any IOException except an unknown host, which is rethrown at once
    // since waiting cannot resolve it.
    while (!ok)
    {
      try
      {
				con = url.openConnection();
        log.logTrace("Setting Timeout to "+timeout+" seconds");
        con.setConnectTimeout(timeout * 1000);
        con.setReadTimeout(timeout * 1000);
		    con.connect();
        ok = true;
      }
      catch (UnknownHostException uhe)
      {
        throw(uhe);
      }
      catch (IOException ioe)
      {
        log.logWarn("Failed to connect to " + handler.getURL() +
                      " Will sleep and retry in " + delay + " seconds");

        try
        {
          Thread.currentThread().sleep(delay * 1000);
        }
        catch (InterruptedException ie)
        {
          // An interrupt ends the retrying and stops the download.
          ok = true;
          Thread.currentThread().interrupt();
          throw new InterruptedIOException("Interrupted while waiting to connect to " + handler.getURL());
        }
      }
    }

    int len = 0;
		String contentType = con.getContentType();
		BufferedInputStream in = new BufferedInputStream(con.getInputStream());
		BufferedOutputStream out = null;
		byte buf[] = new byte[1024];
    int total = 0;
    try
    {
      out =
          new BufferedOutputStream(new FileOutputStream(tempFile));
    // read returns -1 at end of stream; the loop stops on anything not positive.
    while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
      total = total + len;
    }
    }
    finally
    {
      try
      {
        in.close();
      }
      finally
      {
        if (out != null)
        {
          out.close();
        }
      }
    }

    // stuff has now been downloaded to temp
    log.logError("Download finished "+total);

    // handler type 3 is never force-unjarred
    if ("application/java-archive".equals(contentType) ||
        "application/zip-archive".equals(contentType) ||
        (forceUnJar && (handler.getType() != DeliveryHandler.PTF)))
    {
      // uh-uh we must have a pack of files, lets unzip them
      downloadFiles = unZip(tempFile);
    }
    else
		{
      // just the single file, keep it as downloaded
      downloadFiles.add(tempFile);
    }

    return(downloadFiles);
  }

  /**
   * extracts all the files that are contained in the supplied zip File
   * putting them in a temp area. The temporary areas will be deleted on exit
   * of the JVM
   *
   * @param tempFile contains a zip file
   *
   * @return a Vector of File containing the files unpacked from
   * the original Zip file
   */
	protected Vector unZip(File tempFile) throws IOException
	{
    Vector files = new Vector();

    ZipFile jar = new ZipFile(tempFile);
    ZipEntry entry;
    Enumeration num = jar.entries();
    File newTempFile;

    try
    {
    // Entries are extracted in the order the archive lists them, and the returned Vector keeps
    // that order.
    while (num.hasMoreElements())
    {
      entry = (ZipEntry)num.nextElement();
      InputStream in = new BufferedInputStream(jar.getInputStream(entry));
      BufferedOutputStream out = null;
      try
      {

      // Path separators are flattened so the entry name is a single file name prefix, e.g.
      // "conf/app.xml" becomes "conf_app.xml".
      String prefix = entry.getName().replace('/', '_').replace('\\', '_');
      if (prefix.length() < 3)
      {
        prefix = prefix + "___";
      }
      newTempFile = File.createTempFile(prefix,null,tempDir);
      out =
            new BufferedOutputStream(new FileOutputStream(newTempFile));

      // stored (uncompressed) entries are expected to hold gzipped content
      if (entry.getMethod() == ZipEntry.STORED)
      {
        in = new GZIPInputStream(in);
      }
      int len = 0;
      byte buf[] = new byte[1024];
      while ((len = in.read(buf)) > 0)
      {
        out.write(buf, 0, len);
      }
      }
      finally
      {
        try
        {
          in.close();
        }
        finally
        {
          if (out != null)
          {
            out.close();
          }
        }
      }

      // Extracted files are removed at JVM exit along with the archive's other temp files.
      newTempFile.deleteOnExit();
      files.add(newTempFile);
    }
    }
    finally
    {
      jar.close();
    }
    // The archive is no longer needed once extracted; a failed delete is only logged and does not
    // fail the download.
    if (!tempFile.delete())
    {
      log.logError("Unable to delete zip file: " + tempFile.getAbsolutePath());
    }

    return(files);
  }
}
