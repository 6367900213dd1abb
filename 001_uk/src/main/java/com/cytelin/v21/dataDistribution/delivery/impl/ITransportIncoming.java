package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;

import java.io.IOException;

/**
 * Receiving side of a transport, read one letter at a time. The getters describe the current
 * letter, receive() copies it, status() reports the outcome and next() moves on.
 */
public interface ITransportIncoming {
	/**
	 * Codes accepted by status(byte).
	 */
	public static final byte SUCCESS = 0;
	public static final byte FAILURE = 1;
	public static final byte BAD_VERSION = 2;
	public static final byte DUPLICATE = 3;
	public static final byte SEND = 4;
	public static final byte NO_ROUTING_TABLE = 5;

	/**
	 * Returns null if there is no letter to receive
	 */
	public String getId();

	/**
	 * True when the current letter is a control packet.
	 */
	public boolean isControl();
	
	/**
	 * Returns <code>null</code> if there is no from address
	 */
	public String getFromAddress();
	
	/**
	 * Return a <code>String</code> routing table or null
	 */
	public String getRoutingTable();

	/**
	 * @return The target address of the delivery.
	 */
	public String getTarget();

	public byte getTtl();
	
	public byte getVersion();

	/**
	 * Receives the current letter into <code>letter</code>.
	 * @param letter
	 * @param progressMonitor
	 * @throws IOException
	 */
	public void receive(IWritableLetter letter, ProgressMonitor progressMonitor) throws IOException;
			
	/**
	 * Close the current letter and gets the next.
	 * 
	 * @return <code>true</code> if there was a letter to move onto otherwise <code>false</code>.
	 * @throws IOException
	 */
	public boolean next() throws IOException;

	/**
	 * Sets the status of the sending of the letter.
	 * @param status One of the status constants of this interface.
	 * @throws IOException
	 */
	public void status(byte status) throws IOException;
	
	public void close() throws IOException;
}
