/*
 * Declares the contract for a stored business record that also carries data access, version
 * numbers and generic lookup. Its delete, destroy, deleteAll, post, insert, update, fetch, reload
 * and setMonitor methods all declare VException, while clear, isModified and now do not.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IGenericLookup;
import uk.co.calvanex.system.query.QFields;
import uk.co.calvanex.util.LocalTimestamp;

public interface IBusinessObject extends IData, IVersion, 
	IGenericLookup, Cloneable
{
	void delete() throws VException;
	void destroy() throws VException;
	void deleteAll() throws VException;
	void post() throws VException;
	void insert() throws VException;
	void update() throws VException;
	void clear();
	/**
	 * Redeclared so callers can copy through the interface, since Object.clone is protected.
	 */
	Object clone();
	boolean equals(Object object);
	IBusinessObject[] fetchGroup(IBusinessObject lookup, boolean allFields)
		throws VException;
	IBusinessObject[] fetchGroup(
		IBusinessObject lookup, boolean allFields,
		String fields[]) throws VException;
	IBusinessObject fetchPartial(
		String fields) throws VException;
	/**
	 * The widest fetchGroup adds a QFields argument beside the field-name array.
	 */
	IBusinessObject[] fetchGroup(
		IBusinessObject lookup, boolean allFields,
		String fields[], QFields result) throws VException;
	boolean reload() throws VException;
	void setMonitor() throws VException;
	void setMonitor(boolean opaque) throws VException;
	boolean isModified();
	LocalTimestamp now();
}
