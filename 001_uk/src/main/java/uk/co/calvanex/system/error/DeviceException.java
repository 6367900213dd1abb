package uk.co.calvanex.system.error;

import java.util.EventObject;

import uk.co.calvanex.system.iface.IDebug;

/**
 * This class represents an exception caused by a malfunctioning device.
 *
 * The <CODE>waitForClear()</CODE> method will not unblock until either the
 * <CODE>abortDevice()</CODE> or the <CODE>clearError()</CODE> method is called.
 * Processes waiting on the device can call <CODE>isAborted()</CODE> to find
 * out whether the device has been aborted.
 */

public class DeviceException extends VException {
    
	private static final long serialVersionUID = 3360012929541176934L;

	/**
	 * Both flags are guarded by this object's monitor and only ever go from false to true. Nothing
	 * resets them.
	 */
	private boolean cleared = false;

    private boolean aborted = false;

    /**
     * An event object (if appropriate) to help the calling process.
     */

    private java.util.EventObject eventObject;

    /**
     * Constructs a DeviceException with a message, source and detail
     * @param source    The source of the exception (usually the name of the device)
     * @param message   The exception message (which may be a format file or a
     *                  resource name)
     * @param detail    A nested exception (if not null)
     */

    public DeviceException(String source, String message, Throwable detail) {
        // Every construction with a nested exception writes that exception's trace to the debug
        // writer.
        super(source, message, detail, null);
        if (detail != null) {
            IDebug.debug.getDebugWriter().print("nested exception: ");
            ExceptionDetails.printStackTrace(detail, IDebug.debug.getDebugWriter());
        }
    }
    
    /**
     * Constructs a DeviceException with a message, source, detail and an event object
     * @param source    The source of the exception (usually the name of the device)
     * @param message   The exception message (which may be a format file or a
     *                  resource name)
     * @param detail    A nested exception (if not null)
     * @param eventObject Sets the event object
     */
    public DeviceException(String source, String message, Throwable detail, EventObject eventObject) {
        // Unlike the other constructor, this passes three arguments up and keeps the event object.
        super(source, message, detail);
        this.eventObject = eventObject;
        if (detail != null) {
            IDebug.debug.getDebugWriter().print("nested exception: ");
            ExceptionDetails.printStackTrace(detail, IDebug.debug.getDebugWriter());
        }
    }
    
    /**
     * Clear the device error for the exception handler to continue
     */
    public synchronized void clearError() {
        cleared = true;
        // Wakes every thread blocked in waitForClear, each of which then rechecks both flags.
        notifyAll();
    }
    
    /**
     * Abort the device for the exception handler to continue
     */
    public synchronized void abortDevice() {
        aborted = true;
        notifyAll();
    }
    
    /**
     * Test to see if the error has been cleared
     * @return true if the error has been cleared
     */
    public synchronized boolean isCleared() {
        return cleared;
    }
    
    /**
     * Test to see if the error has been aborted
     * @return true if the error has been aborted
     */
    public synchronized boolean isAborted() {
        return aborted;
    }
    
    /**
     * Wait for the device error to cleared or aborted
     */
    public synchronized void waitForClear() {
        // The loop rechecks after every wakeup. An interrupt is swallowed, so only clearError or
        // abortDevice can end the wait.
        while (!cleared && !aborted) {
            try{
                wait();
            } catch (InterruptedException ex) {
                // Ignore interrupted exceptions
            }
        }
    }

    /**
     * Get the event object
     * @return the event object (or null if unused)
     */
    public java.util.EventObject getEventObject() {
        // Null when the constructor without an event object was used.
        return eventObject;
    }

}
