package uk.co.calvanex.system.engine;

import java.applet.Applet;
import java.applet.AppletContext;

import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.IPosEngine;

public interface IPosEngineEx extends IPosEngine, IDisplayInterface
{
	/**
	 * Starts the engine's main thread for the given applet, and may throw if it cannot start.
	 */
	void startMainThread(Applet applet) throws Exception;

	void endMainThread();
	/**
	 * The queue limit is stored and read here. How it is applied is left to the implementation.
	 */
	int getQueueLimit();
	void setQueueLimit(int queueLimit);
	boolean getSendTransactionsToServer();
	void setSendTransactionsToServer(boolean sendTransactionsToServer);
	int getPostTimeout();
	void setPostTimeout(int postTimeout);

	/**
	 * Enable/disable hourglass display when system is busy
	 * 
	 * @param enable
	 */
	public void setHourglassWhenBusy(boolean enable);

	public boolean getHourglassWhenBusy();
	String toString();

	/**
	 * Initialises applets through the given applet context, and may throw on failure.
	 */
	void initializeApplets(AppletContext _context) throws Exception;

	/**
	 * Get main state
	 * 
	 * @return main state
	 */
	public String getMainState();

	/**
	 * Set main state
	 * 
	 * @param state
	 */
	public void setMainState(String state);

	/**
	 * Get transaction post synchronous indicator
	 * 
	 * @return false=asynchronous post, true=synchronous post
	 */
	public boolean getTransactionPostSynchronous();

	/**
	 * Set transaction post synchronous indicator
	 * 
	 * @param synchronous
	 */
	public void setTransactionPostSynchronous(boolean synchronous);
}
