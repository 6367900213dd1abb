/*
 * Stand-in for the javax.comm serial port API, which no registry serves (see README).
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialEvent(SerialPortEvent event);
}
