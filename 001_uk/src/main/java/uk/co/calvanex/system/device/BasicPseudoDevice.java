/*
 * Base for input sources that run on their own daemon thread and hand input objects to consumers
 * through a FIFO. start registers the device with InputQueue and launches the thread only once,
 * however often it is called, and destroy stops that thread. Consumers pop entries with getInput,
 * drop them with clearAhead and read the head entry's timestamp through inputTimestamp.
 */
package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.Suicide;

/**
 * Abstract Pseudo Device.
 *
 * <p>Configuration parameters:
 * <ul>
 * <li><code>inputVisible</code> - specifies whether the input should be shown
 * to the user.</li>
 * </ul>
 */
public abstract class BasicPseudoDevice extends BasicSupport implements IInpDeviceEx, Runnable
{
  protected boolean inputVisible = false;

  protected Fifo fifo = new Fifo();

  protected Thread thread;
  protected boolean enabled;

  private boolean started = false;

  public boolean getInputVisible()
  {
    return inputVisible;
  }

  public void setInputVisible(boolean value)
  {
    inputVisible = value;
  }

  public void start()
  {
    super.start();
    // Only the first call registers the device and starts the thread, though super.start runs on
    // every call.
    if(started) return;
    started = true;
    InputQueue.registerDevice(this);
    startImpl();
  }

  public void destroy()
  {
    Suicide.stop(thread);
    super.destroy();
  }

  public String sourceName()
  {
    return getName();
  }

  /**
   * Pop input object.
   *
   * @return Returns Object
   */
  public Object getInput() throws EmptyFifoException
  {
    return fifo.pop();
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void clearAhead()
  {
    if(!fifo.empty()) debug(DEBUG_NORMAL, "thrown away queued input");
    fifo.removeAllElements();
  }

  public long inputTimestamp()
  {
    try {
      Object obj = fifo.peek();
      // Returns -1 when the queue is empty or its head entry carries no timestamp.
      return obj instanceof IInputTimestamp ? ((IInputTimestamp)obj).inputTimestamp() : -1;
    } catch(EmptyFifoException e) {
      return -1;
    }
  }

  protected void startImpl()
  {
    thread = new DebugThread(this, getName());
    // A daemon thread, so it does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  public abstract void  run();
}
