/*
 * Connects a component to a field reached through a dotted path from a named data source, keeping
 * both sides in step. The binding name splits at its first dot into the source name and the field
 * path, and setActive walks that path, listening for property changes on each object along it.
 * refreshForm copies data into the component, updateDataSource copies the component back and
 * resets the dirty baseline, and propertyChange reacts both to the field itself changing and to an
 * intermediate object being replaced.
 */
package uk.co.calvanex.system.formdata2;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import uk.co.calvanex.system.iface.IData;

public class DataBinding extends Binding implements PropertyChangeListener {

    private String name;
    private IDataSource dataSource;
    private String dataSourceName;
    private String fieldName;
    /**
     * fieldSources[i] holds the object that owns fieldNames[i]; entries after a null link stay
     * null.
     */
    private IData[] fieldSources;
    private String[] fieldNames;

    public DataBinding(String name, Component component, String getterName, String setterName, ITypeConversion typeConversion) {
    
        super(component, getterName, setterName, typeConversion);
        this.name = name;

	// The name must contain a dot, otherwise substring throws. Example: "order.customer.name"
	// gives source "order", field "customer.name" and path ["customer", "name"].
	int i = name.indexOf('.');
	dataSourceName = name.substring(0,i);
	fieldName = name.substring(i+1);

        StringTokenizer tok = new StringTokenizer(fieldName, ".");
	fieldNames = new String[tok.countTokens()];
	for (i=0; i<fieldNames.length; i++)
	    fieldNames[i] = tok.nextToken();
    }

    public DataBinding(String name, Component component, String propertyName, ITypeConversion typeConversion) {
  super(component, propertyName, typeConversion);
  this.name = name;

  int i = name.indexOf('.');
  dataSourceName = name.substring(0,i);
  fieldName = name.substring(i+1);

  StringTokenizer tok = new StringTokenizer(fieldName, ".");
  fieldNames = new String[tok.countTokens()];
  for (i=0; i<fieldNames.length; i++)
      fieldNames[i] = tok.nextToken();
    }

    public String getName() {
	return name;
    }

    public DataBinding(String name, Component component, ITypeConversion typeConversion) {
	// Binds the component's "text" property.
	this(name, component, "text", typeConversion);
    }

    public DataBinding(Component component, String getterName, String setterName, ITypeConversion typeConversion) {
	// The component's own AWT name serves as the binding name.
	this(component.getName(), component, getterName, setterName, typeConversion);
    }

    public DataBinding(Component component, String propertyName, ITypeConversion typeConversion) {
	this(component.getName(), component, propertyName, typeConversion);
    }

    public DataBinding(Component component, ITypeConversion typeConversion) {
	this(component.getName(), component, typeConversion);
    }

    public void setActive(boolean value) {
    	if (value) {
	    fieldSources = new IData[fieldNames.length];
	    // Example: for path ["customer", "name"], slot 0 is the source itself and slot 1 the
	    // customer record it returns; if that value is not IData, the later slots stay null.
	    dataSource = DataSource.find(dataSourceName);
	    IData d = dataSource;
	    for (int i=0; i<fieldNames.length; i++) {
    	    	fieldSources[i] = d;
    	    	if (d != null) {
	    	    d.addPropertyChangeListener(this);
	    	    Object n = d.getValue(fieldNames[i]);
	    	    d = n instanceof IData ? (IData)n : null;
	        }
	    }
	} else {
	    // Removes this listener from every object it was added to, so a deactivated binding
	    // receives no further changes.
	    if (fieldSources != null) {
	        for (int i=0; i<fieldSources.length; i++)
	            if (fieldSources[i] != null)
	    	        fieldSources[i].removePropertyChangeListener(this);
	    }
	    fieldSources = null;
	    dataSource = null;
	}
    }

    public void refreshForm() {
	// Reads the full dotted path through the data source rather than from the last object in the
	// chain, and works only while active.
	setValue(dataSource.getBindData(fieldName));
    }

    public void updateDataSource() {
	dataSource.setBindData(fieldName, getValue());
	// The value just written becomes the clean baseline.
	clearDirty();
    }

    public void propertyChange(PropertyChangeEvent event) {
	Object source = event.getSource();
	String prop = event.getPropertyName();
	int i = fieldSources.length - 1;
	if (source == fieldSources[i]) {
	    if (prop == null)
	        refreshForm();
	    else {
	        // Other properties on the owning object are ignored.
	        if (!prop.equals(fieldNames[i]))
	            return;
	        Object data = event.getNewValue();
		// A null new value is re-read through the data source rather than written to the component
		// as null.
		if (data == null)
		    refreshForm();
		else
	    	    setValue(data);
	   }
	}
	// A change further up the chain re-links the listeners below it
	for (--i; i>=0; i--)
	    if (source == fieldSources[i]) {
		// A null property name means any property of that object may have changed, so the chain is
		// rebuilt from this slot as well.
		if (prop == null || prop.equals(fieldNames[i])) {
	    	    IData src = fieldSources[i];
	    	    for (; i<fieldSources.length; i++) {
		        if (fieldSources[i] != null)
		            fieldSources[i].removePropertyChangeListener(this);
		        fieldSources[i] = src;
		        if (src != null) {
		            src.addPropertyChangeListener(this);
		            // Only the object that fired the event supplies its new value directly; every
		            // later link is read afresh.
		            Object next = src == source && prop != null ? event.getNewValue() : null;
		            if (next == null)
		        	next = src.getValue(fieldNames[i]);
		            src = next instanceof IData ? (IData)next : null;
		        }
		    }
		    refreshForm();
		}
		// The search stops at the first slot holding the source, even when the property did not
		// match.
		break;
	    }
    }

}
