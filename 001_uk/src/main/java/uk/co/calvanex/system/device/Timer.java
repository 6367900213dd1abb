/*
 * Pseudo device that, every timeout seconds, queues an input named after itself and wakes the
 * input listener, but only while enabled or when always is set. The loop repeats until once is
 * true, and at least one round always runs.
 */
package uk.co.calvanex.system.device;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.util.InputQueue;

public class Timer extends BasicPseudoDevice
{

  private int timeout = 1;
  protected boolean once = false;
  protected boolean always = false;

  public Timer()
  {
    name = "timer";
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int newValue)
  {
    timeout = newValue;
  }

  public void run()
  {
    do
    {
      try
      {
        // timeout is in seconds, hence the factor of 1000 for sleep.
        Thread.sleep(timeout*1000);
        if(enabled || always)
        {
          debug(DEBUG_NORMAL, "queue input");
          fifo.push(new Input(getName(), "", true, inputVisible));
          InputQueue.tellListener();
        }
      }
      catch(ThreadDeath t)
      {
        throw t;
      }
      catch(Throwable t)
      {
        debug(DEBUG_EXCEPTION, t.toString());
      }
    }
    while(!once);
  }

}
