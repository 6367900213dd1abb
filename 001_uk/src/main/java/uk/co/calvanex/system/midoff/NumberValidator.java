/*
 * Checks that a field's value lies within minimum and maximum, both inclusive. It first reads the
 * value as a double from a Number, an ICurrency or the field's text. A value out of range shows a
 * message box naming the broken bound and fails, and any error along the way also fails.
 */
package uk.co.calvanex.system.midoff;

import uk.co.calvanex.system.base.BasicValidator;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IValidationInfo;
import uk.co.calvanex.system.iface.IValidator;

public class NumberValidator extends BasicValidator implements IValidator 
{
  /**
   * Both bounds default to 0.0, so until they are set only a value of zero passes.
   */
  private double minimum;
  private double maximum;

  private String           messageBoxName = "MessageBox";
  private IMessageBox      messageBox     = null;

  public NumberValidator()
  {}

  public double getMinimum() 
  {
    return minimum;
  }
  
  public void setMinimum(double value) 
  {
    minimum = value;
  }
  
  public double getMaximum() 
  {
    return maximum;
  }
  public void setMaximum(double value) 
  {
    maximum = value;
  }

  public String getMessageBoxName()
  {
    return messageBoxName;
  }
  
  public void setMessageBoxName(String value)
  {
    messageBoxName = value;
  }

  public boolean doValidation(IValidationInfo info) 
  {
    double value;
    
    try
    {
      String fieldName = info.getFieldName();

      // A null field throws on toString below and so fails through the catch.
      Object field = info.getData().getValue(fieldName);
      
      if(field instanceof Number)
        value = ((Number)field).doubleValue ();
      else if(field instanceof ICurrency)
        value = ((ICurrency)field).doubleValue ();
      else
        value = Double.valueOf(field.toString()).doubleValue();

      // The message box is looked up only when the value is out of range.
      if(value < minimum || value > maximum)
        messageBox = (IMessageBox)configInfo.getSupport(messageBoxName, getAppletContext());

      // The test is strict, so with minimum 5 a value of 5 passes and 4.9 fails.
      if(value < minimum)
      {
        messageBox.showMessage("Minimum allowed value = " + minimum, "Validation Error", IMessageBox.OK);
        return false;
      }

      if(value > maximum)
      {
        messageBox.showMessage("Maximum allowed value = " + maximum, "Validation Error", IMessageBox.OK);
        return false;
      }

      return true;
    }
    catch(Exception e)
    {
      // Unreadable values fail validation
      debug(DEBUG_EXCEPTION, e.toString());
      return false;
    }
  }
}
