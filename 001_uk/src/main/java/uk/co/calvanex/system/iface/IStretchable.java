package uk.co.calvanex.system.iface;

/**
 * <p>Interface to stretchable object.
 */
public interface IStretchable {
   /**
	* Stretch the object
	*
	* @param factorWidth, factorHeight factors by which to stretch the object
	* where 0.5: object is 50% smaller
	*       2.0: object is 200% larger
	*/
	public void stretch(double factorWidth, double factorHeight);
}
