package uk.co.calvanex.system.jpos;

/**
 * The Riva implementation of a MSR service.
 */
public class RivaMSR extends MSR {

/**
 * The number of characters received during the current input sequence.
 */
private int count;

/**
 * Marks the start of an input sequence.
 * @param keyChar the character code identifying the first character in the new
 * input sequence; this character will be a valid start of input character as
 * determined by the <code>isStartOfInput</code> method
 */
protected void markStartOfInput(char keyChar) {
 // The count restarts for every new sequence.
 count=0;
}

/**
 * Determines whether the supplied character should be treated as the first
 * character of an input sequence.
 * @param keyChar the character code identifying the new character
 * @return true if the new character marks the start of a new input sequence;
 * false otherwise
 */
protected boolean isStartOfInput(char keyChar) {
 return(keyChar=='M');
}

/**
 * Riva signals the end of a card reading operation by sending a known number
 * of characters to the console. Once the received character count reaches
 * that value, completion of the input sequence is inferred.
 */
protected boolean isEndOfInput(char keyChar) {
 // This returns true on the 38th call after markStartOfInput. No sentinel is examined.
 return((++count)==38);
}

/**
 * Gets the magic number flagging the start of the device's streams.
 * @return the magic number
 */
protected char leadinChar() {
 return('\uFFFF');
}

/**
 * Gets the magic number flagging the end of the device's streams.
 * @return the magic number
 */
protected char leadoutChar() {
 return('\uFFFF');
}

/**
 * Gets the maximum acceptable inter-keystroke period for keyboard input.
 * @return the inter-keystroke period (in milliseconds) expected from the
 * device
 */
protected int maxTimeout() { return(320); }

/**
 * Replaces the leading character of the input with the track 2 start
 * sentinel and appends the end sentinel, so the input parses as track 2 data.
 */
protected String cookInput(String input) {
 // The first character is replaced, so "M1234=YYMM101?" becomes ";1234=YYMM101??", which the
 // helper parses as a single track 2.
 return(";"+input.substring(1)+"?");
}

/**
 * Returns the device name to be used for properties file lookup.
 * @return the device name
 */
protected String deviceName() { return("Riva.MSR"); }

/**
 * Returns the device version to be used for properties file lookup.
 * @return the device version
 */
protected int deviceVersion() { return(1); }

}
