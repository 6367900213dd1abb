package uk.co.calvanex.system.util;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.iface.IInactivityTimer;
import uk.co.calvanex.system.jpos.KeyboardHook;
import uk.co.calvanex.util.DebugThread;

/**
 * A basic timer class that can track user input events and perform an
 * automatic action once the timer expires.  You need to implement the
 * timerFiredEvent(), and call init() and start() to get going.  The
 * timer is reset by keyboard, mouse or data input events.
 * 
 * public class mytimer extends BasicInactivityTimer {
 * 
 *   public void init() {
 *     super.init();
 *     setTimeout(30);          // Required - sets inactivity timer to
 *                              // 30 seconds before action performed
 *     setDebug(this.isDebug());
 *   }
 *  
 *   public void start() {
 *     super.start();
 *   }
 *
 *   public void timerFiredEvent() {
 *     // your code here 
 *   }
 * 
 * }
 *  
 */
public abstract class BasicInactivityTimer extends BeansApplet implements IInactivityTimer, KeyListener, MouseMotionListener, DataListener, Runnable {

	private int timeout      = 5; // see getTimeout(), setTimeout()
	private int count; // number of seconds up to timeout
	private boolean timerActive = true; // see getTimerActive()
	/**
	 * A fresh thread is created on each start(), since a Thread can be started only once.
	 */
	private Thread thread = new DebugThread(this, "TimerEvent");

    /**
	 * Constructor marks the timer thread as a daemon thread
	 */
	public BasicInactivityTimer() {
		thread.setDaemon(true);
	}
	    
    /**
	 * resets the timer to zero.
	 */
	public void resetTimer() {
		count = 0;
	}

	/**
	 * This method is used to activate and deactivate the
	 * timer event. Deactivating this can be used in menus
	 * dialog boxes to override the application action
	 * @param active true or false
	 */
	public void setActive(boolean active) {
		this.timerActive = active;
	}

    /**
	 * Returns true if the timer has been set to be active
	 * @return true or false
	 */
	public boolean isTimerActive() {
		return timerActive;
	}

 	/**
	 * Returns true if the timer has been set to be active
	 * @return true or false
	 */
	public boolean getTimerActive() {
		return timerActive;
	}

 	/**
	 * Sets whether the timer is active
	 * @param value true or false
	 */
	public void setTimerActive(boolean value) {
		// do not allow timerActive to be set if timeout is less than 1
		if (!value || timeout > 0) {
			this.timerActive = value;
		}
	}
	
 	/**
	 * Returns the timeout value set for this BasicInactivityTimer. The
	 * default value is 5 seconds.
     *
     * @return  the timeout setting in seconds
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Allows the timeout value to be changed on this
	 * BasicInactivityTimer. The default value is 5 seconds.
     *
     * @param timeout The timeout setting in seconds
	 */
	public void setTimeout(int timeout) {
		// No range check here. With a timeout of 0 or less, set through this method while active,
		// count >= timeout holds on every tick, so the event fires every second.
		this.timeout = timeout;
	}

	/**
	 * This is the method where you can place your action
	 * once the timer has expired. You need to implement
	 * this in the application
	 */
	protected abstract void timerFiredEvent();

	/*
	 * Timer Events
	 */

    /**
	 * Start of the timer
	 */
	public void start() {

		super.start();
		
    	// Cause timer to be activated on all jPOS KeyboardWedge Events
    	KeyboardHook.addKeyListener(this);
		
		// Track mouse motion as a user event
		KeyboardHook.addMouseMotionListener(this);
		
		// Track any data as a user event
		InputQueue.addDataListener(this);

		// Initialize the count to zero
		count = 0;
		debug(DEBUG_NORMAL, "Starting Timer Thread " + getName());
		// The thread starts only after the listeners are registered and count is zeroed.
		thread = new DebugThread(this, "TimerEvent");
		thread.setDaemon(true);
		thread.start();

    }

  	/**
	 * End of the timer
	 */
	public void stop() {

		debug(DEBUG_NORMAL, "Stopping Timer Thread " + getName());
		super.stop();

		KeyboardHook.removeKeyListener(this);
		KeyboardHook.removeMouseMotionListener(this);
		InputQueue.removeDataListener(this);
		
		// Thread.stop ends run() with ThreadDeath, which run() rethrows rather than swallowing.
		thread.stop();
	}

	/*
	 * Watch key events to see if there are any user
	 * actions and reset the timer to zero
	 */

	public void keyPressed(KeyEvent e) {
		eventOccurred();
	}

	public void keyTyped(KeyEvent e) {
		eventOccurred();
	}

	public void keyReleased(KeyEvent e) {
		eventOccurred();
	}

	public void mouseDragged(MouseEvent e) {
		eventOccurred();
	}

	public void mouseMoved(MouseEvent e) {
		// A mouse move resets the count only once it has reached 2 or more. With timeout 5, a move
		// at count 1 leaves count at 1.
		if (count > 1)
			eventOccurred();
	}

	public void dataOccurred(DataEvent e) {
		eventOccurred();
	}

	/*
	 * Synchronized methods to reset the timer count
	 * variable so we don't a conflict between the
	 * sleep cycle thread and the incoming events
	 */

	protected synchronized void eventOccurred() {
		count = 0;
	}


	/*
	 * This thread has a sleep cycle of 1 second and
	 * increments a counter at the end of the cycle. If
	 * the count has been reached then it fires a timer
	 * event.
	 */
	public void run() {

		while (true) {

			try {

				// The sleep happens outside the lock, so input events can reset count while the
				// thread sleeps.
				Thread.sleep(1000);

				synchronized (this) {

					if (isTimerActive()) {

						// Increment and check if the
						// counter has reached the timeout
						// value.  If it has then fire the
						// event in the application
						count = count + 1;

						// timerFiredEvent runs on the timer thread while holding this object's
						// lock, so eventOccurred blocks until it returns. Count is zeroed first,
						// so with timeout 5 the next fire needs another 5 idle ticks.
						if (count >= getTimeout()) {
							count = 0;
							if (isTimerActive()) {
								timerFiredEvent();
							}
						}

					} else {
						// While inactive, count is held at zero, so reactivating starts a full
						// timeout.
						count = 0;
					}

				}
				
			} catch (ThreadDeath t) {
				// Only ThreadDeath ends the loop. Any other throwable, including one from
				// timerFiredEvent, is dropped and ticking continues.
				throw t;

				// Something unexpected happened
			} catch (Throwable t) {
			}

		}
		
	}


}
