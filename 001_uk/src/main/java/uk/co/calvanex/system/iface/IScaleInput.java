package uk.co.calvanex.system.iface;

/**
 * Input object used by IScale device types (e.g. scales) when reporting an
 * event, such as the scale detecting a weight change or going unstable (i.e.
 * undetermined at that time that the weight reading is correct) or the value of
 * the weight reading differing from the previous reading.
 */
public interface IScaleInput extends IInputEx, IDeviceInput {
	/** Weight unit in milligrams */
	public static final int    MILLIGRAMS    = 1;

	/** Weight unit in grams */
	public static final int    GRAMS         = 2;
	
	/** Weight unit in milliounces */
	public static final int    MILLIOUNCES   = 3;
	
	/** Weight unit in millipounds */
	public static final int    MILLIPOUNDS   = 4;
	
	
  /**
   * @return one of: MILLIGRAMS GRAMS MILLIOUNCES MILLIPOUNDS 
   */
	public int getWeightUnit();
	
  /**
   * @return the actual weight value or -1 for "initial" etc (no parsing)
   */  
	public int getWeight();
}
