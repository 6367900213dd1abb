/*
 * Gives a client a local jpos ScannerControl12 whose calls are forwarded over RMI to a remote
 * IScannerControl12Ex. Each method invokes helper and turns any RemoteException into a FatalError
 * built from its nested cause, while a JposException from the remote side propagates as is. Local
 * listeners are wrapped in remote-callable adapters, and three hashtables keyed by the local
 * listener remember each adapter, so a later remove can pass the remote side the same object.
 * directIO copies its results back from the array the remote call returns.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.ScannerControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class ScannerControl12Wrapper extends BasicRmiClient implements ScannerControl12 {
   /**
    * Maps each local data listener to its IDataListenerEx adapter. Hashtable rejects null keys, so
    * a null listener fails with NullPointerException before any remote call.
    */
   private Hashtable listeners = new Hashtable();
   private Hashtable directIOListeners = new Hashtable();
   private Hashtable errorListeners = new Hashtable();
   /**
    * Remote stub of the server-side scanner object; set once by the constructor and used by every
    * method.
    */
   private IScannerControl12Ex helper;
   
   public ScannerControl12Wrapper(IScannerControl12Ex helper) {
		this.helper = helper;
   }

	/**
	 * Every method below has this shape: call helper, and add no behaviour beyond the exception
	 * translation.
	 */
	public void open(String logicalName) throws JposException {
		try {
			helper.open(logicalName);
		}
		catch(RemoteException re) {
         // RemoteException.detail holds the nested exception when RMI wraps one, so the FatalError
         // carries the underlying failure. When detail is null, the RemoteException itself is used
         // instead.
         throw(new FatalError(re.detail == null ? re : re.detail));
		}				
	}	
				
	public void close() throws JposException {
		try {
			helper.close();
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
	
	public String getCheckHealthText() throws JposException {
	   try {
	      return(helper.getCheckHealthText());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}             
		
	public boolean getClaimed() throws JposException {
	   try {
	      return(helper.getClaimed());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}               

	/**
	 * This method declares no checked exception, yet it throws FatalError, so FatalError must be
	 * unchecked. The same holds for getDeviceControlVersion and getState.
	 */
	public String getDeviceControlDescription() {  
	   try {
	      return(helper.getDeviceControlDescription());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
		                  
	public int getDeviceControlVersion() {  
	   try {
	      return(helper.getDeviceControlVersion());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}                      
		
	public boolean getDeviceEnabled() throws JposException {  
	   try {
	      return(helper.getDeviceEnabled());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}                         
		
	public void setDeviceEnabled(boolean enabled) throws JposException {
	   try {
	      helper.setDeviceEnabled(enabled);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}        
		                       
	public String getDeviceServiceDescription() throws JposException {
	   try {
	      return(helper.getDeviceServiceDescription());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}        
		                               
	public int getDeviceServiceVersion() throws JposException {
	   try {
	      return(helper.getDeviceServiceVersion());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}     
		                                    
	public boolean getFreezeEvents() throws JposException {
	   try {
	      return(helper.getFreezeEvents());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}                     
		
	public void setFreezeEvents(boolean freeze) throws JposException {
	   try {
	      helper.setFreezeEvents(freeze);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}        
		  
	public String getPhysicalDeviceDescription() throws JposException {
	   try {
	      return(helper.getPhysicalDeviceDescription());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}       
		   
	public String getPhysicalDeviceName() throws JposException {
	   try {
	      return(helper.getPhysicalDeviceName());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}       
		
	public int getState() {
	   try {
	      return(helper.getState());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}         
	
	public void claim(int timeout) throws JposException {
	   try {
	      helper.claim(timeout);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}       
		
	public void checkHealth(int level) throws JposException {
	   try {
	      helper.checkHealth(level);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}      
		
	/**
	 * The remote directIO returns an Object[]. The inherited copyDirectIOResult receives it
	 * together with the caller's data and obj, because the remote side worked on copies of both,
	 * and its changes reach the caller only through this return value.
	 */
	public void directIO(int command, int[] data, Object obj) throws JposException {
	   try {
	      copyDirectIOResult(helper.directIO(command, data, obj), data, obj);
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	} 
		
	public void release() throws JposException {
	   try {
	      helper.release();				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}    
			
	public boolean getAutoDisable() throws JposException {
	   try {
	      return(helper.getAutoDisable());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}       		
			
	public void setAutoDisable(boolean autoDisable) throws JposException {
	   try {
	      helper.setAutoDisable(autoDisable);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	} 					
			
	public int getDataCount() throws JposException {
	   try {
	      return(helper.getDataCount());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}  			
			
	public boolean getDataEventEnabled() throws JposException {
	   try {
	      return(helper.getDataEventEnabled());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}   				
			
	public void setDataEventEnabled(boolean enabled) throws JposException {
	   try {
	      helper.setDataEventEnabled(enabled);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}         		
			
	public void clearInput() throws JposException {
	   try {
	      helper.clearInput();				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}         
				
	public boolean getDecodeData() throws JposException {
	   try {
	      return(helper.getDecodeData());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
	
	public void setDecodeData(boolean decodeData) throws JposException {
	   try {
	      helper.setDecodeData(decodeData);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
	
	/**
	 * The returned byte array is deserialised from the server's reply, so changing it locally does
	 * not alter the remote state.
	 */
	public byte[] getScanData() throws JposException {
	   try {
	      return(helper.getScanData());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
	
	public byte[] getScanDataLabel() throws JposException {
	   try {
	      return(helper.getScanDataLabel());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
	
	public int getScanDataType() throws JposException {
	   try {
	      return(helper.getScanDataType());				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}
	}
		
	/**
	 * Event Handler
	 */
	public void addDataListener(DataListener listener) {
	   // The adapter goes into the table before the remote add, so if the remote call fails, the
	   // table still holds it. Adding the same listener twice replaces the table entry, but the
	   // earlier adapter is not removed from helper here.
	   try {
         IDataListenerEx wrapper = new DataListenerWrapperEx(listener);
         listeners.put(listener, wrapper);
	      helper.addDataListener(wrapper);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}                             
	}

	public void removeDataListener(DataListener listener) {
	   try {
	      // Passes the stored adapter, not the local listener, because the adapter is the object
	      // the remote side registered. For an unknown listener the lookup yields null, and null
	      // is what gets sent.
	      helper.removeDataListener((IDataListenerEx)listeners.remove(listener));				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}                        
	}

	public void addDirectIOListener(DirectIOListener listener) {
	   try {
         // Direct-IO counterpart of addDataListener; the adapter is what the remote side will call
         // back.
         IDirectIOListenerEx wrapper = new DirectIOListenerWrapperEx(listener); 
         directIOListeners.put(listener, wrapper);       
	      helper.addDirectIOListener(wrapper);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}                        
	}

	public void removeDirectIOListener(DirectIOListener listener) {
	   try {
	      // Looks up and sends the adapter registered for this listener, mirroring
	      // removeDataListener.
	      helper.removeDirectIOListener((IDirectIOListenerEx)directIOListeners.remove(listener));				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}                       
	}

	public void addErrorListener(ErrorListener listener) {
	   try {
         // Error counterpart of addDataListener, stored in errorListeners before the remote
         // registration.
         IErrorListenerEx wrapper = new ErrorListenerWrapperEx(listener); 
         errorListeners.put(listener, wrapper);            
	      helper.addErrorListener(wrapper);				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}                    	
	}
	
	public void removeErrorListener(ErrorListener listener) {
	   try {
	      // Sends the stored error adapter; an unregistered listener yields null, as in
	      // removeDataListener.
	      helper.removeErrorListener((IErrorListenerEx)errorListeners.remove(listener));				
		}
		catch(RemoteException re) {
         throw(new FatalError(re.detail == null ? re : re.detail));
		}                       
	}
}
