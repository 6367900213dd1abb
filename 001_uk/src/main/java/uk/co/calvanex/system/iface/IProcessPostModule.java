/*
 * Maps an input Vector to an output Vector, or throws VException.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

public interface IProcessPostModule
{
	public Vector process( Vector in ) 	throws VException;
}
