/*
 * Simulates a cash drawer in a small AWT window. openDrawer marks the drawer open and fires a
 * drawer-open status event, either at once or after a one-second delay on a new thread. The Close
 * button or an auto-close timer marks it closed, fires drawer-closed and wakes a thread blocked in
 * waitForDrawerClose. The open flag and the status label are static, so all instances share one
 * drawer state.
 */
package uk.co.calvanex.system.devsim;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jpos.CashDrawerConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface2.ITestInputManager;

public class CashDrawer extends NullCashDrawer implements ActionListener, Runnable {
	private Frame frame = new Frame();
	private static String[] openedText = { "Closed", "Open" };
	private static Label openedLabel;
	private Checkbox locked;
	private TextField autoCloseTime;
	private boolean deviceEnabled = false;
	private static boolean drawerOpened = false;
	private EventCallbacks callbacks;
	private ITestInputManager testInputManager = null;

	public CashDrawer() {
	}

	public void open(String logicalName, EventCallbacks cb) {
		callbacks = cb;
		frame.setTitle("CashDrawer " + logicalName);
		frame.setLayout(new GridLayout(2, 0));
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout());
		frame.add(panel);
		Button button = new Button("Close");
		button.addActionListener(this);
		panel.add(button);
		openedLabel = new Label(openedText[drawerOpened ? 1 : 0]);
		panel.add(openedLabel);
		locked = new Checkbox("Locked");
		frame.add(locked);
		frame.add(new Label("AutoClose:"));
		// run reads this field each time the drawer opens, as the number of seconds before
		// auto-close; it falls back to "0", meaning no auto-close, when the config key is absent.
		autoCloseTime = new TextField(NetworkConfig.getString("beanstore.cashDrawer.defaultAutoClose", "0"), 10);
		frame.add(autoCloseTime);
		frame.pack();
		setPosition(frame);
		frame.show();
	}

	/**
	 * The auto-close thread also calls this, with a null event. The drawer is marked closed even
	 * when the device is disabled, but the event and the wake-up only happen when it is enabled.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		drawerOpened = false;
		openedLabel.setText(openedText[drawerOpened ? 1 : 0]);
		if (deviceEnabled == false)
			return;
		callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
		notify();
	}

	public void close() {
		frame.dispose();
	}

	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	public void setDeviceEnabled(boolean deviceEnabled) {
		this.deviceEnabled = deviceEnabled;
	}

	/**
	 * The beep and timeout arguments are unused. wait releases the monitor so actionPerformed can
	 * clear the flag and notify, and an interrupt just resumes waiting.
	 */
	public synchronized void waitForDrawerClose(int beepFrequency, int beepDuration,
			int beepDelay, int timeout) {
		while (drawerOpened) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public boolean getDrawerOpened() {
		return drawerOpened;
	}

	public synchronized void openDrawer() {
		if ((deviceEnabled == false) || (locked.getState()))
			return;
		// A caller outside a till instance (a test program) has no test input manager.
		if (testInputManager == null && InstanceThread.currentInstance() != null) {
			testInputManager = TestInputManagerFactory.findTestInputManager(InstanceThread.currentInstance());
		}
		// With a test input file open, the drawer opens at once on this thread, with no delay and
		// no auto-close.
		if (testInputManager != null && testInputManager.isFileOpen()) {
			openCashDrawer();
		} else {
			new Thread(this).start();
		}
	}
	
	private void openCashDrawer() {
		synchronized(this) {
			drawerOpened = true;
			openedLabel.setText(openedText[drawerOpened ? 1 : 0]);
			callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));	
		}
	}

	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			drawerOpened = true;
			openedLabel.setText(openedText[drawerOpened ? 1 : 0]);
			callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWEROPEN));
			try {
				if (autoCloseTime.getText() != null) {
					String s = autoCloseTime.getText();
					// For example, "5" starts a thread that sleeps 5000 ms and then calls
					// actionPerformed(null); zero, negative or non-numeric text gives no
					// auto-close.
					final int seconds = Integer.parseInt(s);
					if (seconds > 0) {
						Thread t = new Thread() {
							public void run() {
								try {
									Thread.sleep(seconds * 1000);
									actionPerformed(null);
								} catch (InterruptedException e) {
								}
							}
						};
						t.start();
					}
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Resets the shared state without firing a status event or waking waiters.
	 */
	public static void closeSimulatedDrawer() {
		drawerOpened = false;
		openedLabel.setText(openedText[drawerOpened ? 1 : 0]);		
	}

}
