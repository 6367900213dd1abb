package uk.co.calvanex.system.util.ffs;

import java.io.IOException;

/**
 * Flat file system; list returns plain names with no paths.
 */
public abstract interface IFileSystem
{

  /**
   * @return the total number of bytes available for file data on the device.
   */
  public long getTotalSpace ();

  /**
   * @return the number of bytes available for storage.
   */
  public long getFreeSpace ();

  /**
   * @return Array of file names.
   */
  public String[] list ();

  /**
   * Create a file by the specified name.
   *
   * @param filename Name of the file to create.
   * @return The file reference.
   * @throws IOException if the file cannot be created.
   */
  public IFileSystemFile create (String filename)
    throws IOException;

  /**
   * Open an existing file.
   *
   * @param filename Name of the file to open.
   * @return The file reference.
   * @throws IOException if the file cannot be opened.
   */
  public IFileSystemFile open (String filename)
    throws IOException;

  /**
   * Closes the device under the file system.
   */
  public void close ()
    throws IOException;

}
