package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.io.Serializable;
import java.util.Date;

import uk.co.calvanex.system.error.InvalidDateException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IInputComponent;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Class for representing input data in the POS engine. An Input
 * object is derived from an IInteraction object.  
 * 
 * An Input object has a source name, a data object, flags indicating
 * whether the input data has changed or is visible, as well as an
 * optional reference to the screen component responsible for the input.
 * The reference to a screen component is required for the
 * IPlugandPlayInteraction interface and is filled in if available.
 * 
 * Objects of this class must contain a reference to the screen component
 * if possible. This allows IPlugandPlayInteraction objects to distinguish
 * between several simultaneous interactions from the same set of interactors
 * from different GUI components, e.g. for multiple line displays.  
 * Each reference is unique, i.e. Input objects generated from interactions by
 * different screen components always contain different object references, which
 * can be used to deduce the source of the input and its corresponding 
 * output location. 
 * 
 */
public class Input
   implements
      IInputTimestamp, IInputComponent, Serializable
{

    /**
     * Every Input records its creation time, so order between inputs reflects when they were
     * built, not when they are handled.
     */
    private static final long serialVersionUID = 5680349899333911942L;
    private String sourceName;
    private Object data;
    private boolean changed;
    private boolean visible;

    private boolean keepPreviousInput;
    private Picture picture;
    private boolean acked;
    private Component screenComponent;

    private long timestamp;

    /**
     * Public constructor.
     */
    public Input(String sourceName, Object value, boolean changed, boolean visible) {
        this.sourceName = sourceName;
        this.data = value;
        this.changed = changed;
        this.visible = visible;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Public constructor.
     */
    public Input(String sourceName, Object value, boolean changed, boolean visible, boolean keepPreviousInput) {
        this.sourceName = sourceName;
        this.data = value;
        this.changed = changed;
        this.visible = visible;
        this.keepPreviousInput = keepPreviousInput;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Source name of the interaction object this input is derived from.
     */
    public String sourceName() {
        return sourceName;
    }

    /**
     * String value of the input data.
     */
    public String stringValue() {
        if (data instanceof String) {
            return (String) data;
        }
        else if (data != null) {
            return data.toString();
        }
        // Null data yields the four-character text "null", never a null reference, so callers need
        // no null check.
        return "null";
    }

    /**
     * Long value of the input data.
     * 
     * @exception java.lang.NumberFormatException
     *                if data cannot be converted to a long.
     */
    public long longValue() throws NumberFormatException {
        if (data instanceof Number) {
            return ((Number) data).longValue();
        }
        else if (data instanceof ICurrency) {
            return ((ICurrency) data).longValue();
        }
        else if (data instanceof String && picture!=null) {
            try {
                // A parse failure falls through to the NumberFormatException below. A parsed value
                // that is not a Number surfaces as ClassCastException instead.
                return ((Number) picture.getValue((String) data)).longValue();
            } catch (InvalidDateException e){
                // swallow
            }
        }
        throw new NumberFormatException("Cannot convert non-integer input to integer");
    }

    /**
     * Currency value of the input data.
     * 
     * @exception java.lang.NumberFormatException
     *                if data cannot be converted to ICurrency.
     */
    public ICurrency currencyValue() throws NumberFormatException {
        if (data instanceof ICurrency) {
            return (ICurrency) data;
        }
        else if (data instanceof String && picture!=null) {
            try {
                return (ICurrency) picture.getValue((String) data);
            } catch (InvalidDateException e){
                // swallow
            }
        }
        throw new NumberFormatException("Cannot convert non-currency input to currency");
    }

    /**
     * Date value of the input data.
     * 
     * @exception java.lang.NumberFormatException
     *                if data cannot be converted to a Date.
     */
    public Date dateValue() throws NumberFormatException {
        if (data instanceof Date) {
            return (Date) data;
        }
        else if (data instanceof String && picture!=null) {
            try {
                return (Date) picture.getValue((String) data);
            } catch (InvalidDateException e){
                // swallow
            }
        }
        throw new NumberFormatException("Cannot convert non-date input to date");
    }
    
    /**
     * Local date value of the input data.
     * 
     * @exception java.lang.NumberFormatException
     *                if data cannot be converted to a LocalDateTime.
     */
    public LocalDateTime localDateValue() throws NumberFormatException {
        if (data instanceof LocalDateTime) {
            return (LocalDateTime) data;
        }
        else if (data instanceof String && picture!=null) {
            try {
                return (LocalDateTime) picture.getValue((String) data);
            } catch (InvalidDateException e){
                // swallow
            }
        }
        throw new NumberFormatException("Cannot convert non-date input to date");
    }

    /**
     * Number value of the input data. This is used when the input data could be 
     * derived from either a number or a currency.
     * 
     * @exception java.lang.NumberFormatException
     *                if data cannot be converted to a number.
     */
    public ScaledNumber scaledNumberValue() throws NumberFormatException {
        if (data instanceof ScaledNumber) {
            return (ScaledNumber) data;
        }
        else if (data instanceof Number) {
            // Goes through double, so longs above 2^53 can lose digits, e.g. 9007199254740993L
            // becomes 9007199254740992.
            return new ScaledNumber(((Number) data).doubleValue());
        }
        else if (data instanceof ICurrency) {
            return ((ICurrency) data).scaledNumberValue(); 
        }
        else if (data instanceof String && picture!=null) {
            try {
                return (ScaledNumber) picture.getValue((String) data);
            } catch (InvalidDateException e){
                // swallow
            }
        }
        throw new NumberFormatException("Cannot convert non-numeric input to number");
    }

    /**
     * Whether this input contains some new data.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * Whether this input represents some visible data, i.e. one that should
     * immediately be displayed in the input field.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Acknowledge this input.  Called by a listener thread to indicate acceptance
     * of the input data.
     */
    public synchronized void ack() {
        // notify wakes one waiter only. The flag stays true, so later waitForAck calls return at
        // once until resetAck is called.
        acked = true;
        notify();
    }

    /**
     * Reset the acknowledge flag to false.  This enables the same input event to be broadcast
     * to multiple listeners, and the first listener to respond calls <code>ack</code>,
     * after which the external handler knows the event has been accepted.
     */
    public void resetAck() {
        // Must run before the input is offered again. Otherwise waitForAck returns straight away
        // on the stale flag.
        acked = false;
    }

    /**
     * Wait for acknowledgement. returns as soon as <code>ack</code> is called.
     */
    public synchronized void waitForAck() {
        // The flag is rechecked after every wake-up, so spurious wake-ups and interrupts never end
        // the wait. If ack is never called, this blocks for good.
        for (; ; ) {
            if (acked) {
                return;
            }
            try {
                wait();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Set a picture to apply to the input value, if any. If input value is a String, 
     * it will be parsed by the Picture when a typed value is requested.
     */
    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    /**
     * Reference to the screen component responsible for this Input object.
     */
    public Component getScreenComponent() {
        return screenComponent;
    }

    /**
     * Set the reference to the screen component responsible for this Input object.
     */
    public void setScreenComponent(Component comp) {
        screenComponent = comp;
    }

    /**
     * Return the time when this input was created.
     * This information can be used to give precedence to interaction handlers based on
     * the relative timing of interactions when multiple interaction handlers at different
     * levels of the hierarchy can be triggered by the same interaction object.
     */
    public long inputTimestamp() {
        return timestamp;
    }

    public boolean keepPreviousInput() {
        return keepPreviousInput;
    }
}
