/*
 * Exports a local ScaleControl13 device control as an RMI remote object. Each device call first
 * checks that the object has not been marked dead, then delegates directly to helper, so a
 * JposException from helper travels back to the remote caller unchanged. Once the RMI runtime
 * reports that no client holds a reference, device calls fail with NoSuchObjectException instead
 * of touching helper. Remote listeners are adapted into local jpos listeners by the inner wrapper
 * classes and tracked per kind in hashtables. A wrapper whose callback hits a RemoteException
 * unregisters itself through the same remove methods a client calls.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.ScaleControl13;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class ScaleControl13WrapperEx extends UnicastRemoteObject implements IScaleControl13Ex, Unreferenced {
   /**
    * Maps each remote listener to the local wrapper registered with helper, one table per listener
    * kind, so one client object may register as several kinds. A remove call can then
    * hand helper the same wrapper instance that was added. Hashtable rejects null keys, so a null
    * listener fails with NullPointerException before helper is touched.
    */
   private Hashtable listeners = new Hashtable();
   /**
    * Same mapping as listeners, kept separately for error listeners, so one client object
    * registered as both kinds gets a distinct wrapper in each table.
    */
   private Hashtable errorListeners = new Hashtable();
   private Hashtable statusUpdateListeners = new Hashtable();
   private Hashtable directIOListeners = new Hashtable();
   /**
    * The local device control that receives every call; it is assigned once in the constructor and
    * not replaced afterwards.
    */
   private ScaleControl13 helper;
   /**
    * Set to true by unreferenced and never reset to false, so a wrapper that has lost all its
    * clients stays unusable.
    */
   private boolean dead;
   
   /**
    * The implicit super call to UnicastRemoteObject's no-argument constructor exports this object
    * on an anonymous port, which is why construction can throw RemoteException; helper is stored
    * without a null check.
    */
   public ScaleControl13WrapperEx(ScaleControl13 helper) throws RemoteException {
      this.helper = helper;
   }
   
	/**
	 * Called by the RMI runtime once no remote client holds a reference. Setting dead comes first,
	 * so any later device call throws NoSuchObjectException. The notice is then passed on to
	 * helper, but only when helper implements IUnreferenced.
	 */
	public void unreferenced() {
      dead = true;
      
		if(helper instanceof IUnreferenced)
			((IUnreferenced)helper).unreferenced();
	}
   
   public void open(String logicalName) throws JposException, RemoteException {
      // The same guard opens every device method. toString identifies this remote object in the
      // exception, and NoSuchObjectException is a RemoteException, so it fits each method's throws
      // clause.
      if(dead) throw new NoSuchObjectException(toString());
      helper.open(logicalName);
   }

   public void close() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.close();
   }

   public String getCheckHealthText() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCheckHealthText());
   }

   public boolean getClaimed() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getClaimed());
   }

   public String getDeviceControlDescription() throws RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDeviceControlDescription());
   }

   public int getDeviceControlVersion() throws RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDeviceControlVersion());
   }

   public boolean getDeviceEnabled() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDeviceEnabled());
   }

   public void setDeviceEnabled(boolean enabled) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setDeviceEnabled(enabled);
   }

   public String getDeviceServiceDescription() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDeviceServiceDescription());
   }

   public int getDeviceServiceVersion() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDeviceServiceVersion());
   }

   public boolean getFreezeEvents() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getFreezeEvents());
   }

   public void setFreezeEvents(boolean freeze) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setFreezeEvents(freeze);
   }

   public String getPhysicalDeviceDescription() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getPhysicalDeviceDescription());
   }

   public String getPhysicalDeviceName() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getPhysicalDeviceName());
   }

   public int getState() throws RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getState());
   }

   public void claim(int timeout) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.claim(timeout);
   }

   public void checkHealth(int level) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.checkHealth(level);
   }

   /**
    * RMI hands the server copies of data and obj, so whatever helper writes into them would not
    * reach the caller through the arguments. Both are returned in a two-element array, data first
    * and obj second, so the client can copy the results back. Example: helper sets data[0] to 5,
    * and element 0 of the returned array is that int[] holding 5.
    */
   public Object[] directIO(int command, int[] data, Object obj) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.directIO(command, data, obj);
      return new Object[]{data, obj};
   }

   public void release() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.release();
   }

   public boolean getCapDisplay() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCapDisplay());
   }

   public int getMaximumWeight() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getMaximumWeight());
   }

   public int getWeightUnit() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getWeightUnit());
   }

   /**
    * Returns the same array helper filled, for instance the weight in weightData[0], because the
    * caller's own array is not the one the server sees.
    */
   public int[] readWeight(int[] weightData, int timeout) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.readWeight(weightData, timeout);
      return(weightData);
   }

   public void displayText(String text) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.displayText(text);
   }

   public long getUnitPrice() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getUnitPrice());
   }

   public void setTareWeight(int weight) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setTareWeight(weight);
   }

   public void setAsyncMode(boolean asyncMode) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setAsyncMode(asyncMode);
   }

   public int getCapPowerReporting() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCapPowerReporting());
   }

   public boolean getCapZeroScale() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCapZeroScale());
   }

   public int getDataCount() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDataCount());
   }

   public boolean getDataEventEnabled() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getDataEventEnabled());
   }

   public int getPowerState() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getPowerState());
   }

   public boolean getAsyncMode() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getAsyncMode());
   }

   public void setPowerNotify(int powerNotify) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setPowerNotify(powerNotify);
   }

   public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setAutoDisable(autoDisable);
   }

   public void zeroScale() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.zeroScale();
   }

   public void setUnitPrice(long unitPrice) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setUnitPrice(unitPrice);
   }

   public boolean getAutoDisable() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getAutoDisable());
   }

   public long getSalesPrice() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getSalesPrice());
   }

   public boolean getCapDisplayText() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCapDisplayText());
   }

   public boolean getCapTareWeight() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCapTareWeight());
   }

   public int getMaxDisplayTextChars() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getMaxDisplayTextChars());
   }

   public boolean getCapPriceCalculating() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getCapPriceCalculating());
   }

   public void setDataEventEnabled(boolean enabled) throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.setDataEventEnabled(enabled);
   }

   public int getTareWeight() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getTareWeight());
   }

   public void clearInput() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      helper.clearInput();
   }

   public int getPowerNotify() throws JposException, RemoteException {
      if(dead) throw new NoSuchObjectException(toString());
      return(helper.getPowerNotify());
   }

   /**
    * helper is given a DataListenerWrapperMore, which adapts the remote listener and removes it if
    * a callback fails. Adding the same listener twice replaces the stored wrapper, and the earlier
    * one is removed from helper.
    */
   public void addDataListener(IDataListenerEx listener) {
      DataListener wrapper = new DataListenerWrapperMore(listener);
      DataListener old = (DataListener)listeners.put(listener, wrapper);
      if (old != null) helper.removeDataListener(old);
      helper.addDataListener(wrapper);
   }

	/**
	 * Takes the wrapper out of the table and hands it to helper, so helper receives the exact
	 * instance it was given on add. For a listener that was never added, remove returns null, and
	 * null is what helper receives. The add and remove methods skip the dead check, so they still
	 * reach helper after unreferenced.
	 */
	public void removeDataListener(IDataListenerEx listener) {
		helper.removeDataListener((DataListener)listeners.remove(listener));
	}

   /**
    * Same scheme as addDataListener, applied to error listeners: a replaced wrapper is removed
    * from helper before the new one is added, so re-adding a listener leaves a single wrapper for
    * it in helper.
    */
   public void addErrorListener(IErrorListenerEx listener) {
      ErrorListener wrapper = new ErrorListenerWrapperMore(listener);
      ErrorListener old = (ErrorListener)errorListeners.put(listener, wrapper);
      if (old != null) helper.removeErrorListener(old);
      helper.addErrorListener(wrapper);
   }

	public void removeErrorListener(IErrorListenerEx listener) {
		helper.removeErrorListener((ErrorListener)errorListeners.remove(listener));
	}

   /**
    * Status-update counterpart of addDataListener, keyed in statusUpdateListeners.
    */
   public void addStatusUpdateListener(IStatusUpdateListenerEx listener) {
      StatusUpdateListener wrapper = new StatusUpdateListenerWrapperMore(listener);
      StatusUpdateListener old = (StatusUpdateListener)statusUpdateListeners.put(listener, wrapper);
      if (old != null) helper.removeStatusUpdateListener(old);
      helper.addStatusUpdateListener(wrapper);
   }

	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) {
		helper.removeStatusUpdateListener((StatusUpdateListener)statusUpdateListeners.remove(listener));
	}

   /**
    * Direct-IO counterpart of addDataListener, keyed in directIOListeners.
    */
   public void addDirectIOListener(IDirectIOListenerEx listener) {
      DirectIOListener wrapper = new DirectIOListenerWrapperMore(listener);
      DirectIOListener old = (DirectIOListener)directIOListeners.put(listener, wrapper);
      if (old != null) helper.removeDirectIOListener(old);
      helper.addDirectIOListener(wrapper);
   }

	public void removeDirectIOListener(IDirectIOListenerEx listener) {
		helper.removeDirectIOListener((DirectIOListener)directIOListeners.remove(listener));
	}

   /**
    * A non-static inner class, so its remove call goes to the enclosing wrapper and that wrapper's
    * table. owner is kept here so the hook below can name the listener to drop.
    */
   public class DataListenerWrapperMore extends DataListenerWrapper {
      private IDataListenerEx owner;

      public DataListenerWrapperMore(IDataListenerEx owner) {
         super(owner);
         this.owner = owner;
      }
			
		/**
		 * Overrides the superclass hook that receives a RemoteException. It first unregisters
		 * owner from this wrapper's table and from helper, then returns whatever the superclass
		 * makes of the exception. The wrapper removed is the one currently stored for owner, so a
		 * failed client's registration is dropped from helper.
		 */
		protected VException cookException(RemoteException re) {
			removeDataListener(owner);				
         return(super.cookException(re));
		}
   }

   /**
    * Error-listener counterpart of DataListenerWrapperMore; its hook drops owner from
    * errorListeners and helper.
    */
   public class ErrorListenerWrapperMore extends ErrorListenerWrapper {
      private IErrorListenerEx owner;

      public ErrorListenerWrapperMore(IErrorListenerEx owner) {
         super(owner);
         this.owner = owner;
      }
			
		protected VException cookException(RemoteException re) {
			removeErrorListener(owner);					
         return(super.cookException(re));
		}
   }

   /**
    * Status-update counterpart of DataListenerWrapperMore; its hook drops owner from
    * statusUpdateListeners and helper.
    */
   public class StatusUpdateListenerWrapperMore extends StatusUpdateListenerWrapper {
      private IStatusUpdateListenerEx owner;

      public StatusUpdateListenerWrapperMore(IStatusUpdateListenerEx owner) {
         super(owner);
         this.owner = owner;
      }
			
		protected VException cookException(RemoteException re) {
			removeStatusUpdateListener(owner);	
         return(super.cookException(re));
		}
   }

   /**
    * Direct-IO counterpart of DataListenerWrapperMore; its hook drops owner from directIOListeners
    * and helper.
    */
   public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper {
      private IDirectIOListenerEx owner;

      public DirectIOListenerWrapperMore(IDirectIOListenerEx owner) {
         super(owner);
         this.owner = owner;
      }
			
		protected VException cookException(RemoteException re) {
			removeDirectIOListener(owner);
         return(super.cookException(re));
		}
   }
}
