/*
 * Emulates an erasable memory device on a RandomAccessFile, where erasing fills 1024-byte blocks
 * with 0xFF. A missing file is created and erased only when a positive size is given. An existing
 * file is used as it is, and its length becomes the device size.
 */
package uk.co.calvanex.system.util.ffs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDriver implements IDriver
{
  private static final int SIZE      = 1024;

  private              RandomAccessFile         file;
  private              byte                     erasedData[] = new byte[SIZE];
  private              long                     size;

  public  FileDriver(String  filename)
    throws IOException
  {
    // -1 means the file must already exist.
    this(filename, -1);
  }

  public  FileDriver(String  filename,
                     long    size)
      throws IOException
  {
    for(int i=0;i<SIZE;i++)
      erasedData[i]  = (byte) 0xFF;

    File target=new File(filename);

    if(! target.exists())
    {
      // With no file and no positive size, there is nothing to create.
      if(size <= 0)
        throw new FileNotFoundException(filename);

      // Only whole blocks are erased: size 2500 erases 2 blocks (2048 bytes), yet memorySize
      // reports 2500.
      file = new RandomAccessFile(target, "rw");

      // Erase file
      for(long i=0;i<size/SIZE;i++)
        erase(i, 1);

      this.size = size;
    }
    else
    {
      file = new RandomAccessFile(target, "rw");
      this.size = file.length();
    }
  }

  // Return details of hardware characteristics
  public  long memorySize()                                 {return size;}
  public  int  eraseSize()                                  {return SIZE;}

  // Reading functions to misc devices
  public  void read(long    position,
                    byte    data[],
                    int     off,
                    int     len)
    throws IOException
  {
    file.seek(position);
    // readFully throws EOFException if fewer than len bytes remain.
    file.readFully(data, off, len);
  }

  // Writing functions to misc devices
  public  void write(long    position,
                     byte    data[],
                     int     off,
                     int     len)
    throws IOException
  {
    file.seek(position);
    file.write(data, off, len);
  }

  // Erase blocks by filling them with 0xFF
  public  void erase(long    block,
                     int     count)
    throws IOException
  {
    // Block n starts at byte n*1024, and each of the count blocks is overwritten with erasedData.
    long position = block * SIZE;

    for(int i=0;i<count;i++)
    {
      write(position, erasedData, 0, SIZE); 
      position += SIZE;
    }
  }

  // Free any system resources associated with the device
  public  void close()
    throws IOException
  {
    file.close();
  }
}
