/*
 * Declares a transaction log service: the last logged transaction identifier, restarting the log
 * file or corrupt files, and sending all logs or recent ones given a Date sendMarker to the
 * server.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.util.Date;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;

public interface ITransactionLog extends ISupport {
	public Serializable lastTransactionIdentifier();
	public void restartFile() throws PosException;
	public void sendAllLogsToServer() throws PosException;
	public void sendRecentLogsToServer(Date sendMarker) throws PosException;
	public void restartCorruptFiles() throws VException;
}
