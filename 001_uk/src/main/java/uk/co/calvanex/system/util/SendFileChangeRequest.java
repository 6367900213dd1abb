package uk.co.calvanex.system.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts a file's bytes to a servlet URL, with the file name and target directory details carried
 * as request headers.
 */
public class SendFileChangeRequest
{
	public static void sendRequest(File file, URL url, String targetDir, String targetDirParam)
	  throws IllegalArgumentException, IOException
  {
    int c = 0;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The whole file is buffered in memory before anything is sent.
    FileInputStream fis = new FileInputStream(file);
    
    while((c = fis.read()) != -1)
    {
      baos.write((byte)c);
    }
    fis.close();
    
    byte[] bytesToSend = baos.toByteArray();
    
    write(file.getName(), bytesToSend, url, targetDir, targetDirParam);
  }

/**
 * Sends the filename & (targetDir or targetDirParam) across as request headers, and sends the file bytes as content.
 * @param fileName
 * 			the name of the file e.g. "account.07Apr2004.csv"
 * @param fileBytes
 * 			the contents of the file
 * @param url
 * 			a URL object e.g. "http://localhost:8080/data/FileChangeRequestServlet"
 * @param targetDir
 * 			the target directory, sent as the "targetdir" header
 * @param targetDirParam
 * 			the name of the target directory parameter, sent as the "targetdirparam" header
 */
  private static void write(String fileName, byte[] fileBytes, URL url, String targetDir, String targetDirParam) 
    throws IllegalArgumentException, IOException
  {
    // Checked before connecting, so no request goes out without a target.
    if ( targetDir == null && targetDirParam == null ) throw new IllegalArgumentException("At least one of targetDir and targetDirParam must be set");
    
    URLConnection con = url.openConnection();
    // Output must be enabled before getOutputStream is called; for HTTP this makes the request a
    // POST.
    con.setDoOutput(true);
    con.setDoInput(true);
    con.setRequestProperty("filename", fileName);
    if ( targetDir != null ) 
    {
    	con.setRequestProperty("targetdir", targetDir);
    }
    if ( targetDirParam != null ) 
    {
    	con.setRequestProperty("targetdirparam", targetDirParam);
    }

    OutputStream os = con.getOutputStream();
    // Write the request content
    os.write(fileBytes);
    os.flush();
    os.close();
    
    // Opening the response stream makes sure the request has been sent.
    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
    in.close();
  }

  public static void main(String[] args) throws Exception
  {
  	if ( args.length == 0 ) 
  	{
  		System.err.println("Usage:");
  		System.err.println(" java uk.co.calvanex.system.util.SendFileChangeRequest <filename> [<host> [<port>]]");
  		System.err.println("Defaults:");
  		System.err.println(" <host> = localhost");
  		System.err.println(" <port> = 8080");
  		System.exit(1);
  	}
  	String host = "localhost";
  	String port = "8080";
  	if ( args.length > 1 ) host = args[1];
    // The port is only taken when exactly three arguments are given; any extra arguments leave the
    // default.
    if ( args.length == 3 ) port = args[2];
    
    File file = new File(args[0]);
    // Only the parameter name is sent, never a directory.
    SendFileChangeRequest.sendRequest(file, new URL("http://" + host + ":" + port + "/data/FileChangeRequestServlet"), null, "ibmStorePayDataDir");
  }
}
