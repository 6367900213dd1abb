package uk.co.calvanex.system.formData;

/**
 * Signals data value is not correct to implementor.
 * 
 * This exception should be thrown by implementors of
 * IValidateData when the data Object passed has not been
 * validated.
 * 
 */
public class InvalidDataException extends Exception {
	
    /**
     * Creates an InvalidDataException instance with exception message. 
     * 
     * @param msg is an exception message
     */
   public InvalidDataException(String msg) {
		  // The message becomes the exception's detail text, returned by getMessage.
		  super(msg);
   }

}
