package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

/**
* Interface to a Scale.
* <ul>
* <li>Methods on IScale are called after a sale, return, price enquiry or other indication that
* a price is required for a weighed item.</li>
* <li>zeroScale is called when positions are decided to reset the baseline weight of
* the scale to zero. Weights set subsequent to this indicate weight of articles placed
* in the scale pan.</li>
* <li>getTareWeight is used to retrieve the tare weight of the item to subtract from
* the weight at the checkout for the final weight. It is also used to add an
* automatic discount for applicable items.</li>
* <li>getUnitPrice is used to retrieve the price per weighed unit as setup
* in the scale. An automatic discount is given by generating a negative sale for
* weighed items.</li>
* <li>If preweighed labels are implemented then it may be required to set the unit price
* using the setUnitPrice method call.
* </ul> 
*/
public interface IScale extends IDevice {
	/** Weight unit in milligrams */
	public static final int    MILLIGRAMS    = 1;

	/** Weight unit in grams */
	public static final int    GRAMS         = 2;
	
	/** Weight unit in milliounces */
	public static final int    MILLIOUNCES   = 3;
	
	/** Weight unit in millipounds */
	public static final int    MILLIPOUNDS   = 4;

	/**
	* Zeros the scales.
	*
	* @exception PosException Some error with the scale
	*/
	public void zeroScale() throws PosException;
	
	/**
	* Returns the weight unit as represented in the class header
	* @return the weight unit as represented in the class header
	*/
	public int getWeightUnit();
	
	/**
	* Returns the weight in the weight unit
	*
	* @return the weight read from the scales
	* @exception PosException Some error with the scale
	*/
	public int  getWeight() throws PosException;
	
	/** 
	 * Gets net sales price in minor currency units
  * @return sales price in minor currency units
  * @throws PosException
  */
	public long getSalesPrice() throws PosException;		
	
	/**
  * @return Returns the current tare weight in weight units.
	* @throws PosException If there is a problem with communication with the scales.
  */	
	public int getTareWeight() throws PosException;

	/**
	* Sets the tare weight.
	* @param tareWeight The current tareWeight.
	* @throws PosException If there is a problem with communication with the scales.
	*/
  public void setTareWeight(int tareWeight) throws PosException;
  	
	/**
	* @return Returns the current unit price in minor currency units.
	* @throws PosException If there is a problem with communication with the scales.
	*/
	public long getUnitPrice() throws PosException;
	
	/**
	* Sets the price per unit, where supported 
   * @param unitPrice price in minor currency units
	* @throws PosException If there is a problem with communication with the scales.
	*/
	public void setUnitPrice(long unitPrice) throws PosException;  
	
	/**
  * Sets display text
  * @param displayText
  */
	public void displayText(String displayText) throws PosException;
	
	/**
  * @return Returns the result of a checksum test "RL"
  */
	public String getChecksum() throws PosException;
}
