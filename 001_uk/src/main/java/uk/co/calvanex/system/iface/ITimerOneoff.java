package uk.co.calvanex.system.iface;

/**
* The oneoff timer is a stateful timer: only one user can have active access
* to it at a time.
* 
* To create a oneoff timer, see the timer element in Poslets.xml
 */
public interface ITimerOneoff extends ISupport {

   /**
    * Requests firing of the timer event.
    * Firing is not allowed when the timer has been put to the paused state
    * or when it is already active.
    */
	public void fireTimer();

}
