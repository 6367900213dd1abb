/*
 * Reports POS key presses that the keyboard sends as a four-key sequence: leadin, data key,
 * leadin, then the same data key. While the service is open, a Processor registered with
 * KeyboardHook steps through modes 0 to 3 over that sequence and holds each event in replay in
 * case the sequence breaks. It then queues a POSKeyboardDataEvent and swallows key events until
 * the next release. The event stores a scan code plus modifier bits, which are copied into keyData
 * just before delivery so that getPOSKeyData reports the event being dispatched.
 */
package uk.co.calvanex.system.jpos.ca;

import java.awt.event.KeyEvent;

import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService14;

import uk.co.calvanex.system.jpos.BasicService;
import uk.co.calvanex.system.jpos.DispatchedDataEvent;
import uk.co.calvanex.system.jpos.KeyboardHook;

/**
 * An implementation of a JavaPOS POSKeyboard for the IBM Retail
 * Anpos Keyboard.
 */

public class IBMPOSKeyboard extends BasicService implements POSKeyboardService14, POSKeyboardConst
{
  static final int leadin = KeyEvent.VK_INSERT;

  /**
   * Last delivered key value; only POSKeyboardDataEvent.preDispatch writes it.
   */
  int keyData;

  private KeyProcessor processor;

  public void close() throws JposException
  {
    // The processor is unregistered first, and then its watchdog thread is told to stop.
    KeyboardHook.removeKeyListener(processor);
    processor.stop();
    super.close();
  }

  public void open(String logicalName, EventCallbacks cb) throws JposException
  {
    super.open(logicalName, cb);
    processor = new Processor();
    KeyboardHook.addKeyListener(processor);
  }

  public boolean getCapKeyUp()
  {
    return false;
  }

  public int getEventTypes()
  {
    // Only key-down events are produced, which matches getCapKeyUp returning false.
    return KBD_ET_DOWN;
  }

  public void setEventTypes(int value)
  {
  }

  public int getPOSKeyData()
  {
    return keyData;
  }

  public int getPOSKeyEventType()
  {
    return KBD_KET_KEYDOWN;
  }

  // Implementation starts here

  protected String deviceName()
  {
    return "IBM.POSKeyboard";
  }

  protected int deviceVersion()
  {
    return 1;
  }

  protected boolean isExclusive()
  {
    return true;
  }

  public class Processor extends KeyProcessor
  {
    private int data;
    private boolean recursive;

    public Processor()
    {
      super("POSKeyboard");
    }

    public synchronized void keyPressed(KeyEvent e)
    {
      int modifiers = e.getModifiers();
      // All three handlers ignore events with the meta bit set, so such events never change the
      // sequence state and are never consumed.
      if ((modifiers&KeyEvent.META_MASK) != 0)
        return;

      int keyCode = e.getKeyCode();

      switch (mode)
      {
      case 0: // idle
        if (keyCode == leadin)
        {
          replay.removeAllElements();
          replay.addElement(e);
          e.consume();
          mode = 1;
          notify();
        }
        break;

      case 1: // leadin received
        replay.addElement(e);
        e.consume();
        mode = 2;
        // Any key after the leadin is taken as the data key, including a second leadin.
        data = keyCode;
        break;

      case 2: // data received
        if (keyCode == leadin)
        {
          replay.addElement(e);
          e.consume();
          mode = 3;
        }
        else
        {
          // The breaking key is neither stored nor consumed, so it passes through on its own after
          // the held keys are replayed.
          replayStoredKeys();
          mode = 0;
        }
        break;

      case 3: // leadin and data received
        if (keyCode == data)
        {
          // The bit value 4 is added to the reported modifiers before they are shifted into
          // keyData.
          queueDataEvent(new POSKeyboardDataEvent(IBMPOSKeyboard.this, keyCode, modifiers|4));
          e.consume();
          mode = 4;
        }
        else
        {
          replayStoredKeys();
          mode = 0;
        }
        break;

      case 4: // consume all messages
        e.consume();
        break;
      }
    }

    public synchronized void keyTyped(KeyEvent e)
    {
      int modifiers = e.getModifiers();
      if ((modifiers&KeyEvent.META_MASK) == 0)
        super.keyTyped(e);
    }

    public synchronized void keyReleased(KeyEvent e)
    {
      int modifiers = e.getModifiers();
      if ((modifiers&KeyEvent.META_MASK) == 0)
        super.keyReleased(e);
    }
  }

  public static class POSKeyboardDataEvent extends DispatchedDataEvent
  {
    private transient IBMPOSKeyboard owner;
    private int keyData;

    public POSKeyboardDataEvent(IBMPOSKeyboard owner, int keyCode, int modifiers)
    {
      super(owner.getEventSource(), 0);
      this.owner = owner;
      // The scan code goes in the low byte and the modifiers are shifted up eight bits: F1 with no
      // other modifiers arrives with modifiers 4 and gives 59 | (4<<8) = 1083.
      keyData = keyCodeToScanCode(keyCode)|modifiers<<8;
    }

    protected void preDispatch()
    {
      owner.keyData = keyData;
    }

    private int keyCodeToScanCode(int keyCode)
    {
      switch (keyCode)
      {
      case KeyEvent.VK_BACK_SPACE: return 14; // backspace
      case KeyEvent.VK_TAB: return 15; // tab
      case KeyEvent.VK_ENTER: return 28; // enter
      case KeyEvent.VK_PAUSE: return 69; // pause
      case KeyEvent.VK_ESCAPE: return 1; // Esc
      case KeyEvent.VK_SPACE: return 57; // space
      case KeyEvent.VK_PAGE_UP: return 73; // page up
      case KeyEvent.VK_PAGE_DOWN: return 81; // page down
      case KeyEvent.VK_END: return 79; // end
      case KeyEvent.VK_HOME: return 71; // home
      case KeyEvent.VK_LEFT: return 75; // arrow left
      case KeyEvent.VK_UP: return 72; // arrow up
      case KeyEvent.VK_RIGHT: return 77; // arrow right
      case KeyEvent.VK_DOWN: return 80; // arrow down
      case KeyEvent.VK_F1: return 59; // F1
      case KeyEvent.VK_F2: return 60; // F2
      case KeyEvent.VK_F3: return 61; // F3
      case KeyEvent.VK_F4: return 62; // F4
      case KeyEvent.VK_F5: return 63; // F5
      case KeyEvent.VK_F6: return 64; // F6
      case KeyEvent.VK_F7: return 65; // F7
      case KeyEvent.VK_F8: return 66; // F8
      case KeyEvent.VK_F9: return 67; // F9
      case KeyEvent.VK_F10: return 68; // F10
      case KeyEvent.VK_F11: return 87; // F11
      case KeyEvent.VK_F12: return 88; // F12
      case KeyEvent.VK_DELETE: return 83; // delete
      case KeyEvent.VK_PRINTSCREEN: return 84; // print screen
      case KeyEvent.VK_INSERT: return 82; // insert
      // Keys that are not listed map to scan code 0, which leaves only the modifier bits in
      // keyData.
      default: return 0;
      }
    }
  }
}
