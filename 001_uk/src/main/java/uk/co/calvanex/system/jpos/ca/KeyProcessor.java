/*
 * Base state machine for recognising leadin key sequences. Subclasses move mode in keyPressed,
 * while this class stores or swallows typed and released keys to match. Mode 0 is idle, modes 1 to
 * 3 hold events in replay, and mode 4 swallows events until a release. A daemon thread, woken by
 * notify when the leadin arrives, waits 500 ms; if the sequence has not finished by then, it
 * replays the held keys and resets to idle.
 */
package uk.co.calvanex.system.jpos.ca;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import uk.co.calvanex.system.jpos.KeyboardHook;

/**
 * The IBM retail keyboard KeyListener. Works by watching for a special
 * key code leadin sequence. Anything else is passed through.
 */

public abstract class KeyProcessor implements KeyListener, Runnable
{
  protected Vector replay = new Vector();
  protected int mode;
  private boolean stopped;

  public KeyProcessor(String name)
  {
    // The thread starts in the constructor, so each instance owns one watchdog thread from
    // creation until stop.
    Thread thread = new Thread(this, name);
    thread.setDaemon(true);
    thread.start();
  }

  public synchronized void stop()
  {
    stopped = true;
    notify();
  }

  public abstract void keyPressed(KeyEvent e);

  public synchronized void keyTyped(KeyEvent e)
  {
    switch (mode)
    {
    case 1: // sequence in progress
    case 2:
    case 3:
      replay.addElement(e);
      e.consume();
      break;

    case 4: // consume all keys
      e.consume();
      break;
    }
  }

  public synchronized void keyReleased(KeyEvent e)
  {
    switch (mode)
    {
    case 1: // sequence in progress
    case 2:
    case 3:
      replay.addElement(e);
      e.consume();
      break;

    case 4: // consume all keys
      e.consume();
      // The first release after a completed sequence ends the swallowing.
      mode = 0;
      break;
    }
  }

  protected void replayStoredKeys()
  {
    for (int i = 0; i < replay.size(); i++)
    {
      KeyEvent e = (KeyEvent)replay.elementAt(i);
      // Fresh copies are dispatched because the stored events were consumed.
      KeyboardHook.dispatchEvent(
        new KeyEvent((Component)e.getSource(), e.getID(), e.getWhen(), e.getModifiers(),
          e.getKeyCode(), e.getKeyChar()));
    }
  }

  public void run()
  {
    while (!stopped)
      try
      {
        synchronized (this)
        {
          wait();
        }
        if (mode != 0)
        {
          Thread.sleep(500);
          synchronized (this)
          {
            // Mode is checked again under the lock because a key handler may have finished or
            // reset the sequence during the sleep.
            if (mode != 0)
            {
              replayStoredKeys();
              mode = 0;
            }
          }
        }
      }
      catch (ThreadDeath t)
      {
        throw t;
      }
      catch (Throwable t)
      {
      }
  }
}
