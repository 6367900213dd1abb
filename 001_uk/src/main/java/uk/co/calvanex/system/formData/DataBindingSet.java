package uk.co.calvanex.system.formData;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.iface.Configuration;

/**
 * This is the class which handles the collection of bindings. The bindings
 * are THE Collection objects which are in the visible interface and the data
 * source they are linked to. The following design should take place.:-
 *     (1) Create the interface
 *     (2) Create the DataBindingSet and assign to the form interface
 *     (3) Create the data source
 *     (4) Attach the data source to the data binding set
 * This will automatically bind the two together.
 */
public class DataBindingSet {
	/**
	 * Bindings are held in insertion order. Updates and change checks run in that order.
	 */
	Vector bindingList;
    IDataSource dataSource;
    IFormDataInput formData;

    public DataBindingSet() {
	    bindingList = new Vector();
    }

    public DataBindingSet(IFormDataInput formData, IDataSource dataSource) {
        // This is the same as calling setFormData and then setDataSource on an empty set. Nothing
        // is bound yet.
        this();
        this.dataSource = dataSource;
        this.formData = formData;
    }

	/**
	 * Set the datasource.
     *
     * @param dataSource data source
     */
	public void setDataSource(IDataSource dataSource) {
        this.dataSource = dataSource;
    	// bind all the elements in the list
    	for (int i = 0; i < bindingList.size(); i++) {
	        DataBinding binding = (DataBinding) bindingList.elementAt(i);
            // A binding that fails is printed and left unbound, so the remaining bindings still
            // get bound.
            try {
                binding.bind(formData, dataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    }

	/**
	 * Get the datasource.
     *
     * @return data source
     */
	public IDataSource getDataSource() {
        return (dataSource);
    }

	/**
	 * Set the Form.
     *
     * @param formData data in form
     */
	public void setFormData(IFormDataInput formData) {
        // Call this before setDataSource or add, because bind needs the form data to resolve
        // components.
        this.formData = formData;
    }

    public Enumeration bindings() {
        return (bindingList.elements());
    }

    /**
     * Returns the first binding with this display name, or null if there is none.
     */
    public DataBinding dataBinding(String displayName) {
    	for (int i = 0; i < bindingList.size(); i++) {
	        DataBinding binding = (DataBinding) bindingList.elementAt(i);
            if (binding.displayName.equals(displayName))
                return (binding);
    	}
        return (null);
    }

    public void add(String displayName, String sourceName, String propertyName, IFormatData formatData) throws Exception {
    	DataBinding b = new DataBinding(displayName, sourceName, propertyName, formatData);
        // Binding happens before the element is added, so a binding that fails to bind throws and
        // is never stored.
        if (dataSource != null)
            b.bind(formData, dataSource);
    	bindingList.addElement(b);
    }

    public void add(String displayName, String sourceName, String getPropertyName, String setPropertyName, IFormatData formatData) throws Exception {
    	DataBinding b = new DataBinding(displayName, sourceName, getPropertyName, setPropertyName, formatData);
        if (dataSource != null)
            b.bind(formData, dataSource);
    	bindingList.addElement(b);
    }

    /**
     * Only the first binding with this name is removed.
     */
    public void remove(String displayName) {
    	for (int i = 0; i < bindingList.size(); i++) {
	        DataBinding binding = (DataBinding) bindingList.elementAt(i);
            if (binding.displayName.equals(displayName)) {
                bindingList.removeElementAt(i);
                return;
    	}
    }
    }

    public boolean changed() {
 	for (int i = 0; i < bindingList.size(); i++) {
	        DataBinding binding = (DataBinding) bindingList.elementAt(i);
            // Stops at the first changed binding.
            if (binding.changed())
                return (true);
    	}
        return (false);
    }

    /**
     * Copies the data between the control fields and the data object.
     * If toDataSource is true then update the data object with the values
     * of the control fields.
     *
     * @param toDataSource direction of in data flow
     */
    public void update(boolean toDataSource) throws Exception {
 	for (int i = 0; i < bindingList.size(); i++) {
	        DataBinding binding = (DataBinding) bindingList.elementAt(i);
            // The first binding that throws stops the rest, which keep their previous values.
            binding.update(toDataSource);
    	}
    }

    /**
     * Update a single control field with corresponding changes to the dataobject.
     *
     * @param displayName control field
     * @param toDataSource direction of in data transfer
     */
    public void update(String displayName, boolean toDataSource) throws Exception {
 	for (int i = 0; i < bindingList.size(); i++) {
	        DataBinding binding = (DataBinding) bindingList.elementAt(i);
            // Every binding with this display name is updated, not just the first.
            if (binding.displayName.equals(displayName)) {
                binding.update(toDataSource);
        	}
    	}
    }


	/**
	 * Called whenever the data source change has had an effect
	 * on the displayed data. Update the display so that it shows the new
	 * data requested.
     *
     * @param type change type
	 */
    public void dataSourceChange(int type) {
        try {
	        for (int i = 0; i < bindingList.size(); i++) {
		        DataBinding binding = (DataBinding) bindingList.elementAt(i);

	            // A connect failure blanks every field. Record move, fetch and new record reload
	            // from the source. Other types, such as a fetch failure, leave the display as it
	            // is.
	            if (type == DataSourceListener.CONNECT_FAILURE)
	                binding.blankData();
	            else if ((type == DataSourceListener.CHANGE_TYPE_RECORDMOVE) || (type == DataSourceListener.CHANGE_TYPE_RECORDFETCH) || (type == DataSourceListener.CHANGE_TYPE_NEWRECORD)) {
	                binding.update(false);
	            }
	        }
        } catch (Throwable t) {
            // A failure stops the remaining bindings and is only logged.
            t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
        }
    }
}
