package uk.co.calvanex.system.jpos;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService14;

/**
 * The class implementing the Scanner service contained in this JavaPOS
 * implementation.
 * <p>
 * Implementations of this class are expected to be wedge-based devices where
 * data captured by the device is interpreted by the driver as a stream of
 * keystrokes.
 * <p>
 * Implementors should derive concrete implementations of the Scanner service
 * from this implementation, overriding the <code>isStartOfInput</code>,
 * <code>isEndOfInput</code>, <code>leadinChar</code> and
 * <code>leadoutChar</code> methods as required.
 */
public abstract class Scanner extends WedgeService implements
 ScannerService14,ScannerConst {

 /**
  * decodeData starts false. scanData and scanDataLabel stay null until the first event is
  * dispatched.
  */
 boolean decodeData;
 byte[] scanData;
 byte[] scanDataLabel;
 int scanDataType;

/**
 * Causes the device to perform a test and report on its status.
 * @param level the level of testing to be performed; interactive tests show
 * a dialog, all other levels are passed to the superclass
 * @exception JposException thrown if the test cannot be performed
 */
public void checkHealth(int level) throws JposException {
 if(level!=JPOS_CH_INTERACTIVE)
  super.checkHealth(level);
 else {
  checkAccess();
  // The dialog is modal, so show() blocks until it is disposed. While healthDialog is non-null,
  // queueInput sends scans to the dialog instead of the event queue.
  healthDialog=new HealthDialog();
  healthDialog.show();
  healthDialog=null;
 }
}

public boolean getDecodeData(){
 return(decodeData);
}

public void setDecodeData(boolean value){
 decodeData=value;
}

public byte[] getScanData(){
 return(scanData);
}

public byte[] getScanDataLabel(){
 return(scanDataLabel);
}

public int getScanDataType(){
 return(scanDataType);
}

/**
 * Marks the start of an input sequence.
 * @param keyChar the character code identifying the first character in the new
 * input sequence; this character will be a valid start of input character as
 * determined by the <code>isStartOfInput</code> method
 */
protected void markStartOfInput(char keyChar) {
}

/**
 * Determines whether the supplied character should be treated as the first
 * character of an input sequence.
 * @param keyChar the character code identifying the new character
 * @return true if the new character marks the start of a new input sequence;
 * false otherwise
 */
protected boolean isStartOfInput(char keyChar) {
 // Any digit starts a sequence. Input beginning with another character does not start one here.
 return(keyChar>='0'&&keyChar<='9');
}

/**
 * Determines whether the supplied character should be treated as the last
 * character of an input sequence.
 * @param keyChar the character code identifying the new character
 * @return true if the new character marks the end of the current input
 * sequence; false otherwise
 */
public boolean isEndOfInput(char keyChar) {
 // Never true, so this method never ends a sequence itself.
 return(false);
}

/**
 * Returns the character used by the device to signal the start of an input
 * sequence.
 * @return the lead-in character
 */
protected char leadinChar() {
 return('\uFFFF');
}

/**
 * Returns the character used by the device to signal the end of an input
 * sequence.
 * @return the lead-out character
 */
protected char leadoutChar() {
 return('\n');
}

/**
 * Parses the supplied raw input sequence and, as necessary, dispatches the
 * relevant data event.
 * @param input the input to be parsed
 * @exception DecodingException generated if the input sequence cannot be
 * parsed
 */
protected void queueInput(String input) throws DecodingException {
 // The event decodes at construction, so a DecodingException is thrown before anything is queued
 // or shown.
 ScannerDataEvent event=new ScannerDataEvent(this,input);
 if(healthDialog!=null)
  ((HealthDialog)healthDialog).dataOccurred(event);
 else
  queueDataEvent(event);
}

/**
 * Determines whether edits performed on input are subject to restrictions
 * imposed as a result of the setting of the FreezeEvents property. 
 * 
 * @return always true
 */
protected boolean isExclusive() {
 return(true); 
}

/**
 * The only mechanism available for the parsing of scan data label data is to
 * override this method.
 * @param scanData the raw scanner data
 * @return the scan data label
 * @exception DecodingException thrown if the data cannot be parsed
 */
protected byte[] parseScanDataLabel(byte[] scanData)
 throws DecodingException {
 // By default the label is the same array as the raw data.
 return(scanData);
}

/**
 * The only mechanism available for the parsing of scan data type data is to
 * override this method.
 * @param scanData the raw scanner data
 * @return the scan data type
 * @exception DecodingException thrown if the data cannot be parsed
 */
protected int parseScanDataType(byte[] scanData)
 throws DecodingException {
 return(SCAN_SDT_UNKNOWN);
}

/**
 * The data event carrying scanned data.
 */
public static class ScannerDataEvent extends DispatchedDataEvent {

 private byte[] scanData;
 private byte[] scanDataLabel;
 private int scanDataType;

 private transient Scanner owner;

/**
 * Constructs an event for the supplied raw data, decoding the label and type
 * when DecodeData is set or a health check is in progress.
 *
 * @param owner the scanner service receiving the data
 * @param rawData the raw scanner data
 * @exception DecodingException thrown if a problem is encountered while
 *  decoding the raw data
 */
public ScannerDataEvent(Scanner owner,String rawData)
        throws DecodingException {
 super(owner.getEventSource(),0);
 this.owner=owner;
 // String.getBytes uses the platform default charset.
 scanData=rawData.getBytes();
 // The label and type are decoded whenever DecodeData is set or a health check is open, so the
 // dialog always has a label to show. Otherwise the label is empty and the type is
 // SCAN_SDT_UNKNOWN.
 if(!owner.decodeData&&owner.healthDialog==null) {
  scanDataLabel=new byte[0];
  scanDataType=SCAN_SDT_UNKNOWN;
 }
 else {
  scanDataLabel=owner.parseScanDataLabel(scanData);
  scanDataType=owner.parseScanDataType(scanData);
 }
}

@Override
protected void preDispatch() {
 // The service properties change only when the event is dispatched.
 owner.scanData=scanData;
 owner.scanDataLabel=scanDataLabel;
 owner.scanDataType=scanDataType;
}

}

public class HealthDialog extends Dialog implements ActionListener {

 private TextField dataField=new TextField(40);
 private Button okButton=new Button(translate("Button.OK"));
 private Button cancelButton=new Button(translate("Button.Cancel"));

public HealthDialog() {
 super(new Frame(),translate("Health.Title"),true);
 setLayout(new GridLayout(0,1));
 Panel panel=new Panel();
  panel.add(new Label(translate("Scanner.Scan")));
 add(panel);
 panel=new Panel();
  panel.add(dataField);
 add(panel);
 panel=new Panel();
  panel.add(okButton);
  panel.add(cancelButton);
 add(panel);
 pack();
 dataField.setEditable(false);
 // OK stays disabled until something has been scanned.
 okButton.setEnabled(false);
 okButton.addActionListener(this);
 cancelButton.addActionListener(this);
}

public void actionPerformed(ActionEvent e) {
 if(e.getSource()==cancelButton)
  setCheckHealthText(translate("Health.Interactive.Cancelled"));
 dispose();
 getOwner().dispose();
}

public void dataOccurred(ScannerDataEvent e) {
 okButton.setEnabled(true);
 // The dialog shows the decoded label, not the raw data.
 dataField.setText(new String(e.scanDataLabel));
 setCheckHealthText(translate("Health.Interactive.OK"));
}

}

}
