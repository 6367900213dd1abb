package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

/**
* Interface to a process module.
* A ProcessModule should be registered with a PosInteractionBase
* An example module would be to make an automatic price change,
* prior to passing the modified data to the normal processing routines.
*/
public interface IProcessModule {
	/**
   * Process input objects
   * @param v vector of input objects
   * @return vector of processed objects
   */
	public Vector process(Vector v) throws VException;
}
