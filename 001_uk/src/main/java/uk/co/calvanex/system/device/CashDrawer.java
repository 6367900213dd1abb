/*
 * Drives a JavaPOS cash drawer: it opens the drawer on request and queues an input item when the
 * drawer is seen to close. openDrawer starts a thread (run) that waits up to three seconds for
 * statusUpdateOccurred to report the drawer open, and otherwise queues a DrawerStuck error. A
 * close is queued only while enabled; if it arrives while disabled, it is held in inputPending
 * until the next setEnabled(true). Without a usable sensor, setEnabled(true) queues the input at
 * once.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.CashDrawerControl12;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.iface.ICashDrawer;
import uk.co.calvanex.system.iface.IDeviceInput;
import uk.co.calvanex.system.util.InputQueue;

public class CashDrawer extends BasicInputDevice implements ICashDrawer, Runnable, StatusUpdateListener
{
    private CashDrawerControl12 cashDrawerDriver;
    private boolean inputPending;
    /**
     * When set, openJpos treats the drawer as having no sensor, whatever the driver reports.
     */
    private boolean brainDead;
    private boolean noSensor; // True when the drawer's open/closed status cannot be used
    private boolean enabled;
    /**
     * Set by statusUpdateOccurred and read by run, both under this object's monitor.
     */
    private boolean openedOk;
    private boolean ignoreOpenDrawerErrors;

    public CashDrawer()
    {
        inputVisible = false;
    }

    public boolean getBrainDead()
    {
        return(brainDead);
    }

    public void setBrainDead(boolean value)
    {
        brainDead = value;
    }

    public boolean getSingleThreaded()
    {
        return(singleThreaded);
    }

    public void setSingleThreaded(boolean value)
    {
        singleThreaded = value;
    }

    public boolean getIgnoreOpenDrawerErrors(){
        return ignoreOpenDrawerErrors;
    }
    public void setIgnoreOpenDrawerErrors(boolean ignoreOpenDrawerErrors){
        this.ignoreOpenDrawerErrors = ignoreOpenDrawerErrors;
    }

    /**
     * Enabling delivers a held close at once. For a drawer without a sensor it also produces an
     * input immediately, because no close event can ever arrive.
     */
    public synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;

        if(enabled)
        {
            if(noSensor || inputPending)
            {
                queueInput();
            }
        }
    }

    /**
     * Clears any held close first. The check thread is started before the driver call, but its
     * synchronized run cannot begin until this method releases the monitor.
     */
    public synchronized void openDrawer()
    {
        getConch();
        try
        {
            inputPending = false;
            if(!noSensor)
            {
                openedOk = false;
                new Thread(this).start(); // Spawn a background thread to check for sticky drawers
            }
            try
            {
                cashDrawerDriver.openDrawer();
            }
            catch(JposException e) // Queue the error unless open errors are ignored
            {
                // Errors that are ignored are only printed to the console and are not queued.
                if(!ignoreOpenDrawerErrors) {
                    queueError(e);
                } else {
                    System.out.println("Queue cash drawer openDrawer error");
                }
            }
        }
        finally
        {
            freeConch();
        }
    }

    /**
     * A driver error is queued, and the drawer is reported closed.
     */
    public boolean isOpen()
    {
        getConch();
        try
        {
            return(cashDrawerDriver.getDrawerOpened());
        }
        catch(JposException e)
        {
            queueError(e);
            return(false);
        }
        finally
        {
            freeConch();
        }
    }

    /**
     * wait releases the monitor, so statusUpdateOccurred can set openedOk and notify. If no open
     * was seen within 3000 ms and the driver still reports closed, DrawerStuck is queued.
     */
    public synchronized void run() // Sticky drawer checking
    {
        try
        {
            if(!openedOk)
            {
                wait(3000); // wait 3 seconds to check for DrawerOpened event
            }
            if(!openedOk && !isOpen())
            {
                InputQueue.queueError(new DeviceException(getName(), "DrawerStuck", null), false);
            }
        }
        catch(InterruptedException ex) {}
    }

    protected String deviceName()
    {
        return("CashDrawer");
    }

    protected BaseControl openJpos() throws JposException
    {
        cashDrawerDriver = (CashDrawerControl12)controlLoader.openControl(getLogicalName(), "CashDrawer");
        try
        {
            cashDrawerDriver.claim(1000);
            cashDrawerDriver.setDeviceEnabled(true);
        }
        catch(JposException e)
        {
            // On a failed claim or enable, the control is closed before the original exception is
            // rethrown.
            try
            {
                cashDrawerDriver.close();
            }
            catch(JposException ignored) {}
            throw e;
        }
        // A drawer without a sensor gets no listener, so closes are never detected and setEnabled
        // provides the input instead.
        noSensor = brainDead || !cashDrawerDriver.getCapStatus();
        if(!noSensor)
        {
            cashDrawerDriver.addStatusUpdateListener(this);
        }
        return(cashDrawerDriver);
    }

    public synchronized void statusUpdateOccurred(StatusUpdateEvent e)
    {
        // A status event while open confirms the open to the check thread; an event while closed
        // counts as the drawer closing.
        if(isOpen())
        {
            openedOk = true;
            notify(); // tell our background thread we are open
        }
        else
        {
            if(enabled)
            {
                queueInput();
            }
            else
            {
                inputPending = true;
            }
        }
    }

    /**
     * After pushing, it clears the held close and disables, so each close produces one input until
     * the drawer is enabled again.
     */
    private void queueInput()
    {
        debug(DEBUG_NORMAL, "queue input");
        fifo.push(new Data(getName(), inputVisible));
        InputQueue.tellListener();
        inputPending = false;
        enabled = false;
    }

    /**
     * Closes the simulated drawer when the simulator driver is in use.
     */
    public void closeSimulatedDrawer()
    {
        // Acts only when the configured JavaPOS class is the simulator's cash drawer.
        if(jposClass.equals("uk.co.calvanex.system.devsim.CashDrawer"))
        {
            uk.co.calvanex.system.devsim.CashDrawer.closeSimulatedDrawer();
        }
    }

    public static class Data extends uk.co.calvanex.system.engine.Input
                                implements IDeviceInput
    {
        public Data(String sourceName, boolean visible)
        {
            // Every drawer input carries the value "0".
            super(sourceName, "0", true, visible);
        }
    }
}
