package uk.co.calvanex.system.base;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.util.Inspector;

/**
 * Applet-based data object that reads and writes properties by name through an Inspector and
 * reports changes as bound-property events.
 */
public class BasicAppData
    extends BeansApplet
    implements IAppData
{
    private static final long serialVersionUID = 4392820593937036616L;

    /**
     * Transient and created lazily. After deserialization it is null until the first get or set
     * rebuilds it.
     */
    private transient Inspector inspector;
    private PropertyChangeSupport propertyChangeSupport =
                                    new PropertyChangeSupport(this);
    private IData customExtension;

    /**
     * Returns the value of the given (property) <em>name</em>.
     *
     * @param name the name of the property
     * @return the value of the property
     */
    public Object getValue(String name)
    {
        if ( inspector == null ) { inspector = new Inspector(this); }
        return inspector.getValue(name);
    }

    /**
     * Sets the value of the given (property) <em>name</em>.
     *
     * @param name the name of the property
     * @param value the value for the property
     */
    public void setValue(String name, Object value)
    {
        if ( inspector == null ) { inspector = new Inspector(this); }

        // The old value is captured before the write. The new value is read back afterwards, so
        // listeners see what the property holds rather than the argument passed in.
        Object oldValue = getValue(name);

        inspector.setValue(name, value);

        // PropertyChangeSupport sends nothing when old and new are equal and non-null.
        firePropertyChange(name, oldValue, getValue(name));
    }

    /**
     * Sets the value of the given (property) <em>name</em>.
     * <br>this is the same as the "setValue(String, Object)"
     * but takes an <em>IInput</em> value.
     *
     * @param name  that which denotes a (property) name.
     * @param value new value.
     *
     * @see #getValue
     */
    public void setValue(
        String name,
        IInput value)
    {
        if ( inspector == null )
        {
            inspector = new Inspector(this);
        }

        Object oldValue = getValue(name);

        inspector.setValue(name, value);

        firePropertyChange(name, oldValue, getValue(name));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
	propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public Object clone()
    {
        try
        {
            BasicAppData another = (BasicAppData)super.clone();

            // super.clone copies the field reference. A fresh support object gives the copy no
            // listeners and makes it the source of its own events.
            another.propertyChangeSupport = new PropertyChangeSupport(another);

            return (Object)another;
        }
        catch (CloneNotSupportedException e)
        {
            // Wrapped as an unchecked FatalError so clone() declares no checked exception.
            throw new FatalError(e);
        }
    }

    /**
     * Remove a PropertyChangeListener.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
	propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Reports a bound property update to any registered listeners.
     *
     * No event is fired if old and new are equal and non-null.
     *
     * @param propertyName  The programmatic name of the property that was changed
     * @param oldValue      The old value of the property
     * @param newValue      The new value of the property
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
	// Guards calls made before field initializers run, such as from a superclass constructor, when
	// the support object does not exist yet.
	if ( propertyChangeSupport != null )
	{
	    propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Return reference to the custom ("user") extension object.
     *
     * @return a <em>IData</em> object.
     *
     * @see #setCustomExtension
     */
    public IData getCustomExtension() { return customExtension; }

    /**
     * Sets a reference to the custom ("user") extension object.
     *
     * @param obj related object.
     *
     * @see #getCustomExtension
     */
    public void setCustomExtension(IData obj) { customExtension = obj; }
}
