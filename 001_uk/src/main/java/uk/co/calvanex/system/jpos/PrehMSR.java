package uk.co.calvanex.system.jpos;

/**
 * The Preh implementation of a MSR service.
 */
public class PrehMSR extends MSR {

/**
 * Returns the device name to be used for properties file lookup.
 * @return the device name
 */
protected String deviceName() { return("Preh.MSR"); }

/**
 * Returns the device version to be used for properties file lookup.
 * @return the device version
 */
protected int deviceVersion() { return(1); }

/**
 * Gets the magic number flagging the start of the device's streams.
 * @return the magic number
 */
protected char leadinChar() { return('\u0001'); }

/**
 * Gets the magic number flagging the end of the device's streams.
 * @return the magic number
 */
protected char leadoutChar() { return('\n'); }

/**
 * Gets the maximum acceptable inter-keystroke period for keyboard input.
 * @return the inter-keystroke period (in milliseconds) expected from the
 * device
 */
protected int maxTimeout() { return(1800); }

}
