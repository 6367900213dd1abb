/*
 * Presents a remote line display service as a local LineDisplayControl12 by forwarding every
 * property read, property write and method call to the ILineDisplayControl12Ex helper given to the
 * constructor. Each call follows the same pattern: it invokes the helper and returns its result.
 * When RMI fails, the RemoteException is turned into a FatalError that carries the nested cause if
 * there is one, otherwise the RemoteException itself. Nothing about the device is cached here, so
 * every getter is a remote round trip that reflects what the service reports at that moment. The
 * only local state is the listener table, which maps each caller's DirectIOListener to the remote
 * wrapper registered with the helper, so that the same wrapper can later be unregistered.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.LineDisplayControl12;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * Client wrapper class for the <code>LineDisplayControl12</code> service.
 * 
 */
public class LineDisplayControl12Wrapper extends BasicRmiClient implements LineDisplayControl12 {
	/* Class fields */
	private Hashtable listeners = new Hashtable();
	/**
	 * Remote stub that receives every call. It is set once in the constructor and never replaced.
	 * No method checks it for null, so a null helper shows up as a NullPointerException on the
	 * first call made through the wrapper.
	 */
	private ILineDisplayControl12Ex helper;
	
	/**
	 * Wrapper Class Constructor
	 */		
	public LineDisplayControl12Wrapper(ILineDisplayControl12Ex helper) {
	    // Save Remote Object
		this.helper = helper;
	}
	
	
	/* ----------------------------------------------------------------------- */
	/* Logical Device Properties and Methods */
	/* ----------------------------------------------------------------------- */
	
    /**
     * @see jpos.BaseControl#open(java.lang.String)
   	 * @throws jpos.JposException Thrown when an error is encountered while opening the device.
     */
    public void open(String logicalName) throws JposException {
		// Only RemoteException is caught, so a JposException raised by the service for this
		// logical name propagates to the caller unchanged.
		try { helper.open(logicalName); } catch (RemoteException e) { 	
			// RemoteException.detail holds the nested cause. Rethrowing it gives the caller the
			// server-side failure rather than the RMI envelope, and falling back to e itself
			// covers a RemoteException that has no cause.
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
    
    /**
     * @see jpos.BaseControl#close()
   	 * @throws jpos.JposException Thrown when an error is encountered while closing the device.
     */
    public void close() throws JposException {
		// No local state is reset on close, so entries in the listener table stay there until
		// removeDirectIOListener is called for them.
		try { helper.close(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
    
	public String getCheckHealthText() throws JposException {
		// Fetched from the helper on every call; this class keeps no copy of the text produced by
		// checkHealth.
		try { return helper.getCheckHealthText(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	public boolean getClaimed() throws JposException {
		// Claim state is not tracked locally. claim and release below change it only through the
		// helper, and this method reads it back from there.
		try { return helper.getClaimed(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	/**
	 * This method declares no checked exception, so the FatalError thrown here must be unchecked.
	 * That is what lets every method in the class use the same rethrow without changing its
	 * signature.
	 */
	public String getDeviceControlDescription() {
		try { return helper.getDeviceControlDescription(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	/**
	 * Returns the control version as the remote service answers it, not a constant held by this
	 * client class.
	 */
	public int getDeviceControlVersion() {
		try { return helper.getDeviceControlVersion(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	public boolean getDeviceEnabled() throws JposException {
		try { return helper.getDeviceEnabled(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	/**
	 * The enabled flag lives only on the service side. Nothing changes locally before or after the
	 * call, so a failed call leaves no partial change in this object.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		try { helper.setDeviceEnabled(deviceEnabled); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	public String getDeviceServiceDescription() throws JposException {
		try { return helper.getDeviceServiceDescription(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	/**
	 * The service version is returned as the int the helper sends, with no conversion and no
	 * comparison against getDeviceControlVersion.
	 */
	public int getDeviceServiceVersion() throws JposException {
		try { return helper.getDeviceServiceVersion(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	public boolean getFreezeEvents() throws JposException {
		try { return helper.getFreezeEvents(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	/**
	 * Only the service's flag changes; the listener table and its wrappers are not touched by
	 * freezing or unfreezing.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		try { helper.setFreezeEvents(freezeEvents); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	public String getPhysicalDeviceDescription() throws JposException {
		try { return helper.getPhysicalDeviceDescription(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}
	
	/**
	 * Like the other string properties, the name is returned exactly as the helper sends it,
	 * including null.
	 */
	public String getPhysicalDeviceName() throws JposException {
		try { return helper.getPhysicalDeviceName(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
	}

    /**
     * Declared without throws, so the only failures a caller can see here are the unchecked
     * FatalError or a runtime exception from the helper call.
     */
    public int getState() {
		try { return helper.getState(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
	
    /**
     * The timeout is passed on unchecked. Any waiting happens inside the synchronous helper call,
     * so the calling thread blocks for as long as the remote claim takes.
     */
    public void claim(int timeoutMillis) throws JposException {
		try { helper.claim(timeoutMillis); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
	
    /**
     * The level is not validated locally; an unsupported level can only be rejected by the
     * service, as a JposException that passes straight through.
     */
    public void checkHealth(int level) throws JposException {
		try { helper.checkHealth(level); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
	
    /**
     * @see jpos.BaseControl#directIO(int, int[], java.lang.Object)
   	 * @throws jpos.JposException Thrown when an error is encountered while processing a direct I/O command.
     */    
    public void directIO(int command, int[] data, Object object) throws JposException {
		// The command, the array and the object are all handed to the helper as they are, and
		// nothing is checked first.
		// Arrays travel by value over RMI, so the results are copied back into the caller's data,
		// and into object when it is an array.
		try {
			// copyDirectIOResult runs only after the remote call returns. If that call throws,
			// data and object are left exactly as the caller passed them.
			copyDirectIOResult(helper.directIO(command, data, object), data, object);
		} catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
	
    public void release() throws JposException {
		// Forwarded like claim. This wrapper keeps no claim flag of its own, so there is nothing
		// local to clear.
		try { helper.release(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
	
    /**
     * @see jpos.LineDisplayControl12#createWindow(int, int, int, int, int, int)
     */
    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException {
		try { 
            // All six sizes go to the helper in signature order. The viewport is not compared
            // against the window or the device size here.
            helper.createWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
    
    /**
     * @see jpos.LineDisplayControl12#getCapBlink()
     */
    public int getCapBlink() throws JposException {
		try {
            // Capabilities are read remotely on every call rather than stored when the device is
            // opened, so repeated reads each cost a round trip.
            return helper.getCapBlink(); 
        } catch (RemoteException e) { 
            throw new FatalError(e.detail == null ? e: e.detail); 	
		}    
    }    

    /**
     * @see jpos.LineDisplayControl12#getCapBrightness()
     */
    public boolean getCapBrightness() throws JposException {
		boolean cap;
		try {
			// The local variable lets the return sit after the try block. The value is returned
			// only when the remote call succeeded, because the catch always throws.
			cap = helper.getCapBrightness();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return cap;
	}

    /**
     * @see jpos.LineDisplayControl12#getCapCharacterSet()
     */
    public int getCapCharacterSet() throws JposException {
		int cap;
		try {
			// Returned as the int the helper reports; no mapping to character set constants is
			// done here.
			cap = helper.getCapCharacterSet();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return cap;
	}

    /**
     * @see jpos.LineDisplayControl12#getCapDescriptors()
     */
    public boolean getCapDescriptors() throws JposException {
		boolean cap;
		try {
			cap = helper.getCapDescriptors();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
        }
		return cap;
	}
    
    /**
     * @see jpos.LineDisplayControl12#getCapHMarquee()
     */
    public boolean getCapHMarquee() throws JposException {
		try {
		    return helper.getCapHMarquee(); 
        } catch (RemoteException e) {
		    throw new FatalError(e.detail == null ? e : e.detail);
        }
    }

    /**
     * @see jpos.LineDisplayControl12#getCapICharWait()
     */
    public boolean getCapICharWait() throws JposException {
		boolean cap;
		try {
			cap = helper.getCapICharWait();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
        }
		return cap;
	}

    /**
     * @see jpos.LineDisplayControl12#getCapVMarquee()
     */
    public boolean getCapVMarquee() throws JposException {
		try { 
            return helper.getCapVMarquee(); 
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e : e.detail);
        }
	}
    
    /**
     * @see jpos.LineDisplayControl12#getCharacterSet()
     */
    public int getCharacterSet() throws JposException {
		int cap;
		// Reads the set currently in force on the service, not the last value passed to
		// setCharacterSet through this wrapper.
		try { cap = helper.getCharacterSet(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return cap;	
    }

    /**
     * @see jpos.LineDisplayControl12#setCharacterSet(int)
     */
    public void setCharacterSet(int characterSet) throws JposException {
		try {
            // The new set is applied by the service. A later getCharacterSet reads it back from
            // the helper rather than from this call's argument.
            helper.setCharacterSet(characterSet); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
        return;
	}
    
    /**
     * @see jpos.LineDisplayControl12#getCharacterSetList()
     */
    public String getCharacterSetList() throws JposException {
		String characterSetList;
		// The list string is returned as sent; it is not split or parsed into separate values
		// here.
		try { characterSetList = helper.getCharacterSetList(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return characterSetList;
    }   

    /**
     * @see jpos.LineDisplayControl12#getColumns()
     */
    public int getColumns() throws JposException {
		int columns;
		// Fetched separately from getDeviceColumns. No code here relates the window's columns to
		// the device's columns.
		try { columns = helper.getColumns(); } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return columns;
	}
    
    /**
     * @see jpos.LineDisplayControl12#getCurrentWindow()
     */
    public int getCurrentWindow() throws JposException {
		int currentWindow;
		try {
            currentWindow = helper.getCurrentWindow(); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return currentWindow;
    }

    /**
     * @see jpos.LineDisplayControl12#setCurrentWindow(int)
     */
    public void setCurrentWindow(int currentWindow) throws JposException {
		try {
            // Window numbers are not range-checked against getDeviceWindows here; only the service
            // can reject a bad one.
            helper.setCurrentWindow(currentWindow); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
        return;
	}

    /**
     * @see jpos.LineDisplayControl12#getCursorColumn()
     */
    public int getCursorColumn() throws JposException {
		int cursorColumn;
		try {
            cursorColumn = helper.getCursorColumn(); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return cursorColumn;
    }    
    
    /**
     * @see jpos.LineDisplayControl12#setCursorColumn(int)
     */
    public void setCursorColumn(int cursorColumn) throws JposException {
        try {
            // Moving the cursor to a new position through setCursorColumn and setCursorRow takes
            // two separate round trips, and the first can succeed while the second fails.
            helper.setCursorColumn(cursorColumn); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return;
    }

    /**
     * @see jpos.LineDisplayControl12#getCursorRow()
     */
    public int getCursorRow() throws JposException {
		int cursorRow;
		try {
		    cursorRow = helper.getCursorRow(); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
		return cursorRow;
    }

    /**
     * @see jpos.LineDisplayControl12#setCursorRow(int)
     */
    public void setCursorRow(int cursorRow) throws JposException {
        try {
            helper.setCursorRow(cursorRow); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail);
		}
        return;
    }

    /**
     * @see jpos.LineDisplayControl12#getCursorUpdate()
     */
    public boolean getCursorUpdate() throws JposException {
		try { 
            return helper.getCursorUpdate(); 
        } catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * @see jpos.LineDisplayControl12#setCursorUpdate(boolean)
     */
    public void setCursorUpdate(boolean cursorUpdate) throws JposException {
        try {
            // The flag is forwarded as given, and the cursor setters above do not consult it
            // locally.
            helper.setCursorUpdate(cursorUpdate); 
        } catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e: e.detail);    
		}
        return;
    }

    /**
     * @see jpos.LineDisplayControl12#getDeviceBrightness()
     */
    public int getDeviceBrightness() throws JposException {
		int deviceBrightness;
		try {
			deviceBrightness = helper.getDeviceBrightness();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return deviceBrightness;  
	}
    
    /**
     * @see jpos.LineDisplayControl12#setDeviceBrightness(int)
     */
    public void setDeviceBrightness(int deviceBrightness) throws JposException {
		try {
			// The brightness value is passed on as given; no local clamp to a range applies.
			helper.setDeviceBrightness(deviceBrightness);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}

    /**
     * @see jpos.LineDisplayControl12#getDeviceColumns()
     */
    public int getDeviceColumns() throws JposException {
		int deviceColumns;
		try {
			deviceColumns = helper.getDeviceColumns();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return deviceColumns;
	}

    /**
     * @see jpos.LineDisplayControl12#getDeviceDescriptors()
     */
    public int getDeviceDescriptors() throws JposException {
		int deviceDescriptors;
		try {
		    // Returned as the helper reports it, independent of getCapDescriptors; callers wanting
		    // to check support must read that separately.
		    deviceDescriptors = helper.getDeviceDescriptors(); 
        } catch (RemoteException e) {
		    throw new FatalError(e.detail == null ? e : e.detail);
		}
		return deviceDescriptors;
	}

    /**
     * @see jpos.LineDisplayControl12#getDeviceRows()
     */
    public int getDeviceRows() throws JposException {
		int deviceRows;
		try { 
		    deviceRows = helper.getDeviceRows(); 
        } catch (RemoteException e) {
		    throw new FatalError(e.detail == null ? e : e.detail);
		}
		return deviceRows;
	}    
    
    /**
     * @see jpos.LineDisplayControl12#getDeviceWindows()
     */
    public int getDeviceWindows() throws JposException {
		int deviceWindows;
		try {
			deviceWindows = helper.getDeviceWindows();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return deviceWindows;
	}

    /**
     * @see jpos.LineDisplayControl12#getInterCharacterWait()
     */
    public int getInterCharacterWait() throws JposException {
		int interCharacterWait;
		try {
			interCharacterWait = helper.getInterCharacterWait();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return interCharacterWait;
	}

    /**
     * @see jpos.LineDisplayControl12#setInterCharacterWait(int)
     */
    public void setInterCharacterWait(int interCharacterWait)
			throws JposException {
		try {
			// The wait value is forwarded unchecked, so zero or negative values reach the service
			// as given.
			helper.setInterCharacterWait(interCharacterWait);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}

    /**
     * @see jpos.LineDisplayControl12#getMarqueeFormat()
     */
    public int getMarqueeFormat() throws JposException {
		int marqueeFormat;
		try {
			marqueeFormat = helper.getMarqueeFormat();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return marqueeFormat;
	}    

    /**
     * @see jpos.LineDisplayControl12#setMarqueeFormat(int) 
     */
    public void setMarqueeFormat(int marqueeFormat) throws JposException {
		try {
			helper.setMarqueeFormat(marqueeFormat);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}    
    
    /**
     * @see jpos.LineDisplayControl12#getMarqueeRepeatWait()
     */
    public int getMarqueeRepeatWait() throws JposException {
		int marqueeRepeatWait;
		try {
			marqueeRepeatWait = helper.getMarqueeRepeatWait(); 
        } catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return marqueeRepeatWait;
	}    
    
    /**
     * @see jpos.LineDisplayControl12#setMarqueeRepeatWait(int) 
     */
    public void setMarqueeRepeatWait(int marqueeRepeatWait)
			throws JposException {
		try {
			// Each marquee property is its own remote call. Setting type, format and waits is a
			// sequence of separate calls that reach the service in the order the caller makes
			// them.
			helper.setMarqueeRepeatWait(marqueeRepeatWait);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}    

    /**
     * @see jpos.LineDisplayControl12#getMarqueeType()
     */
    public int getMarqueeType() throws JposException {
		int marqueeType;
		try {
			marqueeType = helper.getMarqueeType();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return marqueeType;
	}
    
    /**
     * @see jpos.LineDisplayControl12#setMarqueeType
     */
    public void setMarqueeType(int marqueeType) throws JposException {
		try {
			// Only the type is sent. The format and the wait values already set on the service
			// stay as they were.
			helper.setMarqueeType(marqueeType);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}    

    /**
     * @see jpos.LineDisplayControl12#getMarqueeUnitWait()
     */
    public int getMarqueeUnitWait() throws JposException {
		int marqueeUnitWait;
		try {
			marqueeUnitWait = helper.getMarqueeUnitWait();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return marqueeUnitWait;
	}    

    /**
     * @see jpos.LineDisplayControl12#setMarqueeUnitWait
     */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
		try {
			helper.setMarqueeUnitWait(marqueeUnitWait);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}    

    /**
     * @see jpos.LineDisplayControl12#getRows()
     */
    public int getRows() throws JposException {
		int rows;
		try {
			// Each read asks the helper again, so a value taken before createWindow or
			// setCurrentWindow may differ from one taken after.
			rows = helper.getRows();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return rows;
	}
    
    /**
     * @see jpos.LineDisplayControl12#clearDescriptors()
     */
    public void clearDescriptors() throws JposException {
		try {
			// Forwarded with no local bookkeeping, since this class keeps no descriptor state.
			helper.clearDescriptors();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}
    
    /**
     * @see jpos.LineDisplayControl12#clearText()
     */
    public void clearText() throws JposException {
		try {
			// Nothing is cleared locally; the service clears its own text, and getCursorRow and
			// getCursorColumn read the result back from it.
			helper.clearText();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}
    
    /**
     * @see jpos.LineDisplayControl12#destroyWindow()
     */
    public void destroyWindow() throws JposException {
		try {
			// No local window list is kept, so getCurrentWindow after this call reports whatever
			// the service chose.
			helper.destroyWindow();
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}

    /**
     * @see jpos.LineDisplayControl12#displayText(String, int) 
     */
    public void displayText(String data, int attribute) throws JposException {
		try {
			// Text and attribute travel in one call, and a null data string is passed on as null
			// rather than replaced.
			helper.displayText(data, attribute);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}

    /**
     * @see jpos.LineDisplayControl12#displayTextAt(int, int, String, int)
     */
    public void displayTextAt(int row, int column, String data, int attribute)
			throws JposException {
		try {
			// Row, column and text go in a single call, unlike positioning through setCursorRow
			// and setCursorColumn, which takes two round trips.
			helper.displayTextAt(row, column, data, attribute);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}
    
    /**
     * @see jpos.LineDisplayControl12#refreshWindow(int)
     */
    public void refreshWindow(int window) throws JposException {
		try {
			// The window number goes to the service unchecked, as with setCurrentWindow.
			helper.refreshWindow(window);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}
    
    /**
     * @see jpos.LineDisplayControl12#scrollText(int, int) 
     */
    public void scrollText(int direction, int units) throws JposException {
		try {
			// Direction and units are forwarded unchecked; zero or negative units reach the
			// service as given.
			helper.scrollText(direction, units);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}
    
    /**
     * @see jpos.LineDisplayControl12#setDescriptor(int, int)
     */
    public void setDescriptor(int descriptor, int attribute)
			throws JposException {
		try {
			// The descriptor index and attribute are sent as given; clearDescriptors is the only
			// other method here that affects descriptors.
			helper.setDescriptor(descriptor, attribute);
		} catch (RemoteException e) {
			throw new FatalError(e.detail == null ? e : e.detail);
		}
		return;
	}
    
    
	/* ----------------------------------------------------------------------- */
	/* Logical Device Event Methods */
	/* ----------------------------------------------------------------------- */    
    
    /**
     * @see jpos.BaseControl#addDirectIOListener(jpos.events.DirectIOListener)
     */
    public void addDirectIOListener(DirectIOListener directIOListener) {
		try {
		    // Wrap the listener in a remote listener object
	        IDirectIOListenerEx wrapperDirectIOListener = new DirectIOListenerWrapperEx(directIOListener);
			// The caller's listener is the key and its wrapper the value, because
			// removeDirectIOListener must hand the helper the same wrapper object that was
			// registered. Hashtable accepts no null key, so put throws NullPointerException for a
			// null listener.
			listeners.put(directIOListener, wrapperDirectIOListener);
			// The helper receives the wrapper, never the caller's listener itself.
			helper.addDirectIOListener(wrapperDirectIOListener);
		} catch (RemoteException e) { 	
			// Registration failures surface as the unchecked FatalError, although the method
			// declares no exception.
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }

    /**
     * @see jpos.BaseControl#removeDirectIOListener(jpos.events.DirectIOListener)
     */
    public void removeDirectIOListener(DirectIOListener directIOListener) {
		try {
			// The wrapper is taken out of the table and handed to the helper in one step. For a
			// listener that was never added, remove returns null, and null is what the helper
			// receives. The table entry is already gone if the remote call then throws.
			helper.removeDirectIOListener((IDirectIOListenerEx)listeners.remove(directIOListener));
		} catch (RemoteException e) { 	
			throw new FatalError(e.detail == null ? e: e.detail); 	
		}
    }
}
