/*
 * Exposes a local tone indicator control to remote callers over RMI. Each device method first
 * checks whether the RMI runtime has reported the object unreferenced and, if so, throws
 * NoSuchObjectException; otherwise it forwards to the wrapped helper. The dead flag set by
 * unreferenced is the only state the device methods share, and nothing sets it back. Remote
 * listeners are wrapped in local listener objects, kept in one table per event kind keyed by the
 * remote listener, and registered with the helper. When a wrapper's cookException is called with a
 * RemoteException, the wrapper unregisters its remote listener through the matching remove method.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.ToneIndicatorControl12;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * A RMI interface wrapper for Tone Indicator Control
 */
public class ToneIndicatorControl12WrapperEx extends UnicastRemoteObject
	implements IToneIndicatorControl12Ex, Unreferenced
{
    //-------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------

	private Hashtable listeners = new Hashtable();

	/**
	 * Maps each remote error listener to the local ErrorListenerWrapperMore registered for it with
	 * the helper, so that wrapper can be found again and removed; lookups rely on the remote
	 * listener's equals and hashCode, and a null key makes Hashtable throw NullPointerException.
	 */
	private Hashtable errorListeners = new Hashtable();

	/**
	 * Same mapping as errorListeners, for output complete listeners and their
	 * OutputCompleteListenerWrapperMore objects.
	 */
	private Hashtable outputCompleteListeners = new Hashtable();

	/**
	 * Local control that every device call is forwarded to; it also receives unreferenced if it
	 * implements IUnreferenced.
	 */
	private ToneIndicatorControl12 helper;

	/**
	 * Set to true only by unreferenced and never reset. The device methods check it, but the
	 * listener add and remove methods do not.
	 */
	private boolean dead;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

	/**
	 * Construct
	 */
	public ToneIndicatorControl12WrapperEx(ToneIndicatorControl12 helper)
		throws java.rmi.RemoteException
	{
		// The implicit UnicastRemoteObject constructor exports this object before helper is
		// assigned, which is why the constructor declares RemoteException.
		this.helper = helper;
	}

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

	/**
     * @see java.rmi.server.Unreferenced
     */
    public void unreferenced()
	{
		// Set before the helper is notified, so any device call arriving from here on is refused
		// rather than forwarded, both while the helper's own unreferenced runs and after it.
		dead = true;
		// Helpers that do not implement IUnreferenced receive no call here.
		if ( helper instanceof IUnreferenced )
			((IUnreferenced) helper).unreferenced();
	}

	/**
	 * Each device method follows one pattern: refuse with NoSuchObjectException once dead, else
	 * forward to helper unchanged, so a JposException from the helper reaches the remote caller as
	 * is.
	 */
	public void open(String logicalName)
		throws jpos.JposException, java.rmi.RemoteException
	{
		// The toString() of a remote object includes its remote reference, so the exception
		// identifies which exported object is gone.
		if (dead)
			throw new NoSuchObjectException(toString());


		helper.open(logicalName);
	}

	public void close()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.close();
	}

	public String getCheckHealthText()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getCheckHealthText();
	}

	public boolean getClaimed()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getClaimed();
	}

	/**
	 * Declares no JposException because the helper method throws none; only the dead check can
	 * fail here, and the same holds for getDeviceControlVersion and getState.
	 */
	public String getDeviceControlDescription()
		throws java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceControlDescription();
	}

	public int getDeviceControlVersion()
		throws java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceControlVersion();
	}

	public boolean getDeviceEnabled()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceEnabled();
	}

	public void setDeviceEnabled(boolean deviceEnabled)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setDeviceEnabled(deviceEnabled);
	}

	public String getDeviceServiceDescription()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceServiceDescription();
	}

	public int getDeviceServiceVersion()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceServiceVersion();
	}

	public boolean getFreezeEvents()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getFreezeEvents();
	}

	public void setFreezeEvents(boolean freezeEvents)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setFreezeEvents(freezeEvents);
	}

	public String getPhysicalDeviceDescription()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getPhysicalDeviceName();
	}

	public int getState()
		throws java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getState();
	}

	public void claim(int timeout)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.claim(timeout);
	}

	public void checkHealth(int level)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.checkHealth(level);
	}

	public Object[] directIO(int command, int[] data, Object object)
		throws jpos.JposException, java.rmi.RemoteException
	{
		// RMI hands the server its own copies of data and object, so changes the helper makes to
		// them do not reach the caller by themselves.
		if (dead) throw new NoSuchObjectException(toString());
		helper.directIO(command, data, object);
		// Returning the same references, now holding any changes made by the helper, sends them
		// back. For example, if the helper writes 5 into data[0], the returned array carries 5,
		// while the caller's own array keeps its old value until the caller copies from the
		// result.
		return new Object[]{data, object};
	}

	public void release()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.release();
	}

	public boolean getAsyncMode()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getAsyncMode();
	}

	public void setAsyncMode(boolean asyncMode)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setAsyncMode(asyncMode);
	}

	public int getOutputID()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getOutputID();
	}

	public void clearOutput()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.clearOutput();
	}

	public boolean getCapPitch()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getCapPitch();
	}

	public boolean getCapVolume()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getCapVolume();
	}

	public int getInterToneWait()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getInterToneWait();
	}

	public void setInterToneWait(int interToneWait)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setInterToneWait(interToneWait);
	}

	public int getTone1Duration()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getTone1Duration();
	}

	public void setTone1Duration(int tone1Duration)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setTone1Duration(tone1Duration);
	}

	public int getTone1Pitch()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getTone1Pitch();
	}

	public void setTone1Pitch(int tone1Pitch)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setTone1Pitch(tone1Pitch);
	}

	public int getTone1Volume()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getTone1Volume();
	}

	public void setTone1Volume(int tone1Volume)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setTone1Volume(tone1Volume);
	}

	public int getTone2Duration()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getTone2Duration();
	}

	public void setTone2Duration(int tone2Duration)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setTone2Duration(tone2Duration);
	}

	public int getTone2Pitch()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getTone2Pitch();
	}

	public void setTone2Pitch(int tone2Pitch)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setTone2Pitch(tone2Pitch);
	}

	public int getTone2Volume()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getTone2Volume();
	}

	public void setTone2Volume(int tone2Volume)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setTone2Volume(tone2Volume);
	}

	public void sound(int numberOfCycles, int interSoundWait)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		// numberOfCycles and interSoundWait go to the helper as given; no range check is made
		// here.
		helper.sound(numberOfCycles, interSoundWait);
	}

	public void soundImmediate()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.soundImmediate();
	}

	/**
	 * Adds a listener for receiving DirectIOEvents
	 */
	public void addDirectIOListener(IDirectIOListenerEx l)
	{
		// A new wrapper is built on each call. As an inner class, it keeps a reference to this
		// control so its cookException can unregister it.
		DirectIOListener w = new DirectIOListenerWrapperMore(l);
		// Adding the same listener twice replaces the table entry, and the earlier wrapper is
		// removed from the helper.
		DirectIOListener old = (DirectIOListener) listeners.put(l, w);
		// old is non-null only when an equal remote listener was already a key.
		if (old != null)
			helper.removeDirectIOListener(old);
		// Registering after the old wrapper is removed leaves the helper with one wrapper per
		// remote listener from this table, not two.
		helper.addDirectIOListener(w);
	}

	/**
	 * Removes a listener previously added for receiving DirectIOEvents
	 */
	public void removeDirectIOListener(IDirectIOListenerEx l)
	{
		// The entry is dropped before the helper call. If l was never added, remove returns null
		// and null is passed to the helper. Each listener kind has its own table, keyed by the
		// remote listener.
		helper.removeDirectIOListener((DirectIOListener) listeners.remove(l));
	}

	/**
	 * A RMI interface wrapper for a direct IO listener
	 */
	public class DirectIOListenerWrapperMore
		extends DirectIOListenerWrapper
	{
		/**
		 * The key under which this wrapper was stored, needed to find and drop the table entry.
		 */
		private IDirectIOListenerEx owner;

		/**
		 * Construct
		 */
		public DirectIOListenerWrapperMore(IDirectIOListenerEx owner)
		{
			super(owner);
			this.owner = owner;
		}

		/**
		 * Cook a remote exception
		 */
		protected VException cookException(RemoteException e)
		{
			// Unregisters before delegating, so the table entry and the helper registration are
			// already gone whatever super.cookException then does with e.
			ToneIndicatorControl12WrapperEx.this.removeDirectIOListener(owner);
			// The VException returned is the superclass's, passed on unchanged.
			return super.cookException(e);
		}
	}

	/**
	 * Adds a listener for receiving ErrorEvents
	 */
	public void addErrorListener(IErrorListenerEx l)
	{
		// Same replace-then-register sequence as addDirectIOListener, applied to errorListeners
		// and the helper's error listener registration.
		ErrorListener w = new ErrorListenerWrapperMore(l);
		ErrorListener old = (ErrorListener) errorListeners.put(l, w);
		if (old != null)
			helper.removeErrorListener(old);
		helper.addErrorListener(w);
	}

	/**
	 * Removes a listener previously added for receiving ErrorEvents
	 */
	public void removeErrorListener(IErrorListenerEx l)
	{
		// Only errorListeners is touched; if the same remote object was also added as another kind
		// of listener, it stays in the other tables.
		helper.removeErrorListener((ErrorListener) errorListeners.remove(l));
	}

	/**
	 * A RMI interface wrapper for an error listener
	 */
	public class ErrorListenerWrapperMore
		extends ErrorListenerWrapper
	{
		private IErrorListenerEx owner;

		/**
		 * Construct
		 */
		public ErrorListenerWrapperMore(IErrorListenerEx owner)
		{
			super(owner);
			this.owner = owner;
		}

		/**
		 * Cook a remote exception
		 */
		protected VException cookException(RemoteException e)
		{
			// Drops only the error registration of owner; any other registrations it has remain.
			ToneIndicatorControl12WrapperEx.this.removeErrorListener(owner);
			return super.cookException(e);
		}
	}

	/**
	 * Adds a listener for receiving OutputCompleteEvents
	 */
	public void addOutputCompleteListener(IOutputCompleteListenerEx l)
	{
		// Same sequence as the other two add methods, using outputCompleteListeners.
		OutputCompleteListener w = new OutputCompleteListenerWrapperMore(l);
		OutputCompleteListener old = (OutputCompleteListener) outputCompleteListeners.put(l, w);
		if (old != null)
			helper.removeOutputCompleteListener(old);
		helper.addOutputCompleteListener(w);
	}

	/**
	 * Removes a listener previously added for receiving OutputCompleteEvents
	 */
	public void removeOutputCompleteListener(IOutputCompleteListenerEx l)
	{
		// Only outputCompleteListeners is touched here.
		helper.removeOutputCompleteListener((OutputCompleteListener) outputCompleteListeners.remove(l));
	}

	/**
	 * A RMI interface wrapper for an output complete listener
	 */
	public class OutputCompleteListenerWrapperMore
		extends OutputCompleteListenerWrapper
	{
		private IOutputCompleteListenerEx owner;

		/**
		 * Construct
		 */
		public OutputCompleteListenerWrapperMore(IOutputCompleteListenerEx owner)
		{
			super(owner);
			this.owner = owner;
		}

		/**
		 * Cook a remote exception
		 */
		protected VException cookException(RemoteException e)
		{
			// Same unregister-then-delegate order as the other two wrapper classes.
			ToneIndicatorControl12WrapperEx.this.removeOutputCompleteListener(owner);
			return super.cookException(e);
		}
	}
}
