/*
 * Reads per-door people counts from a JavaPOS traffic counter control and, when a timeout is set,
 * posts them as input events from a background thread. openJpos opens, claims and enables the
 * control and caches how many doors it reports, and every count getter and the polling loop
 * iterate over that cached number. start launches the daemon poller at most once. run sleeps,
 * reads each door, pushes a Data snapshot onto the inherited fifo, wakes listeners and optionally
 * resets the counters. Driver errors are queued through queueError rather than thrown to callers.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposException;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.iface.ITrafficCounter;
import uk.co.calvanex.system.iface.ITrafficCounterInput;
import uk.co.calvanex.system.jpos.services.TrafficCounterControl12;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.Suicide;

public class TrafficCounter
  extends BasicInputDevice
  implements ITrafficCounter, Runnable {

  private TrafficCounterControl12 trafficCounterDriver;
  private Thread                  thread;
  /**
   * Polling interval in minutes; zero means start creates no polling thread at all.
   */
  private int                     timeout;
  private boolean                 autoReset;
  /**
   * Filled in by openJpos; until then it is zero, so getCount() returns an empty array and
   * getTotal() returns 0.
   */
  private int                     doors;

  public TrafficCounter() {
    this.inputVisible = false;
  }

  public int getTimeout() {
    return this.timeout;
  }

  public void setTimeout(int value) {
    this.timeout = value;
  }

  public boolean getAutoReset() {
    return this.autoReset;
  }

  public void setAutoReset(boolean value) {
    this.autoReset = value;
  }

  public int getDoors() {
    return this.doors;
  }

  public int getCount(int door) {
    try {
      return this.trafficCounterDriver.getCount(door);
    }
    catch (JposException e) {
      ((BasicDevice) this).queueError(e);
      // A failed read counts as zero, so the array and total methods still return a result after
      // an error.
      return 0;
    }
  }

  public int[] getCount() {
    int[] counts = new int[this.doors];
    for (int i = 0; i < this.doors; i++) {
      counts[i] = this.getCount(i);
    }
    return counts;
  }

  public int getTotal() {
    int total = 0;
    for (int i = 0; i < this.doors; i++) {
      total += this.getCount(i);
    }
    return total;
  }

  public void resetAll() {
    try {
      this.trafficCounterDriver.resetAll();
    }
    catch (JposException e) {
      ((BasicDevice) this).queueError(e);
    }
  }

  public void start() {
    super.start();
    // The null check stops repeated start calls from creating a second poller.
    if (this.thread == null && this.timeout != 0) {
      this.thread = new DebugThread(this, ((BeansApplet) this).getName());
      this.thread.setDaemon(true);
      this.thread.start();
    }
  }

  public void destroy() {
    Suicide.stop(this.thread);
    super.destroy();
  }

  public void clearAhead() {
  }

  protected String deviceName() {
    return "TrafficCounter";
  }

  protected BaseControl openJpos()
    throws JposException {
    this.trafficCounterDriver =
        (TrafficCounterControl12) ((BasicDevice) this).controlLoader.
      openControl(((BasicDevice) this).getLogicalName(), "TrafficCounter");
    ((BaseControl) this.trafficCounterDriver).claim(1000);
    ((BaseControl) this.trafficCounterDriver).setDeviceEnabled(true);
    // Cached here so later loops size their arrays without asking the driver each time.
    this.doors = this.trafficCounterDriver.getDoors();
    return this.trafficCounterDriver;
  }

  public void run() {
    while (true) {
      try {
        // wait the configured number of minutes between readings
        Thread.sleep(this.timeout * (long) 60000);
        int[] count = new int[this.doors];
        int total = 0;
        // For two doors reading 3 and 5, the snapshot holds the array {3, 5} and a total of 8.
        for (int i = 0; i < this.doors; i++) {
          count[i] = this.trafficCounterDriver.getCount(i);
          total += count[i];
        }
        super.fifo.push(new Data(((BeansApplet) this).getName(),
                                 count,
                                 total,
                                 super.inputVisible));
        InputQueue.tellListener();
        // The reset comes after the push, so the counters restart only once this interval's
        // readings are queued.
        if (this.autoReset) {
          this.trafficCounterDriver.resetAll();
        }
      }
      catch (JposException e) {
        ((BasicDevice) this).queueError(e);
      }
      catch (ThreadDeath t) {
        // ThreadDeath is rethrown so that stopping the thread ends the loop instead of the
        // catch-all below swallowing it.
        throw t;
      }
      catch (Throwable t) {
        // Any other failure is logged and polling carries on with the next sleep.
        debug(DEBUG_EXCEPTION, t.toString());
      }
    }
  }

  public static class Data
    extends Input
    implements ITrafficCounterInput {

    private int[] count;
    private int   total;

    public Data(String name,
                int[] count,
                int total,
                boolean inputVisible) {
      // The total doubles as the event's generic value.
      super(name, new Integer(total), true, inputVisible);
      this.count = count;
      this.total = total;
    }

    public int getDoors() {
      return this.count.length;
    }

    public int getCount(int door) {
      return this.count[door];
    }

    public int[] getCount() {
      // Returns the stored array itself, not a copy.
      return this.count;
    }

    public int getTotal() {
      return this.total;
    }

  }

}
