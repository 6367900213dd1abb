/*
 * Timer that queues one input after the timeout whatever enabled is; each fireTimer starts a new
 * daemon thread that runs a single round.
 */
package uk.co.calvanex.system.device;

import uk.co.calvanex.system.iface.ITimerOneoff;
import uk.co.calvanex.util.DebugThread;

public class TimerOneoff extends Timer implements ITimerOneoff
{

  public TimerOneoff()
  {
    always = true;
    once = true;
  }

  public void fireTimer()
  {
    thread = new DebugThread(this, getName());
    thread.setDaemon(true);
    thread.start();
  }

  protected void startImpl()
  {
  }

}
