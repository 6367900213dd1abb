package uk.co.calvanex.system.iface.server;

import java.util.EventListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.iface.IInput;

/**
 * cacheReloadLock is implicitly public static final, so one object is shared by every user of this
 * interface. Code that synchronizes on it waits for every other holder of the lock.
 */
public interface IUpdateListener extends EventListener {

  /* shared lock for cache reloads */
  public static Object cacheReloadLock = new Object();

  /**************************************************************************
   * Get the host name for this update listener
   *
   * @return the host name
   *
   * @exception VException  if an exception occurs
   */
  public String getHostName() throws VException;



  /**************************************************************************
   * Handle the update event.
   *
   * @param event The UpdateEvent that occurred
   *
   * @exception VException if an exception occurs
   */
  public void updateAvailable(UpdateEvent event) throws VException;



  /**************************************************************************
   * Send a mail message
   *
   * @param mailData  the mail data
   *
   * @exception VException if an exception occurs
   */
  public void sendMail(IInput mailData) throws VException;
}
