/*
 * Posts changes, as an IFlattened array or a Vector, under a monitor name, then commits or rolls
 * them back.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

public interface IChangeHandler {

	public void post(IFlattened[] changes, String monitor) throws VException;

	public void post(Vector changes, String monitor) throws VException;

	public void commit() throws VException;

	public void rollback() throws VException;

} // IChangeHandler
