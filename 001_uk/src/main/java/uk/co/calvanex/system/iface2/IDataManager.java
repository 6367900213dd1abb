package uk.co.calvanex.system.iface2;

import java.applet.AppletContext;
import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IRootData;

/**
 * Manages the application data. Applets and classes needing data from anywhere
 * within the application should implement IClientData. This interface provides
 * the mechanism for managing the data.
 *
 * @see uk.co.calvanex.system.iface.IClientData
 */

public interface IDataManager extends IInstanceComponent
{
	/**
	 * Set the applet context. APPLET FRAMEWORK ONLY.
	 */

	public void setInitialContext (AppletContext context);

	/**
	 * Get the root data object for the application
	 *
	 * @return Application root data. Normally a BasicRootData instance
	 */

	public IRootData getRootData();

	/**
	 * Get a data value anywhere within the system
	 *
	 * @param key Key to get the value from
	 * @return Value at key
	 */

	public Object getDataValue (String key);

	/**
	 * Get a data value anywhere within the system, using the supplied IData
	 * object as a current context
	 *
	 * @param key Key to get the value from
	 * @param context Current data context
	 * @return Value at key
	 */

	public Object getDataValue (String key, IData context);

	/**
	 * Get a data value anywhere within the system, using the supplied IData
	 * object as a current context
	 *
	 * @param key Key to get the value from
	 * @param context Current data context
	 * @param langInfo Language information to use for number etc formats
	 * @return Value at key
	 */

	public Object getDataValue (String key, IData context, ILangInfo langInfo);

	/**
	 * Set a data value obtainable from anywhere within the system
	 *
	 * @param key Key to store the value at
	 * @param value Value to store
	 */

	public void setDataValue (String key, Object value);

	/**
	 * Add a listener for changes to a data value anywhere in the system
	 *
	 * @param key Key to listen for changes to
	 * @param listener Listener to add
	 */

	public void addDataValueListener (String key, PropertyChangeListener listener);

	/**
	 * Remove a listener for changes to a data value anywhere in the system
	 *
	 * @param key Key to stop listening to
	 * @param listener Listener to remove
	 */

	public void removeDataValueListener (String key, PropertyChangeListener listener);

	/**
	 * Add a data object to the data manager
	 *
	 * @param key Unique key for access
	 * @param data Data object to add
	 */

	public void addDataObject (String key,IData data);

	/**
	 * Remove a data object from the data manager
	 *
	 * @param key Unique key for access
	 * @param data Data object to remove
	 */

	public void removeDataObject (String key,IData data);
}
