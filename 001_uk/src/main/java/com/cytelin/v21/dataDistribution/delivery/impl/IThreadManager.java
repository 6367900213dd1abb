package com.cytelin.v21.dataDistribution.delivery.impl;

/**
 * All run() methods of threads that do not run forever e.g. package consumers should call the restart() method
 * 
 *
 */
public interface IThreadManager {
	/**
	 * Starts a runnable running in it's own thread
	 * @param runnable
	 * @param name
	 */
	public void start(Runnable runnable, String name);

	/**
	 * Convienience method that stops everything non-blocking.
	 */
	public void stop();
	
	/**
	 * Stops all started threads and blocks
	 * @param rollbacks
	 * @throws InterruptedException
	 */
	public void stop(boolean rollbacks) throws InterruptedException;
	
	/**
	 * Returns the name of a thread that is still running when the threads are requested to be stopped.
	 */
	public String getStillRunning();
	
	/**
	 * Restarts a thread that has requested itself to be restarted.
	 * @throws AlreadyRunningException Thrown if the current thread is already running.
	 */
	public void restart() throws AlreadyRunningException;
}
