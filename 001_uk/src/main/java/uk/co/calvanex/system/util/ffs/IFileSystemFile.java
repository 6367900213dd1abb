package uk.co.calvanex.system.util.ffs;

import java.io.IOException;

/**
 * Handle to one stored file. In FileSystem, read, write, erase and close need it open and delete
 * needs it closed. getSize counts whole allocated clusters, so it can exceed the bytes written.
 * Names longer than twelve chars are refused by rename and create.
 */
public interface IFileSystemFile
{
  /**
   * @return The name of this file.
   */
  public String getName ();

  /**
   * Get the size of the file.
   */
  public long getSize ();

  /**
   * Read bytes from this file into the specified byte array.
   *
   * @param position A long indicating the position within the file measured in bytes from
   *        the beginning of the file at which to read.
   * @param data The buffer into which the data is read.
   * @param offset An int indicating the starting offset within data of the data read.
   * @param length An int indicating the number of bytes to read.
   * @throws IOException if an I/O error occurs.
   */
  public void read (long position,
                    byte[] data,
                    int offset,
                    int length)
    throws IOException;

  /**
   * Write bytes from the specified byte array to this file.
   *
   * @param position A long indicating the position within the file measured in bytes from
   *        the beginning of the file at which to write.
   * @param data The buffer from which the data is written.
   * @param offset An int indicating the starting offset within data of the data used.
   * @param length An int indicating the number of bytes to write.
   * @throws IOException if an I/O error occurs.
   */
  public void write (long position,
                     byte[] data,
                     int offset,
                     int length)
    throws IOException;

  /**
   * Erase this file.
   *
   * @throws IOException if the file cannot be erased.
   */
  public void erase ()
    throws IOException;

  /**
   * Close this file.
   *
   * @throws IOException if the file cannot be closed.
   */
  public void close ()
    throws IOException;

  /**
   * Change the name of this file.
   *
   * @throws IOException if the file cannot be renamed.
   */
  public void rename (String filename)
    throws IOException;

  /**
   * Delete this file and its contents.
   *
   * @throws IOException if the file cannot be deleted.
   */
  public void delete ()
    throws IOException;

}
