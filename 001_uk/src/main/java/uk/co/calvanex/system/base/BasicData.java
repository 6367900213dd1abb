package uk.co.calvanex.system.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.util.Inspector;

/**
 * Private extension of interface <em>IData</em>.
 * Essentially this is a basic data object class with property access
 * and property change listener support.
 */

public abstract class BasicData implements IData
{
    private static final long serialVersionUID = -6758291055892080791L;

    /**
     * The extension object is serialized and shared by clones. Listeners and the inspector are
     * transient, so they are lost on serialization.
     */
    private IData extensionObject;
    private transient Vector listeners;
    private transient Inspector inspector;

    /**
     * Returns the value of the given (property) <em>name</em>.
     *
     * @param name the name of the property
     * @return the value of the property
     */
    public Object getValue(String name)
    {
        // Created on first use, including after deserialization or clone, when it is null.
        if ( inspector == null )
        {
            inspector = new Inspector(this);
        }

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
        if ( inspector == null )
        {
            inspector = new Inspector(this);
        }

        // The old value is read first so the event can carry both values.
        Object oldValue = getValue(name);

        inspector.setValue(name, value);

        // The event carries the argument passed in, not the value read back. The IInput overload
        // re-reads instead.
        firePropertyChange(name, oldValue, value);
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

        // The IInput is not reported. The property's value after the write is sent instead.
        firePropertyChange(name, oldValue, getValue(name));
    }


    /**
     * Add a PropertyChangeListener.
     *
     * @param listener  An object to be invoked when a PropertyChange event is fired.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        if ( listeners == null )
        {
            listeners = new Vector();
        }

        // Duplicates are kept. A listener added twice is notified twice, and each removeElement
        // drops one occurrence.
        listeners.addElement(listener);
    }

    /**
     * Remove a PropertyChangeListener.
     *
     * @param listener The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        // The vector is never reset to null, so hasListeners stays true once any listener has been
        // added, even after all are removed.
        if ( listeners != null )
        {
            listeners.removeElement(listener);
        }
    }

    /**
     * Return if any property change listeners installed.
     * 
     * @return boolean true if any listeners installed.
     */
    public final boolean hasListeners() {return listeners != null; }

    public void successful() {}

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal and non-null.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        if ( listeners == null )
        {
            return;
        }

        // Only a non-null old value is compared. A change from null to null still fires.
        if ( oldValue != null && oldValue.equals(newValue) )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, oldValue, newValue);
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
    {
        // The primitive overloads compare with ==, so any differing value fires.
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Boolean(oldValue), new Boolean(newValue));
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, byte oldValue, byte newValue)
    {
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Byte(oldValue), new Byte(newValue));
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, short oldValue, short newValue)
    {
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Short(oldValue), new Short(newValue));
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, int oldValue, int newValue)
    {
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Integer(oldValue), new Integer(newValue));
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, long oldValue, long newValue)
    {
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Long(oldValue), new Long(newValue));
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, float oldValue, float newValue)
    {
        // NaN never equals NaN, so NaN to NaN fires. 0.0f and -0.0f compare equal and do not fire.
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Float(oldValue), new Float(newValue));
    }

    /**
     * Reports a bound property update to any registered listeners.
     * No event is fired if old and new are equal.
     *
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    protected void firePropertyChange(String propertyName, double oldValue, double newValue)
    {
        // The same == rules as float: NaN to NaN fires, and 0.0 to -0.0 does not.
        if ( newValue == oldValue || listeners == null )
        {
            return;
        }

        firePropertyChangeImpl(propertyName, new Double(oldValue), new Double(newValue));
    }

    private void firePropertyChangeImpl(String propertyName, Object oldValue, Object newValue)
    {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);

        // Listeners are walked from last to first, so the most recently added hears first. A
        // listener that removes itself during the callback does not cause another to be skipped.
        int i = listeners.size();

        while ( --i >= 0 )
        {
            ((PropertyChangeListener)listeners.elementAt(i)).propertyChange(evt);
        }
    }

    protected Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies fields shallowly. Clearing listeners and inspector stops the copy
        // from notifying the original's listeners or reading through the original's inspector.
        BasicData another = (BasicData)super.clone();

        another.listeners = null;
        another.inspector = null;

        return (Object)another;
    }

    /**
     * Return reference to the custom ("user") extension object.
     *
     * @return a <em>IData</em> object.
     *
     * @see #setCustomExtension
     */
    public IData getCustomExtension() { return extensionObject; }

    /**
     * Sets a reference to the custom ("user") extension object.
     *
     * @param obj related object.
     *
     * @see #getCustomExtension
     */
    public void setCustomExtension(IData obj) { extensionObject = obj; }
}
