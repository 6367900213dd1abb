package uk.co.calvanex.system.formData;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This handles a single binding between a component in the user interface and
 * the data provider. The binding will automatically convert the type between
 * the UI and data provider objects. The UI object is referred by name. The
 * property name passed in is used to find the methods that get the value of
 * the UI object (getX or isX) and set it (setX), unless explicit get and set
 * method names are given.
 */
public class DataBinding {
	/**
	 * This is the key used to look up the component in the form data. It is also used to match
	 * bindings by name in DataBindingSet.
	 */
	String displayName;

	// the name of the property in the Forms component to get
	String propertyName;
	// the name of the property in the Forms component to set
    String setPropertyName;
    // the name of the field in the data provider
    String sourceName;
    // the method to set data into the display
    Method setDisplayMethod;
    // the method to extract data from the display
    Method getDisplayMethod;
    // the form object
    IFormDataInput formData;
    // the data source
    IDataSource dataSource;
    // the value of the displayed data
    Object dataValue;
    // conversion between the two
    IFormatData format;


    /**
     * Create the binding class. This initialiser is used when the component
     * property has a standard name.
     *
     * @param displayName display name
     * @param sourceName source name
     * @param propertyName property name
     * @param format format interface
     */
    public DataBinding(String displayName, String sourceName, String propertyName, IFormatData format) {
        this.displayName = displayName;
        this.sourceName = sourceName;
        this.propertyName = propertyName;
        this.format = format;
    }


    /**
     * Create the binding class. This initialiser is used when the component
     * property has a non-standard name.
     *
     * @param displayName display name
     * @param sourceName source name
     * @param getPropertyName get property name
     * @param setPropertyName set property name
     * @param format format interface
     */
    public DataBinding(String displayName, String sourceName, String getPropertyName, String setPropertyName, IFormatData format) {
        this.displayName = displayName;
        this.sourceName = sourceName;
    	// Here the property names are full method names, with no get, is or set prefix added.
    	this.propertyName = getPropertyName;
        this.setPropertyName = setPropertyName;
    	this.format = format;
	}


    /**
     * Find both the get and set functions for a component. If there is a
     * non-standard property name then find the get method using that name and
     * then search the properties for a set method that is the same type.
     *
     * @param formData  form data defniition
     * @param dataSource data source to bind to
     * @exception BindingException indicates a failure to bind the data.
     */
    void bind(IFormDataInput formData, IDataSource dataSource) throws Exception {
        // formData and dataSource are kept so changed, update and blankData can reach the
        // component later. Until bind runs, those methods have nothing to work on.
        this.formData = formData;
        this.dataSource = dataSource;
        
        // The data source gets its chance to prepare before the component is resolved, so it is
        // told even when binding then fails.
        dataSource.prepareBind(sourceName);
        // look for the component
        Component component = formData.getComponent(displayName);
        if (component == null)
            throw (new BindingException(displayName + ": invalid display name"));

        Class c = component.getClass();
        Method[] methods = c.getMethods();

        // if non-standard property then...
        if (setPropertyName != null) {
        	String getProp = propertyName;
        	String setProp = setPropertyName;
	        Class setType = null;
            // look for the method to return the property name
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String name = m.getName();
                // The first method with the getter name wins, whatever its parameters are.
                if (name.equals(getProp)) {
		            getDisplayMethod = m;
		            setType = m.getReturnType();
                	break;
                }
            }
            // have we found a get property?
	        if (getDisplayMethod != null) {
	            // look for the method which takes the same type
	            for (int i = 0; i < methods.length; i++) {
	                Method m = methods[i];
	                String name = m.getName();
	                if (name.equals(setProp)) {
	                	Class[] args = m.getParameterTypes();
	                	// The setter must take exactly one argument of the getter's return type.
	                	// Overloads with other types are skipped.
	                	if ((args.length == 1) && (args[0].equals(setType))) {
			            setDisplayMethod = m;
	                    break;
	                }
                }
            }
        }

        } else {
        	// If several methods match, for example both getX and isX or overloaded setX, the last
        	// one in getMethods order wins. That order is not fixed.
        	String getProp = "get" + propertyName;
        	String getProp1 = "is" + propertyName;
        	String setProp = "set" + propertyName;
            // get the methods for getting and setting the display
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String name = m.getName();
                if (name.equals(getProp))
                    getDisplayMethod = m;
                else if (name.equals(getProp1))
                    getDisplayMethod = m;
                else if (name.equals(setProp))
                    setDisplayMethod = m;
            }
        }

        // check if we found both the methods
        if (getDisplayMethod == null)
            throw (new BindingException("unknown get display method found"));
        // Both accessors are required, so a read-only property cannot be bound.
        if (setDisplayMethod == null)
            throw (new BindingException("unknown set display method found"));

        // remember the value currently displayed
        Object[] args = new Object[0];
        // This is the baseline value for changed(). It is refreshed on every update and blank.
        dataValue = getDisplayMethod.invoke(component, args);
    }


    /**
     * Have we changed? This work out if the component the binding refers
     * has changed.
     *
     * @return true if data changed.
     */
    public boolean changed() {
        try {
            // An unbound binding never reports a change.
            if (getDisplayMethod == null)
                return (false);

            Component component = formData.getComponent(displayName);
            Object[] args = new Object[0];
            Object displayValue = getDisplayMethod.invoke(component, args);
            // check the the two values are the same
            if ((dataValue == null) && (displayValue == null))
                return (false);
            // A null baseline with a non-null display value counts as changed.
            if ((dataValue == null) || (!dataValue.equals(displayValue))) {
                return (true);
            }
            return false;
        } catch (Throwable t) {
            // Any failure reading the component is printed and treated as unchanged.
            t.printStackTrace();
            return (false);
        }
    }


    /**
     * Sets the display object to be blank.
     *
     * @exception Exception
     */
    public void blankData() throws Exception {
        try {
	        // get the deault value to be displayed
	        Component component = formData.getComponent(displayName);
	        Object[] args = new Object[0];
	        Object value = null;
	        // The formatter is asked for a String display form of null, and the setter receives
	        // whatever comes back.
	        Object displayValue = format.formatData(displayName, String.class, value);
	        dataValue = displayValue;
	        // set the display
	        args = new Object[1];
	        args[0] = displayValue;
	        setDisplayMethod.invoke(component, args);
        } catch (InvocationTargetException t) {
            // Reflection wraps setter errors. Exception causes are rethrown unwrapped, so callers
            // see the component's own exception. Other causes end here.
            Throwable readT = t.getTargetException();
            // check for already know invoked exception
            if (readT instanceof Exception) {
                throw (Exception) readT;
            } 
        }
    }


    /**
     * Copies the value between the UI object and the object provider.
     *
     * @param posting true when we post change to data source
     * @exception Exception
     */
    public void update(boolean posting) throws Exception {
        try {
        if (!posting) {
            // get the value from the data source
            Component component = formData.getComponent(displayName);
            Object[] args = new Object[0];
            Object value = dataSource.getBindData(sourceName);
            // The value is converted to the getter's return type, which bind matched to the
            // setter's parameter in the non-standard case.
            Object displayValue = format.formatData(displayName, getDisplayMethod.getReturnType(), value);
            dataValue = displayValue;
            // set the display
            args = new Object[1];
            args[0] = displayValue;
            setDisplayMethod.invoke(component, args);
        } else {
            // get the value from the display field
            Component component = formData.getComponent(displayName);
            Object[] args = new Object[0];
            Object value = getDisplayMethod.invoke(component, args);
            // The baseline is reset to what was read, so changed() returns false straight after
            // posting.
            dataValue = value;
            // check for need to convert
            Object sourceValue = format.unformatData(displayName, dataSource.bindDataType(sourceName), value);
            dataSource.setBindData(sourceName, sourceValue);
        } } catch (InvocationTargetException t) {
            Throwable readT = t.getTargetException();
            // check for already know invoked exception
            if (readT instanceof Exception) {
                throw (Exception) readT;
            } 
        }
    }


    /**
     * Gets the name of the display mapped in this binding.
     *
     * @return display name 
     */
    public String displayName() {
        return (displayName);
    }


    /**
     * Gets the value bound to the display from the data source.
     *
     * @return bound value
     * @exception Exception
     */
    public Object displayValue() throws Exception {
        // get the value from the data source
        Component component = formData.getComponent(displayName);
        Object[] args = new Object[0];
        // The value is read from the data source, not from the component.
        Object value =  dataSource.getBindData(sourceName);
        return (value);
    }


    /**
     * Gets the name of the property in the display component.
     *
     * @return property name
     */
    public String propertyName() {
        return (propertyName);
    }


    /**
     * Gets the name of the property in the data source.
     *
     * @return source name
     */
    public String sourceName() {
        return (sourceName);
    }
}
