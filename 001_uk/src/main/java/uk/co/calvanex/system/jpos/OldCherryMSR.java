package uk.co.calvanex.system.jpos;

/**
 * A variant of the Cherry MSR service with a longer timeout and multi-type
 * data.
 */
public class OldCherryMSR extends CherryMSR {

/**
 * Gets the maximum acceptable inter-keystroke period for keyboard input.
 * @return the inter-keystroke period (in milliseconds) expected from the
 * device
 */
@Override
protected int maxTimeout() { return(4000); }

/**
 * Determines whether or not multi-type data is expected from the card reader.
 * @return true if the card reader produces multi-type data; false otherwise
 */
protected boolean useTyped() { return(true); }

}
