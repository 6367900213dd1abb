package uk.co.calvanex.system.formdata2;

import uk.co.calvanex.system.iface.IInputEx;

/**
 * Specifies interface extensions to IInput for specially tagged arguments for use in data representation
 */
public interface IFormDataInputEx extends IInputEx
{
 /**
 * Retrieves an extended object of type IFormData
 * @return IFormData object or null if not present
 */
 public IFormData getFormData();

}
