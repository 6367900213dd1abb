package uk.co.calvanex.system.engine;

import java.util.Date;

import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.LocalDateTime;

/**
 * <p>This class implements an {@link IInput} device which results
 * in an instance of {@link Input} placed on the
 * event queue for each state name passed to {@link #changeToState}.
 * The input is named "ChangeState." followed by the state name, so the
 * action taken by this input can then be processed
 * by the currently active state.</p>
 */
public class ChangeState implements IInput, IInpDeviceEx {

    protected String sourceName = "ChangeState";
    protected Fifo stateChangeInputQueue = null;
    protected boolean enabled = false;

    public ChangeState() {

        // The queue is created before registration so it already exists if registering leads to a
        // call to getInput.
        stateChangeInputQueue = new Fifo();
        InputQueue.registerDevice(this);
    }

    public void changeToState(String name) {

        stateChangeInputQueue.push(name);
        // The listener is told only after the push, so the name is already queued when it polls.
        InputQueue.tellListener();
    }

    public Object getInput() throws EmptyFifoException {

        // An empty queue is reported with an exception, never with a null input.
        if (stateChangeInputQueue.size() == 0) {
            throw new EmptyFifoException();
        }

        String stateName = (String) stateChangeInputQueue.pop();

        // For example, the name "Tender" yields the input "ChangeState.Tender".
        return new Input("ChangeState." + stateName, null, false, false);
    }

    public void setEnabled(boolean flag) {

        if (enabled == flag) {
            return;
        }

        enabled = flag;
    }

    public String sourceName() {

        return sourceName;
    }

    public String stringValue() {
        return "null";
    }

    public long longValue() throws NumberFormatException {
        return 0;
    }

    public ICurrency currencyValue() throws NumberFormatException {
        return null;
    }

    public Date dateValue() throws NumberFormatException {
        return null;
    }

    public LocalDateTime localDateValue() throws NumberFormatException {
        return null;
    }

    public boolean isChanged() {
        return false;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean keepPreviousInput() {
        return false;
    }

    public void clearAhead() {
        stateChangeInputQueue.removeAllElements();
    }

    public long inputTimestamp() {

        // The time is when this is asked, not when the name was queued. -1 means nothing is
        // pending.
        return stateChangeInputQueue.size() != 0 
                ? System.currentTimeMillis() : -1;
    }


}
