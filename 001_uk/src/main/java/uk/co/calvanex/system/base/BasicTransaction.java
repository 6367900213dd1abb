package uk.co.calvanex.system.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IFormatName;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.ITransHelper;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * General implementation of the ITransaction interface. This class should be used to define application transactions.
 * The <b>ITransaction</b> functionality is implemented in this class, along with a hashtable of named property values.
 * Therefore a class that extends <b>BasicTransaction</b> need only add in variables and methods specific to the transaction process it
 * implements.
 */

public abstract class BasicTransaction
extends BasicData
implements ITransaction, IFormatName
{
	private static final long serialVersionUID = -3347376541395768082L;
	protected Serializable identifier ;
	private ITransHelper helper = null ;
	/**
	 * Defaults to false, so a new transaction is treated as an insert.
	 */
	private boolean update ;					// Whether this row has insert or update status
	protected transient ILogHandler log = null ;		// Transient, so re-created in readObject()
	private Hashtable properties = new Hashtable() ;
	private transient boolean flattening = false ;	// Set while flatten(Vector, IData, boolean) is delegating

	public BasicTransaction() {
		// The handler is looked up by the runtime class name, so subclasses log under their own
		// name.
		log = IDebug.debug.getLogHandler((getClass().getName())) ;
	}
 
	/**
	 * Returns an identifying object to identify this transaction. Must be serializable.
	 * As an aid to debugging this can return a string that identifies this object in a
	 * terminal process.
	 *
	 * @return the object
	 */
	public Serializable getIdentifier() {
		// Null until setIdentifier() has been called.
		return identifier ;
	}
		
	/**
	 * Sets an identifying object to identify this transaction. Must be serializable.
	 *
	 * @param value the object to identify this transaction
	 */
	public void setIdentifier(Serializable value) {
		identifier = value ;
	}

	/**
	 * Returns the transaction number of the transaction, read through reflection from the
	 * transaction number of the object returned by a <b>getEndData()</b> method. If that
	 * cannot be done the error is logged and -1 is returned.
	 *
	 * @return the number uniquely identifying this transaction, or -1
	 */
	public int getTransactionNumber() {
		try {
			// Both calls go through reflection, so the runtime class must have a public
			// no-argument getEndData() whose result has a public getTransactionNumber() returning
			// an Integer. Any failure, including a null end data object or a different return
			// type, is logged and gives -1.
			Object endData = getClass().getMethod("getEndData", new Class[]{}).invoke(this, null) ;
			return ((Integer)endData.getClass().getMethod("getTransactionNumber", new Class[]{}).invoke(endData, null)).intValue() ;
		} catch (Exception e) {
			log.logError("BasicTransaction.getTransactionNumber", e) ;
			return -1 ;
		}
	}
	/**
	 * Returns whether this transaction should be treated as an update. By default update
	 * will be false and therefore the transaction will be treated as an insert.
	 *
	 * @return true if update;false if insert
	 */
	public boolean isUpdate() {
		return update ;
	}
		
	/**
	 * Sets whether this transaction should be treated as an update. By default update
	 * will be false and therefore the transaction will be treated as an insert.
	 *
	 * @param value true if update;false if insert
	 */
	public void setUpdate(boolean value) {
		update = value ;
	}

	/**
	 * Supplies the data object with a reference to a class that implements the ITransHelper
	 * interface, which is queried for details of the posted transaction.
	 *
	 * @param helper a class that implements the ITransHelper interface
	 */
	public void supplyHelper(ITransHelper helper) {
		this.helper = helper ;
	}
	
	/**
	 * Returns details of any transaction lines posted as a result of this application transaction,
	 * as given by the <b>ITransHelper</b>.
	 *
	 * @return an array of transaction details, empty if no helper has been supplied
	 */
	public ITransLine[] getTransLine() {
		// Without a helper, callers get an empty array rather than null, so they can loop over the
		// result without a null check.
		if (helper != null)
			return helper.getTransLine() ;
		else
			return new ITransLine[0] ;
	}
		
	/**
	 * Returns details of a transaction line posted as a result of this application transaction,
	 * as given by the <b>ITransHelper</b>.
	 *
	 * @param index the index to the transaction line to be returned
	 * @return a group of details corresponding to a transaction line, or null if no helper has been supplied
	 */
	public ITransLine getTransLine(int index) {
		// Unlike the array form, this returns null when no helper has been supplied.
		if (helper != null)
			return helper.getTransLine(index) ;
		else
			return null ;
	}

	/**
	 * Returns the count of changed rows posted to the database 
	 *
	 * @return count of changed rows posted to the database
	 */
	public int getTransLineCount() {
		if (helper != null)
			return helper.getTransLineCount() ;
		else
			return 0 ;
	}
	
	/**
	 * Returns whether the changes on the transaction were posted
	 *
	 * @return whether the changes on the transaction were posted
	 */
	public boolean isPosted() {
		if (helper != null)
			return helper.isPosted() ;
		else
			return false ;
	}
	
	/**
	 * Returns the count of autoinc keys vended as primary keys in newly inserted rows of the transaction
	 *
	 * @return count of autoinc keys vended as primary keys in newly inserted rows of the transaction
	 */
	public int getAutoincCount() {
		if (helper != null)
			return helper.getAutoincCount() ;
		else
			return 0 ;
	}
	
	/**
	 * Returns the intended action of the transaction. 
	 *
	 * @return POST if the transaction is an update, INSERT if it is an insert
	 */
	public int action() {
		// Depends only on isUpdate(), so a subclass that overrides isUpdate() changes this result
		// too.
		return isUpdate() ? IPostable.POST : IPostable.INSERT ;
	}
		
	/**
	 * Writes itself into a vector of flattened data.
	 *
	 * @param posts a <b>Vector</b> that will be used to accumulate the flattened data.
	 * @param root an <b>IData</b> object that uniquely identifies this association in the local process.
	 */
	public void flatten(Vector posts, IData root) {
		flatten(posts, root, true) ;
	}
	
	public void flatten(Vector posts, IData root, boolean recursive) {
		if (flattening)
			return ;
		flattening = true ;
		try {
			flatten(posts, root) ;
		} finally {
			flattening = false ;
		}
	}

	/**
	 * Copies itself using a shallow copy. A class implementing the ITransaction interface
	 * has to deep copy any members that need it.
	 *
	 * @return a copy of this instance.
	 */
	public Object clone() {
		// This is a shallow copy, so the copy shares the same properties hashtable and helper as
		// the original. A setValue() on either one is seen by both.
		try {
			return super.clone() ;
		} catch (CloneNotSupportedException e) {
			// The checked CloneNotSupportedException is turned into an unchecked FatalError, so
			// callers need no try block.
			throw new FatalError(e) ;
		}
	}

	/**
	 * Always returns null.
	 * 
	 * @param start whether the code generated should end up at the first object on the data package
	 * @return null
	 */
	public String formatName(boolean start) {
		return null ;
	}
		
	/**
	 * Adds a single entry to a vector of <b>IFlattened</b> objects.
	 *
	 * @param posts a <b>Vector</b> to which the new <b>IFlattened</b> object should be added
	 * @param record the <b>IFlattened</b> object to be added.
	 */
	public static IFlattened addToPosts(Vector posts, IFlattened record) {
		// Delegates to BasicTransLine so that transactions and transaction lines add to the vector
		// in the same way.
		return BasicTransLine.addToPosts(posts, record) ;
	}

	public void successful() {}
		
	/**
	 * Gets value of property specified by <b>key</b>, falling back to the inherited value
	 * if the key is not held in the hashtable.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key.
	 */
	public Object getValue(String key) {
		// Note: Call to hashtable.get() is syncronized.
		Object value = (Object)null ;
		// Any key held in the hashtable hides the inherited value for that name. Because
		// setValue() removes a key when given null, a key cannot be cleared back to the inherited
		// value by storing null.
		if (properties.containsKey(key))
			value = properties.get(key) ;
		else
			value = super.getValue(key) ;
		return value ;
	}
		
	/**
	 * Gets value of property specified by <b>key</b>.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key requested as an int.
	 * @throws PosException a non fatal exception will be thrown if the object associated with the key does not match the
	 * requested type
	 */
	public int getIntValue(String key) throws PosException {
		int intValue = 0 ;
		Object value = getValue(key) ;
		// A missing key, or one whose value is null, is not an error and returns zero.
		if (value != null) {
			// No widening or conversion is done. For example, after setIntValue("qty", 5),
			// getLongValue("qty") throws PosException; only getIntValue("qty") returns 5.
			if (value instanceof Integer)
				intValue = ((Integer)value).intValue() ;
			else
				throw new PosException("Requested value (" + key + ") is of incorrect type: requested int, value is " + value.getClass()) ;
		} else if (log.isLogValuesEnabled())
			log.logValues("Requested value (" + key + ") is null returning zero") ;
		return intValue ;
	}

	/**
	 * Gets value of property specified by <b>key</b>.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key requested as an short.
	 * @throws PosException a non fatal exception will be thrown if the object associated with the key does not match the
	 * requested type
	 */
	public short getShortValue(String key) throws PosException {
		short shortValue = 0 ;
		Object value = getValue(key) ;
		if (value != null) {
			if (value instanceof Short)
				shortValue = ((Short)value).shortValue() ;
			else
				throw new PosException("Requested value (" + key + ") is of incorrect type: requested short, value is " + value.getClass()) ;
		} else if (log.isLogValuesEnabled())
			log.logValues("Requested value (" + key + ") is null returning zero") ;
		return shortValue ;
	}

	/**
	 * Gets value of property specified by <b>key</b>.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key requested as an long.
	 * @throws PosException a non fatal exception will be thrown if the object associated with the key does not match the
	 * requested type
	 */
	public long getLongValue(String key) throws PosException {
		long longValue = 0 ;
		Object value = getValue(key) ;
		if (value != null) {
			if (value instanceof Long)
				longValue = ((Long)value).longValue() ;
			else
				throw new PosException("Requested value (" + key + ") is of incorrect type: requested long, value is " + value.getClass()) ;
		} else if (log.isLogValuesEnabled())
			log.logValues("Requested value (" + key + ") is null returning zero") ;
		return longValue ;
	}

	/**
	 * Gets value of property specified by <b>key</b>.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key requested as a float.
	 * @throws PosException a non fatal exception will be thrown if the object associated with the key does not match the
	 * requested type
	 */
	public float getFloatValue(String key) throws PosException {
		float floatValue = 0 ;
		Object value = getValue(key) ;
		if (value != null) {
			if (value instanceof Float)
				floatValue = ((Float)value).floatValue() ;
			else
				throw new PosException("Requested value (" + key + ") is of incorrect type: requested float, value is " + value.getClass()) ;
		} else if (log.isLogValuesEnabled())
			log.logValues("Requested value (" + key + ") is null returning zero") ;
		return floatValue ;
	}

	/**
	 * Gets value of property specified by <b>key</b>.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key requested as a double.
	 * @throws PosException a non fatal exception will be thrown if the object associated with the key does not match the
	 * requested type
	 */
	public double getDoubleValue(String key) throws PosException {
		double doubleValue = 0 ;
		Object value = getValue(key) ;
		if (value != null) {
			if (value instanceof Double)
				doubleValue = ((Double)value).doubleValue() ;
			else
				throw new PosException("Requested value (" + key + ") is of incorrect type: requested double, value is " + value.getClass()) ;
		} else if (log.isLogValuesEnabled())
			log.logValues("Requested value (" + key + ") is null returning zero") ;
		return doubleValue ;
	}

	/**
	 * Gets value of property specified by <b>key</b>.
	 *
	 * @param key name of value to retrieve
	 * @return Value of hashtable key requested as a boolean.
	 * @throws FatalError if the object associated with the key is not a boolean
	 */
	public boolean getBooleanValueEx(String key) {
		try {
			return getBooleanValue(key) ;
		} catch (PosException pe) {
			// Wraps the checked PosException in an unchecked FatalError, so a non-Boolean value
			// stops the caller instead of being handled.
			throw new FatalError("NonBooleanValue", pe) ;
		}
	}

	public boolean getBooleanValue(String key) throws PosException {
		// A missing key returns false rather than throwing.
		boolean booleanValue = false ;
		Object value = getValue(key) ;
		if (value != null) {
			if (value instanceof Boolean)
				booleanValue = ((Boolean)value).booleanValue() ;
			else
				throw new PosException("Requested value (" + key + ") is of incorrect type: requested boolean, value is " + value.getClass()) ;
		} else if (log.isLogValuesEnabled())
			log.logValues("Requested value (" + key + ") is null returning false") ;
		return booleanValue ;
	}


	/**
	 * Cleanup non-serializable entries from the Hashtable for this transaction.
	 */
	public void cleanupHashtable() {
		// Note: Calls to Hashtable methods are synchronized.
		Vector deleteKeys = new Vector() ;
		// properties is serialized with the transaction, so entries whose class is not
		// Serializable are dropped here. A Serializable value that holds non-serializable members
		// is still kept.
		Enumeration hashEnumeration = properties.keys() ;
		while (hashEnumeration.hasMoreElements()) {
			Object key = hashEnumeration.nextElement() ;
			Object value = properties.get(key) ;

			// Null values are never stored by setValue(), so this check only guards entries put in
			// some other way.
			if (value != null) {
				if (! Serializable.class.isAssignableFrom(value.getClass())) {
					log.logWarn("Removing non-serializable entry '" + key + "' in hashtable. Class was '" + value.getClass().getName()) ;
					properties.remove(key) ;
				}
			}
		}
	}
	
	/**
	 * Associates a new value with a property defined by <b>key</b> and fires a property change.
	 * A null value removes the key.
	 * 
	 * @param key name of value to associate
	 * @param value Object to associate as the new value of the hashtable key
	 */
	public void setValue(String key, Object value) {
		if (log.isLogInfoEnabled()) {
			if (value != null) {
				if (! Serializable.class.isAssignableFrom(value.getClass())) 
					log.logInfo("Non-serializable class '" + value.getClass().getName() + "' put into Hashtable. Key = " + key) ;
			}
		}
		
		// The old value is read before the table changes, so the property change reports the
		// before and after values. The old value is null if the key was absent.
		Object _oldValue = properties.get(key) ;
	
		// Hashtable rejects null values, so null is stored as "no entry". As a result, the table
		// never holds a null value.
		if (value == null) {
			properties.remove(key) ;
		} else {
			properties.put(key, value) ;
		}
		firePropertyChange(key, _oldValue, value);
	}
	
	public void setValue(String key, IInput inputDevice) {
		// Unlike setValue(String, Object), this overload fires no property change and does no
		// serializability logging.
		if (inputDevice == null)
			properties.remove(key) ;
		else {
			properties.put(key, inputDevice) ;
		}
	}

	public void setIntValue(String key, int value) {
		setValue(key, new Integer(value)) ;
	}
	
	public void setValue(String key, int value) {
		setValue(key, new Integer(value)) ;
	}
	
	public void setShortValue(String key, short value) {
		setValue(key, new Short(value)) ;
	}
	
	public void setValue(String key, short value) {
		setValue(key, new Short(value)) ;
	}

	public void setLongValue(String key, long value) {
		setValue(key, new Long(value)) ;
	}

	public void setValue(String key, long value) {
		setValue(key, new Long(value)) ;
	}

	public void setFloatValue(String key, float value) {
		setValue(key, new Float(value)) ;
	}

	public void setValue(String key, float value) {
		setValue(key, new Float(value)) ;
	}
	
	public void setDoubleValue(String key, double value) {
		setValue(key, new Double(value)) ;
	}

	public void setValue(String key, double value) {
		setValue(key, new Double(value)) ;
	}
	
	public void setBooleanValue(String key, boolean value) {
		setValue(key, new Boolean(value)) ;
	}

	public void setValue(String key, boolean value) {
		setValue(key, new Boolean(value)) ;
	}
	
	public void resetHashtable() {
		setValue("staffSale", new Boolean(false)) ;				// Cancel any staff sale on the transaction
		setValue("lineRefund", new Boolean(false)) ;				// Cancel any refund on the transaction
		setValue("lineGoodwill", new Boolean(false)) ;				// Remove any goodwill on the transaction
		// Stored as a Double, so it must be read with getDoubleValue(); getIntValue() on this key
		// throws PosException.
		setValue("currentLineQuantity", new Double(1)) ;		// Set the quantity to 1
		// A null value removes the key and still fires a property change with the old value.
		setValue("customerID", (Object)null) ;						// Remove any customer on the transaction
		setValue("customerDesignatorID", (Object)null) ;			// Remove any customer designator on the transaction
		setValue("priceGroup", (Object)null) ;						// Remove any price group on the transaction
	}
	
	public Vector transactionHashtableInfo() {
		Vector v = new Vector() ;
		try {
			// Note: Calls to Hashtable methods are synchronized.
			Enumeration keys = properties.keys() ;
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement() ;
				Object value = properties.get(key) ;
				// Each element is {key, value class name, value text}.
				String s[] = new String[3] ;
	
				// Each field is guarded on its own, so one failing key, class lookup or toString()
				// puts an error message in that slot and does not stop the listing.
				try {
					s[0] = key.toString() ;
				} catch (Exception e) {
					s[0] = "Exception getting key value " + e.getMessage() ;
				}
				try {
					s[1] = value.getClass().getName() ;
				} catch (Exception e) {
					s[1] = "Exception getting class name " + e.getMessage() ;
				}
				try {
					s[2] = value.toString() ;
				} catch (Exception e) {
					s[2] = "Exception in toString() " + e.getMessage() ;
				}
	
				v.add(s) ;
			}
			return v ;
		} catch (Exception e) {
			v = new Vector() ;
			String[] s = new String[3] ;
			s[0] = "Exception "+e.getMessage() ;
			s[1] = "" ;
			s[2] = "" ;
			return v ;
		}
	}
	

	public Vector hashtableKeys() {
		// The returned vector is a snapshot of the keys; later changes to the table are not
		// reflected in it.
		Vector v = new Vector() ;
		// Note: Calls to Hashtable methods are synchronized.
		Enumeration keys = properties.keys() ;
		Object key = null ;
		while (keys.hasMoreElements()) 
			v.add(keys.nextElement()) ;
		return v ;
	}

	public void copyHashtableFrom(BasicTransaction source) {
		// Note: Calls to Hashtable methods are synchronized.
		Object key = null ;
		Enumeration keys ;
		keys = source.properties.keys() ;
		while (keys.hasMoreElements()) {
			key = keys.nextElement() ;
			// Only String keys are copied. Entries already held under the same key are
			// overwritten, and other existing entries are kept. Values are shared with the source,
			// not copied, and no property change is fired.
			if (key instanceof String) 
				properties.put(key, source.properties.get(key)) ;
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Serialization requires defaultReadObject() to run first. The constructor is not run when
		// the object is deserialized, so without the next line log would stay null and the first
		// logging call would throw.
		in.defaultReadObject() ;
		log = IDebug.debug.getLogHandler((getClass().getName())) ;
	}
}
