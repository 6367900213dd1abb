package uk.co.calvanex.system.error;

import uk.co.calvanex.system.iface.IData;

/**
 * This class represents an exception caused by a printer.
 *
 * Clients can call the getErrorCode method to identify a standard error code.
 */

public abstract class PrinterException extends DeviceException {

	private static final long serialVersionUID = 8500905499338622637L;

	/**
     * The receipt paper is low.
     */
    public final static int RECEIPT_LOW    = 1;
    /**
     * The journal paper is low.
     */
    public final static int JOURNAL_LOW    = 2;
    /**
     * The slip paper is low.
     */
    public final static int SLIP_LOW       = 3;
    /**
     * The receipt paper has run out.
     */
    public final static int RECEIPT_EMPTY     = 4;
    /**
     * The journal paper has run out.
     */
    public final static int JOURNAL_EMPTY  = 5;
    /**
     * The slip paper has run out.
     */
    public final static int SLIP_EMPTY     = 6;
    /**
     * The printer cover is open.
     */
    public final static int COVER_OPEN     = 7;
    /**
     * A hardware failure occurred
     */
    public final static int HARDWARE_FAILURE  = 8;
    /**
     * The user has selected the Cancel option.
     */
    public final static int USER_CANCELLED    = 9;
    
    /**
     * A code indicating the error cause.
     */
    private int errorCode;

    /**
     * Constructs a PrinterException with a message, source, error code and detail
     * @param source    The source of the exception (usually the name of the device)
     * @param message   The exception message (which may be a format file or a
     *                  resource name)
     * @param errorCode A code indicating the error cause
     * @param detail    A nested exception (if not null)
     */

    public PrinterException(String source, String message, int errorCode, Throwable detail) {
        // Uses the three-argument DeviceException constructor, so there is no event object.
        super(source, message, detail);
        // Any int is kept. The constants RECEIPT_LOW to USER_CANCELLED (1 to 9) are the standard
        // codes, but the value is not checked against them.
        this.errorCode = errorCode;
    }

    /**
     * Get the error code.
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

	/*
	 * (non-Javadoc)
	 * @see uk.co.calvanex.system.error.VException#longValue()
	 */
	@Override
	public long longValue() {
		// Gives the error code as this exception's numeric value, so callers can read the cause
		// without a cast.
		return errorCode;
	}

    /**
     * Print a form.
     * @param formName the name of the form to be printed
     * @exception PrinterException if an error occurs during printing
     */
    public abstract void printForm(String formName) throws PrinterException;

    /**
     *  Print a form and set fields.
     * @param formName the name of the form to print
     * @param data  the data containing the field names and field values
     * @param close true to close the device, false to keep the device open
     * @exception PrinterException if an error occurs during printing
     */
    public abstract void printData(String formName, IData data, boolean close) throws PrinterException;
    
    /**
     * The subclass keeps the retry flag that decides whether printing may be retried.
     */
    public abstract void setRetry(boolean allowRetry);
    public abstract boolean getRetry();

}
