package uk.co.calvanex.system.iface;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * Public interface to the internal attributes of an IData Object.
 * The name value pair interface to data objects are to be used as
 * a means of passing parameters around in Executive Mode.
 */

public interface IData extends Serializable
{
        /**
         * Get the value associated with the specified name.
         *
         * @param name The name of the datum to get value for.
         * @return the value 'attached' to the name.
         */
        public Object getValue( String name );
        
        /**
         * Set the value associated with the specified name.
         *
         * @param name The name of the datum to set value for.
         * @param value The value to 'attach' to the name.
         */
        public void setValue( String name, Object value );

        /**
         * Set the value associated with the specified name.
         *
         * @param name The name of the datum to set value for.
         * @param input The input supplying the value.
         */
        public void setValue( String name, IInput input );

        /**
         * Add a PropertyChangeListener to the listener list.
         * The listener is triggered when any data in the table is changed
         *
         * @param listener  The PropertyChangeListener to be added
         */
        public void addPropertyChangeListener( PropertyChangeListener listener );

        /**
         * Remove an PropertyChanegListener from the listener list.
         * This removes a PropertyChangeListener that was registered
         * for all properties.
         *
         * @param listener  The PropertyChangeListener to be removed
         */
        public void removePropertyChangeListener( PropertyChangeListener listener );

        /**
         * Get the extension required to support interrogating custom databases
         * when using this data object.
         *
         * @return The custom interrogation extension.
         */
        public IData getCustomExtension();

        /**
         * Set the extension required to support interrogating custom databases
         * when using this data object.
         *
         * @param customExtension The custom interrogation extension.
         */
        public void setCustomExtension( IData customExtension );
}
