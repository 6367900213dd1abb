/*
 * Runs each registered Runnable on its own daemon thread in the "Delivery" thread group, and
 * reruns it for as long as the shared running flag is true. start wraps the task in a
 * ManagedThread and keeps it in the list; stop clears the flag and interrupts every thread,
 * optionally waiting until all have ended; restart sets the flag again and starts new threads for
 * the listed tasks. A ManagedThread's thread field becomes null once its loop has exited, which is
 * how isRunning, getStillRunning and restart tell live workers from finished ones.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ModeStopwatch;

/*
			  MANAGE THREADS FOR THE LETTER QUEUE

			  MAINTAIN A SET OF THREADS AND THREADGROUP
			  */
public class ThreadManager implements IThreadManager {

	private static final ILogHandler log = IDebug.debug.getLogHandler(ThreadManager.class.getName());


	private ArrayList threads = new ArrayList();
	private ThreadGroup threadGroup = new ThreadGroup("Delivery");

	/**
	 * Volatile because worker loops read it without holding any lock.
	 */
	private volatile boolean running = true;
	private ModeStopwatch sw =  ModeStopwatch.getInstance();

	public synchronized void start(Runnable runnable, String name) {
		sw.modeStart( "ThreadManager.start" );
		ManagedThread mt = new ManagedThread(name, runnable);
		mt.start();
		threads.add(mt);
		sw.modeStop( "ThreadManager.start" );
		
	}

	public void stop() {

		  
		 try {
			// With false no wait is made, so the catch only meets the checked exception of
			// stop(boolean).
			stop(false);
		} catch (InterruptedException ie) {
			log.logError("", ie);
		}
		 
	}
	public void stop(boolean block) throws InterruptedException{
		
		sw.modeStart( "ThreadManager.stop" );
		running = false;

		List threadsCopy;
		synchronized (this) {
			  // Iterates a copy taken under the lock, so start can add threads while this method
			  // interrupts and polls.
			  threadsCopy = (List) threads.clone();
		}

		Iterator iter = threadsCopy.iterator();
		while (iter.hasNext()) {
			ManagedThread mt = (ManagedThread) iter.next();
			mt.stop();
		}

		boolean tRunning = block;
		while (tRunning) {
			tRunning = false;
			iter = threadsCopy.iterator();
			while (iter.hasNext() && !tRunning) {
				ManagedThread mt = (ManagedThread) iter.next();
				if (mt.isRunning()) {
					tRunning = true;
				}
			}
			// Waiting on this monitor releases it, so a blocking stop polls about once a second
			// and waits at least one second before returning.
			synchronized (this){
				wait(1000);
			}
		}
		sw.modeStop("ThreadManager.stop");
		sw.mainSplit("ThreadManager after stop");
	}


	 public synchronized String getStillRunning() {
		 StringBuffer threadNames = new StringBuffer();
		 Iterator iter = threads.iterator();
		 while (iter.hasNext()) {
			 ManagedThread mt = (ManagedThread) iter.next();
			 if(mt.thread != null){
				 threadNames.append(mt.name).append(", ");			 }
		 }

		 return threadNames.toString();
	 }

	public synchronized void restart() throws AlreadyRunningException {
		// Set before the threads start, otherwise each new loop would see false and exit at once.
		running = true;
		Iterator iter = threads.iterator();
		while (iter.hasNext()) {
			ManagedThread mt = (ManagedThread) iter.next();
			mt.start();
		}
	}


	private class ManagedThread implements Runnable {

		private String name;
		private Runnable runnable;
		private Thread thread;

		public ManagedThread(String name, Runnable runnable) {
			this.name = name;
			this.runnable = runnable;
		}

		public synchronized void start() {
			// A thread field still set means the earlier loop has not reached its finally block,
			// so no second thread is made for the same task.
			if (thread != null) {
				/**
				 * This means that start has been called on a thread that hasn't finished yet.
				 */
				log.logWarn("Starting thread that hasn't finished yet: " + name);
			} else {
				thread = new Thread(threadGroup, this, name);
				thread.setDaemon(true);
				thread.start();
			}
		}

		public synchronized void stop() {
			if (thread != null) {
				//break the loop in run.
				thread.interrupt();
			} else {
				log.logWarn("Tried to stop a thread that wasn't running: " + name);
			}
		}

		public synchronized boolean isRunning() {
			return (thread != null);
		}

		public void run() {
			try {
				while (running) {
					try {
						log.logInfo("Thread started: " + name);
						runnable.run();
						//reset the thread's interrupted status
						Thread.interrupted();
					} catch (Throwable e) {	
						log.logError("", e);
						// Any throwable ends this worker's loop until restart starts a new thread
						// for it.
						break;
					}
				}
			} finally {
				log.logInfo("Thread stopped: " + name);
				synchronized (this) {
					// Cleared under the same lock that start and stop use, so a later start can
					// create a fresh thread.
					thread = null;
				}
			}
		}

	}

}
