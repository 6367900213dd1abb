package uk.co.calvanex.system.iface;

/**
* Traffic Counter input
 */
public interface ITrafficCounterInput extends IInputEx, IDeviceInput {

   /**
    * Get number of doors
    * @return number of doors
    */
	public int getDoors();
   /**
    * Get count
    * @param door door index
    * @return count
    */
	public int getCount(int door);
   /**
    * Get count
    * @return integer array
    */
	public int[] getCount();
   /**
    * Get total count
    * @return total count
    */ 
	public int getTotal();
}
