/*
 * Stand-in for the javax.comm serial port API, which no registry serves (see README).
 */
package javax.comm;

/** Supplies the ports that it registers with CommPortIdentifier.addPortName. */
public interface CommDriver {
	void initialize();

	CommPort getCommPort(String portName, int portType);
}
