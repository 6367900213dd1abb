package uk.co.calvanex.system.formdata2;

import java.io.IOException;
import java.io.ObjectOutputStream;

import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;

/**
 * This is a special embedded Input object for communicating a form data source
 * between workflow states.
 * The form data source itself is not serialized.
 */
public class FormDataInput extends Input implements IFormDataInputEx, ITaggedInput
{
 /**
  Temporary reference to form data source
 */
 private transient IFormData local;



 /**
  Constructs a new Input object
  @param ctx String workflow context
  @param fd IFormData form data source
 */
 public FormDataInput(
      String ctx
     ,IFormData fd
 )
 {
  super(ctx, null, true, false);
  // The field is transient, so a deserialized copy returns null from getFormData. Only the
  // instance in the creating process keeps the reference.
  local = fd;
 }



 /**
 * Gets the form data source
 * @return Form data source
 */
 public IFormData getFormData()
 {
  return local;
 }



 /**
  * Writes only the default serializable fields, which excludes the form data reference.
  */
 private void writeObject(ObjectOutputStream out)
  throws IOException
 {
  out.defaultWriteObject();
 }
}
