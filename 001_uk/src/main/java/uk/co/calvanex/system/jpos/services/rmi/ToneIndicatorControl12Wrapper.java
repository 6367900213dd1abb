/*
 * Adapts a remote IToneIndicatorControl12Ex to the local ToneIndicatorControl12 interface, so
 * JavaPOS callers can use the remote control like a local one. Every method hands its arguments to
 * helper unchanged. Each one turns a RemoteException into a FatalError that carries the
 * exception's detail, or the RemoteException itself when detail is null. Listener add methods wrap
 * each caller listener and record the pair in one of three Hashtables, so the matching remove can
 * give helper the same wrapper object. directIO passes the remote result back through the
 * inherited copyDirectIOResult.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.ToneIndicatorControl12;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class ToneIndicatorControl12Wrapper extends BasicRmiClient implements ToneIndicatorControl12
{
	/**
	 * Maps each caller DirectIOListener to the wrapper registered with helper, so remove can hand helper
	 * the same wrapper object. Adding the same listener twice replaces the entry, and only the
	 * latest wrapper can then be removed.
	 */
	private Hashtable listeners = new Hashtable();
	/**
	 * Same scheme as listeners, mapping each ErrorListener to its IErrorListenerEx wrapper.
	 */
	private Hashtable errorListeners = new Hashtable();
	/**
	 * Same scheme again, mapping each OutputCompleteListener to its IOutputCompleteListenerEx
	 * wrapper.
	 */
	private Hashtable outputCompleteListeners = new Hashtable();
	/**
	 * Every call goes to this object, which only the constructor sets. If it is null, each method
	 * fails with NullPointerException before any remote call.
	 */
	private IToneIndicatorControl12Ex helper;

	/**
	 * No remote call happens here, and all three listener maps start empty.
	 */
	public ToneIndicatorControl12Wrapper(IToneIndicatorControl12Ex helper)
	{
		this.helper = helper;
	}

	@Override
	public void open(String logicalName)
		throws JposException
	{
		try {
			helper.open(logicalName);
		} catch (RemoteException re) {
			// Only RemoteException is caught. A JposException thrown by helper.open reaches the
			// caller unchanged, while transport failures surface as FatalError with the nested
			// cause taken from detail when one is present.
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void close()
		throws JposException
	{
		try {
			helper.close();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public String getCheckHealthText()
		throws JposException
	{
		try {
			return helper.getCheckHealthText();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public boolean getClaimed()
		throws JposException
	{
		try {
			return helper.getClaimed();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public String getDeviceControlDescription()
	{
		// This method declares no checked exceptions, yet it throws FatalError, so FatalError must
		// be unchecked. The same holds for getDeviceControlVersion and getState.
		try {
			return helper.getDeviceControlDescription();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getDeviceControlVersion()
	{
		try {
			return helper.getDeviceControlVersion();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public boolean getDeviceEnabled()
		throws JposException
	{
		try {
			return helper.getDeviceEnabled();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setDeviceEnabled(boolean enable)
		throws JposException
	{
		try {
			helper.setDeviceEnabled(enable);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public String getDeviceServiceDescription()
		throws JposException
	{
		try {
			return helper.getDeviceServiceDescription();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getDeviceServiceVersion()
		throws JposException
	{
		try {
			return helper.getDeviceServiceVersion();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public boolean getFreezeEvents()
		throws JposException
	{
		try {
			return helper.getFreezeEvents();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setFreezeEvents(boolean freezeEvents)
		throws JposException
	{
		try {
			helper.setFreezeEvents(freezeEvents);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public String getPhysicalDeviceDescription()
		throws JposException
	{
		try {
			return helper.getPhysicalDeviceDescription();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public String getPhysicalDeviceName()
		throws JposException
	{
		try {
			return helper.getPhysicalDeviceName();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getState()
	{
		try {
			return helper.getState();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void claim(int timeout)
		throws JposException
	{
		try {
			// The timeout is forwarded exactly as given, and any JposException from helper passes
			// through untouched.
			helper.claim(timeout);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void checkHealth(int level)
		throws JposException
	{
		try {
			// The level is forwarded unchanged, and the health text it produces is read separately
			// through getCheckHealthText.
			helper.checkHealth(level);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void directIO(int command, int [] data, Object object)
		throws JposException
	{
		try {
			// RMI sends arguments to the server as serialized copies, so changes made there to
			// data or object never reach the caller's instances. The value helper returns is
			// therefore passed, together with the caller's own data and object, to the inherited
			// copyDirectIOResult.
			copyDirectIOResult(helper.directIO(command, data, object), data, object);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void release()
		throws JposException
	{
		try {
			helper.release();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public boolean getAsyncMode()
		throws JposException
	{
		try {
			return helper.getAsyncMode();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setAsyncMode(boolean asyncMode)
		throws JposException
	{
		try {
			helper.setAsyncMode(asyncMode);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getOutputID()
		throws JposException
	{
		try {
			return helper.getOutputID();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void clearOutput()
		throws JposException
	{
		try {
			helper.clearOutput();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public boolean getCapPitch()
		throws JposException
	{
		try {
			return helper.getCapPitch();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public boolean getCapVolume()
		throws JposException
	{
		try {
			return helper.getCapVolume();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getInterToneWait()
		throws JposException
	{
		try {
			return helper.getInterToneWait();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setInterToneWait(int interToneWait)
		throws JposException
	{
		try {
			helper.setInterToneWait(interToneWait);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getTone1Duration()
		throws JposException
	{
		try {
			return helper.getTone1Duration();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setTone1Duration(int tone1Duration)
		throws JposException
	{
		try {
			helper.setTone1Duration(tone1Duration);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getTone1Pitch()
		throws JposException
	{
		try {
			return helper.getTone1Pitch();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setTone1Pitch(int tone1Pitch)
		throws JposException
	{
		try {
			helper.setTone1Pitch(tone1Pitch);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getTone1Volume()
		throws JposException
	{
		try {
			return helper.getTone1Volume();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setTone1Volume(int tone1Volume)
		throws JposException
	{
		try {
			helper.setTone1Volume(tone1Volume);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getTone2Duration()
		throws JposException
	{
		try {
			return helper.getTone2Duration();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setTone2Duration(int tone2Duration)
		throws JposException
	{
		try {
			helper.setTone2Duration(tone2Duration);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getTone2Pitch()
		throws JposException
	{
		try {
			return helper.getTone2Pitch();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setTone2Pitch(int tone2Pitch)
		throws JposException
	{
		try {
			helper.setTone2Pitch(tone2Pitch);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public int getTone2Volume()
		throws JposException
	{
		try {
			return helper.getTone2Volume();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void setTone2Volume(int tone2Volume)
		throws JposException
	{
		try {
			helper.setTone2Volume(tone2Volume);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void sound(int numberOfCycles, int interSoundWait)
		throws JposException
	{
		try {
			// Both counts are forwarded unchanged. Any range checking or queuing of the sound
			// happens on the remote side and not in this class.
			helper.sound(numberOfCycles, interSoundWait);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void soundImmediate()
		throws JposException
	{
		try {
			helper.soundImmediate();
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void addDirectIOListener(DirectIOListener dataListener)
	{
		try {
			// A new wrapper is built on every add. Adding the same listener twice gives helper two
			// distinct wrappers, while the map keeps only the second one.
			IDirectIOListenerEx wrapper = new DirectIOListenerWrapperEx(dataListener);
			// The entry is stored before the remote call. If helper.addDirectIOListener throws,
			// the map still holds this wrapper even though helper may not. A null listener is
			// rejected here, because Hashtable does not accept null keys.
			listeners.put(dataListener, wrapper);
			helper.addDirectIOListener(wrapper);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void removeDirectIOListener(DirectIOListener dataListener)
	{
		try {
			// The map entry is dropped before the remote call, so it is gone even if the removal
			// fails remotely. For a listener that was never added or was already removed, remove
			// returns null and that null is what helper receives.
			helper.removeDirectIOListener((IDirectIOListenerEx)listeners.remove(dataListener));
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void addErrorListener(ErrorListener errorListener)
	{
		try {
			// Same pattern as addDirectIOListener. A repeat add creates a fresh wrapper and
			// overwrites the stored one, and the entry is recorded before helper is called.
			IErrorListenerEx wrapper = new ErrorListenerWrapperEx(errorListener);
			errorListeners.put(errorListener, wrapper);
			helper.addErrorListener(wrapper);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void removeErrorListener(ErrorListener errorListener)
	{
		try {
			// Same lookup-and-remove as removeDirectIOListener. An unknown listener results in
			// null being passed to helper.removeErrorListener.
			helper.removeErrorListener((IErrorListenerEx)errorListeners.remove(errorListener));
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void addOutputCompleteListener(OutputCompleteListener outputCompleteListener)
	{
		try {
			// Same pattern as the other add methods, so a wrapper created on one add is distinct
			// from any created for the same listener earlier.
			IOutputCompleteListenerEx wrapper = new OutputCompleteListenerWrapperEx(outputCompleteListener);
			outputCompleteListeners.put(outputCompleteListener, wrapper);
			helper.addOutputCompleteListener(wrapper);
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}

	@Override
	public void removeOutputCompleteListener(OutputCompleteListener outputCompleteListener)
	{
		try {
			// As with the other removes, the local entry is discarded first and the looked-up
			// wrapper, or null, goes to helper.
			helper.removeOutputCompleteListener((IOutputCompleteListenerEx)outputCompleteListeners.remove(outputCompleteListener));
		} catch (RemoteException re) {
			throw new FatalError(re.detail == null ? re : re.detail);
		}
	}
}
