/*
 * Implements a JavaPOS POS keyboard service that reads one-byte usage indices from a device file
 * on a background thread, maps each one to a scan code through a static table, and queues data
 * events. A key listener registered with KeyboardHook tracks the modifier keys, whose bits go into
 * the high byte of each event's key data. open must run before setDeviceEnabled(true), because the
 * reader thread reads the stream that open creates. An event's preDispatch copies its key data
 * into the service, and only then does getPOSKeyData return that key.
 */
package uk.co.calvanex.system.jpos.ca;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService14;

import uk.co.calvanex.system.jpos.BasicService;
import uk.co.calvanex.system.jpos.DispatchedDataEvent;
import uk.co.calvanex.system.jpos.KeyboardHook;

public class USBPOSKeyboard
  extends BasicService
  implements POSKeyboardService14, POSKeyboardConst,
              KeyListener, Runnable
 {
  private Thread thread;
  private InputStream inp;
  private int keyData;
  private int modifiers;
  private boolean capsLock;
  private boolean numLock;
  private boolean scrollLock;
  
  private static Hashtable scancodes = new Hashtable();
  private static final String FILENAME = "USBPOSKeyboard.properties";
  
   private static final int[][] defaultScancodes =
                  { { 0x68, 0x41c },
				    { 0x46, 0x54  },
				    { 0x47, 0x46  },
				    { 0x48, 0xc5  },
				    { 0x53, 0x45  },
				    { 0x69, 0x43c },
				    { 0x6a, 0x445 },
				    { 0x6b, 0x454 },
				    { 0x6c, 0x43d },
				    { 0x6d, 0x443 },
				    { 0x49, 0x52  },
				    { 0x4a, 0x47  },
				    { 0x4b, 0x49  },
				    { 0x6e, 0x44d },
				    { 0x63, 0x43f },
				    { 0x55, 0x440 },
				    { 0x56, 0x441 },
				    { 0x4c, 0x53  },
				    { 0x4d, 0x4f  },
				    { 0x4e, 0x51  },
				    { 0x5f, 0x8   },
				    { 0x60, 0x9   },
				    { 0x61, 0xa   },
				    { 0x57, 0x442 },
				    { 0x6f, 0x447 },
				    { 0x70, 0x449 },
				    { 0x71, 0x44b },
				    { 0x5c, 0x5   },
				    { 0x5d, 0x6   },
				    { 0x5e, 0x7   },
				    { 0x85, 0x44f },
				    { 0x72, 0x448 },
				    { 0x52, 0x48  },
				    { 0x73, 0x43b },
				    { 0x59, 0x2   },
				    { 0x5a, 0x3   },
				    { 0x5b, 0x4   },
				    { 0x67, 0x453 },
				    { 0x50, 0x4b  },
				    { 0x51, 0x50  },
				    { 0x4f, 0x4d  },
				    { 0x7e, 0xb   },
				    { 0x62, 0x43e },
				    { 0x54, 0x34  },
				    { 0x58, 0x1c  } };
  
   /**
    * A properties file that loads replaces the default table entirely; entries are not merged. The
    * working directory is tried first, then the classpath root, and any failure to load or parse
    * it falls back to the built-in defaults.
    */
   static
   { try
     { // First try to load the properties from a local file.
       File file = new File(FILENAME);
       InputStream   stream;
       if(file.exists())
         stream = new FileInputStream(file);
       else
       { // Cannot find the file locally, so try to load from classpath.
         stream = USBPOSKeyboard.class.getResourceAsStream("/"+FILENAME);
       }
       // getResourceAsStream returns null when the resource is absent, and throwing here sends
       // that case to the catch block that loads the defaults.
       if(stream==null)
         throw new IOException();
         
     // Now parse the properties. Map from usage index to keyboard
     // scan code.
       Properties props = new Properties();
       props.load(stream);
       stream.close();
       Enumeration keys = props.keys();
       while(keys.hasMoreElements())
       { String key = (String) keys.nextElement();
         // Integer.decode takes decimal, 0x-prefixed hex or leading-zero octal for both key and
         // value, so a line such as 0x68=0x41c maps usage 0x68 to scan code 0x41c.
         scancodes.put(Integer.decode(key), Integer.decode(
		                            props.getProperty(key)));
       }
     }
     catch(Exception e)
     { // Unable to load/parse properties. Use defaults.
       // A parse error can stop the loop partway, so the entries already loaded are removed before
       // the defaults go in.
       scancodes.clear();
       for(int i = 0 ; i < defaultScancodes.length ; i++)
         scancodes.put(new Integer(defaultScancodes[i][0]),
                       new Integer(defaultScancodes[i][1]));
     }
   }
   
   public void open(String logicalName, EventCallbacks cb)
    throws JposException
   { super.open(logicalName, cb);
     
     // super.open has already run by this point; a device file that cannot be opened is reported
     // as JPOS_E_NOHARDWARE, with the IOException kept as the cause.
     try
     { inp = new FileInputStream("/dev/usb/posk0");
     }
     catch(IOException e)
     { throw new JposException(JposConst.JPOS_E_NOHARDWARE, e.toString(), e);
     }
     // The listener is added only after the device opens, so a failed open leaves no listener
     // registered.
     KeyboardHook.addKeyListener(this);
   }
   
   public void close()
    throws JposException
   { super.close();
     KeyboardHook.removeKeyListener(this);
     // An IOException while closing the stream is ignored, so close still completes.
     try
     { inp.close();
     }
     catch(IOException e)
     { }
   }
   
   public void setDeviceEnabled(boolean deviceEnabled)
   { super.setDeviceEnabled(deviceEnabled);
     if(deviceEnabled)
     { if(thread==null)
       { thread = new Thread(this, toString());
         // As a daemon, the reader thread does not keep the JVM running.
         thread.setDaemon(true);
         thread.start();
       }
     }
     else
     { if(thread!=null)
       { thread.stop();
         // Clearing the reference lets the next enable create a new reader.
         thread = null;
       }
     }
   }
   
   public boolean getCapKeyUp     () { return false; }
   /**
    * Only key-down events are reported, and setEventTypes ignores its value, so the event types
    * cannot change.
    */
   public int     getEventTypes   () { return KBD_ET_DOWN; }
   public void    setEventTypes   (int        value) { }
   public int     getPOSKeyData   () { return keyData; }
   public int     getPOSKeyEventType() { return KBD_ET_DOWN; }
   
   protected String deviceName() { return "USB.POSKeyboard"; }
   protected int deviceVersion() { return 1; }
   protected boolean isExclusive() { return true; }
   
   // Modifier bits: 1 = shift, 2 = control, 4 = meta, 8 = alt.
   public void keyPressed  (KeyEvent e)
   { switch(e.getKeyCode())
     { case KeyEvent.VK_CAPS_LOCK  : capsLock     = !capsLock; break;
       case KeyEvent.VK_SCROLL_LOCK: scrollLock   = scrollLock = !scrollLock; break;
       case KeyEvent.VK_NUM_LOCK   : numLock      = !numLock; break;
       case KeyEvent.VK_CONTROL    : modifiers |= 2; break;
       case KeyEvent.VK_META       : modifiers |= 4; break;
       case KeyEvent.VK_SHIFT      : modifiers |= 1; break;
       case KeyEvent.VK_ALT        : modifiers |= 8; break;
     }
   }
   /**
    * Only the modifier bits are cleared on release, because the lock keys toggle on press alone.
    */
   public void keyReleased (KeyEvent e)
   { switch(e.getKeyCode())
     { case KeyEvent.VK_CONTROL    : modifiers &= ~2; break;
       case KeyEvent.VK_META       : modifiers &= ~4; break;
       case KeyEvent.VK_SHIFT      : modifiers &= ~1; break;
       case KeyEvent.VK_ALT        : modifiers &= ~8; break;
     }
   }
   
   public void keyTyped(KeyEvent e)
   { }
   
   public void run() 
   { while(true)
     { try
       { int usageIndex = inp.read();
         if(usageIndex < 0)
           return; // end of stream
         // An index with no table entry gives 0 and produces no event.
         int scanCode = usageIndexToScanCode(usageIndex);
         
         if(scanCode != 0) 
         { queueDataEvent(new POSKeyboardDataEvent(this, 
                                (scanCode) ^ (modifiers << 8)));
         }
        }
        catch(ThreadDeath t)
        { throw t;
        }
        catch(Throwable t)
        { // Any other exception....
          
          // The stream has failed, so this reader ends; disabling and
          // re-enabling via setDeviceEnabled() starts a fresh one.
          return;
        }
     }
   }
   
   /**
    * Returns 0 for an unmapped index, and run treats 0 as "no key".
    */
   private int usageIndexToScanCode(int usageIndex)
   { Integer i = (Integer) scancodes.get(new Integer(usageIndex));
     return i==null?0:i.intValue();
   }

   public static class POSKeyboardDataEvent
    extends DispatchedDataEvent
   { private int keyData;
     /**
      * The owner reference is transient, so it is not serialized with the event.
      */
     private transient USBPOSKeyboard owner;
   
     public POSKeyboardDataEvent(USBPOSKeyboard owner, int scanCode)
     { super(owner.getEventSource(), 0);
       this.owner = owner;
       keyData = scanCode;
     }
     /**
      * Runs just before the event is delivered, so a listener that calls getPOSKeyData sees this
      * event's key.
      */
     protected void preDispatch() { owner.keyData = keyData; }
   }
}
