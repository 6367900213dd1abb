package uk.co.calvanex.system.midoff;

import java.awt.event.ActionListener;

/**
 * This is the interface which is supported by edit fields
 * and their containers.  An Edit Field is a field on the form
 * which can have data entered into it, either by the user
 * or by another program.
 */
  public interface
IEditField
{
/**
 * Returns the name of the field if it has one, otherwise returns
 * null.  The field name will normally be the name of the data item
 * which this is intended to edit.
 *
 * @return The name of this edit field.
 */
  public String getFieldName();
/**
 * Returns a flag indicating whether or not this field forms part
 * of the key used to access the data item.
 *
 * @return True if this is the key field.
 */
  public boolean isKeyfield();
/**
 * Set the action to be performed at the end of input into this
 * field.  This behaviour is optional.
 *
 * @param list An action listener for this edit field.
 */
  public void addActionListener(ActionListener list);
/**
 * Return the currently displayed value as an object.  The object which
 * is returned must reflect any format or dataType settings that have
 * been set.
 *
 * @return A formatted data object for the edit field.
 */
  public Object getCurrentObject();
/**
 * Set the value to be displayed in the edit field.
 *
 * @param value The unformatted data which is to be displayed in this field.
 */
  public void setDisplayedObject(Object value);
/**
 * Set this field enabled or disabled.  This may be implemented
 * or may simply have no visible effect on the screen display.
 *
 * @param value True if the field is to become enabled.
 */
  public void setEnabled(boolean value);
/**
 * Return a flag indicating whether or not this field has the
 * logical focus of the column.
 *
 * @return True if the edit field has the logical focus.
 */
  public boolean isFocusDefault();
/**
 * Request focus for this field.
 */
  public void requestFocus();
/**
 * Perform validation of an edit field if this is required.
 *
 * If this method returns false, it is assumed that an error message
 * will have been displayed.
 *
 * @return True if an edit field contains valid data.
 */
  public boolean isValueValid();
/**
 * Return the name of the validator which will be used whenever
 * data is added or changed.
 *
 * @return Validator name, or null if no validation is required.
 */
  public String getValidator();
}
