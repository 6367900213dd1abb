/*
 * Simulates a keylock as a window of four grouped checkboxes, from Locked to Manager, with Locked
 * ticked first. open must run before anything else, because it creates the boxes that
 * getKeyPosition reads. While the device is enabled, each change of box fires a StatusUpdateEvent
 * with the new position. It then calls notify on this object, which wakes a thread blocked in
 * waitForKeylockChange. Both methods synchronize on this object. Claiming is never allowed: claim
 * and release always throw JPOS_E_ILLEGAL.
 */
package uk.co.calvanex.system.devsim;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class Keylock extends NullKeylock
    implements JposConst, ItemListener {

    private Frame frame = new Frame();
    /**
     * Box i stands for key position i + 1.
     */
    private Checkbox[] boxes = new Checkbox[4];
    private boolean deviceEnabled = false;
    private EventCallbacks callbacks;

    public void open(String logicalName, EventCallbacks callbacks) {
        this.callbacks = callbacks;
        frame.setTitle("Keylock " + logicalName);
        frame.setLayout(new GridLayout(2, 2));
        String[] boxText = { "Locked", "Normal", "Supervisor", "Manager" };
        CheckboxGroup group = new CheckboxGroup();
        for (int i = 0; i < 4; i++) {
            boxes[i] = new Checkbox(boxText[i], group, i == 0);
            boxes[i].addItemListener(this);
            frame.add(boxes[i]);
        }
        frame.pack();
        setPosition(frame);
        frame.show();
    }

    /**
     * While disabled, it sends no event and makes no notify call, so key moves made then do not
     * wake waiters.
     */
    public synchronized void itemStateChanged(ItemEvent e) {
        if (!deviceEnabled) {
            return;
        }
        callbacks.fireStatusUpdateEvent
            (new StatusUpdateEvent(this,
                                   getKeyPosition()));
        // notify wakes a single waiting thread, not all of them.
        notify();
    }

    public void close() {
        frame.dispose();
    }

    public void claim(int timeout)
        throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void release()
        throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getClaimed() {
        return false;
    }

    public boolean getDeviceEnabled() {
        return deviceEnabled;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    public synchronized void waitForKeylockChange(int keyPosition,
                                                  int timeout)
        throws JposException {
        // Position 0 waits for any single change of the key
        boolean waitOnce = keyPosition == LOCK_KP_ANY;
        // With JPOS_FOREVER, each wait has no limit and the remaining-time count is not checked.
        boolean loop = timeout == JPOS_FOREVER;
        while (true) {
            // A non-zero position returns at once if the key is already there. Otherwise it
            // rechecks after every wakeup. Position 0 returns after its first wakeup, unless that
            // wakeup was its timeout running out.
            if (!waitOnce &&
                ((keyPosition == LOCK_KP_ANY && (loop || timeout > 0)) ||
                 keyPosition == getKeyPosition())) {
                return;
            }
            // After the first pass, position 0 is treated like any other position in the check
            // above.
            waitOnce = false;
            synchronized (this) {
                long start = System.currentTimeMillis();
                try {
                    // An interrupt just loops back to the check. A finite timeout that has run
                    // out ends the wait with JPOS_E_TIMEOUT.
                    if (loop)
                        wait();
                    else if (timeout > 0)
                        wait(timeout);
                    else
                        throw new JposException(JPOS_E_TIMEOUT);
                }
                catch (InterruptedException e) {
                }
                // Elapsed time is taken off the budget. For example, timeout 1000 woken after 300
                // ms leaves 700 for the next wait. Once it reaches 0 or below, the next pass
                // throws JPOS_E_TIMEOUT.
                timeout -= (System.currentTimeMillis() - start);
            }
        }
    }

    /**
     * Returns the position of the ticked box, so Supervisor gives 3, or 0 if no box is ticked.
     */
    public int getKeyPosition() {
        for (int i = 0; i < 4; i++) {
            if (boxes[i].getState()) {
                return i + 1;
            }
        }
        return 0;
    }
}
