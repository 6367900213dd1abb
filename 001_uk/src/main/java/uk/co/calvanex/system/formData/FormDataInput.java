/*
 * Holds one form event: a source name, a table of named AWT components, the owning applet and the
 * changed and visible flags, all supplied at construction. Components are looked up by key in the
 * table, and getStringValue and setStringValue call getText and setText on them by reflection. A
 * missing key throws, while reflection failures print a trace and give null or do nothing. Apart
 * from stringValue, which returns null, the scalar value accessors throw, and the binding and
 * editing hooks do nothing, so callers read individual fields by key.
 */
package uk.co.calvanex.system.formData;

import java.applet.Applet;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.util.LocalDateTime;

/**
 * Data input interface
 */
public class FormDataInput implements IFormDataInput {
    /**
     * changed and visible have no setters, so isChanged and isVisible report the constructor
     * values for the life of the object.
     */
    protected boolean changed = false;
    protected boolean visible = false;
    /**
     * BaseFormDataPPI.processInput matches this name against suffixes such as ".loaded" and
     * ".clicked" to decide which handler runs.
     */
    protected String sourceName = null;
    /**
     * Values are cast to Component in getComponent, so each entry must be a Component or lookups
     * fail with ClassCastException.
     */
    protected Hashtable fieldData = null;
    protected Applet form = null;

    public FormDataInput(String sourceName, Hashtable fieldData, Applet form, boolean changed, boolean visible) {
        this.sourceName = sourceName;
        this.fieldData = fieldData;
        this.form = form;
        this.changed = changed;
        this.visible = visible;
    }

    public String sourceName() {
        return (sourceName);
    }

    /**
     * A missing key throws NullPointerException naming the key rather than returning null, so
     * callers such as DataBinding.bind receive this exception instead of a null component.
     */
    public Component getComponent(String key) {
        Component c = (Component) fieldData.get(key);
        if (c != null)
            return c;
        throw new NullPointerException("FormDataInput.getComponent: Component name '" + key + "' not found");
    }

    public String getStringValue(String key) {
        Component control = getComponent(key);
        Class[] parameters = new Class[0];
        Object[] args = new Object[0];
        // getText is looked up with no parameters, so a null result can mean that no public
        // getText exists, that the call failed, or that the text really was null.
        return (callStringMethod(control, "getText", parameters, args));
    }

    public void setStringValue(String key, String text) {
        Component control = getComponent(key);
        Class[] parameters = new Class[1];
        Object[] args = new Object[1];
        // The parameter type comes from the argument, so only setText(String) matches, and a null
        // text throws NullPointerException here before any reflection.
        parameters[0] = text.getClass();
        args[0] = text;
        callVoidMethod(control, "setText", parameters, args);
    }

    private String callStringMethod(Component control, String methodName, Class[] parameters, Object[] args) {
        
        Class controlClass = control.getClass();
        String value = null;
        Method method = null;
        
        try {
            // getMethod searches public methods only, including inherited ones.
            method = controlClass.getMethod(methodName, parameters);
        } catch (NoSuchMethodException nm) {
            return null;
        } catch (SecurityException se) {
            System.out.println("Security Exception");
            se.printStackTrace();
            return null;
        }
        
        try {
            // A getText returning something other than String throws ClassCastException, which is
            // not caught here.
            value = (String) method.invoke(control, args);
        } catch (IllegalAccessException iea) {
            System.out.println("Illegal Access Exception");
            iea.printStackTrace();
            return null;
        } catch (InvocationTargetException ite) {
            System.out.println("Invocation Target Exception");
            ite.printStackTrace();
            return null;
        }

        return value;
    }

    private void callVoidMethod(Component control, String methodName, Class[] parameters, Object[] args) {
        
        Class controlClass = control.getClass();
        String value = null;
        Method method = null;

        try {
            method = controlClass.getMethod(methodName, parameters);
        } catch (NoSuchMethodException nm) {
            return;
        } catch (SecurityException se) {
            System.out.println("Security Exception");
            se.printStackTrace();
            return;
        }
        
        try {
            // For a void setter invoke returns null, so this cast always succeeds and the value is
            // discarded.
            value = (String) method.invoke(control, args);
        } catch (IllegalAccessException iea) {
            System.out.println("Illegal Access Exception");
            iea.printStackTrace();
            return;
        } catch (InvocationTargetException ite) {
            System.out.println("Invocation Target Exception");
            ite.printStackTrace();
            return;
        }
    }

    /**
     * Same lookup and invoke pattern as callStringMethod, returning null when the method is absent
     * or the call fails.
     */
    private Boolean callBooleanMethod(Component control, String methodName, Class[] parameters, Object[] args) {
        Class controlClass = control.getClass();
        Boolean value = null;
        Method method = null;

        try {
            method = controlClass.getMethod(methodName, parameters);
        } catch (NoSuchMethodException nm) {
            return null;
        } catch (SecurityException se) {
            System.out.println("Security Exception");
            se.printStackTrace();
            return null;
        }
        
        try {
            value = (Boolean) method.invoke(control, args);
        } catch (IllegalAccessException iea) {
            System.out.println("Illegal Access Exception");
            iea.printStackTrace();
            return null;
        } catch (InvocationTargetException ite) {
            System.out.println("Invocation Target Exception");
            ite.printStackTrace();
            return null;
        }

        return value;
    }

    public Enumeration getKeys() {
        return fieldData.keys();
    }

    public void setSourceName(String source) {
        sourceName = source;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * This input carries no single scalar value, so longValue, currencyValue, dateValue and
     * localDateValue below throw NumberFormatException on every call.
     */
    public String stringValue() {
        return null;
    }

    public long longValue() throws NumberFormatException {
        throw (new NumberFormatException());
    }

    public ICurrency currencyValue() throws NumberFormatException {
        throw (new NumberFormatException());
    }

    public Date dateValue() throws NumberFormatException {
        throw (new NumberFormatException());
    }

    public LocalDateTime localDateValue() throws NumberFormatException {
        throw (new NumberFormatException());
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean keepPreviousInput() {
        return false;
    }

    /**
     * The editing, focus, checkpoint and binding hooks below are empty, and isDirty and changed
     * return false, so this class never copies data to or from an IDataSource.
     */
    public void setEditable(boolean editable) {
    }

    public void setFocusField(Component field) {
    }

    public void checkpoint() {
    }

    public boolean isDirty() {
        return false;
    }

    public void dataSourceChange(int type) {
    }

    public boolean changed() {
        return false;
    }

    public void update(boolean toDataSource) throws Exception {
    }

    public void setDataSource(IDataSource dataSource) {
    }

    public Applet getForm() {
        return form;
    }

    public void setForm(Applet form) {
        this.form = form;
    }
}
