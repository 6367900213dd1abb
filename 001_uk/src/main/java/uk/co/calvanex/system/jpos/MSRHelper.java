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

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;

/**
 * Helps provide an implementation of the JavaPOS MSR device interface.
 */
public class MSRHelper implements JposConst,MSRConst {

private BasicService owner;

boolean decodeData=true;
int errorReportingType=MSR_ERT_CARD;
boolean parseDecodeData=true;
int tracksToRead=MSR_TR_1|MSR_TR_2|MSR_TR_3;

String accountNumber="";
String expirationDate="";
String firstName="";
String middleInitial="";
String serviceCode="";
String suffix="";
String surname="";
String title="";
byte[] track1Data=new byte[0];
byte[] track1DiscretionaryData=new byte[0];
byte[] track2Data=new byte[0];
byte[] track2DiscretionaryData=new byte[0];
byte[] track3Data=new byte[0];


public MSRHelper(BasicService aOwner) {
 owner=aOwner;
}

// ==================== Getters & Setters ====================

/**
 * Runs a health check on the device using the interactive test mechanism.
 *
 * @exception JposException thrown if the device cannot be accessed
 */
public void interactiveCheckHealth() throws JposException {
 // The dialog is modal, so show() blocks until a button disposes it. While healthDialog is
 // non-null, queueInput routes swipes to the dialog instead of the event queue.
 owner.checkAccess();
 owner.healthDialog=new HealthDialog(owner);
 owner.healthDialog.show();
 owner.healthDialog=null;
}

/**
 * Determines whether this device supports reading of ISO format cards.
 *
 * @return true if the device can read ISO format cards; false otherwise
 */
public boolean getCapISO(){
 return(true);
}

/**
 * Determines whether this device supports reading of JIS I format cards.
 *
 * @return true if the device can read JIS I format cards; false otherwise
 */
public boolean getCapJISOne(){
 return(false);
}

/**
 * Determines whether this device supports reading of JIS II format cards.
 *
 * @return true if the device can read JIS II format cards; false otherwise
 */
public boolean getCapJISTwo(){
 return(false);
}

/**
 * Gets the value of the AccountNumber property. This property is valid only for
 * track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getAccountNumber(){
 return(accountNumber);
}

/**
 * Gets the value of the DecodeData property.
 *
 * @return the property value
 */
public boolean getDecodeData(){
 return(decodeData);
}

/**
 * Sets the value of the DecodeData property; clearing it also clears the
 * ParseDecodeData property.
 *
 * @param decodeData the new property value
 */
public void setDecodeData(boolean decodeData){
 this.decodeData=decodeData;
 if(!decodeData)
  parseDecodeData=false;
}

/**
 * Gets the value of the ErrorReportingType property.
 *
 * @return the property value
 */
public int getErrorReportingType(){
 return(errorReportingType);
}

/**
 * Sets the value for the ErrorReportingType property.
 *
 * @param errorReportingType the new property value
 */
public void setErrorReportingType(int errorReportingType){
 this.errorReportingType=errorReportingType;
}

/**
 * Gets the value of the ExpirationDate property. This property is valid only
 * for track1 and track2 cards.  The format is "YYMM".
 *
 * @return the property value
 */
public String getExpirationDate(){
 return(expirationDate);
}

/**
 * Gets the value of the FirstName property.  This property is valid only for
 * track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getFirstName(){
 return(firstName);
}

/**
 * Gets the value of the MiddleInitial property. This property is valid only
 * for track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getMiddleInitial(){
 return(middleInitial);
}

/**
 * Gets the value of the ParseDecodeData property. If this property is true,
 * the track data is parsed into the account, name, expiration date and
 * service code properties.
 *
 * @return the property value
 */
public boolean getParseDecodeData(){
 return(parseDecodeData);
}

/**
 * Sets the value of the ParseDecodeData property; setting it also sets the
 * DecodeData property.
 *
 * @param parseDecodeData the new property value
 */
public void setParseDecodeData(boolean parseDecodeData){
 this.parseDecodeData=parseDecodeData;
 if(parseDecodeData)
  decodeData=true;
}

/**
 * Gets the value of the ServiceCode property.  This property is valid only for
 * track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getServiceCode(){
 return(serviceCode);
}

/**
 * Gets the value of the Suffix property.  This property is valid only for
 * track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getSuffix(){
 return(suffix);
}

/**
 * Gets the value of the Surname property. This property is valid only for
 * track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getSurname(){
 return(surname);
}

/**
 * Gets the value of the Title property.  This property is valid only for
 * track 1 and track 2 of ISO and JIS II cards.
 *
 * @return the property value
 */
public String getTitle(){
 return(title);
}

/**
 * Gets the value of the Track1Data property.
 *
 * @return the property value
 */
public byte[] getTrack1Data(){
 return(track1Data);
}

/**
 * Gets the value of the Track1DiscretionaryData property.  This property is
 * valid data for track 1 ISO and JIS I.
 *
 * @return the property value
 */
public byte[] getTrack1DiscretionaryData(){
 return(track1DiscretionaryData);
}

/**
 * Gets the value of the Track2Data property.
 *
 * @return the property value
 */
public byte[] getTrack2Data(){
 return(track2Data);
}

/**
 * Gets the value of the Track2DiscretionaryData property.
 *
 * @return the property value
 */
public byte[] getTrack2DiscretionaryData(){
 return(track2DiscretionaryData);
}

/**
 * Gets the value of the Track3Data property.
 *
 * @return the property value
 */
public byte[] getTrack3Data(){
 return(track3Data);
}

/**
 * Gets the value of the TracksToRead property.
 *
 * @return the property value
 */
public int getTracksToRead(){
 return(tracksToRead);
}

/**
 * Sets the TracksToRead property.
 *
 * @param tracksToRead the new property value
 */
public void setTracksToRead(int tracksToRead){
 this.tracksToRead=tracksToRead;
}

/**
 * Determines whether edits performed on input are subject to restrictions
 * imposed as a result of the setting of the FreezeEvents property.
 *
 * @return always true
 */
public boolean isExclusive(){
 return(true);
}

// ==================== Input Processing ====================

/**
 * Queues the input contained in the supplied string.
 * @param input the input to be processed
 * @exception DecodingException thrown if the input is incorrectly formatted
 */
public void queueInput(String input) throws DecodingException {
 MSRDataEvent event=new MSRDataEvent(this,owner,input);
 // During an interactive check no data event is queued, so the helper's properties are not
 // updated.
 if(owner.healthDialog!=null)
  ((HealthDialog)owner.healthDialog).
   dataOccurred(event);
 else
  owner.queueDataEvent(event);
}

// ==================== Nested Classes ====================

/**
 * The data event carrying the tracks read from a card.
 */
public static class MSRDataEvent extends DispatchedDataEvent {

 String accountNumber="";
 String expirationDate="";
 String firstName="";
 String middleInitial="";
 String serviceCode="";
 String suffix="";
 String surname="";
 String title="";
 String track1Data=null;
 String track1DiscretionaryData="";
 String track2Data=null;
 String track2DiscretionaryData="";
 String track3Data=null;

 /**
  * The helper link is not serialized with the event.
  */
 transient MSRHelper owner;

public MSRDataEvent(MSRHelper aOwner,Object source,String rawData)
        throws DecodingException {
 super(source,0);
 owner=aOwner;
 int offset=0;
 // Each track must open with '%' (track 1) or ';' (track 2) and close at the next '?'. A second
 // copy of the same track, a missing '?', or any character between tracks throws
 // DecodingException. Empty input yields three empty tracks.
 while(offset<rawData.length())
  switch(rawData.charAt(offset++)) {
  case '%':
   if(track1Data!=null)
    throw(new DecodingException());
   int trackEnd=rawData.indexOf('?',offset);
   if(trackEnd<0)
    throw(new DecodingException());
   track1Data=rawData.substring(offset,trackEnd);
   offset=trackEnd+1;
   break;
  case ';':
   if(track2Data!=null)
    throw(new DecodingException());
   trackEnd=rawData.indexOf('?',offset);
   if(trackEnd<0)
    throw(new DecodingException());
   track2Data=rawData.substring(offset,trackEnd);
   offset=trackEnd+1;
   break;
  default:
   throw(new DecodingException());
  }
 // Missing tracks become empty strings, so later code never sees null. track3Data is never filled
 // by the loop above, so it always ends up empty.
 if(track1Data==null)
  track1Data="";
 if(track2Data==null)
  track2Data="";
 if(track3Data==null)
  track3Data="";
 if((owner.getTracksToRead()&MSR_TR_1)==0)
  track1Data="";
 if((owner.getTracksToRead()&MSR_TR_2)==0)
  track2Data="";

 if(owner.getParseDecodeData()) {
  // Parse format B track 1 data
  if(track1Data.startsWith("B")) {
   // Format B layout: 'B', account, '^', name, '^', four-character expiry, three-character service
   // code, then discretionary data. For example, "B1234^SMITH/JOHN A.DR^YYMM101XYZ" gives account
   // "1234", expiry "YYMM", service "101" and discretionary "XYZ".
   offset=track1Data.indexOf('^');
   int offsetExpirationDate=track1Data.indexOf('^',offset+1);
   if(offsetExpirationDate>0)
    try {
     // Fields are assigned one after another. If a later substring runs past the end, the
     // exception is swallowed and the fields already set keep their values.
     accountNumber=track1Data.substring(1,offset);
     expirationDate=track1Data.substring
      (offsetExpirationDate+1,offsetExpirationDate+5);
     serviceCode=track1Data.substring
      (offsetExpirationDate+5,offsetExpirationDate+8);
     track1DiscretionaryData=
      track1Data.substring(offsetExpirationDate+8);
     // For accounts starting with "59", the name is taken from three characters further along.
     if(accountNumber.startsWith("59"))
      offset+=3;
     String marque=track1Data.substring(offset+1,offsetExpirationDate).
      trim();
     // The name is split only when it contains '/' after at least one character; otherwise no name
     // field is set. suffix is never assigned here.
     offset=marque.indexOf('/');
     if(offset>0) {
      surname=marque.substring(0,offset);
      marque=marque.substring(offset+1);
      // The title after '.' is removed before the space split, so "SMITH/JOHN A.DR" gives surname
      // "SMITH", title "DR", middle initial "A" and first name "JOHN".
      offset=marque.indexOf('.');
      if(offset>0) {
       title=marque.substring(offset+1);
       marque=marque.substring(0,offset);
      }
      offset=marque.indexOf(' ');
      if(offset>0) {
       middleInitial=marque.substring(offset+1);
       marque=marque.substring(0,offset);
      }
      firstName=marque;
     }
    } catch(StringIndexOutOfBoundsException ignored) {
    }
  }
  // Parse track 2 data
  offset=track2Data.indexOf('=');
  if(offset>0)
   try {
    accountNumber=track2Data.substring(0,offset);
    if(accountNumber.startsWith("59"))
     offset+=3;
    // For "1234=YYMM101XYZ" this gives expiry "YYMM", service "101" and discretionary "XYZ". For
    // accounts starting with "59", all three fields start three characters later.
    expirationDate=track2Data.substring(offset+1,offset+5);
    serviceCode=track2Data.substring(offset+5,offset+8);
    track2DiscretionaryData=track2Data.substring(offset+8);
   } catch(StringIndexOutOfBoundsException ignored) {
   }
 }

 // Track lengths packed into the event status
 status=track3Data.length()<<16&0xFF0000|track2Data.length()<<8&0xFF00|
  track1Data.length()&0xFFFF;
}

/**
 * The helper's properties change only when the event is dispatched, not when it is read.
 * String.getBytes uses the platform default charset.
 */
protected void preDispatch() {
 owner.accountNumber=accountNumber;
 owner.expirationDate=expirationDate;
 owner.firstName=firstName;
 owner.middleInitial=middleInitial;
 owner.serviceCode=serviceCode;
 owner.suffix=suffix;
 owner.surname=surname;
 owner.title=title;
 owner.track1Data=track1Data.getBytes();
 owner.track1DiscretionaryData=track1DiscretionaryData.getBytes();
 owner.track2Data=track2Data.getBytes();
 owner.track2DiscretionaryData=track2DiscretionaryData.getBytes();
 owner.track3Data=track3Data.getBytes();
}

}

public class HealthDialog extends Dialog implements ActionListener {

 private TextField track1Field=new TextField(79);
 private TextField track2Field=new TextField(40);
 private Button okButton=new Button();
 private Button cancelButton=new Button();

public HealthDialog(BasicService owner) {
 super(new Frame(),owner.translate("Health.Title"),true);
 setLayout(new GridLayout(0,1));
 Panel panel=new Panel();
  panel.add(new Label(owner.translate("MSR.Swipe")));
 add(panel);
 panel=new Panel();
  panel.add(track1Field);
 add(panel);
 panel=new Panel();
  panel.add(track2Field);
 add(panel);
 panel=new Panel();
  panel.add(okButton);
  panel.add(cancelButton);
 add(panel);
 pack();
 track1Field.setEditable(false);
 track2Field.setEditable(false);
 okButton.setLabel(owner.translate("Button.OK"));
 // OK stays disabled until a card has been read.
 okButton.setEnabled(false);
 okButton.addActionListener(this);
 cancelButton.setLabel(owner.translate("Button.Cancel"));
 cancelButton.addActionListener(this);
}

public void actionPerformed(ActionEvent e) {
 // Both buttons dispose the dialog, which ends the blocking show(). Only Cancel overwrites the
 // result text.
 if(e.getSource()==cancelButton)
  owner.setCheckHealthText(owner.translate("Health.Interactive.Cancelled"));
 dispose();
 getOwner().dispose();
}

public void dataOccurred(MSRDataEvent e) {
 okButton.setEnabled(true);
 track1Field.setText(new String(e.track1Data));
 track2Field.setText(new String(e.track2Data));
 owner.setCheckHealthText(owner.translate("Health.Interactive.OK"));
}

}

}
