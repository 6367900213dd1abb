package uk.co.calvanex.system.formdata2;

import java.util.Vector;

import uk.co.calvanex.system.iface.IData;

/**
 * Specifies a form or sub-form that can be managed with data bindings.
 */
public interface IFormData extends IData
{
 /**
 * Indicates whether form data bindings are being used
 * @return <code>true</code> if the form data bindings are currently used to update fields
 */
 public boolean isBindingActive();

 /**
 * Sets the flag that determines whether form data bindings are used
 * @param value Sets this value to the binding active flag
 */
 public void setBindingActive(boolean value);

 /**
 * Indicates whether a form group is active
 * @param groupName Name of form group
 * @return <code>true</code> if the form group is active
 */
 public boolean isGroupActive(String groupName);

 /**
 * Sets the form group active status
 * @param groupName Name of form group
 * @param status Sets this value to the form group active flag
 */
 public void setGroupActive(String groupName, boolean status);

 /**
 * Retrieves a list of group names for this form
 * @return List of group names
 */
 public Vector groupNames();

 /**
 * Indicates if the form field data is different from the display field
 * @return <code>true</code> if the form field data is different from the display field
 * @see #refreshForm()
 * @see #updateDataSource()
 */
 public boolean isFormDirty();

 /**
 * Forces the displayed form data to be updated from the data hierarchy
 */
 public void refreshForm();

 /**
 * Forces the displayed form data to be updated from the named data source
 * @param sourceName Name of data source in data hierarchy
 */
 public void refreshFormTable(String sourceName);

 /**
 * Forces the named data source in the data hierarchy to be updated from the displayed form data
 * @param sourceName Name of data source in data hierarchy
 */
 public void updateDataSourceTable(String sourceName);

 /**
 * Forces the data hierarchy to be updated from the displayed form data
 */
 public void updateDataSource();

 /**
 * This retrieves a record for the named data source in the data hierarchy
 * @param sourceName Name of data source in data hierarchy
 * @return Record object
 */
 public Object dataSourceRecord(String sourceName);

 /**
 * Returns the list of data source names associated with this form
 * @return List of data source names
 */
 public Vector dataSourceNames();
}
