/*
 * Stores a byte file as a directory of 4096-byte pages, each a separate file named by its page
 * number. Pages are read from disc, or else from classpath resources under the same path. readFile
 * and writeFile split each request at page boundaries and open each page only for its part,
 * closing it at once, so closeFile has nothing to do. filesize tracks the end of data for writable
 * files.
 */
package uk.co.calvanex.system.util.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ZippedBufferedFile extends BufferedFile
{
  private static final int    BUFSIZE = 4096;
  /**
   * Masks an offset to its position within a page; this works because BUFSIZE is a power of two.
   */
  static       final long     BUFMASK = (long) (BUFSIZE-1);

  private              String fileBase;
  private              String resourceBase;
  private              boolean readOnly;
  private              long   filesize;

  public  ZippedBufferedFile(String  basename,
                             boolean readWrite)
  {
    fileBase     = basename.replace('/', File.separatorChar) + File.separator;
    resourceBase = "/" + basename.replace(File.separatorChar, '/') + "/";
    readOnly     = ! readWrite;

    // A writable file already on disc starts at the size of the pages it holds.
    String pages[] = readWrite ? new File(fileBase).list() : null;

    // list() returns null when the directory is missing, which leaves filesize at 0, and names
    // that are not numbers are skipped. Page "0" of 4096 bytes and page "2" of 100 bytes give
    // 2*4096+100 = 8292.
    if(pages != null)
      for(int i = 0; i < pages.length; i++)
        try
        {
          long end = Long.parseLong(pages[i]) * BUFSIZE + new File(fileBase+pages[i]).length();

          if(filesize < end)
            filesize = end;
        }
        catch(NumberFormatException e)
        {}
  }

  protected int  readFile(long offset, byte data[])
      throws IOException
  {
    int     off    = 0;
    int     len    = data.length;
    int     count  = 0;
    InputStream in;

    // A writable file is read only up to the size on disc when opened or written since. A read-only
    // file is read until a page is missing.
    if(readOnly || (offset <= filesize))
      while(len > 0)
      {
        // Offset 5000 gives bufva 904, page "1" and at most 3192 bytes from this page.
        int  bufva     = (int) (offset&BUFMASK);
        String page    = Long.toString((offset - bufva) / (long) BUFSIZE);
        int  toread    = BUFSIZE-bufva;

        // Read from the real or resource file
        try
        {
          in = new FileInputStream(fileBase+page);
        }
        catch(FileNotFoundException e)
        {
          in = getClass().getResourceAsStream(resourceBase+page);

          // A page missing both on disc and as a resource ends the read with the bytes read so
          // far.
          if(in == null)
            return count;
        }

        try
        {
          if(toread > len) toread = len;

          while(bufva > 0)
          {
            long sk = in.skip(bufva);

            bufva -= sk;

            if(sk == 0)
              return count;
          }         

          // offset and len advance before the read, so a short read below returns count rather
          // than retrying.
          offset += toread;
          len    -= toread;

          while(toread > 0)
          {
        
            int sr = in.read(data, off, toread);

            if(sr <= 0)
              return count;

            count  += sr;
            off += sr;
            toread -= sr;
          }
        }
        finally
        {
          in.close();
        }
      }

    return count;
  }

  protected void writeFile(long offset, byte data[], int len)
      throws IOException
  {
    if(readOnly)
      throw new IOException("File is read-only");

    int off = 0;

    while(len > 0)
    {
      int bufva     = (int) (offset&BUFMASK);
      String page   = Long.toString((offset - bufva) / (long) BUFSIZE);
      int towrite   = BUFSIZE-bufva;

      // Write the (possibly partial) disc cluster
      RandomAccessFile raf = new RandomAccessFile(fileBase+page, "rw");

      if(towrite > len)
        towrite   = len;

      try
      {
        raf.seek(bufva);
        raf.write(data, off, towrite);
      }
      finally
      {
        raf.close();
      }

      offset += towrite;
      off    += towrite;
      len    -= towrite;
    }

    // After the loop len is 0, so filesize grows to the end of this write. For example, offset
    // 4000 with len 200 writes 96 bytes to page 0 and 104 bytes to page 1, ending at 4200.
    if(filesize < offset + len)
      filesize = offset + len;
  }

  protected void closeFile()
  {}
}
