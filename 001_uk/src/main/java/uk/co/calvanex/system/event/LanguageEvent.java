package uk.co.calvanex.system.event;

import java.util.EventObject;

/**
 * An event fired by the {@link uk.co.calvanex.system.engine2.LanguageManager LanguageManager} when an important event occurs.
 */
public class LanguageEvent extends EventObject {

	/**
	 * The serial number
	 */
	private static final long serialVersionUID = 3701307575996104414L;

	/**
	 * The hint value when the language manager's list of language users has changed.
	 */
	public static final int ADD_LANG_USER = 0;
	/**
	 * The hint value when the current language has changed.
	 */
	public static final int SET_LANG_INFO = 1;
	
	/**
	 * The value indicating the type of event that this instance represents.
	 * <p>
	 * This will be one of the following values:
	 * <ul>
	 * <li>{@link #ADD_LANG_USER ADD_LANG_USER}
	 * <li>{@link #SET_LANG_INFO SET_LANG_INFO}
	 * </ul>
	 */
	private int notifyHint;

	/**
	 * Constructor.
	 * @param source the source of the event.
	 * @param notifyHint the indicator of the type of event that this instance represents.
	 */
	public LanguageEvent(Object source, int notifyHint) {
		// EventObject rejects a null source with an IllegalArgumentException, so every
		// LanguageEvent has a source.
		super(source);
		// The hint is stored unchecked, so listeners may receive values other than ADD_LANG_USER
		// and SET_LANG_INFO and should ignore any they do not know.
		this.notifyHint = notifyHint;
	}
	
	/**
	 * Get the value indicating the type of event that this instance represents.
	 * <p>
	 * The indicator will be one of the following values:
	 * <ul>
	 * <li>{@link #ADD_LANG_USER ADD_LANG_USER}
	 * <li>{@link #SET_LANG_INFO SET_LANG_INFO}
	 * </ul>
	 * @return the indicator of the event type.
	 */
	public int getNotifyHint() {
		return notifyHint;
	}
}
