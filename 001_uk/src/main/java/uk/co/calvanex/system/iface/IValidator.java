package uk.co.calvanex.system.iface;

/**
 * Interface to a validator object
 */
public interface IValidator {
   /**
    * Returns the name of the object that this validator validates.
    *
    * @return name
    */
	public String  getName();

   /**
    * Must return:
    * <br>- true when validation passed
    * <br>- false when validation did NOT pass (and it is up to the implementor
    * to issue a warning to the user which is meaningful and matches the
    * information from the IValidatorInfo)
    *
    * Be aware that this routine gets called for each character fieldstroke
    * during incremental search tests!
    *
    * @param info Context information supplied by the DataTab when blanking a field
    * @return value true when this field passed
    */
	public boolean doValidation(IValidationInfo info);
}
