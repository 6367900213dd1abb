/*
 * Posts a message to a named table with column names and a requirePostId flag, optionally with
 * mapping details, then commits.
 */
package uk.co.calvanex.system.iface.server;

import java.sql.SQLException;

import uk.co.calvanex.system.error.NetworkException;

public interface IRemotePostSupport {
	public void postRecord(String tName,String[] colNames,String msg, boolean requirePostId);
	public void postRecord(String tName,String[] colNames,String msg, boolean requirePostId, IMappingDetails descr);
	public void commit() throws NetworkException,SQLException;
}
