/*
 * A JavaPOS POSKeyboard service that sits in front of another keyboard control and remaps the key
 * codes it reports. The loader calls createInstance with the configuration entry. That builds the
 * code mapping from every property whose name and value both parse as integers, and picks up the
 * name of the real device. open then opens that real device, registers this object for its four
 * event kinds and stores the callbacks, so events pass straight through to the application.
 * getPOSKeyData is the only call that changes a result. Every other property and method forwards
 * to the real device, so each of them needs open to have run first.
 */
package uk.co.calvanex.system.jpos.xlate;

import java.util.Enumeration;
import java.util.Hashtable;

import jpos.JposException;
import jpos.POSKeyboard;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService16;

import uk.co.calvanex.system.device.ServiceFactory;

/**.This class converts a standard real POS keyboard into another
 * type via a configuration file.
 *
 * Configuration file entries are as follows:
 *
 * key name				meaning
 * realPOSKeyboard		POSKeyboard role name assigned to actual device
 * number				POS key value to report in place of the key code given as the name
 *
 */
public class POSKeyboardTranslate implements POSKeyboardService16, DataListener, DirectIOListener, ErrorListener, StatusUpdateListener, JposServiceInstanceFactory, JposServiceInstance {

	// Names of the properties that we're reading.
	private static final String REAL_POS_KEYBOARD_NAME = "realPOSKeyboard";

	// Instance variables holding the cached values of the properties.
	private String realPOSKeyboardName = REAL_POS_KEYBOARD_NAME;
	/**
	 * Stays null until open succeeds. Every delegating method dereferences it.
	 */
	private POSKeyboard realPOSKeyboard;
	/**
	 * Null before open and after close. The listener methods test it, so events arriving outside
	 * that window are dropped.
	 */
	private EventCallbacks callbacks;
	//Need to register the keys
	private int[] xlateArray = new int[256];
	/**
	 * The array is a direct table for codes 0 to 255 and starts as the identity. The hash keeps
	 * every configured pair, including codes outside that range, and is only consulted for those.
	 */
	private Hashtable xlateHash = new Hashtable();
	
	// Read the properties and cache their values.
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		// Get realPOSKeyboard device first
		Object prop = entry.getPropertyValue(REAL_POS_KEYBOARD_NAME);
        // Without the property, the name stays at its initial value, which is the property key
        // string itself.
        if ( prop != null ) {
            realPOSKeyboardName = prop.toString();
        }

        //Now add the init of key registrations
        for(int i=0; i<xlateArray.length; ++i) {
        	// The identity fill means any code without a configured mapping is reported unchanged.
        	xlateArray[i] = i;
        }
        // Every property is tried, including realPOSKeyboard. A name or value that Integer.decode
        // rejects throws NumberFormatException, and that pair is skipped silently.
        Enumeration names = entry.getPropertyNames();
        while(names.hasMoreElements()) {
        	String name = (String)names.nextElement();
        	Object value = entry.getPropertyValue(name);
        	try {
	        	// Integer.decode accepts decimal, "0x" or "#" hex, and a leading 0 as octal. So a
	        	// property "0x41" with value "66" maps 65 to 66, while "010" means key 8.
	        	Integer key = Integer.decode(name);
	        	Integer val = Integer.decode(value.toString());
	        	// Names that decode to the same number, such as "65" and "0x41", overwrite each
	        	// other, and whichever is enumerated last wins.
	        	xlateHash.put(key, val);
	        	int k = key.intValue();
	        	// The range check keeps negative or large codes out of the table; those are served
	        	// only by the hash.
	        	if(k>=0 && k<xlateArray.length)
	        		xlateArray[k] = val.intValue();
        	}
        	catch(NumberFormatException e) {}
        }
        
        //No exception means we're okay.
        return this;
	}
	
	public void deleteInstance() {}

    public int getDeviceServiceVersion() {
        return 1006001;
    }


    /**
     * The logicalName passed in is not used. The configured real device name is opened instead.
     * The listeners are attached before callbacks is set, so an event in that gap is dropped by
     * the null checks.
     */
    public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
        //Open service for real keyboard
        realPOSKeyboard = (POSKeyboard)uk.co.calvanex.system.device.ServiceFactory.openControl(realPOSKeyboardName, "POSKeyboard");
        //Add listeners
		realPOSKeyboard.addDataListener(this);
        realPOSKeyboard.addDirectIOListener(this);
        realPOSKeyboard.addErrorListener(this);
        realPOSKeyboard.addStatusUpdateListener(this);
        this.callbacks = eventCallbacks;
    }
    
    /**
     * Callbacks are cleared first, so events fired while the listeners are detached and the device
     * closes are not forwarded.
     */
    public void close() throws JposException {
        this.callbacks = null;
		realPOSKeyboard.removeDataListener(this);
        realPOSKeyboard.removeDirectIOListener(this);
        realPOSKeyboard.removeErrorListener(this);
        realPOSKeyboard.removeStatusUpdateListener(this);
        realPOSKeyboard.close();
    }
    
	//POSKeyboard Instance Methods
    
    //translate the key code reported by the real keyboard
	public int getPOSKeyData() throws JposException {
		// Example: a raw 65 with "65"="13" configured returns xlateArray[65], which is 13. A raw
		// 300 is looked up in the hash, and a raw -1 with no hash entry is returned as -1.
		int i = realPOSKeyboard.getPOSKeyData();
		if(i < 0 || i >= xlateArray.length) {
			//same as passed, or look it up in the hash
			Integer ii = new Integer(i);
			ii = (Integer)xlateHash.get(ii);
			if(ii != null)
				i = ii.intValue();				
		}
		else
			//get what's in the array
			i = xlateArray[i];

		return i;
	}

	/**
	 * This and the following methods pass straight to the real device, including claim, enable and
	 * DataEventEnabled, so the application's state changes act on that device.
	 */
	public boolean getCapKeyUp() throws JposException {
		return this.realPOSKeyboard.getCapKeyUp();
	}
	public int getCapPowerReporting() throws JposException {
		return this.realPOSKeyboard.getCapPowerReporting();
	}
    public boolean getAutoDisable() throws JposException {
    	return this.realPOSKeyboard.getAutoDisable();
    }
    public void setAutoDisable(boolean autoDisable) throws JposException {
    	this.realPOSKeyboard.setAutoDisable(autoDisable);
	}
	public String getCheckHealthText() throws JposException {
		return this.realPOSKeyboard.getCheckHealthText();
	}
	public boolean getClaimed() throws JposException {
		return this.realPOSKeyboard.getClaimed();
	}
    public boolean getDataEventEnabled() throws JposException {
    	return this.realPOSKeyboard.getDataEventEnabled();
    }
    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
        this.realPOSKeyboard.setDataEventEnabled(dataEventEnabled);
    }
	public int getDataCount() throws JposException {
		return this.realPOSKeyboard.getDataCount();
	}
	public boolean getDeviceEnabled() throws JposException {
		return this.realPOSKeyboard.getDeviceEnabled();
	}
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		this.realPOSKeyboard.setDeviceEnabled(deviceEnabled);
	}
	public String getDeviceServiceDescription() throws JposException {
		return this.realPOSKeyboard.getDeviceServiceDescription();
	}
	public int getEventTypes() throws JposException {
		return this.realPOSKeyboard.getEventTypes();
	}
	public void setEventTypes(int eventTypes) throws JposException {
		this.realPOSKeyboard.setEventTypes(eventTypes);
	}
    public boolean getFreezeEvents() throws JposException {
    	return this.realPOSKeyboard.getFreezeEvents();
    }
    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        this.realPOSKeyboard.setFreezeEvents(freezeEvents);
    }
	public String getPhysicalDeviceDescription() throws JposException {
		return this.realPOSKeyboard.getPhysicalDeviceDescription();
	}
	public String getPhysicalDeviceName() throws JposException {
		return this.realPOSKeyboard.getPhysicalDeviceName();
	}
	public int getPOSKeyEventType() throws JposException {
		return this.realPOSKeyboard.getPOSKeyEventType();
	}
	public int getPowerNotify() throws JposException {
		return this.realPOSKeyboard.getPowerNotify();
	}
	public void setPowerNotify(int powerNotify) throws JposException {
		this.realPOSKeyboard.setPowerNotify(powerNotify);
	}
	public int getPowerState() throws JposException {
		return this.realPOSKeyboard.getPowerState();
	}
	public int getState() throws JposException {
		return this.realPOSKeyboard.getState();
	}
	public void claim(int timeout) throws JposException {
		this.realPOSKeyboard.claim(timeout);
	}
	public void release() throws JposException {
		this.realPOSKeyboard.release();
	}
    public void clearInput() throws JposException {
		this.realPOSKeyboard.clearInput();
	}
	public void checkHealth(int level) throws JposException {
		this.realPOSKeyboard.checkHealth(level);
	}
    public void directIO(int command, int[] data, Object object) throws JposException {
		this.realPOSKeyboard.directIO(command, data, object);
	}
    
    //Listener methods

    public void dataOccurred(DataEvent e) {
    	// Data events reach the application untranslated. The code is only remapped when the
    	// application reads getPOSKeyData afterwards.
    	if(this.callbacks != null)
    		this.callbacks.fireDataEvent(e);
    }

    public void directIOOccurred(DirectIOEvent e) {
    	if(this.callbacks != null)
    		this.callbacks.fireDirectIOEvent(e);
    }

    public void errorOccurred(ErrorEvent e) {
    	if(this.callbacks != null)
    		this.callbacks.fireErrorEvent(e);
    }

    public void statusUpdateOccurred(StatusUpdateEvent e) {
    	if(this.callbacks != null)
    		this.callbacks.fireStatusUpdateEvent(e);
    }
}
