package uk.co.calvanex.system.event;

import java.util.EventObject;

/**
* An event fired by a {@link uk.co.calvanex.system.engine2.StateManager state manager} when it starts running a state file.
*/
public class StateStartedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the state file that started.
	 */
	private String fileName;

	/**
	 * Constructor.
	 * @param source the source of the event.
	 * @param fileName the name of the state file that started.
	 */
	public StateStartedEvent(Object source, String fileName) {
		super(source);
		this.fileName = fileName;
	}

	/**
	 * Get the name of the state file that started.
	 * @return the state file name.
	 */
	public String getFileName() {
		return fileName;
	}
}
