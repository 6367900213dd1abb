package uk.co.calvanex.system.event;

import java.util.EventObject;

/**
 * The event sent to print listeners to control buffered printing. The id is one of the
 * printBuffer codes: 101 starts buffering, 102 flushes the buffered print events and 103
 * discards them (IPrintingManager START, END and DISCARD).
 */
public class PrinterBufferEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The buffering operation.
	 */
	private int id;

	/**
	 * Constructor.
	 * @param source the source of the event.
	 * @param id the buffering operation, 101 to 103.
	 */
	public PrinterBufferEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	/**
	 * Get the buffering operation.
	 * @return 101 start buffering, 102 flush, 103 discard.
	 */
	public int getID() {
		return id;
	}
}
