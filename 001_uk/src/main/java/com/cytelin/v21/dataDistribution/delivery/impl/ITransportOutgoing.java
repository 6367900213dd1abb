package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;

import java.io.IOException;

/**
 * Sending side of a transport. Because send may return before the data has gone, the letter has to
 * stay readable after the call. Progress is reported through the monitor.
 */
public interface ITransportOutgoing {
	/**
	 * Sends a letter package to a target address. The actual sending of the data
	 * can be asynchronous.
	 * 
	 * @param letter<br>
	 *            The Letter to send or <code>null</code> to send a control
	 *            packet.
	 * @param control<br>
	 *            Send as a control packet.
	 * @param toAddress<br>
	 *            Sender address to send to or <code>null</code> for the default
	 *            address.
	 * @param fromAddress<br>
	 *            The address sending the letter.
	 * @param discard<br>
	 *            the maximum hop count before the packet is done away with
	 * @param progressMonitor<br>
	 *            Monitor for the progress of the sending.
	 * @throws IOException
	 */
	public void send(ILetter letter, boolean control, String toAddress, String fromAddress, byte discard, ProgressMonitor progressMonitor)
			throws IOException;

	/**
	 * Releases the transport.
	 */
	public void close() throws IOException;
}
