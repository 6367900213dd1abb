/*
 * Remote interface for a JavaPOS CashChanger control: the RMI contract shared by a client stub and
 * a server object, with the same shape as the HardTotals contract in this package. Because it
 * extends Remote, every method declares RemoteException. Property accessors, device operations and
 * listener registration keep their JavaPOS names. The two methods whose JavaPOS forms fill caller
 * arrays, directIO and readCashCounts, instead return Object[], so the results survive being
 * passed by value. Listeners are passed as remote listener types, so events can travel from the
 * service back to objects on the client.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * ICashChangerControl12Ex interface.<br>
 *
 */
public interface ICashChangerControl12Ex extends Remote
{
   public void open(String logicalName)
      throws JposException, RemoteException;
   public void close()
      throws JposException, RemoteException;
   public String getCheckHealthText()
      throws JposException, RemoteException;
   public boolean getClaimed()
      throws JposException, RemoteException;
   /**
    * Like getDeviceControlVersion and getState, this declares no JposException, so RemoteException
    * is the only failure a caller of it can see.
    */
   public String getDeviceControlDescription()
      throws RemoteException;
   public int getDeviceControlVersion()
      throws RemoteException;
   public boolean getDeviceEnabled()
      throws JposException, RemoteException;
   public void setDeviceEnabled(boolean deviceEnabled)
      throws JposException, RemoteException;
   public String getDeviceServiceDescription()
      throws JposException, RemoteException;
   public int getDeviceServiceVersion()
      throws JposException, RemoteException;
   public boolean getFreezeEvents()
      throws JposException, RemoteException;
   public void setFreezeEvents(boolean freezeEvents)
      throws JposException, RemoteException;
   public String getPhysicalDeviceDescription()
      throws JposException, RemoteException;
   public String getPhysicalDeviceName()
      throws JposException, RemoteException;
   public int getState()
      throws RemoteException;
   public void claim(int timeout)
      throws JposException, RemoteException;
   public void checkHealth(int level)
      throws JposException, RemoteException;
   /**
    * data and object reach the service as copies. What the service writes into them comes back in
    * the returned array, data first and object second.
    */
   public Object[] directIO(int command, int[] data, Object object)
      throws JposException, RemoteException;
   public void release()
      throws JposException, RemoteException;
   public boolean getCapDiscrepancy()
      throws JposException, RemoteException;
   public boolean getCapEmptySensor()
      throws JposException, RemoteException;
   public boolean getCapFullSensor()
      throws JposException, RemoteException;
   public boolean getCapNearEmptySensor()
      throws JposException, RemoteException;
   public boolean getCapNearFullSensor()
      throws JposException, RemoteException;
   /**
    * AsyncMode and the two async result codes are separate remote calls, so a client reading a
    * result makes one round trip per property.
    */
   public boolean getAsyncMode()
      throws JposException, RemoteException;
   public void setAsyncMode(boolean asyncMode)
      throws JposException, RemoteException;
   public int getAsyncResultCode()
      throws JposException, RemoteException;
   public int getAsyncResultCodeExtended()
      throws JposException, RemoteException;
   public String getCurrencyCashList()
      throws JposException, RemoteException;
   public String getCurrencyCode()
      throws JposException, RemoteException;
   public void setCurrencyCode(String currencyCode)
      throws JposException, RemoteException;
   public String getCurrencyCodeList()
      throws JposException, RemoteException;
   public int getCurrentExit()
      throws JposException, RemoteException;
   public void setCurrentExit(int currentExit)
      throws JposException, RemoteException;
   public int getDeviceExits()
      throws JposException, RemoteException;
   public int getDeviceStatus()
      throws JposException, RemoteException;
   public String getExitCashList()
      throws JposException, RemoteException;
   public int getFullStatus()
      throws JposException, RemoteException;
   /**
    * dispenseCash and dispenseChange take no arrays for the service to fill, so unlike
    * readCashCounts they return nothing.
    */
   public void dispenseCash(String cashCount)
      throws JposException, RemoteException;
   public void dispenseChange(int amount)
      throws JposException, RemoteException;
   /**
    * cashCounts and discrepancy reach the service as copies. The filled copies come back in the
    * returned array, cashCounts first and discrepancy second.
    */
   public Object[] readCashCounts(String[] cashCounts, boolean[] discrepancy)
      throws JposException, RemoteException;
   /**
    * Takes the remote listener type rather than jpos.events.DirectIOListener, so the service can
    * call back into the client. Like the other registration methods, it declares only
    * RemoteException.
    */
   public void addDirectIOListener(IDirectIOListenerEx listener)
      throws RemoteException;
   public void removeDirectIOListener(IDirectIOListenerEx listener)
      throws RemoteException;
   /**
    * Status-update listeners follow the same remote-listener pattern as the DirectIO methods
    * above, with a separate remote listener type.
    */
   public void addStatusUpdateListener(IStatusUpdateListenerEx listener)
      throws RemoteException;
   public void removeStatusUpdateListener(IStatusUpdateListenerEx listener)
      throws RemoteException;
}
