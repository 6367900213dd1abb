/*
 * Gives local JavaPOS code a MICRControl12 whose work is done over RMI, forwarding each method to
 * a remote IMICRControl12Ex and returning its result. Any RemoteException becomes a FatalError
 * built from the exception's detail when there is one. FatalError is thrown even from methods that
 * declare no checked exceptions, so it must be unchecked and reaches callers beside JposException,
 * not as one. Data, DirectIO and error listeners are each wrapped before registration, with a
 * separate table per kind mapping the caller's listener to its wrapper. directIO depends on the
 * remote side returning its changed arguments.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.MICRControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * The wrapper class of the MICR device control. 
 */
public class MICRControl12Wrapper extends BasicRmiClient implements MICRControl12
	{
	/** The listener mapping table */
	private Hashtable listeners = new Hashtable();

	/** The DirectIO listener mapping table */
	private Hashtable directIOListeners = new Hashtable();

	/** The error listener mapping table */
	private Hashtable errorListeners = new Hashtable();

	/** The remote MICR device control */
	private IMICRControl12Ex helper;

//-----------------------------------------------------------------------------
	/** Creates a new instance of the MICRControl12Wrapper class */
	public MICRControl12Wrapper(IMICRControl12Ex helper)
		{
		// The remote reference is kept as given and no call is made here, so an unreachable server
		// is noticed only on the first forwarded method.
		this.helper = helper;
		}

//-----------------------------------------------------------------------------
	public void open(String logicalName)
		throws JposException
		{
		// Every method below follows this pattern. Only RemoteException is caught, so a
		// JposException raised by the remote device passes straight through to the caller.
		try
			{
			helper.open(logicalName);
			}
		catch (RemoteException e)
			{
			// detail is the nested cause RMI attached, such as the server-side exception inside a
			// ServerException. When detail is null, the RemoteException itself becomes the cause.
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void close()
		throws JposException
		{
		try
			{
			helper.close();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getCheckHealthText()
		throws JposException
		{
		try
			{
			return helper.getCheckHealthText();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public boolean getClaimed()
		throws JposException
		{
		try
			{
			return helper.getClaimed();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	/**
	 * The interface gives this getter no checked exceptions, so a remote failure reaches the
	 * caller only as the unchecked FatalError.
	 */
	public String getDeviceControlDescription()
		{
		try
			{
			return helper.getDeviceControlDescription();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public int getDeviceControlVersion()
		{
		try
			{
			return helper.getDeviceControlVersion();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public boolean getDeviceEnabled()
		throws JposException
		{
		try
			{
			return helper.getDeviceEnabled();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void setDeviceEnabled(boolean deviceEnabled)
		throws JposException
		{
		try
			{
			helper.setDeviceEnabled(deviceEnabled);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getDeviceServiceDescription()
		throws JposException
		{
		try
			{
			return helper.getDeviceServiceDescription();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public int getDeviceServiceVersion()
		throws JposException
		{
		try
			{
			return helper.getDeviceServiceVersion();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public boolean getFreezeEvents()
		throws JposException
		{
		try
			{
			return helper.getFreezeEvents();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void setFreezeEvents(boolean freezeEvents)
		throws JposException
		{
		try
			{
			helper.setFreezeEvents(freezeEvents);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getPhysicalDeviceDescription()
		throws JposException
		{
		try
			{
			return helper.getPhysicalDeviceDescription();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getPhysicalDeviceName()
		throws JposException
		{
		try
			{
			return helper.getPhysicalDeviceName();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public int getState()
		{
		try
			{
			return helper.getState();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void claim(int timeout)
		throws JposException
		{
		try
			{
			helper.claim(timeout);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void checkHealth(int level)
		throws JposException
		{
		try
			{
			helper.checkHealth(level);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void directIO(int command, int[] pData, Object pString)
		throws JposException
		{
		try
			{
			// The remote call returns an array holding pData and pString as the service left them.
			// copyDirectIOResult receives that array together with the caller's own pData and
			// pString, because RMI gave the service copies of these objects, not the objects
			// themselves.
			copyDirectIOResult(helper.directIO(command, pData, pString), pData, pString);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void release()
		throws JposException
		{
		try
			{
			helper.release();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public int getCountryCode()
		throws JposException
		{
		try
			{
			return helper.getCountryCode();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	/**
	 * The timeout is sent as is and the local thread stays blocked for the whole remote wait. A
	 * connection lost during that wait surfaces as FatalError, not as a timeout JposException.
	 */
	public void beginInsertion(int timeout)
		throws JposException
		{
		try
			{
			helper.beginInsertion(timeout);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void beginRemoval(int timeout)
		throws JposException
		{
		try
			{
			helper.beginRemoval(timeout);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	/**
	 * This class keeps no record of whether an insertion or removal is in progress, so the order
	 * of begin and end calls is checked, if at all, by the remote service.
	 */
	public void endInsertion()
		throws JposException
		{
		try
			{
			helper.endInsertion();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void endRemoval()
		throws JposException
		{
		try
			{
			helper.endRemoval();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public boolean getCapValidationDevice()
		throws JposException
		{
		try
			{
			return helper.getCapValidationDevice();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public boolean getAutoDisable()
		throws JposException
		{
		try
			{
			return helper.getAutoDisable();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void setAutoDisable(boolean autoDisable)
		throws JposException
		{
		try
			{
			helper.setAutoDisable(autoDisable);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	/**
	 * Each MICR field getter is a separate remote call with no local cache, so reading the
	 * account, bank and amount costs three round trips.
	 */
	public String getAccountNumber()
		throws JposException
		{
		try
			{
			return helper.getAccountNumber();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getAmount()
		throws JposException
		{
		try
			{
			return helper.getAmount();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getBankNumber()
		throws JposException
		{
		try
			{
			return helper.getBankNumber();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public int getCheckType()
		throws JposException
		{
		try
			{
			return helper.getCheckType();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public int getDataCount()
		throws JposException
		{
		try
			{
			return helper.getDataCount();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public boolean getDataEventEnabled()
		throws JposException
		{
		try
			{
			return helper.getDataEventEnabled();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	/**
	 * The flag lives only on the remote side. This object keeps no copy, so every
	 * getDataEventEnabled call is another round trip.
	 */
	public void setDataEventEnabled(boolean dataEventEnabled)
		throws JposException
		{
		try
			{
			helper.setDataEventEnabled(dataEventEnabled);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getEPC()
		throws JposException
		{
		try
			{
			return helper.getEPC();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getRawData()
		throws JposException
		{
		try
			{
			return helper.getRawData();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getSerialNumber()
		throws JposException
		{
		try
			{
			return helper.getSerialNumber();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public String getTransitNumber()
		throws JposException
		{
		try
			{
			return helper.getTransitNumber();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void clearInput()
		throws JposException
		{
		try
			{
			helper.clearInput();
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void addDataListener(DataListener listener)
		{
		try
			{
			// The remote side receives only this wrapper. The table keys it by the caller's
			// listener so that removal hands back the same wrapper object. Data, DirectIO and
			// error listeners each have their own table.
			IDataListenerEx temp = new DataListenerWrapperEx(listener);
			listeners.put(listener, temp);
			
			helper.addDataListener(temp);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void removeDataListener(DataListener listener)
		{
		try
			{
			// remove drops the table entry before the remote call is made, so the entry is gone
			// even if that call then fails with FatalError.
			helper.removeDataListener((IDataListenerEx)listeners.remove(listener));
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void addDirectIOListener(DirectIOListener listener)
		{
		try
			{
			IDirectIOListenerEx temp = new DirectIOListenerWrapperEx(listener);
			directIOListeners.put(listener, temp);

			helper.addDirectIOListener(temp);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void removeDirectIOListener(DirectIOListener listener)
		{
		try
			{
			// Only the DirectIO table is consulted, so a listener object registered under several
			// event kinds is removed here from the DirectIO registration alone.
			helper.removeDirectIOListener((IDirectIOListenerEx)directIOListeners.remove(listener));
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void addErrorListener(ErrorListener listener)
		{
		try
			{
			IErrorListenerEx temp = new ErrorListenerWrapperEx(listener);
			errorListeners.put(listener, temp);

			helper.addErrorListener(temp);
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	public void removeErrorListener(ErrorListener listener)
		{
		try
			{
			// This uses the same pattern as the other removals: the error table yields the
			// ErrorListenerWrapperEx made in addErrorListener, which is the object the remote side
			// holds.
			helper.removeErrorListener((IErrorListenerEx)errorListeners.remove(listener));
			}
		catch (RemoteException e)
			{
			throw new FatalError(e.detail == null ? e : e.detail);
			}
		}
	}
