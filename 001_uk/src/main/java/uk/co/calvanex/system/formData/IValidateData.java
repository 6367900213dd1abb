package uk.co.calvanex.system.formData;

/**
 * Abstract definition of data validation interface.
 * 
 * Implemented by forms to enable data validation.
 * 
 */
public interface IValidateData {

   /**
     *Method validates display field with supplied data value.
     *
	 *@param displayed is the name of the data representation on the form.
	 *@param value is the new value for the data to be shown on the form.
	 */
   public void validateData(String displayed, Object value) throws InvalidDataException;

}
