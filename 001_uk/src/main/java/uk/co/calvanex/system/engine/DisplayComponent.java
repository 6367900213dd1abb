package uk.co.calvanex.system.engine;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.ILangInfoListener;

/**
 * This base class implements much of the functionality required by a control class whose 
 * properties are both linked to a data field and sensitive to language changes; (an
 * instance of this <tt>DisplayComponent</tt> class would be non-visual).
 */

public abstract class DisplayComponent extends BasicComponent implements ILangInfoListener, PropertyChangeListener
{
	/**
	 * The field name.
	 */
	protected String fieldName;

	/**
	 * Get the data field to which this control is attached.
	 * @return			The name.
	 */

	public String getFieldName() { return fieldName; }

	/**
	 * Set the data field to which this control is to be attached.
	 * @param value		The name.
	 */

	public void setFieldName(String value) { fieldName = value; }

	/**
	 * A notification to say that the control can now establish listeners. 
	 * The control will probably need to reflect data contents at this
	 * time, so a notification is made at the end of the method. 
	 */

	public void start()
	{
		// The language listener is registered even without a field, so a language change still
		// calls notification, with a null value.
		displayInterface.addLangInfoListener(this);
		if (fieldName != null)
			displayInterface.addDataValueListener(fieldName, this);
		
		// At design time no data is fetched; otherwise the subclass gets a first call with
		// langChange true so it can draw from scratch.
		if (!Beans.isDesignTime())
			notification(fieldName == null ? null : displayInterface.getDataValue(fieldName), true);
	}
	
	/**
	 * A notification to say that the control must remove its event listeners.
	 */

	public void stop()
	{
		// Removal uses the current fieldName, so fieldName must not change between start and stop
		// or the data listener stays on the old field.
		if (fieldName != null)
			displayInterface.removeDataValueListener(fieldName, this);
			
		displayInterface.removeLangInfoListener(this);
	}

	/**
	 * Called when the language is changed.
	 * @param e		The language event.
	 */

	public void langNotification(LanguageEvent e)
	{
		notification(getValue(), true);
	}

	/**
	 * Called when the contents of this field attached to this control have been changed.
	 * @param evt		The property change event.
	 */

  	public void propertyChange(PropertyChangeEvent evt)
  	{
  		notification(getValue(), false);
  	}
  	
  	/**
  	 * Get the value of the currently attached property. Subclasses can override to
  	 * alter possibly the generic value to a more specific property value.
  	 * @return		The value.
  	 */

	protected Object getValue()
	{
		// start reads the field directly, so an override here affects only later notifications.
		return fieldName == null ? null : displayInterface.getDataValue(fieldName);
	}

  	/**
  	 * Notification. A new data value is supplied with a flag to say whether
  	 * this is due to a change of language or not.
  	 * @param data		The new data.
  	 * @param langChange	True if this is due to a language change.
  	 */

	protected abstract void notification(Object data, boolean langChange);

}
