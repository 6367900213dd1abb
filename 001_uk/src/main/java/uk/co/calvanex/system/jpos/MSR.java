package uk.co.calvanex.system.jpos;

import jpos.JposException;
import jpos.MSRConst;
import jpos.services.MSRService14;

/**
 * The class implementing the MSR service contained in this JavaPOS
 * implementation.
 * <p>
 * Implementations of this class are expected to be wedge-based devices where
 * data captured by the device is interpreted by the driver as a stream of
 * keystrokes.
 * <p>
 * Implementors should derive concrete implementations of the MSR service
 * from this implementation, providing the <code>leadinChar</code> and
 * <code>leadoutChar</code> methods and overriding the
 * <code>isStartOfInput</code> and <code>isEndOfInput</code> methods as
 * required.
 */
public abstract class MSR extends WedgeService implements MSRService14,
 MSRConst {

/** Helper providing a common implementation of MSR.
 */
private MSRHelper helper;

/** The number of tracks of data currently being read.
 */
private int trackCount;

/**
 * Creates an instance of MSR.
 */
public MSR() {
 // Retain a link to the helper
 helper = new MSRHelper(this);
}

/**
 * Causes the device to perform a test and report on its status.
 * @param level the level of testing to be performed; interactive tests are
 * run by the helper, all other levels are passed to the superclass
 * @exception JposException thrown if the test cannot be performed
 */
public void checkHealth(int level) throws JposException {
 // Interactive checks open a modal swipe dialog through the helper. Every other level stays with
 // the superclass.
 if (level != JPOS_CH_INTERACTIVE)
  super.checkHealth(level);
 else
  helper.interactiveCheckHealth();
}

/**
 * Determines whether the device supports reading of ISO format cards.
 * @return true if the device can read ISO format cards; false otherwise
 */
public boolean getCapISO() {
 return(helper.getCapISO());
}

/**
 * Determines whether the device supports reading of JIS I format cards.
 * @return true if the device can read JIS I format cards; false otherwise
 */
public boolean getCapJISOne() {
 return(helper.getCapJISOne());
}

/**
 * Determines whether the device supports reading of JIS II format cards.
 * @return true if the device can read JIS II format cards; false otherwise
 */
public boolean getCapJISTwo() {
 return(helper.getCapJISTwo());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getAccountNumber() {
 return(helper.getAccountNumber());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public boolean getDecodeData() {
 return(helper.getDecodeData());
}

/**
 * Sets the value for the property.
 * @param decodeData the new property value
 */
public void setDecodeData(boolean decodeData) {
 // Clearing DecodeData in the helper also clears ParseDecodeData.
 helper.setDecodeData(decodeData);
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public int getErrorReportingType() {
 return(helper.getErrorReportingType());
}

/**
 * Sets the value for the property.
 * @param errorReportingType the new property value
 */
public void setErrorReportingType(int errorReportingType) {
 helper.setErrorReportingType(errorReportingType);
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getExpirationDate() {
 return(helper.getExpirationDate());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getFirstName() {
 return(helper.getFirstName());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getMiddleInitial() {
 return(helper.getMiddleInitial());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public boolean getParseDecodeData() {
 return(helper.getParseDecodeData());
}

/**
 * Sets the value for the property.
 * @param parseDecodeData the new property value
 */
public void setParseDecodeData(boolean parseDecodeData) {
 // Setting ParseDecodeData in the helper also sets DecodeData.
 helper.setParseDecodeData(parseDecodeData);
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getServiceCode() {
 return(helper.getServiceCode());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getSuffix() {
 return(helper.getSuffix());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getSurname() {
 return(helper.getSurname());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public String getTitle() {
 return(helper.getTitle());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public byte[] getTrack1Data() {
 return(helper.getTrack1Data());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public byte[] getTrack1DiscretionaryData() {
 return(helper.getTrack1DiscretionaryData());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public byte[] getTrack2Data() {
 return(helper.getTrack2Data());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public byte[] getTrack2DiscretionaryData() {
 return(helper.getTrack2DiscretionaryData());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public byte[] getTrack3Data() {
 return(helper.getTrack3Data());
}

/**
 * Returns the value for the property.
 * @return the property value
 */
public int getTracksToRead() {
 return(helper.getTracksToRead());
}

/**
 * Sets the value for the property.
 * @param tracksToRead the new property value
 */
public void setTracksToRead(int tracksToRead) {
 helper.setTracksToRead(tracksToRead);
}

/**
 * Determines whether edits performed on input are subject to restrictions
 * imposed as a result of the setting of the FreezeEvents property.
 * @return always true
 */
protected boolean isExclusive() {
 // The helper always returns true.
 return(helper.isExclusive());
}

/**
 * Marks the start of an input sequence.
 * @param keyChar the character code identifying the first character in the new
 * input sequence; this character will be a valid start of input character as
 * determined by the <code>isStartOfInput</code> method
 */
protected void markStartOfInput(char keyChar) {
 // A swipe beginning with ';' carries only track 2 and so one '?' end sentinel. A swipe beginning
 // with '%' is expected to carry tracks 1 and 2, so two '?' must arrive before the sequence ends.
 // For "%B1^A^B?;1=2?" the count starts at 2, drops to 1 at the first '?' and to 0 at the second.
 trackCount=keyChar==';'?1:2;
}

/**
 * Determines whether the supplied character should be treated as the first
 * character of an input sequence.
 * @param keyChar the character code identifying the new character
 * @return true if the new character marks the start of a new input sequence;
 * false otherwise
 */
protected boolean isStartOfInput(char keyChar) {
 // '%' and ';' are the track 1 and track 2 start sentinels. markStartOfInput depends on the
 // character being one of these two.
 return(keyChar=='%'||keyChar==';');
}

/**
 * Determines whether the supplied character should be treated as the last
 * character of an input sequence.
 * @param keyChar the character code identifying the new character
 * @return true if the new character marks the end of the current input
 * sequence; false otherwise
 */
protected boolean isEndOfInput(char keyChar) {
 // The counter moves only on '?', and it is decremented before the test, so each '?' is counted
 // exactly once. A '%' swipe that carries only track 1 leaves the count at 1 here and is never
 // ended by this method.
 return(keyChar=='?'&&(--trackCount)==0);
}

/**
 * Massages the raw input prior to it being parsed to produce a complete data
 * event.
 * <p>
 * This implementation removes the first occurrence of the lead-in character.
 * @param input the raw input read from the device
 * @return the input without the lead-in character
 */
protected String cookInput(String input) {
 // Only the first lead-in is removed. If it is absent the input is returned unchanged. With a
 // lead-in X, "X%A?" becomes "%A?", and "%A?" stays as it is.
 int offset=input.indexOf(leadinChar());
 return(offset<0?input:input.substring(0,offset)+
  input.substring(offset+1));
}

/**
 * Parses the supplied raw input sequence and, as necessary, dispatches the
 * relevant data event.
 * @param input the input to be parsed
 * @exception DecodingException generated if the input sequence cannot be
 * parsed
 */
protected void queueInput(String input) throws DecodingException {
 // The helper builds the event at once, so a DecodingException is thrown before anything is
 // queued. While an interactive health check is open, the event goes to its dialog instead of the
 // event queue.
 helper.queueInput(input);
}
}
