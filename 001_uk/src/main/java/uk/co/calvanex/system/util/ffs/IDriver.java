/*
 * Describes a storage device by its total size and its erase size, with calls to read and write
 * bytes at a position, erase a count of blocks, and close the device.
 */
package uk.co.calvanex.system.util.ffs;

import java.io.IOException;

public interface IDriver
{

  public long memorySize ();

  public int eraseSize ();

  public void read (long position,
                    byte[] data,
                    int offset,
                    int count)
    throws IOException;

  public void write (long position,
                     byte[] data,
                     int offset,
                     int count)
    throws IOException;

  /**
   * The first argument is named a block, unlike the byte positions that read and write take.
   */
  public void erase (long block,
                     int count)
    throws IOException;

  public void close ()
    throws IOException;
}
