package uk.co.calvanex.util;

import uk.co.calvanex.system.error.PosException;

/** Exception class for problems with datetime's */

public class DateTimeException extends PosException {
    /**
     * Takes only a message. No cause can be attached.
     */
    public DateTimeException(String message) {
        super(message);
    }
}
