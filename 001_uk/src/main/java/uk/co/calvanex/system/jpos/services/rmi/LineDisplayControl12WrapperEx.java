/*
 * Exposes a local line display control to remote RMI clients. The object is exported when it is
 * constructed. Each device call from a client is forwarded unchanged to the wrapped
 * LineDisplayControl12, and its result or JposException goes back to the client. Once the RMI
 * runtime reports through unreferenced() that no client holds a reference, a dead flag makes every
 * forwarding method refuse further calls; the two listener methods do not check the flag. Remote
 * DirectIO listeners are wrapped in local DirectIOListenerWrapperMore objects, and a table maps
 * each remote listener to its wrapper so that removal can find the object the helper knows.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.LineDisplayControl12;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * The wrapper class of the LineDisplay device control. 
 */
public class LineDisplayControl12WrapperEx 
	extends UnicastRemoteObject
	implements ILineDisplayControl12Ex, Unreferenced
	{
	/** The listener mapping table */
	private Hashtable listeners = new Hashtable();

	/** The line display object */
	private LineDisplayControl12 helper;

	/** The dead flag */
	private boolean dead;

//-----------------------------------------------------------------------------
	/** Creates a new instance of the LineDisplayControl12WrapperEx class */
	public LineDisplayControl12WrapperEx(LineDisplayControl12 helper)
		throws RemoteException
		{
		// The UnicastRemoteObject constructor has already exported this object by the time this
		// runs, which is why the constructor can throw RemoteException. The helper is stored as
		// given, with no null check.
		this.helper = helper;
		}

//-----------------------------------------------------------------------------
	/**
	 * End of life of the line display service helper.
	 * Marks this wrapper dead and passes the notification on to the helper.
	 */
	public void unreferenced()
		{
		// The flag is set before the helper is told, so a call arriving after this point fails at
		// the guard instead of reaching a helper that may be shutting down.
		dead = true;
      
		// Only a helper that implements IUnreferenced hears of the end of life. Any other
		// LineDisplayControl12 is left in whatever state it had.
		if (helper instanceof IUnreferenced)
			((IUnreferenced)helper).unreferenced();
		}

//-----------------------------------------------------------------------------
	public void open(String logicalName)
		throws JposException, RemoteException
		{
		// This guard opens every device method below. Once unreferenced() has run, the call fails
		// with NoSuchObjectException, a RemoteException subclass whose message is this object's
		// toString(), and the helper is never reached.
		if (dead)
			throw new NoSuchObjectException(toString());

		// The logical name is passed on untouched. A JposException from the helper is returned to
		// the remote caller as the declared exception.
		helper.open(logicalName);
		}
	/**
	 * From here on, each method differs only in the helper call it forwards. Ordering rules among
	 * open, claim, enable, release and close are left to the helper.
	 */
	public void close()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.close();
		}
	public String getCheckHealthText()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCheckHealthText();
		}
	public boolean getClaimed()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getClaimed();
		}
	/**
	 * This method declares only RemoteException because the helper's getter throws no
	 * JposException. The guard's NoSuchObjectException still fits that clause.
	 */
	public String getDeviceControlDescription()
		throws RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceControlDescription();
		}
	public int getDeviceControlVersion()
		throws RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceControlVersion();
		}
	public boolean getDeviceEnabled()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceEnabled();
		}
	public void setDeviceEnabled(boolean deviceEnabled)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setDeviceEnabled(deviceEnabled);
		}
	public String getDeviceServiceDescription()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceServiceDescription();
		}
	public int getDeviceServiceVersion()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceServiceVersion();
		}
	public boolean getFreezeEvents()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getFreezeEvents();
		}
	public void setFreezeEvents(boolean freezeEvents)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setFreezeEvents(freezeEvents);
		}
	public String getPhysicalDeviceDescription()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getPhysicalDeviceDescription();
		}
	public String getPhysicalDeviceName()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getPhysicalDeviceName();
		}
	/**
	 * getState has no JposException either, so after unreferenced() the guard's
	 * NoSuchObjectException is the only declared failure a caller can get.
	 */
	public int getState()
		throws RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getState();
		}
	/**
	 * The timeout is passed through as is. The remote caller stays blocked on this RMI call for as
	 * long as the helper waits.
	 */
	public void claim(int timeout)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.claim(timeout);
		}
	public void checkHealth(int level)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.checkHealth(level);
		}
	/**
	 * This method returns an array instead of void because RMI hands this method copies of the
	 * caller's pData and pString. Without the array, anything the helper writes into them would
	 * never reach the client; the array carries them back in the order pData, then pString.
	 */
	public Object[] directIO(int command, int[] pData, Object pString)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		// The helper receives the server-side copies, so any change it makes lands in the objects
		// this method is about to return.
		helper.directIO(command, pData, pString);
		// For example, if the helper sets pData[0] to 5, element 0 of the result is that same int
		// array holding 5, and element 1 is pString as the helper left it.
		return new Object[]{pData, pString};
		}
	public void release()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.release();
		}
	/**
	 * All six sizes reach the helper in the order received. No range check happens here, so a bad
	 * value is reported only by the helper's own JposException.
	 */
	public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.createWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth);
		}
	public int getCapBlink()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapBlink();
		}
	public boolean getCapBrightness()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapBrightness();
		}
	public int getCapCharacterSet()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapCharacterSet();
		}
	public boolean getCapDescriptors()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapDescriptors();
		}
	public boolean getCapHMarquee()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapHMarquee();
		}
	public boolean getCapICharWait()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapICharWait();
		}
	public boolean getCapVMarquee()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCapVMarquee();
		}
	public int getCharacterSet()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCharacterSet();
		}
	public void setCharacterSet(int characterSet)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setCharacterSet(characterSet);
		}
	public String getCharacterSetList()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCharacterSetList();
		}
	public int getColumns()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getColumns();
		}
	public int getCurrentWindow()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCurrentWindow();
		}
	public void setCurrentWindow(int currentWindow)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setCurrentWindow(currentWindow);
		}
	public int getCursorColumn()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCursorColumn();
		}
	public void setCursorColumn(int cursorColumn)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setCursorColumn(cursorColumn);
		}
	public int getCursorRow()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCursorRow();
		}
	public void setCursorRow(int cursorRow)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setCursorRow(cursorRow);
		}
	public boolean getCursorUpdate()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getCursorUpdate();
		}
	public void setCursorUpdate(boolean cursorUpdate)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setCursorUpdate(cursorUpdate);
		}
	public int getDeviceBrightness()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceBrightness();
		}
	public void setDeviceBrightness(int deviceBrightness)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setDeviceBrightness(deviceBrightness);
		}
	public int getDeviceColumns()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceColumns();
		}
	public int getDeviceDescriptors()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceDescriptors();
		}
	public int getDeviceRows()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceRows();
		}
	public int getDeviceWindows()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getDeviceWindows();
		}
	public int getInterCharacterWait()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getInterCharacterWait();
		}
	public void setInterCharacterWait(int interCharacterWait)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setInterCharacterWait(interCharacterWait);
		}
	public int getMarqueeFormat()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getMarqueeFormat();
		}
	public void setMarqueeFormat(int marqueeFormat)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setMarqueeFormat(marqueeFormat);
		}
	public int getMarqueeRepeatWait()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getMarqueeRepeatWait();
		}
	public void setMarqueeRepeatWait(int marqueeRepeatWait)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setMarqueeRepeatWait(marqueeRepeatWait);
		}
	public int getMarqueeType()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getMarqueeType();
		}
	public void setMarqueeType(int marqueeType)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setMarqueeType(marqueeType);
		}
	public int getMarqueeUnitWait()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getMarqueeUnitWait();
		}
	public void setMarqueeUnitWait(int marqueeUnitWait)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setMarqueeUnitWait(marqueeUnitWait);
		}
	public int getRows()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getRows();
		}
	public void clearDescriptors()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.clearDescriptors();
		}
	public void clearText()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.clearText();
		}
	public void destroyWindow()
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.destroyWindow();
		}
	/**
	 * The attribute is not interpreted here. The text and the attribute reach the helper exactly
	 * as they were deserialized.
	 */
	public void displayText(String data, int attribute)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.displayText(data, attribute);
		}
	public void displayTextAt(int row, int column, String data, int attribute)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.displayTextAt(row, column, data, attribute);
		}
	public void refreshWindow(int window)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.refreshWindow(window);
		}
	/**
	 * The direction and the unit count are forwarded without validation, so their range is the
	 * helper's concern.
	 */
	public void scrollText(int direction, int units)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.scrollText(direction, units);
		}
	public void setDescriptor(int descriptor, int attribute)
		throws JposException, RemoteException
		{
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setDescriptor(descriptor, attribute);
		}
	public void addDirectIOListener(IDirectIOListenerEx listener)
		{
		// A new local wrapper is made on each call, so the helper sees a distinct listener object
		// even when the same remote listener is added twice.
		DirectIOListener temp = new DirectIOListenerWrapperMore(listener);
		// The mapping is stored before the helper learns of the wrapper. If the first event sent
		// to a failing remote listener leads to cookException, removeDirectIOListener(owner)
		// therefore already finds the entry. Adding the same remote listener again replaces its
		// entry, and the earlier wrapper is removed from the helper.
		DirectIOListener old = (DirectIOListener)listeners.put(listener, temp);
		if (old != null)
			helper.removeDirectIOListener(old);

		helper.addDirectIOListener(temp);
		}
	public void removeDirectIOListener(IDirectIOListenerEx listener)
		{
		// The table lookup turns the remote listener back into the exact wrapper object registered
		// with the helper, and removing the entry means a later add starts with no stale mapping.
		helper.removeDirectIOListener((DirectIOListener)listeners.remove(listener));
		}

//------------------------------------------------------------------------------
	/**
	 * The DirectIO listener wrapper class.
	 * Removes itself from the line display when the remote listener fails.
	 */
	public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper
		{
		/**
		 * This is the remote listener this wrapper was created for. The enclosing object's table
		 * stores this wrapper under that same key, so it can be passed to removeDirectIOListener.
		 */
		private IDirectIOListenerEx owner;

	/** Creates a new instance of the DirectIOListenerWrapperMore class */
		public DirectIOListenerWrapperMore(IDirectIOListenerEx listener)
			{
			// The base class also receives the remote listener. Delivering events to it is left to
			// DirectIOListenerWrapper.
			super(listener);

			owner = listener;		
			}

	/**
	 * Cook and dispose a RemoteException.
	 */
		protected VException cookException(RemoteException e)
			{
			// -----------------------------------------------------------------
			// Clear the listener
			// -----------------------------------------------------------------
			LineDisplayControl12WrapperEx.this.removeDirectIOListener(owner);
		
			// By this point, removal has detached this wrapper from the helper and dropped its
			// table entry. The VException returned is whatever the base class builds from the same
			// RemoteException.
			return super.cookException(e);
			}
		}
	}
