package uk.co.calvanex.system.iface;

/**
* <p>Interface to a traffic counter.
*/
public interface ITrafficCounter extends ISupport {

	public int getDoors();

	/**
	 * Count for one door; getCount() with no argument returns all doors as an array.
	 */
	public int getCount(int door);

	public int[] getCount();

	public int getTotal();

	public void resetAll();
}
