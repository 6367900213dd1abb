/*
 * Links one property of an AWT component to a value through reflected getter and setter methods
 * and tracks whether the user has changed it. The constructors resolve the accessors either from
 * explicit method names or from a bean property name, then snapshot the current value as the clean
 * baseline. setValue converts an incoming value for display and writes it, getValue reads it back,
 * and isFormDirty compares that reading with the last value written or snapshotted.
 */
package uk.co.calvanex.system.formdata2;

import java.awt.Component;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.ILangInfo;

public abstract class Binding {

    protected Component component;
    protected Class dataType;

    private Method getter;
    private Method setter;
    private ITypeConversion typeConversion;
    /**
     * Baseline for dirty checking, set by clearDirty and by every setValue.
     */
    private Object lastValue;

    protected Binding(Component component, String getterName, String setterName, ITypeConversion typeConversion) {
    	try {
	    this.component = component;
	    this.typeConversion = typeConversion;

	    MethodDescriptor[] desc = Introspector.getBeanInfo(component.getClass()).getMethodDescriptors();
	    if (desc != null) {
		int i;
		for (i=0; i<desc.length; i++) {
		    Method method = desc[i].getMethod();
    	    	    if (desc[i].getName().equals(getterName) && method.getParameterTypes().length == 0) {
    	    		dataType = method.getReturnType();
    	    		getter = method;
    	    	    }
	    	}
		// The setter is searched second because it must take exactly the getter's return type; a
		// setter taking a wider or boxed type is not matched.
		for (i=0; i<desc.length; i++) {
		    Method method = desc[i].getMethod();
		    if (desc[i].getName().equals(setterName) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].equals(dataType))
		    	setter = method;
		}
	    }

    	    // A getter that cannot be found is fatal, since dataType stays null without it.
    	    if (dataType == null)
    	    	throw new IntrospectionException("Component " + component.getClass() + " does not have method " + getterName);

	    // Taking the baseline here means a freshly built binding never reports as dirty.
	    clearDirty();
	}
	catch (IntrospectionException e) { throw new FatalError(e); }
    }

    protected Binding(Component component, String propertyName, ITypeConversion typeConversion) {
    	try {
	    this.component = component;
	    this.typeConversion = typeConversion;

	    PropertyDescriptor[] desc = Introspector.getBeanInfo(component.getClass()).getPropertyDescriptors();
	    if (desc != null) {
		int i;
    	        for (i=0; i<desc.length; i++) {
    	    	    if (desc[i].getName().equals(propertyName)) {
    	    		dataType = desc[i].getPropertyType();
    	    		getter = desc[i].getReadMethod();
    	    		setter = desc[i].getWriteMethod();
    	    	    }
    	        }
	    }

    	    if (dataType == null)
    	    	throw new IntrospectionException("Component " + component.getClass() + " does not have property " + propertyName);

	    clearDirty();
	}
	catch (IntrospectionException e) { throw new FatalError(e); }
    }

    public void setLanguage(ILangInfo langInfo) {
	typeConversion.setLangInfo(langInfo);
    }

    public boolean isFormDirty() {
	Object value = getValue();
	// Uses equals, so distinct but equal objects count as unchanged; null against null is clean,
	// and null against any value is dirty.
	return value == null ? lastValue != null : !value.equals(lastValue);
    }

    protected void clearDirty() {
	lastValue = getValue();
    }

    protected Object getValue() {
    	try {
	    return getter.invoke(component);
	}
	catch (IllegalAccessException e) { throw new FatalError(e); }
	catch (InvocationTargetException e) { throw new FatalError(e); }
    }

    protected void setValue(Object value) {
	 // The converted value becomes the baseline before it is written, so filling the form from
	 // data does not mark it dirty; if the component then returns something unequal to what it was
	 // given, the next isFormDirty reports true.
	 lastValue = typeConversion.convertToDisplay(value, dataType);
    	 try {
	    setter.invoke(component, lastValue);
	 }
	 catch (IllegalAccessException e) { throw new FatalError(e); }
	 catch (InvocationTargetException e) { throw new FatalError(e); }
    }

}
