/*
 * Carries a log4j event in serializable form, together with the sender's host name, a sequence
 * number, and the numeric event type, error code and extended code. NotificationAppender fills
 * these fields and writes the whole object into a datagram.
 */
package uk.co.calvanex.system.logging;

import java.io.Serializable;

import org.apache.log4j.spi.LoggingEvent;

public class LoggingEventContext implements Serializable {

	private String hostName;
	private org.apache.log4j.spi.LoggingEvent loggingEvent;
	/**
	 * The int fields default to 0 until set, so an unset code reads as 0 and not as the -1 that
	 * NotificationAppender stores for an unparsable error code.
	 */
	private int sequence;
	private int eventType;
	private int errorCode;
	private int extendedCode;

	public LoggingEventContext(LoggingEvent event) {
		this.loggingEvent = event;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String name) {
		this.hostName = name;
	}

	public org.apache.log4j.spi.LoggingEvent getLoggingEvent() {
		return loggingEvent;
	}

	public void setLoggingEvent(LoggingEvent event) {
		this.loggingEvent = event;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return this.sequence;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getExtendedCode() {
		return extendedCode;
	}

	public void setExtendedCode(int extendedCode) {
		this.extendedCode = extendedCode;
	}

}
