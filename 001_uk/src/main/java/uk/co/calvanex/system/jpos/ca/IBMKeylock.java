/*
 * Turns a key sequence from the keyboard into keylock position changes. This service forwards each
 * key event to a Processor; when the leadin key is followed by one of the keyData keys, the
 * Processor calls setKeyPosition and swallows key events until the next key release. Any other key
 * after the leadin makes it replay the held leadin and return to idle.
 */
package uk.co.calvanex.system.jpos.ca;

import java.awt.event.KeyEvent;

import jpos.JposException;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.jpos.Keylock;

/**
 * An implementation of a JavaPOS Keylock service for the IBM
 * Retail Anpos Keyboard.
 */

public class IBMKeylock extends Keylock
{
  /**
   * Key code and required modifier mask, compared against the masked modifiers of a pressed key.
   */
  static final int[] leadin = { KeyEvent.VK_F8, 0 };
  static final int[][] keyData = { {KeyEvent.VK_F9, 0}, {KeyEvent.VK_T, 0} };
  private Processor processor;

  public void close() throws JposException
  {
    super.close();
    processor.stop();
  }

  public void open(String logicalName, EventCallbacks cb) throws JposException
  {
    processor = new Processor();
    super.open(logicalName, cb);
  }

  public void keyPressed(KeyEvent e)
  {
    processor.keyPressed(e);
  }

  public void keyTyped(KeyEvent e)
  {
    processor.keyTyped(e);
  }

  public void keyReleased(KeyEvent e)
  {
    processor.keyReleased(e);
  }

  // Implementation starts here

  protected String deviceName()
  {
    return "IBM.Keylock";
  }

  protected int deviceVersion()
  {
    return 1;
  }

  protected int[][] keyData()
  {
    return keyData;
  }

  public class Processor extends KeyProcessor
  {
    public Processor()
    {
      super("Keyboard");
    }

    public synchronized void keyPressed(KeyEvent e)
    {
      int keyCode = e.getKeyCode();
      // Only the four modifier bits are kept, so other flag bits in the event do not prevent an
      // exact match.
      int modifiers = e.getModifiers()&(KeyEvent.SHIFT_MASK|KeyEvent.CTRL_MASK|
              KeyEvent.ALT_MASK|KeyEvent.META_MASK);
      switch (mode)
      {
      case 0: // idle
        if (keyCode == leadin[0] && modifiers == leadin[1])
        {
          replay.removeAllElements();
          replay.addElement(e);
          e.consume();
          mode = 1;
          notify();
        }
        break;

      case 1: // looking for command code
        for (int i = 0; i < keyData.length; i++)
          if (keyCode == keyData[i][0] && modifiers == keyData[i][1])
          {
            // The row index is zero based and positions start at 1, so F9 gives position 1 and T
            // gives position 2.
            setKeyPosition(i+1);
            e.consume();
            // Mode 4 swallows further events until the next key release, when KeyProcessor returns
            // to idle.
            mode = 4;
          }

        if (mode == 1)
        {
          // Only the leadin is replayed; the current key is not consumed, so it passes through by
          // itself.
          replayStoredKeys();
          mode = 0;
        }
        break;

      case 4: // consume all keys
        e.consume();
        break;
      }
    }
  }
}
