package uk.co.calvanex.system.iface;

import java.applet.AppletContext;
import java.io.Externalizable;

import uk.co.calvanex.system.error.ServerException;

/**
* Interface for root data object.
 */
public interface IRootData extends IData, Externalizable {
   /**
    * Get system data element
    * @return system data element
    */
	public ISystemData getSystemData();  
   /**
    * Get state data element
    * @return state data element
    */
	public IStateData getStateData();
   /**
    * Get application data element
    * @return application data element
    */
	public IAppData getAppData();
   /**
    * Set application data element
    * @param appData application data
    */
	public void setAppData(IAppData appData);
   /**
    * Get transaction
    * @return transaction
    */
	public ITransaction getTransaction();
   /**
    * Set transaction
    * @param txn transaction
    */
	public void setTransaction(ITransaction txn);
   /**
    * Get transaction line item
    * @return transaction line
    */
	public ITransLine  getTransLine();
   /**
    * Set transaction line item
    * @param txnLine transaction line
    */
	public void setTransLine(ITransLine txnLine);

   /**
    * Get mapping data
    * @return mapping data
    */
	public IMappingData getMappingData();
   /**
    * Set mapping data
    * @param mapData mapping data
    */
	public void setMappingData(IMappingData mapData);

	/**
	* Returns context
	*/
	public IData getContext();
	
   /**
    * Get set data
    * @return set data
    */		
	public IData getSetData();
	
   /**
    * Clear set data
    */	
	public void clearSetData();
   /**
    * Set context
    * @param context applet context
    */
	public void setContext(AppletContext context);
   
	/**
    * Get call identifier
    * @return call identifier
    */
	public int getCallId();
	/**
	 * Stores the call identifier read back by getCallId. It is an int and is separate from the
	 * String caller identifier handled by setCallerId and getCallerId.
	 */
	public void setCallId( int callId );
   
	/**
    * get caller identifier
    * @return caller identifier
    */
	public String getCallerId();
   /**
    * set caller identifier
    * @param callerId caller identifier
    */
	public void setCallerId( String callerId );
   
	/**
	* Register for notification of IMappingData being set
	*/
	public void setMappingLogonListener(IMappingLogonListener logonListener);
	
	/**
	* Notify listeners of IMappingData being set
	*/
	public void notifyMappingListener() throws ServerException;
}
