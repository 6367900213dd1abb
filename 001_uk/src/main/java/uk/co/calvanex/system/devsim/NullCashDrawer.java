/*
 * Simulates a cash drawer that opens and closes by itself. openDrawer starts a thread that marks
 * the drawer open after one second and closed after another, firing a status event each time. The
 * close step notifies any thread blocked in waitForDrawerClose, and all changes to drawerOpened
 * happen while holding this object's monitor.
 */
package uk.co.calvanex.system.devsim;

import jpos.CashDrawerConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService14;
import jpos.services.EventCallbacks;

public class NullCashDrawer extends BasicSimulator implements CashDrawerService14, Runnable {
	private EventCallbacks callbacks;
	private boolean drawerOpened;

	public void open(String logicalName, EventCallbacks callbacks) {
		this.callbacks = callbacks;
	}
	public boolean getCapStatus() { return true; }
	public boolean getDrawerOpened() { return drawerOpened; }
	
	public void openDrawer() throws JposException {
		new Thread(this).start();
	}
	
	/**
	 * The beep and timeout arguments are ignored. The wait ends only after the run thread clears
	 * drawerOpened and calls notify, and it returns at once if the drawer is not marked open yet.
	 */
	public void waitForDrawerClose(int beepFrequency, int beepDuration, int beepDelay, int timeout) throws JposException {
		synchronized (this) {
			while (drawerOpened) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			drawerOpened = true;
			callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			drawerOpened = false;
			callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
			notify();
		}
	}
}
