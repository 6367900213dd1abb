package uk.co.calvanex.system.iface.server;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInputEx;

/**
 * getOperation returns one of the codes 1 or 2. These are compile-time constants that are inlined
 * into callers, so changing a value means rebuilding those callers.
 */
public interface ICacheControllerInput extends IInputEx
{

  /**
    * Writes writable cache to files
    */
  public static final int WRITE_CACHE_TO_FILES = 1;

  /**
    * Read writable cache files from server
    */
  public static final int READ_CACHE_FILES_FROM_SERVER = 2;


  /**************************************************************************
   * gets operation
   *
   * @return  the operation
   */
  public int getOperation();



  /**************************************************************************
   * gets exception
   *
   * @return  the exception
   */
  public PosException getException();
}
