package uk.co.calvanex.system.base;

import uk.co.calvanex.system.iface.IValidationInfo;
import uk.co.calvanex.system.iface.IValidator;

/**
 * BasicValidator - an abstract class which implements the interface
 * <code>IValidator</code> and extends <code>BasicApplet</code>
 *
 * @see BasicApplet
 * @see IValidator
 */
public abstract class BasicValidator extends BasicApplet
	implements IValidator
{
	/*********************************************************************
	* This method is called to perform validation.
	*
	* @param vi the object encapsulating
	* the validation information being used in the validation.
	*
	* @return <code>true</code>, if the validation was successful, or
	* <code>false</code>, if the validation was unsuccessful.
	*********************************************************************
	*/
	public abstract boolean doValidation(IValidationInfo vi);
}
