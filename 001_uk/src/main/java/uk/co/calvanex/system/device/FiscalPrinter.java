package uk.co.calvanex.system.device;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jpos.BaseControl;
import jpos.FiscalPrinterConst;
import jpos.FiscalPrinterControl13;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

import uk.co.calvanex.system.engine.MessageBoxDialog;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputDeviceEx;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPOSPrinter;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPrinterErrorListener;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * FiscalPrinter implementation.
 * <p>
 * Print jobs are stored in an <b>Output FIFO</b>.
 * A thread waits for jobs to be appended to the FIFO and sends them to the device.
 * Consecutive jobs with the same output context are read ahead
 * and printed together.
 * <p>
 * Supports: IPOSPrinter.
 */
public class FiscalPrinter extends BasicOutputDevice
implements IPOSPrinter, IOutputDeviceEx, FiscalPrinterConst {
  // Receipt station types;...
  private static final int RECEIPT = 0; // FiscalReceipt.
  private static final int JOURNAL = 1; // FiscalJournal.
  private static final int SLIP = 2; // FiscalSlip.

  // Commands;...
  private static final int BEGIN_FISCAL_RECEIPT = 1;
  private static final int PRINT_REC_ITEM = 2;
  private static final int PRINT_REC_ITEM_ADJUSTMENT = 3;
  private static final int PRINT_REC_MESSAGE = 4;
  private static final int PRINT_REC_NOT_PAID = 5;
  private static final int PRINT_REC_REFUND = 6;
  private static final int PRINT_REC_SUBTOTAL = 7;
  private static final int PRINT_REC_SUBTOTAL_ADJUSTMENT = 8;
  private static final int PRINT_REC_TOTAL = 9;
  private static final int PRINT_REC_VOID = 10;
  private static final int PRINT_REC_VOID_ITEM = 11;
  private static final int END_FISCAL_RECEIPT = 12;
  private static final int CUT = 13;
  private static final int BEGIN_TRAINING = 14;
  private static final int END_TRAINING = 15;
  private static final int PRINT_PERIODIC_TOTALS_REPORT = 16;
  private static final int PRINT_POWER_LOSS_REPORT = 17;
  private static final int PRINT_REPORT = 18;
  private static final int PRINT_X_REPORT = 19;
  private static final int PRINT_Z_REPORT = 20;
  private static final int SET_DATE = 21;
  private static final int SET_POSID = 22;
  private static final int SET_STORE_FISCAL_ID = 23;
  private static final int SET_HEADER_LINE = 24;
  private static final int SET_TRAILER_LINE = 25;
  private static final int BEGIN_FISCAL_DOCUMENT = 26;
  private static final int EJECT = 27;

  // Capabilities;...
  private static final int CAP_ADDITIONAL_LINES = 0;
  private static final int CAP_SUBTOTAL = 1;
  private static final int CAP_NON_FISCAL_MODE = 2;
  private static final int CAP_TRAINING_MODE = 3;
  private static final int CAP_POWER_LOSS_REPORT = 4;
  private static final int CAP_X_REPORT = 5;
  private static final int CAP_SET_POSID = 6;
  private static final int CAP_SET_STORE_FISCAL_ID = 7;
  private static final int CAP_SET_HEADER = 8;
  private static final int CAP_SET_TRAILER = 9;

  /**
   * Entries are indexed by the CAP_ constants and must stay in that order.
   */
  private static final String[] capabilityNames =
  { "printRecMessage", // 0.
    "printRecSubtotal", // 1.
    "non-fiscal printing", // 2.
    "beginTrainingMode", // 3.
    "printPowerLossReport", // 4.
    "printXReport", // 5.
    "setPOSID", // 6.
    "setStoreFiscalID", // 7.
    "setHeaderLine", // 8.
    "setTrailerLine", // 9.
  };

  // Escape sequence types;...
  private static final int BOLD = 1 << 0;
  /**
   * Each bit value 1 << j pairs with escapeSet[j]; addEscapeSequences relies on this order.
   */
  private static final int ITALIC = 1 << 1;
  private static final int UNDERLINE = 1 << 2;
  private static final int DOUBLE_WIDTH = 1 << 3;
  private static final int DOUBLE_HEIGHT = 1 << 4;
  private static final int DOUBLE_WIDTH_HEIGHT = 1 << 5;
  private static final int RED = 1 << 6;

  // Global characteristics;...
  private static final int FLUSH_LINE_COUNT = 16;
  /**
   * Marker printed by the debug-mode recovery in commandEx.
   */
  private static final String receiptError = "**ERROR**";

  // Driver object;...
  FiscalPrinterControl13 fiscalPrinterDriver;

  // Printer names;...
  private String[] deviceName =
  {"FiscalReceipt", // RECEIPT.
  "FiscalJournal", // JOURNAL.
  "FiscalSlip", // SLIP.
  };

  // Printer- and hardware-dependent printer names;...
  private String[] printerDependentName = // <PrinterName>.[<HardwareName>].
  {"FiscalReceipt", // RECEIPT.
  "FiscalJournal", // JOURNAL.
  "FiscalSlip", // SLIP.
  };

  // Printer stations;...
  private int[] deviceStation =
  {FiscalPrinterConst.FPTR_S_RECEIPT, // RECEIPT.
  FiscalPrinterConst.FPTR_S_JOURNAL, // JOURNAL.
  FiscalPrinterConst.FPTR_S_SLIP, // SLIP.
  };

  // Escape sequence set characteristics;...
  private String[] escapeSet =
  { "\u001b|bC", // BOLD.
    "\u001b|iC", // ITALIC.
    "\u001b|uC", // UNDERLINE.
    "\u001b|2C", // DOUBLE_WIDTH.
    "\u001b|3C", // DOUBLE_HEIGHT.
    "\u001b|4C", // DOUBLE_WIDTH_HEIGHT.
    "\u001b|rC", // RED.
};

  // Escape sequence reset characteristics;...
  private String escapeReset = "\u001b|1C" + // Single width and height.
                               "\u001b|N"; // Normal characteristics.

// Escape sequence cut;...
private String escapeCut = "\u001b|90P";

// Newline string;...
private char[] newline =
{ '\r', '\n', };

// Devices present;...
private boolean[] deviceExists =
{ false, // RECEIPT.
  false, // JOURNAL.
  false, // SLIP.
};

// JPOS capabilities;...
private boolean[] capabilities = new boolean[10];

// Diagnostic flag;...
private boolean ignoreSlipSensor = false;

// Slip detection capability flag;...
private boolean canSenseSlip;

// Current language IDs;...
private String[] langID =
{ "", // RECEIPT.
  "", // JOURNAL.
  "", // SLIP.
};

// Language information objects;...
private ILangInfo[] langInfo = new ILangInfo[3];

// Current characteristics etc.;...
private int[] stationCharacteristic = new int[3];
/**
 * Context of the batch being printed; set by run and read by the output methods.
 */
private Context context;
private boolean printInProgress, errorInProgress;

// Current pixel;...
private int currentPixel = 0, nextPixel = 0;

// Current characteristic;...
private int characteristic = 0;

// Receipt station buffer;...
private StringBuffer buffer = new StringBuffer();
/**
 * Station of the text in buffer; bufferLineCount counts lines buffered in monitor and non-fiscal
 * states.
 */
private int bufferStation = 0;
private int bufferLineCount = 0;

// Slip detection flag;...
private boolean slipIn = false;

// Low paper message flags;...
private boolean receiptLow = false;
private boolean journalLow = false;
private boolean slipLow = false;

// Synchronous slip flag;...
private boolean slipSynchronous = true;

// Receipt station enabled flags;...
private boolean[] enabled =
{true, false, true,};

// Error listeners;...
private Vector listeners = new Vector();

// Formats directory;...
private String formatDirectory = null;

// Title;...
private String title = "Printer";

// Slip insert and remove messages;...
private String insertMessage = "InsertSlip";
private String removeMessage = "RemoveSlip";

// Message box size;...
private int width = 0, height = 0;

// Bell sound;...
private String sound = null;
private AudioClip audioClip = null;

// Message box usage flag;...
private boolean interactive = true;

// Current fiscal state;...
private int currentState = FiscalPrinterConst.FPTR_PS_MONITOR;

// Send escape sequences flag;...
private boolean sendEscapeSequences = false;

// Debug mode;...
private int debugMode = 8;

// Listen for slip insertion;...
private boolean insertListenForSlip = true;

/**
 * FiscalPrinter constructor.
 * Sets the message box default background colour.
 */
public FiscalPrinter() {
  super();
  MessageBoxDialog.setDefaultDialogBoxColour(this);
}

/**
 * Get the receipt name.
 *
 * @return The receipt name.
 */
public String getReceiptName() {
  return deviceName[RECEIPT];
}

/**
 * Set the receipt name.
 *
 * @param value The receipt name.
 */
public void setReceiptName(String value) {
  deviceName[RECEIPT] = value;
}

/**
 * Get the journal name.
 *
 * @return The journal name.
 */
public String getJournalName() {
  return deviceName[JOURNAL];
}

/**
 * Set the journal name.
 *
 * @param value The journal name.
 */
public void setJournalName(String value) {
  deviceName[JOURNAL] = value;
}

/**
 * Get the slip name.
 *
 * @return The slip name.
 */
public String getSlipName() {
  return deviceName[SLIP];
}

/**
 * Set the slip name.
 *
 * @param value The slip name.
 */
public void setSlipName(String value) {
  deviceName[SLIP] = value;
}

/**
 * Get the receipt language identifier.
 *
 * @return The receipt language identifier.
 */
public String getReceiptLangID() {
  return langID[RECEIPT];
}

/**
 * Set the receipt language identifier.
 *
 * @param value The receipt language identifier.
 */
public void setReceiptLangID(String value) {
  langID[RECEIPT] = value;
}

/**
 * Get the journal language identifier.
 *
 * @return The journal language identifier.
 */
public String getJournalLangID() {
  return langID[JOURNAL];
}

/**
 * Set the journal language identifier.
 *
 * @param value The journal language identifier.
 */
public void setJournalLangID(String value) {
  langID[JOURNAL] = value;
}

/**
 * Get the slip language identifier.
 *
 * @return The slip language identifier.
 */
public String getSlipLangID() {
  return langID[SLIP];
}

/**
 * Set the slip language identifier.
 *
 * @param value The slip language identifier.
 */
public void setSlipLangID(String value) {
  langID[SLIP] = value;
}

/**
 * Get the debug mode.
 *
 * @return The debug mode.
 */
public boolean getDebugMode() {
  // debugMode is 1 when on and 8 when off. It is also the level passed to debug(), and only 1
  // enables the recovery branches in commandEx.
  return (debugMode == 1);
}

/**
 * Set the debug mode.
 *
 * @param value The debug mode.
 */
public void setDebugMode(boolean value) {
  debugMode =
    (value ? 1 : 8);
}

/**
 * Get the format directory.
 *
 * @return The format directory.
 */
public String getFormatDirectory() {
  return formatDirectory;
}

/**
 * Set the format directory.
 *
 * @param value The format directory.
 */
public void setFormatDirectory(String value) {
  formatDirectory = value;
}

/**
 * Get the title.
 *
 * @return The title.
 */
public String getTitle() {
  return title;
}

/**
 * Set the title.
 *
 * @param value The title.
 */
public void setTitle(String value) {
  // An empty title is stored as null; Context equality handles null titles.
  title = (value.length() == 0 ? null : value);
}

/**
 * Get the insert message.
 *
 * @return The insert message.
 */
public String getInsertMessage() {
  return insertMessage;
}

/**
 * Set the insert message.
 *
 * @param value The insert message.
 */
public void setInsertMessage(String value) {
  insertMessage = value;
}

/**
 * Get the remove message.
 *
 * @return The remove message.
 */
public String getRemoveMessage() {
  return removeMessage;
}

/**
 * Set the remove message.
 *
 * @param value The remove message.
 */
public void setRemoveMessage(String value) {
  removeMessage = value;
}

/**
 * Get the message box width.
 *
 * @return The message box width.
 */
public int getWidth() {
  return width;
}

/**
 * Set the message box width.
 *
 * @param value The message box width.
 */
public void setWidth(int value) {
  width = value;
}

/**
 * Get the message box height.
 *
 * @return The message box height.
 */
public int getHeight() {
  return height;
}

/**
 * Set the message box height.
 *
 * @param value The message box height.
 */
public void setHeight(int value) {
  height = value;
}

/**
 * Get the bell sound file.
 *
 * @return The bell sound file.
 */
public String getSound() {
  return sound;
}

/**
 * Set the bell sound file.
 *
 * @param value The bell sound file.
 */
public void setSound(String value) {
  sound = value;
  // The clip is loaded when the sound is set; null clears it.
  audioClip = (sound == null ? null : new ConfigFile(sound).getAudioClip());
}

/**
 * Get the foreground colour.
 *
 * @return The foreground colour.
 */
public Color getFgColor() {
  return super.getForeground();
}

/**
 * Set the foreground colour.
 *
 * @param value The foreground colour.
 */
public void setFgColor(Color value) {
  super.setForeground(value);
}

/**
 * Get the background colour.
 *
 * @return The background colour.
 */
public Color getBgColor() {
  return super.getBackground();
}

/**
 * Set the background colour.
 *
 * @param value The background colour.
 */
public void setBgColor(Color value) {
  super.setBackground(value);
}

/**
 * Get the font.
 *
 * @return The font.
 */
public Font getFont() {
  return super.getFont();
}

/**
 * Set the font.
 *
 * @param value The font.
 */
public void setFont(Font value) {
  super.setFont(value);
}

/**
 * Get the interactive flag.
 *
 * @return The interactive flag.
 */
public boolean getInteractive() {
  return interactive;
}

/**
 * Set the interactive flag.
 *
 * @param value The interactive flag.
 */
public void setInteractive(boolean value) {
  interactive = value;
}

/**
 * Get the insert listen for slip flag.
 *
 * @return The insert listen for slip flag.
 */
public boolean getInsertListenForSlip() {
  return insertListenForSlip;
}

/**
 * Set the insert listen for slip flag.
 *
 * @param value The insert listen for slip flag.
 */
public void setInsertListenForSlip(boolean value) {
  insertListenForSlip = value;
}

/**
 * Get the receipt enabled flag.
 *
 * @return The receipt enabled flag.
 */
public boolean getReceiptEnabled() {
  return enabled[RECEIPT];
}

/**
 * Set the receipt enabled flag.
 *
 * @param receiptEnabled The receipt enabled flag.
 */
public void setReceiptEnabled(boolean receiptEnabled) {
  enabled[RECEIPT] = receiptEnabled;
}

/**
 * Get the journal enabled flag.
 *
 * @return The journal enabled flag.
 */
public boolean getJournalEnabled() {
  return enabled[JOURNAL];
}

/**
 * Set the journal enabled flag.
 *
 * @param journalEnabled The journal enabled flag.
 */
public void setJournalEnabled(boolean journalEnabled) {
  enabled[JOURNAL] = journalEnabled;
}

/**
 * Get the slip enabled flag.
 *
 * @return The slip enabled flag.
 */
public boolean getSlipEnabled() {
  return enabled[SLIP];
}

/**
 * Set the slip enabled flag.
 *
 * @param slipEnabled The slip enabled flag.
 */
public void setSlipEnabled(boolean slipEnabled) {
  enabled[SLIP] = slipEnabled;
}

/**
 * Get the send escape sequences flag.
 *
 * @return The send escape sequences flag.
 */
public boolean getSendEscapeSequences() {
  return sendEscapeSequences;
}

/**
 * Set the send escape sequences flag.
 *
 * @param value The send escape sequences flag.
 */
public void setSendEscapeSequences(boolean value) {
  sendEscapeSequences = value;
}

/**
 * Query if the journal is near end.
 *
 * @return <i>true</i> if the journal is near end; <i>false</i> otherwise.
 */
public boolean getJournalNearEnd() {
  return journalLow;
}

/**
 * Query if the receipt is near end.
 *
 * @return <i>true</i> if the receipt  is near end; <i>false</i> otherwise.
 */
public boolean getReceiptNearEnd() {
  return receiptLow;
}

/**
 * Query if the receipt is empty.
 *
 * @return <i>true</i> if the receipt  is empty; <i>false</i> otherwise.
 */
public boolean getReceiptEmpty() {
  try {
    // Driver errors are reported as not empty.
    return (fiscalPrinterDriver.getRecEmpty());
  } catch (JposException je) {
    return false;
  }
}

/**
 * Query if the slip is near end.
 *
 * @return <i>true</i> if the slip is near end; <i>false</i> otherwise.
 */
public boolean getSlipNearEnd() {
  return slipLow;
}

/**
 * Add an error listener.
 * <p>
 * Each error listener is called on a printer error.
 *
 * @param l Error listener to add.
 * @see IPrinterErrorListener
 */
public synchronized void addPrinterErrorListener(IPrinterErrorListener l) {
  // Waits until queued printing finishes, or an error is pending, before changing the listener
  // list.
  waitForOutstandingPrinting();
  listeners.addElement(l);
}

/**
 * Remove an error listener.
 *
 * @param l Error listener to remove.
 * @see #addPrinterErrorListener
 */
public synchronized void removePrinterErrorListener(IPrinterErrorListener l) {
  waitForOutstandingPrinting();
  listeners.removeElement(l);
}

/**
 * Wait for any outstanding printing to finish.
 * <p>
 * Called when we need to resynchronise with the printer.
 * Returns early if a printer error is in progress.
 */
public synchronized void waitForOutstandingPrinting() {
  for (;;) {
    // Returns once the queue is empty and the thread is idle, or when an error is pending. wait
    // releases the monitor so the run thread can notify.
    if ((!printInProgress)&&printFifo.empty()) {return;}
    if (errorInProgress) {return;}
    try {
      wait();
    } catch (InterruptedException ie) {}
  }
}

/**
 * Language notification.
 *
 * @param e Language event.
 */
public void langNotification(LanguageEvent e) {
  for (int i = 0; i < 3; i++) {
    // Language information is refreshed for every station, whether present or not.
    langInfo[i] = displayInterface.getLangInfo(langID[i]);
  }
}

/**
 * Print notification.
 *
 * @param event Print event.
 */
public synchronized void printNotification(PrinterEvent event) {
  // Prepare output jobs for each device;...
  IOutputJob[] job = new IOutputJob[3];
  debug(debugMode, "print format file \"" + event.getName() + "\"");
  for (int i = 0; i < 3; i++) {
    if (deviceExists[i]&&enabled[i]) {
      // A job is built only for stations the printer has, that are enabled, and that the event
      // uses.
      if (event.useDevice(deviceName[i])) {
        String alias = event.getAlias();
        if (alias != null) {
          // If there is an alias,
          // don't look for an alternative hardware-dependent format.
          job[i] = FormatController.getOutputJob(alias, event, langInfo[i]);
        } else {
          // Use hardware-dependent format if it exists,
          // default to non-hardware-dependent format.
          job[i] = FormatController.getOutputJob(printerDependentName[i], event, langInfo[i]);
          // The hardware-dependent name built in openJpos (for example "FiscalReceipt.P1") is
          // tried first, then the plain station name.
          if (job[i] == null) {
            job[i] = FormatController.getOutputJob(deviceName[i], event, langInfo[i]);
          }
        }
      }
    }
  }

  // Synchronise all output jobs.
  boolean slip = job[SLIP] != null;
  // CutCheckDevice runs each job once without printing to see whether it issues a cut. Errors from
  // that run are ignored, since only the flag matters.
  CutCheckDevice check = new CutCheckDevice();

  // Append commands to the queue in the same order as the devices,
  // discarding output for absent devices.
  for (int i = 0; i < 3; i++) {
    if (job[i] != null) {
      // Check for cut command.
      try {
        job[i].execute(check);
      } catch (PrinterException pe) {}
      Fifo fifo;
      // Slip jobs always go to the print queue, even while buffering, so they print and prompt
      // straight away.
      if (!buffering||(i == SLIP)) {
        fifo = printFifo;
      } else {
        fifo = bufferFifo;
      }
      // The Context must come before its job; run pops them as a pair.
      fifo.push(new Context(deviceStation[i]));
      fifo.push(job[i]);
    }
  }
  notifyAll(); // To printer thread(s).

  // Wait for the printer thread if an unbuffered job cuts,
  // or if a synchronous slip job was queued.
  if (((check.cut&&!buffering))||(slip&&slipSynchronous)) {
    // Waits so that a cutting job or a slip job has finished before the caller continues.
    waitForOutstandingPrinting();
  }
}

/**
 * Alias print notification.
 *
 * @param event Print event.
 * @param alias Alias.
 */
public void printNotificationAlias(PrinterEvent event, String alias) {
}

/**
 * Print a job on Receipt.
 *
 * @param job Job to print.
 */
public synchronized void printJobOnReceipt(IOutputJob job) {
  printJobCommon(job, RECEIPT);
}

/**
 * Print a job on Journal.
 *
 * @param job Job to print.
 */
public synchronized void printJobOnJournal(IOutputJob job) {
  printJobCommon(job, JOURNAL);
}

/**
 * Print a job on Slip.
 *
 * @param job Job to print.
 */
public synchronized void printJobOnSlip(IOutputJob job) {
  printJobCommon(job, SLIP);
  // Slip jobs are printed synchronously, so the caller waits for any insertion prompt to finish.
  waitForOutstandingPrinting();
}

/**
 * Print a job on common code.
 *
 * @param job Job to print.
 * @param device Device on which to print.
 */
protected synchronized void printJobCommon(IOutputJob job, int device) {
  // Context first, then job, matching the pairing run expects.
  printFifo.push(new Context(deviceStation[device]));
  printFifo.push(job);
  notifyAll();
}

/**
 * Get the device name.
 *
 * @return "FiscalPrinter".
 */
protected String deviceName() {
  return "FiscalPrinter";
}

/**
 * Open the driver.
 *
 * @return The JPOS object.
 */
protected BaseControl openJpos() throws JposException {
  // The claim waits up to 1000 ms.
  fiscalPrinterDriver =
  (FiscalPrinterControl13)controlLoader.openControl(getLogicalName(), "FiscalPrinter");
  fiscalPrinterDriver.claim(1000);
  fiscalPrinterDriver.setDeviceEnabled(true);
  // A printer left in any other state is reset, so the initial currentState of monitor matches the
  // hardware.
  if (fiscalPrinterDriver.getPrinterState() != FiscalPrinterConst.FPTR_PS_MONITOR) {
    fiscalPrinterDriver.resetPrinter();
  }
  deviceExists[RECEIPT] = fiscalPrinterDriver.getCapRecPresent();
  deviceExists[JOURNAL] = fiscalPrinterDriver.getCapJrnPresent();
  deviceExists[SLIP] = fiscalPrinterDriver.getCapSlpPresent();

  // Set hardware-specific printer names.
  String hardwareName = fiscalPrinterDriver.getPhysicalDeviceName();
  // printerDependentName is built from deviceName at open time, so renaming a station afterwards
  // does not change it.
  for (int i = 0; i < 3; i++) {
    if (deviceExists[i]) {
      printerDependentName[i] = deviceName[i] + "." + hardwareName;
      debug(DEBUG_NORMAL,
            "hardware-dependent format file name for device " + deviceName[i] +
            " is " + printerDependentName[i]);
    }
  }

  // Check slip sensor capability flag.
  canSenseSlip = fiscalPrinterDriver.getCapSlpEmptySensor();

  // Read current capabilities.
  capabilities[CAP_ADDITIONAL_LINES] = fiscalPrinterDriver.getCapAdditionalLines();
  capabilities[CAP_SUBTOTAL] = fiscalPrinterDriver.getCapSubtotal();
  capabilities[CAP_NON_FISCAL_MODE] = fiscalPrinterDriver.getCapNonFiscalMode();
  capabilities[CAP_TRAINING_MODE] = fiscalPrinterDriver.getCapTrainingMode();
  capabilities[CAP_POWER_LOSS_REPORT] = fiscalPrinterDriver.getCapPowerLossReport();
  capabilities[CAP_X_REPORT] = fiscalPrinterDriver.getCapXReport();
  capabilities[CAP_SET_POSID] = fiscalPrinterDriver.getCapSetPOSID();
  capabilities[CAP_SET_STORE_FISCAL_ID] = fiscalPrinterDriver.getCapSetStoreFiscalID();
  capabilities[CAP_SET_HEADER] = fiscalPrinterDriver.getCapSetHeader();
  capabilities[CAP_SET_TRAILER] = fiscalPrinterDriver.getCapSetTrailer();

  debug(debugMode, "receipt " + deviceExists[RECEIPT] +
        " journal " + deviceExists[JOURNAL] +
        " slip " + deviceExists[SLIP]);

  // Report missing capabilities.
  for (int i = 0; i < capabilities.length; i++) {
    // capabilityNames is indexed by the CAP_ constants, so the two must stay in the same order.
    if (!capabilities[i]) {
      debug(debugMode, "fiscal command \"" + capabilityNames[i] +
            "\" not implemented: will be ignored");
    }
  }

  // Return the FiscalPrinterControl13 object.
  return fiscalPrinterDriver;
}

/**
 * Convert an error code to its description.
 *
 * @param errorCode Error code.
 * @return String version of the error code.
 */
protected String errorDescription(int errorCode) {
  switch (errorCode) {
  case FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN:
    return "CoverOpen";
  case FiscalPrinterConst.JPOS_EFPTR_JRN_EMPTY:
    return "JournalEmpty";
  case FiscalPrinterConst.JPOS_EFPTR_REC_EMPTY:
    return "ReceiptEmpty";
  case FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY:
    return "SlipEmpty";
  case FiscalPrinterConst.JPOS_EFPTR_SLP_FORM:
    return "SlipForm";
  case FiscalPrinterConst.JPOS_EFPTR_MISSING_DEVICES:
    return "MissingDevices";
  case FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE:
    return "WrongState";
  case FiscalPrinterConst.JPOS_EFPTR_TECHNICAL_ASSISTANCE:
    return "TechnicalAssistance";
  case FiscalPrinterConst.JPOS_EFPTR_CLOCK_ERROR:
    return "ClockError";
  case FiscalPrinterConst.JPOS_EFPTR_FISCAL_MEMORY_FULL:
    return "FiscalMemoryFull";
  case FiscalPrinterConst.JPOS_EFPTR_FISCAL_MEMORY_DISCONNECTED:
    return "FiscalMemoryDisconnected";
  case FiscalPrinterConst.JPOS_EFPTR_FISCAL_TOTALS_ERROR:
    return "FiscalTotalsError";
  case FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_QUANTITY:
    return "BadItemQuantity";
  case FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT:
    return "BadItemAmount";
  case FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION:
    return "BadItemDescription";
  case FiscalPrinterConst.JPOS_EFPTR_RECEIPT_TOTAL_OVERFLOW:
    return "ReceiptTotalOverflow";
  case FiscalPrinterConst.JPOS_EFPTR_BAD_VAT:
    return "BadVat";
  case FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE:
    return "BadPrice";
  case FiscalPrinterConst.JPOS_EFPTR_BAD_DATE:
    return "BadDate";
  case FiscalPrinterConst.JPOS_EFPTR_NEGATIVE_TOTAL:
    return "NegativeTotal";
  case FiscalPrinterConst.JPOS_EFPTR_WORD_NOT_ALLOWED:
    return "WordNotAllowed";
  default:
    return super.errorDescription(errorCode);
  }
}

// IOutputDeviceEx methods.
/**
 * Draw a string.
 *
 * @param str String to draw.
 * @param length Width of the field in pixels,
 * or zero to set the field width to the string width.
 * @param align Alignment of the field:
 * 2 centres, 3 aligns right, anything else aligns left.
 * @param truncate If set,
 * omit characters from the string to fit the text in the field.
 * If not set,
 * increase the field width to fit the text.
 */
public void drawString(String str,
                       int length,
                       int align,
                       boolean truncate)
   throws PrinterException {
  char[] charArray = str.toCharArray();
  int start = 0;
  int use = charArray.length;
  int padding = 0;
  // Every character is taken as 8 pixels wide, so a 5-character string is 40 pixels.
  int width = use*8;
  if (length == 0) {
    length = width;
  } else if (width>length) {
    if (truncate) {
      boolean left = false;
      // Worked example with "ABCDE" in a 24-pixel field: align 3 keeps "CDE"; align 2 drops from
      // the right, then the left, keeping "BCD"; any other alignment keeps "ABC".
      while (width>length) {
        switch (align) {
        case IOutputDevice.RIGHT:
          start += 1;
          break;
        case IOutputDevice.CENTER:
          if (left) {
            start += 1;
          }
          left = !left;
          break;
        default:
          break;
        }
        use -= 1;
        width = use*8;
      }
    } else {
      // Without truncation the field grows to fit the text, so nextPixel moves past the requested
      // length.
      length = width;
    }
  } else {
    // Spare width in whole characters; "AB" in an 80-pixel field gives 8 spaces.
    padding = (length-width)/8;
  }
  // The gap left by tab() is filled with spaces; a tab to 64 with currentPixel at 16 gives 6
  // spaces.
  int spaces = (nextPixel-currentPixel)/8;
  char[] c = new char[spaces+use+padding];
  for (int i = 0; i < c.length; i++) {
    c[i] = ' ';
  }
  switch (align) {
  case IOutputDevice.RIGHT:
    System.arraycopy(charArray, start,
                     c, spaces+padding,
                     use);
    break;
  case IOutputDevice.CENTER:
    // Centring puts half the padding before the text, rounding down, and the rest after it. Seven
    // spaces of padding give 3 before and 4 after.
    System.arraycopy(charArray, start,
                     c, spaces+padding/2,
                     use);
    break;
  default:
    System.arraycopy(charArray, start,
                     c, spaces,
                     use);
    break;
  }
  convertCodePage(c);
  // nextPixel advances by the field length, and currentPixel by the characters emitted. When
  // lengths are multiples of 8, both end at the same column.
  nextPixel += length;
  currentPixel += c.length*8;
}

/**
 * Tab.
 *
 * @param pos Pixel to tab to.
 * Does nothing if currently past <i>pos</i>.
 */
public void tab(int pos) {
  // A tab only moves forward; a position already passed is ignored.
  if (nextPixel<pos) {
    nextPixel = pos;
  }
}

/**
 * Print an end-of-line.
 * <p>
 * In fiscal states, output the current buffer to the driver;
 * otherwise append a newline and flush after several lines.
 * Reset the current position to 0.
 */
public void endOfLine() throws PrinterException {
  try {
    // Inside a fiscal receipt or document, each line goes to the driver at once. In monitor and
    // non-fiscal states, lines collect with CR LF and are sent once more than 16 are buffered,
    // that is on the 17th.
    if ((currentState != FiscalPrinterConst.FPTR_PS_MONITOR)&&
        (currentState != FiscalPrinterConst.FPTR_PS_NONFISCAL)) {
      flushBuffer();
    } else {
      convertCodePage(newline);
      bufferLineCount += 1;
      if (bufferLineCount>FLUSH_LINE_COUNT) {
        flushBuffer();
      }
    }
  } finally {
    // The position resets even if the flush throws.
    currentPixel = 0;
    nextPixel = 0;
  }
}

/**
 * Set the characteristics of fonts for standard text.
 * <p>
 * Note that some of these characteristics only work
 * for fonts with certain names:
 * the name must include <i>double</i> and (<i>height</i> or <i>width</i>).
 *
 * @param font Font to set.
 * If null,
 * select the default font at the current output station.
 */
public void setOutputFont(Font font) {
  // A null font clears every characteristic of the current stations, including underline and red.
  if (font == null) {
    for (int i = 0; i < 3; i++) {
      if ((context.station&(deviceStation[i])) != 0) {
        stationCharacteristic[i] = 0;
      }
    }
    return;
  }
  boolean doubleWidth;
  boolean doubleHeight;
  String name = font.getName().toLowerCase();
  // Double sizes come from the font name only. "Double Width" gives DOUBLE_WIDTH and "Double
  // Height" gives DOUBLE_HEIGHT. A name with both words gives DOUBLE_WIDTH_HEIGHT alone, so the
  // three bits are never set together.
  if (name.indexOf("double") >= 0) {
    doubleWidth = name.indexOf("width") >= 0;
    doubleHeight = name.indexOf("height") >= 0;
  } else {
    doubleWidth = false;
    doubleHeight = false;
  }
  // context.station is a bitmask, so one call can update several stations.
  for (int i = 0; i < 3; i++) {
    if ((context.station&(deviceStation[i])) != 0) {
      if (font.isBold()) {
        stationCharacteristic[i] |= BOLD;
      } else {
        stationCharacteristic[i] &= ~BOLD;
      }
      if (font.isItalic()) {
        stationCharacteristic[i] |= ITALIC;
      } else {
        stationCharacteristic[i] &= ~ITALIC;
      }
      if (doubleWidth&&!doubleHeight) {
        stationCharacteristic[i] |= DOUBLE_WIDTH;
      } else {
        stationCharacteristic[i] &= ~DOUBLE_WIDTH;
      }
      if (doubleHeight&&!doubleWidth) {
        stationCharacteristic[i] |= DOUBLE_HEIGHT;
      } else {
        stationCharacteristic[i] &= ~DOUBLE_HEIGHT;
      }
      if (doubleWidth&&doubleHeight) {
        stationCharacteristic[i] |= DOUBLE_WIDTH_HEIGHT;
      } else {
        stationCharacteristic[i] &= ~DOUBLE_WIDTH_HEIGHT;
      }
    }
  }
}

/**
 * Set the output colour.
 *
 * @param color Colour to set.
 * If null,
 * select the default colour at the current output station.
 */
public void setOutputColor(Color color) {
  // Red is chosen only when the red component strictly exceeds both others. (200,100,50) counts as
  // red; (255,255,0) and null do not.
  boolean red = ((color != null)&&
                 ((color.getRed() > color.getBlue())&&
                  (color.getRed() > color.getGreen())));
  for (int i = 0; i < 3; i++) {
    if ((context.station&(deviceStation[i])) != 0) {
      if (red) {
        stationCharacteristic[i] |= RED;
      } else {
        stationCharacteristic[i] &= ~RED;
      }
    }
  }
}

/**
 * Set the underline setting.
 *
 * @param value Set the underline setting.
 */
public void setUnderlined(boolean value) {
  for (int i = 0; i < 3; i++) {
    if ((context.station&(deviceStation[i])) != 0) {
      if (value) {
        stationCharacteristic[i] |= UNDERLINE;
      } else {
        stationCharacteristic[i] &= ~UNDERLINE;
      }
    }
  }
}

/**
 * Print a bar code.
 * <p>
 * The bar code is only printed if escape sequences are sent.
 *
 * @param str Bar code data.
 * @param width Width of the field.
 * @param height Height of the field.
 * @param align Alignment of the field.
 * @param symbology Bar code symbology name; Code 128 if null or unknown.
 */
public void barcode(String str, int width, int height, int align, String symbology)
   throws PrinterException {

  // The bar code goes straight to the driver, so pending text is ended and flushed first to keep
  // the output in order.
  if (currentPixel > 0) {
    endOfLine();
  }
  flushBuffer();
  if ((context.station&FiscalPrinterConst.FPTR_S_SLIP) != 0) {
    ensureSlipIn();
  }

  // Determine symbology and maximum length.
  int s = POSPrinterConst.PTR_BCS_Code128;
  int m = 0; // Maximum length, or zero if variable.
  // A null or unrecognised symbology keeps the default value 110.
  if (symbology != null) {
    if (symbology.equalsIgnoreCase("upca")) {
      s = POSPrinterConst.PTR_BCS_UPCA; m = 12;
    } else if (symbology.equalsIgnoreCase("upce")) {
      s = POSPrinterConst.PTR_BCS_UPCE; m = 12;
    } else if (symbology.equalsIgnoreCase("jan8")) {
      s = POSPrinterConst.PTR_BCS_EAN8; m = 8;
    } else if (symbology.equalsIgnoreCase("ean8")) {
      s = POSPrinterConst.PTR_BCS_EAN8; m = 8;
    } else if (symbology.equalsIgnoreCase("jan13")) {
      s = POSPrinterConst.PTR_BCS_EAN13; m = 13;
    } else if (symbology.equalsIgnoreCase("ean13")) {
      s = POSPrinterConst.PTR_BCS_EAN13; m = 13;
    } else if (symbology.equalsIgnoreCase("tf")) {
      s = POSPrinterConst.PTR_BCS_TF;
    } else if (symbology.equalsIgnoreCase("itf")) {
      s = POSPrinterConst.PTR_BCS_ITF;
    } else if (symbology.equalsIgnoreCase("codabar")) {
      s = POSPrinterConst.PTR_BCS_Codabar;
    } else if (symbology.equalsIgnoreCase("code39")) {
      s = POSPrinterConst.PTR_BCS_Code39;
    } else if (symbology.equalsIgnoreCase("code93")) {
      s = POSPrinterConst.PTR_BCS_Code93;
    } else if (symbology.equalsIgnoreCase("code128")) {
      s = POSPrinterConst.PTR_BCS_Code128;
    } else if (symbology.equalsIgnoreCase("upca_s")) {
      s = POSPrinterConst.PTR_BCS_UPCA_S;
    } else if (symbology.equalsIgnoreCase("upce_s")) {
      s = POSPrinterConst.PTR_BCS_UPCE_S;
    } else if (symbology.equalsIgnoreCase("upcd1")) {
      s = POSPrinterConst.PTR_BCS_UPCD1;
    } else if (symbology.equalsIgnoreCase("upcd2")) {
      s = POSPrinterConst.PTR_BCS_UPCD2;
    } else if (symbology.equalsIgnoreCase("upcd3")) {
      s = POSPrinterConst.PTR_BCS_UPCD3;
    } else if (symbology.equalsIgnoreCase("upcd4")) {
      s = POSPrinterConst.PTR_BCS_UPCD4;
    } else if (symbology.equalsIgnoreCase("upcd5")) {
      s = POSPrinterConst.PTR_BCS_UPCD5;
    } else if (symbology.equalsIgnoreCase("ean8_s")) {
      s = POSPrinterConst.PTR_BCS_EAN8_S;
    } else if (symbology.equalsIgnoreCase("ean13_s")) {
      s = POSPrinterConst.PTR_BCS_EAN13_S;
    } else if (symbology.equalsIgnoreCase("ean128")) {
      s = POSPrinterConst.PTR_BCS_EAN128;
    } else if (symbology.equalsIgnoreCase("ocra")) {
      s = POSPrinterConst.PTR_BCS_OCRA;
    } else if (symbology.equalsIgnoreCase("ocrb")) {
      s = POSPrinterConst.PTR_BCS_OCRB;
    } else if (symbology.equalsIgnoreCase("pdf417")) {
      s = POSPrinterConst.PTR_BCS_PDF417;
    } else if (symbology.equalsIgnoreCase("maxicode")) {
      s = POSPrinterConst.PTR_BCS_MAXICODE;
    }
  }

  // Truncate if necessary.
  if (m != 0) {
    // For fixed-length symbologies, longer data is cut to m characters and shorter data is
    // left-padded with zeros to m-1. "123" as ean8 becomes "0000123"; a 14-digit value as ean13
    // keeps its first 13.
    if (str.length() > m) {
      str = str.substring(0, m);

      // Pad with zeros if necessary.
    } else {
      while (str.length() < (m-1)) {
        str = "0" + str;
      }
    }
  }

  // Get conch for printer.
  getConch();
  try {

    // Print the bar code, if allowed.
    if (sendEscapeSequences) {
      // Sent only when escape sequences are enabled; driver errors are ignored here.
      fiscalPrinterDriver.printNormal(context.station,
                                      "\u001b|" + s +
                                      "T" + str + "\r\n");
    }
  } catch (JposException je) {} finally {
    freeConch();
  }
}

// IOutputDevice methods.
/**
 * Perform a command without parameters.
 *
 * @param name Command name; see {@link #commandEx}.
 */
public void command(String name) throws PrinterException {
  commandEx(name, new Hashtable());
}

public class CutCheckDevice implements IOutputDevice {
  public boolean cut = false;

  public void drawString(String str,
                         int width,
                         int align,
                         boolean clip) {}

  public void tab(int pos) {}

  public void endOfLine() {}

  public void setOutputFont(Font font) {}

  public void setOutputColor(Color color) {}

  public void setUnderlined(boolean value) {}

  public void bitmap(String filename, int width, int height, int align) {}

  public void barcode(String str, int width, int height, int align, String symbology) {}

  public void endOfJob() {}

  public void command(String name) {
    // Matches "cut" case-insensitively, as commandEx does.
    if (name.equalsIgnoreCase("cut")) {
      cut = true;
    }
  }
}

/**
 * Perform an Extended Command.
 * <p>
 * Supported commands and their parameters:<br>
 * <b>beginFiscalReceipt</b><br>
 * <b>printRecItem</b>:
 * description, price, quantity, vatInfo, unitPrice, unitName<br>
 * <b>printRecItemAdjustment</b>:
 * adjustmentType, description, amount, vatInfo<br>
 * <b>printRecRefund</b>:
 * description, amount, vatInfo<br>
 * <b>printRecSubtotal</b>:
 * amount<br>
 * <b>printRecSubtotalAdjustment</b>:
 * adjustmentType, description, amount<br>
 * <b>printRecVoidItem</b>:
 * description, amount, quantity, adjustmentType, adjustment, vatInfo<br>
 * <b>printRecVoid</b>:
 * description<br>
 * <b>printRecNotPaid</b>:
 * description, amount<br>
 * <b>printRecTotal</b>:
 * total, payment, description<br>
 * <b>printRecMessage</b>:
 * message<br>
 * <b>endFiscalReceipt</b><br>
 * <b>cut</b><br>
 * <b>beginTraining</b>, <b>endTraining</b><br>
 * <b>printPeriodicTotalsReport</b>:
 * date1, date2<br>
 * <b>printPowerLossReport</b><br>
 * <b>printReport</b>:
 * reportType, startNum, endNum<br>
 * <b>printXReport</b>, <b>printZReport</b><br>
 * <b>setDate</b>:
 * date<br>
 * <b>setPOSID</b>:
 * POSID, cashierID<br>
 * <b>setStoreFiscalID</b>:
 * ID<br>
 * <b>setHeaderLine</b>, <b>setTrailerLine</b>:
 * lineNumber, text, doubleWidth<br>
 * <b>beginFiscalDocument</b>:
 * documentAmount<br>
 * <b>eject</b><br>
 * <p>
 * Other command names are ignored.
 * Parameter keys are looked up in lower case;
 * amounts are scaled by 10000.
 *
 * @param name Command name.
 * @param values Key/parameters set.
 */
public void commandEx(String name, Hashtable values)
   throws PrinterException {

  // A partial line is ended and the buffer flushed, so queued text reaches the printer before the
  // fiscal command changes state.
  if (currentPixel > 0) {
    endOfLine();
  }
  flushBuffer();

  // Map the requested command to an internal command.
  int command;
  if (name.equalsIgnoreCase("beginFiscalReceipt")) {
    command = BEGIN_FISCAL_RECEIPT;
  } else if (name.equalsIgnoreCase("printRecItem")) {
    command = PRINT_REC_ITEM;
  } else if (name.equalsIgnoreCase("printRecItemAdjustment")) {
    command = PRINT_REC_ITEM_ADJUSTMENT;
  } else if (name.equalsIgnoreCase("printRecRefund")) {
    command = PRINT_REC_REFUND;
  } else if (name.equalsIgnoreCase("printRecSubtotal")) {
    command = PRINT_REC_SUBTOTAL;
  } else if (name.equalsIgnoreCase("printRecSubtotalAdjustment")) {
    command = PRINT_REC_SUBTOTAL_ADJUSTMENT;
  } else if (name.equalsIgnoreCase("printRecVoidItem")) {
    command = PRINT_REC_VOID_ITEM;
  } else if (name.equalsIgnoreCase("printRecVoid")) {
    command = PRINT_REC_VOID;
  } else if (name.equalsIgnoreCase("printRecNotPaid")) {
    command = PRINT_REC_NOT_PAID;
  } else if (name.equalsIgnoreCase("printRecTotal")) {
    command = PRINT_REC_TOTAL;
  } else if (name.equalsIgnoreCase("printRecMessage")) {
    command = PRINT_REC_MESSAGE;
  } else if (name.equalsIgnoreCase("endFiscalReceipt")) {
    command = END_FISCAL_RECEIPT;
  } else if (name.equalsIgnoreCase("cut")) {
    command = CUT;
  } else if (name.equalsIgnoreCase("beginTraining")) {
    command = BEGIN_TRAINING;
  } else if (name.equalsIgnoreCase("endTraining")) {
    command = END_TRAINING;
  } else if (name.equalsIgnoreCase("printPeriodicTotalsReport")) {
    command = PRINT_PERIODIC_TOTALS_REPORT;
  } else if (name.equalsIgnoreCase("printPowerLossReport")) {
    command = PRINT_POWER_LOSS_REPORT;
  } else if (name.equalsIgnoreCase("printReport")) {
    command = PRINT_REPORT;
  } else if (name.equalsIgnoreCase("printXReport")) {
    command = PRINT_X_REPORT;
  } else if (name.equalsIgnoreCase("printZReport")) {
    command = PRINT_Z_REPORT;
  } else if (name.equalsIgnoreCase("setDate")) {
    command = SET_DATE;
  } else if (name.equalsIgnoreCase("setPOSID")) {
    command = SET_POSID;
  } else if (name.equalsIgnoreCase("setStoreFiscalID")) {
    command = SET_STORE_FISCAL_ID;
  } else if (name.equalsIgnoreCase("setHeaderLine")) {
    command = SET_HEADER_LINE;
  } else if (name.equalsIgnoreCase("setTrailerLine")) {
    command = SET_TRAILER_LINE;
  } else if (name.equalsIgnoreCase("beginFiscalDocument")) {
    command = BEGIN_FISCAL_DOCUMENT;
  } else if (name.equalsIgnoreCase("eject")) {
    command = EJECT;
  } else {
    // Unknown names are ignored without taking the conch or touching the state.
    return;
  }

  String state = "unknown";
  switch(currentState) {
    case FiscalPrinterConst.FPTR_PS_MONITOR: state = "monitor"; break; // 1
    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT: state = "fiscal receipt"; break; // 2
    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL: state = "fiscal receipt total"; break; // 3
    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING: state = "fiscal receipt ending"; break; // 4
    case FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT: state = "fiscal document"; break; // 5
    case FiscalPrinterConst.FPTR_PS_NONFISCAL: state = "nonfiscal"; break; // 9
  }
  debug(debugMode, "fiscal command \"" + name + "\" in state \"" + state + "\"");

  // Get conch for receipt station.
  getConch();
  try {

    // Check specific stations;...
    switch (command) {
    case BEGIN_FISCAL_RECEIPT:
      // Receipt commands apply only to the receipt station and return silently from any other. The
      // return is inside the try, so the finally block still clears characteristic and frees the
      // conch.
      if(context.station != FiscalPrinterConst.FPTR_S_RECEIPT)return;
      if(!forceState(FiscalPrinterConst.FPTR_PS_MONITOR)){
        // The recovery below runs only when debug mode is on (debugMode 1). Otherwise a failed
        // forceState still lets the command reach the driver in the second switch.
        if(debugMode == 1){
          switch(currentState){
            case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT:
            case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:
              // An open receipt is voided with the error marker and closed, so the requested
              // beginFiscalReceipt can start a fresh one.
              fiscalPrinterDriver.printRecVoid(receiptError);
              fiscalPrinterDriver.endFiscalReceipt(true);
              currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
              break;
          }
        }
      }
      break;
    case PRINT_REC_ITEM:
    case PRINT_REC_ITEM_ADJUSTMENT:
    case PRINT_REC_REFUND:
    case PRINT_REC_SUBTOTAL:
    case PRINT_REC_SUBTOTAL_ADJUSTMENT:
    case PRINT_REC_VOID:
    case PRINT_REC_VOID_ITEM:
      if(context.station != FiscalPrinterConst.FPTR_S_RECEIPT)return;
      if(!forceState(FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT)){
        if(debugMode == 1){
          switch(currentState){
            case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:
              // After a total has started, items can no longer be added, so the receipt is voided
              // and closed and a new one is opened for the item that follows.
              fiscalPrinterDriver.printRecVoid(receiptError);
              fiscalPrinterDriver.endFiscalReceipt(true);

              fiscalPrinterDriver.beginFiscalReceipt(true);
              currentState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
              break;
          }
        }
      }
      break;
    case PRINT_REC_MESSAGE:
    case END_FISCAL_RECEIPT:
      if(context.station != FiscalPrinterConst.FPTR_S_RECEIPT)return;
      if(!forceState(FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING)){
        if(debugMode == 1){
          switch(currentState){
            case FiscalPrinterConst.FPTR_PS_MONITOR:
              // Without non-fiscal mode there is nowhere to print the marker, so the command is
              // dropped.
              if(!capabilities[CAP_NON_FISCAL_MODE])return;
              fiscalPrinterDriver.beginNonFiscal();
              // drop through into FPTR_PS_NONFISCAL
            case FiscalPrinterConst.FPTR_PS_NONFISCAL:
              fiscalPrinterDriver.printNormal(FiscalPrinterConst.FPTR_S_RECEIPT,
                      receiptError + new String(newline));
              currentState = FiscalPrinterConst.FPTR_PS_NONFISCAL;
              // The requested message or end is dropped here; only the error marker line is
              // printed.
              return;

            case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT:
              // Voiding moves the receipt to the ending state, where the requested message or end
              // can then proceed.
              fiscalPrinterDriver.printRecVoid("**ERROR**");
              currentState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
              break;

            // A zero total is printed with the error marker. currentState is not updated here, and
            // the requested command still goes to the driver afterwards.
            case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:    fiscalPrinterDriver.printRecTotal(0,0,receiptError);
              break;
          }
        }
      }
      break;
    case PRINT_REC_NOT_PAID:
    case PRINT_REC_TOTAL:
      if(context.station != FiscalPrinterConst.FPTR_S_RECEIPT)return;
      if(!forceState(FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL)){
        if(debugMode == 1){
          switch(currentState){
            case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING:
              // With additional lines, the marker is printed as a receipt message and the total is
              // dropped. Otherwise the receipt is closed and the marker is printed outside it in
              // non-fiscal mode.
              if (capabilities[CAP_ADDITIONAL_LINES]) {
                fiscalPrinterDriver.printRecMessage(receiptError);
                return;
              }
              fiscalPrinterDriver.endFiscalReceipt(true);
              currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
              // drop through into FPTR_PS_MONITOR
            case FiscalPrinterConst.FPTR_PS_MONITOR:
              if(!capabilities[CAP_NON_FISCAL_MODE])return;
              fiscalPrinterDriver.beginNonFiscal();
              // drop through into FPTR_PS_NONFISCAL
            case FiscalPrinterConst.FPTR_PS_NONFISCAL:
              fiscalPrinterDriver.printNormal(FiscalPrinterConst.FPTR_S_RECEIPT,
                    receiptError + new String(newline));
              currentState = FiscalPrinterConst.FPTR_PS_NONFISCAL;
              return;
          }
        }
      }
      break;

    case CUT:
      if(context.station != FiscalPrinterConst.FPTR_S_RECEIPT)return;
      break;

    case EJECT:
      if(context.station != FiscalPrinterConst.FPTR_S_SLIP)return;
      // A slip command first ends any receipt, document or non-fiscal section still open.
      forceState(FiscalPrinterConst.FPTR_PS_MONITOR);
      break;

    case BEGIN_FISCAL_DOCUMENT:
      if(context.station != FiscalPrinterConst.FPTR_S_SLIP)return;
      forceState(FiscalPrinterConst.FPTR_PS_MONITOR);
      // A fiscal document needs the slip in place before it starts, so the operator is prompted
      // here if needed.
      ensureSlipIn();
      break;
    }

    // Process command.
    ParamHelper h = new ParamHelper(values);
    switch (command) {

    case BEGIN_FISCAL_RECEIPT:
      fiscalPrinterDriver.beginFiscalReceipt(true);
      currentState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;
      break;

    case PRINT_REC_ITEM:
      fiscalPrinterDriver.printRecItem(h.getString("description"),
                                       h.getLong    ("price"),
                                       h.getInt     ("quantity",1),
                                       h.getVat     ("vatInfo"),
                                       h.getLong    ("unitPrice"),
                                       h.getString  ("unitName"));
      break;

    case PRINT_REC_ITEM_ADJUSTMENT:
      fiscalPrinterDriver.printRecItemAdjustment(h.getInt     ("adjustmentType",
                                                               FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT),
                                                 h.getString  ("description"),
                                                 h.getLong    ("amount"),
                                                 h.getVat     ("vatInfo"));
      break;

    case PRINT_REC_MESSAGE:
      if (capabilities[CAP_ADDITIONAL_LINES]) {
        fiscalPrinterDriver.printRecMessage(h.getString("message"));
      }
      break;

    case PRINT_REC_NOT_PAID:
      fiscalPrinterDriver.printRecNotPaid(h.getString("description"),
                                          h.getLong    ("amount"));
      // A not-paid or total line may or may not settle the receipt, so the state is read back from
      // the driver instead of being assumed.
      currentState = fiscalPrinterDriver.getPrinterState();
      break;

    case PRINT_REC_REFUND:
      fiscalPrinterDriver.printRecRefund(h.getString("description"),
                                         h.getLong    ("amount"),
                                         h.getVat     ("vatInfo"));
      break;

    case PRINT_REC_SUBTOTAL:
      if (capabilities[CAP_SUBTOTAL]) {
        fiscalPrinterDriver.printRecSubtotal(h.getLong    ("amount"));
      }
      break;

    case PRINT_REC_SUBTOTAL_ADJUSTMENT:
      fiscalPrinterDriver.printRecSubtotalAdjustment(h.getInt     ("adjustmentType",
                                                                   FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT),
                                                     h.getString  ("description"),
                                                     h.getLong    ("amount"));
      break;

    case PRINT_REC_TOTAL:
      fiscalPrinterDriver.printRecTotal(h.getLong  ("total"),
                                        h.getLong  ("payment"),
                                        h.getString("description"));
      currentState = fiscalPrinterDriver.getPrinterState();
      break;

    case PRINT_REC_VOID:
      fiscalPrinterDriver.printRecVoid(h.getString("description"));
      // After a void, the receipt only accepts ending commands.
      currentState = FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING;
      break;

    case PRINT_REC_VOID_ITEM:
      fiscalPrinterDriver.printRecVoidItem(h.getString("description"),
                                           h.getLong    ("amount"),
                                           h.getInt     ("quantity",1),
                                           h.getInt     ("adjustmentType",
                                                         FiscalPrinterConst.FPTR_AT_AMOUNT_DISCOUNT),
                                           h.getLong    ("adjustment"),
                                           h.getVat     ("vatInfo"));
      break;

    case END_FISCAL_RECEIPT:
      fiscalPrinterDriver.endFiscalReceipt(true);
      currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
      break;

    case CUT:
      // By this point we might be in nonfiscal mode.
      switch(currentState){
      case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING:
        fiscalPrinterDriver.endFiscalReceipt(true);
        currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
        break;

      case FiscalPrinterConst.FPTR_PS_NONFISCAL:
        if(sendEscapeSequences){
          fiscalPrinterDriver.printNormal(context.station, escapeCut);
        }
      }
      break;

    case BEGIN_TRAINING:
      if (capabilities[CAP_TRAINING_MODE]) {
        fiscalPrinterDriver.beginTraining();
      }
      break;

    case END_TRAINING:
      if (capabilities[CAP_TRAINING_MODE]) {
        fiscalPrinterDriver.endTraining();
      }
      break;

    case PRINT_PERIODIC_TOTALS_REPORT:
      fiscalPrinterDriver.printPeriodicTotalsReport(h.getString  ("date1"),
                                                    h.getString  ("date2"));
      break;

    case PRINT_POWER_LOSS_REPORT:
      if (capabilities[CAP_POWER_LOSS_REPORT]) {
        fiscalPrinterDriver.printPowerLossReport();
      }
      break;

    case PRINT_REPORT:
      fiscalPrinterDriver.printReport(h.getInt     ("reportType",
                                                    FiscalPrinterConst.FPTR_RT_ORDINAL),
                                      h.getString  ("startNum"),
                                      h.getString  ("endNum"));
      break;

    case PRINT_X_REPORT:
      if (capabilities[CAP_X_REPORT]) {
        fiscalPrinterDriver.printXReport();
      }
      break;

    case PRINT_Z_REPORT:
      fiscalPrinterDriver.printZReport();
      break;

    case SET_DATE:
      fiscalPrinterDriver.setDate(h.getString("date"));
      break;

    case SET_POSID:
      if (capabilities[CAP_SET_POSID]) {
        fiscalPrinterDriver.setPOSID(h.getString("POSID"),
                                     h.getString("cashierID"));
      }
      break;

    case SET_STORE_FISCAL_ID:
      if (capabilities[CAP_SET_STORE_FISCAL_ID]) {
        fiscalPrinterDriver.setStoreFiscalID(h.getString("ID"));
      }
      break;

    case SET_HEADER_LINE:
      if (capabilities[CAP_SET_HEADER]) {
        fiscalPrinterDriver.setHeaderLine(h.getInt     ("lineNumber",
                                                        1),
                                          h.getString  ("text"),
                                          h.getBoolean ("doubleWidth"));
      }
      break;

    case SET_TRAILER_LINE:
      if (capabilities[CAP_SET_TRAILER]) {
        fiscalPrinterDriver.setTrailerLine(h.getInt     ("lineNumber",
                                                         1),
                                           h.getString  ("text"),
                                           h.getBoolean ("doubleWidth"));
      }
      break;

    case BEGIN_FISCAL_DOCUMENT:
      // The amount is scaled by 10000 before the cast, so 12.34 becomes 123400; only amounts up to
      // 214748.3647 fit in an int.
      fiscalPrinterDriver.beginFiscalDocument((int)h.getLong("documentAmount"));
      currentState = FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT;
      break;

    case EJECT:
      // The removal prompt appears only for a slip believed to be inserted. slipIn is cleared
      // afterwards unless the removal throws.
      if (slipIn) {
        doInsertionOrRemoval(false);
      }
      slipIn = false;
      break;
    }
  } catch (JposException jpe) { // handle printer failure
    // Every driver failure leaves here as a PrinterException with retry off.
    convertError(jpe);
  } finally {

    // Disable characteristics.
    characteristic = 0;

    // Free conch.
    freeConch();
  }
}

public void endOfJob() throws PrinterException {
  // Terminate any partial line.
  if (currentPixel > 0) {
    // A partial line at the end of a job is ended here, so it is not merged into the next job.
    endOfLine();
  }
}

/**
 * Output converted string data to the device.
 *
 * @param s String of non ESC/POS characters to output.
 * @exception PrinterException If an error occurs.
 */
protected void outputConvertedData(String s)
   throws PrinterException {

  // Flip to correct buffer.
  if (bufferStation != context.station) {
    // A buffer holds text for one station only, so a change of station flushes first.
    flushBuffer();
  }
  if ((context.station&FiscalPrinterConst.FPTR_S_SLIP) != 0) {
    // Slip text needs a slip, so the operator is prompted before the text is buffered.
    ensureSlipIn();
  }

  // Put out any escape sequences before first character of this chunk.
  addEscapeSequences(buffer);

  // Append data to buffer.
  buffer.append(s);

  // Note buffer station.
  bufferStation = context.station;
}

/**
 * Select the output code page.
 * <p>
 * Does nothing for this device.
 *
 * @param codepageID Code page to select.
 * @param valid Unused.
 */
protected void selectCodePage(int codepageID, boolean valid)
   throws PrinterException {
}

/**
 * Append escape sequences for the current station characteristics.
 *
 @param buffer String buffer to append the escape sequences to.
 */
void addEscapeSequences(StringBuffer buffer) {
  // characteristic holds what was last written into the current buffer or command. Sequences are
  // emitted only when a station's wanted set differs from it.
  if (sendEscapeSequences) {
    for (int i = 0; i < 3; i ++) {
      if ((context.station&(deviceStation[i])) != 0) {
        if (characteristic != stationCharacteristic[i]) {

          // Write escape sequences for general reset in front of the string,
          // but behind any previous escape sequences.
          if (characteristic != 0) {
            // A reset comes before the new set only if a non-zero set was written earlier; from
            // zero, the set bits are appended directly.
            buffer.append(escapeReset);
          }

          // Convert characteristics to escape sequences in numerical order.
          for (int j = 0; j < escapeSet.length; j++) {
            // Bit j selects escapeSet[j], so the bit constants and escapeSet must stay in the same
            // order. BOLD|UNDERLINE (5) writes the bold sequence, then the underline sequence.
            if ((stationCharacteristic[i]&(1<<j)) != 0) {
              buffer.append(escapeSet[j]);
            }
          }

          // Save characteristics.
          characteristic = stationCharacteristic[i];
        }
      }
    }
  }
}

/**
 * Flush the current line to the device.
 */
private void flushBuffer() throws PrinterException {
  // Check for empty line.
  if (buffer.length() == 0) {return;}

  // Get conch.
  getConch();
  try {
    switch(currentState){
      case FiscalPrinterConst.FPTR_PS_MONITOR:
        // Without non-fiscal mode, monitor-state text is not printed. The finally block still
        // empties the buffer, so the text is discarded.
        if(!capabilities[CAP_NON_FISCAL_MODE])return;
        if(!forceState(FiscalPrinterConst.FPTR_PS_NONFISCAL))return;
        fiscalPrinterDriver.printNormal(bufferStation, buffer.toString());
        break;

      case FiscalPrinterConst.FPTR_PS_NONFISCAL:
        fiscalPrinterDriver.printNormal(bufferStation, buffer.toString());
        break;

      case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING:
        // In the ending state, text becomes receipt messages where supported; otherwise it falls
        // through to printNormal.
        if (capabilities[CAP_ADDITIONAL_LINES]) {
          fiscalPrinterDriver.printRecMessage(buffer.toString());
          break;
        }
        // Otherwise fall through and print normally.

      case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT:
      case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:
        try {
          // Inside a receipt, endOfLine flushes each line without adding a newline, so CR LF is
          // appended here. Driver errors on this path are ignored.
          fiscalPrinterDriver.printNormal(bufferStation,buffer.toString()+"\r\n");
        } catch (JposException e) {}
        break;

      case FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT:
        fiscalPrinterDriver.printFiscalDocumentLine(buffer.toString());
        break;

    }
  } catch (JposException jpe) {
    // Handle printer failure.
    convertError(jpe);
  } finally {
    // Disable characteristics.
    characteristic = 0;

    // Free conch.
    freeConch();

    // Empty buffer.
    buffer = new StringBuffer();
    // The buffer is emptied and characteristic reset even after an error, so the next output
    // starts with fresh sequences.
    bufferLineCount = 0;
  }
}

/**
 * Check for paper low.
 */
private void checkPaperLow() throws PrinterException {
  // Checks run in the order receipt, journal, slip, cover. The first problem throws and skips the
  // later checks. Every exception here has retry on, so the run loop repeats this check before
  // printing.
  getConch();
  try {
    if ((context.station & FiscalPrinterConst.FPTR_S_RECEIPT) != 0) {
      if (fiscalPrinterDriver.getRecEmpty()) {
        // An empty receipt throws on every check, so the batch keeps retrying until paper is
        // loaded or a listener clears the retry flag.
        throw new NonFatalException(PrinterException.RECEIPT_EMPTY,
                                    "ReceiptEmpty",
                                    true); // continue
      }
      // receiptLow tracks the last reported state and throws only on the change into low. On the
      // retry that follows, the flag already matches and printing proceeds. Returning above low
      // just clears the flag.
      if (receiptLow != fiscalPrinterDriver.getRecNearEnd()) {
        receiptLow = !receiptLow;
        if (receiptLow) {
          throw new NonFatalException(PrinterException.RECEIPT_LOW,
                                      "ReceiptLow", true); // continue
        }
      }
    }
    // The journal is checked for receipt output as well as journal output.
    if (((context.station & FiscalPrinterConst.FPTR_S_RECEIPT) != 0) ||
        ((context.station & FiscalPrinterConst.FPTR_S_JOURNAL) != 0)) {
      if (fiscalPrinterDriver.getJrnEmpty()) {
        throw new NonFatalException(PrinterException.JOURNAL_EMPTY,
                                    "JournalEmpty",
                                    true); // continue
      }
      if (journalLow != fiscalPrinterDriver.getJrnNearEnd()) {
        journalLow = !journalLow;
        if (journalLow) {
          throw new NonFatalException(PrinterException.JOURNAL_LOW,
                                      "JournalLow", true); // continue
        }
      }
    }
    // Slip paper is checked only while a slip is believed inserted.
    if (slipIn && ((context.station & FiscalPrinterConst.FPTR_S_SLIP) != 0)) {
      if (slipLow != fiscalPrinterDriver.getSlpNearEnd()) {
        slipLow = !slipLow;
        if (slipLow) {
          throw new NonFatalException(PrinterException.SLIP_LOW,
                                      "SlipLow", true); // continue
        }
      }
    }
    if (fiscalPrinterDriver.getCoverOpen()) {
      throw new NonFatalException(PrinterException.COVER_OPEN,
                                  "CoverOpen", true);
    }
  } catch (JposException jpe) { // handle printer failure
    convertError(jpe);
  } finally {
    freeConch();
  }
}

/**
 * Ensure slip is inserted.
 */
private void ensureSlipIn() throws PrinterException {
  try {
    if (canSenseSlip) {
      if (fiscalPrinterDriver.getSlpEmpty()) {
        slipIn = false;
      }
    }
  } catch (JposException jpe) {
    convertError(jpe);
  }
  if (!slipIn) {
    doInsertionOrRemoval(true);
    slipIn = true;
    slipLow = false;
  }
}

/**
 * Do insertion or removal of paper from the Slip.
 * <p>
 * If interactive, prompt the user,
 * then wait until the operation succeeds, fails or is cancelled.
 * If cancelled, the slip is released and a NonFatalException is thrown.
 *
 * @param insertion Set for insertion, clear for removal.
 */
private void doInsertionOrRemoval(boolean insertion) throws PrinterException {
  // The conch is held for the whole exchange, including the time the operator takes to respond.
  JposException jpe = null;
  boolean success = false;
  boolean cancel = false;

  IMessageBox box = null;
  MessageBoxDialog msgBox = null;
  getConch();
  try {

    // Get flags and prepare dialog message.
    int flags = 0;
    // The flag values passed to the message box, and the return codes checked below, belong to the
    // message box interface. Here 32 is treated as confirmation and 64 as cancel.
    if (insertion) {
      flags |= IMessageBox.CANCEL;
    }
    // This flag is added when the slip cannot be sensed, or when an insertion is not polled.
    if (!canSenseSlip||
        (insertion&&!insertListenForSlip)) {
      flags |= IMessageBox.OK;
    }
    String insertOrRemoveMsg = (insertion ? context.insertMessage
                                : context.removeMessage);
    if (interactive) {
      // If the MessageBox support service is not available, the PosException falls back to a local
      // MessageBoxDialog.
      try {
        // Try message box provider service.
        box = (IMessageBox)((IPosEngine)Configuration.getConfigInfo()).getSupport("MessageBox", getAppletContext());

        // Prompt the user.
        box.showMessage(insertOrRemoveMsg, null, context.title, flags,
                        formatDirectory, false);
      } catch (PosException pe) {

        // Use interactive dialog.
        msgBox = new MessageBoxDialog(this, (formatDirectory == null
                                             ? getName() : formatDirectory),
                                      false, width, height,
                                      insertOrRemoveMsg,
                                      null, context.title, flags,
                                      langInfo[SLIP], audioClip);
        msgBox.show();
      }
    }
    try {
      while (!success&&!cancel&&(jpe == null)) {
        success = false;

        // Try to begin insertion or removal.
        if (!interactive||!insertion||((insertion&&insertListenForSlip)) ) {
          // The driver is polled in every case except an interactive insertion with listening off.
          // There, only the operator's confirmation ends the wait.
          try {
            success = checkForSlip(insertion);
          } catch (JposException e) {
            jpe = e;
          }
        }
        if (!success&&(jpe == null)) {
          if (box != null) {
            success = (box.getRetCode() == IMessageBox.OK);
            // With a sensor, a confirmation is checked against the hardware, and the prompt is
            // shown again if the slip is not detected.
            if (success&&canSenseSlip) {
              try {
                success = checkForSlip(insertion);
              } catch (JposException e) {
                jpe = e;
              }
              if (!success) {
                box.showMessage(insertOrRemoveMsg, null, context.title,
                                flags, formatDirectory, false);
              }
            }
          } else if (msgBox != null) {
            success = (msgBox.getRetcode() == IMessageBox.OK);
            if (success&&canSenseSlip) {
              try {
                success = checkForSlip(insertion);
              } catch (JposException e) {
                jpe = e;
              }
              if (!success) {
                msgBox.show();
              }
            }
          } else {
            // With no prompt, a failed check is taken as success, so a non-interactive call makes
            // one attempt and goes on.
            success = true;
          }
        }
        if (!success) {
          if (box != null) {
            cancel = (box.getRetCode() == IMessageBox.CANCEL);
          } else if (msgBox != null) {
            cancel = (msgBox.getRetcode() == IMessageBox.CANCEL);
          } else {
            cancel = false;
          }
        }

        // If we have failed
        // and are not cancelling, sleep for a 100ms before retrying.
        if (!success&&!cancel) {
          try {
            // Failed attempts are retried every 100 ms until success, cancel or a driver error.
            Thread.sleep(100);
          } catch (InterruptedException ie) {}
        }
      }

      // End the insertion or removal mode.
      try {
        debug(DEBUG_VERBOSE,
              insertion ? "endInsertion()" : "endRemoval()");
        // Insertion or removal mode is ended after every loop exit, including cancel and error.
        if (insertion) {
          fiscalPrinterDriver.endInsertion();
        } else {
          fiscalPrinterDriver.endRemoval();
        }
      } catch (JposException e) {
        debug(DEBUG_EXCEPTION,
              "endInsertion/endRemoval error: " + e.toString());
        // Errors from ending are examined only after success. Illegal-state errors, an empty slip
        // on insertion and a form present on removal are not reported; anything else is.
        if (success) {
          switch (e.getErrorCode()) {
          case (JposConst.JPOS_E_ILLEGAL): {
            break;
          }
          case (JposConst.JPOS_E_EXTENDED): {
            switch (e.getErrorCodeExtended()) {
            case (FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY): {
              if (insertion) {
                success = false;
              } else {
                jpe = e;
              }
              break;
            }
            case (FiscalPrinterConst.JPOS_EFPTR_SLP_FORM): {
              if (!insertion) {
                success = false;
              } else {
                jpe = e;
              }
              break;
            }
            default: {
              jpe = e;
              break;
            }
            }
            break;
          }
          default: {
            jpe = e;
            break;
          }
          }
        }
      }
    } finally {
      if (box != null) {
        box.dispose();
      }
      if (msgBox != null) {
        msgBox.dispose();
      }
    }

    // Reset slip actions.
    if (cancel) {
      // Cancel releases the slip with an immediate removal and resets the column, so the next line
      // starts at the left margin.
      try {

        // Release the slip.
        fiscalPrinterDriver.beginRemoval(0);
        fiscalPrinterDriver.endRemoval();

        // Set the column number back to the start.
        currentPixel = 0;
        nextPixel = 0;
      } catch (JposException e) {}
    }
    // A driver error is reported in preference to the cancellation, because convertError always
    // throws.
    if (jpe != null) {
      convertError(jpe);
    }
    if (cancel) {
      // Retry is off, so the run loop does not reprint the batch after a cancel.
      throw new NonFatalException(PrinterException.USER_CANCELLED, "UserCancelled", false);
    }
  } finally {
    freeConch();
  }
}

/**
 * Check for insertion or removal of paper from the Slip.
 *
 * @param insertion <i>true</i> if we are checking for insertion;
 * <i>false</i> if we are checking for removal.
 * @return <i>true</i> if the slip operation succeeded; <i>false</i> otherwise.
 */
private boolean checkForSlip(boolean insertion) throws JposException {
  boolean success = false;
  try {

    // Check to see if a slip has been inserted or removed.
    // Timeout errors means the slip has not been inserted/removed.
    debug(DEBUG_VERBOSE, insertion ? "beginInsertion()" : "beginRemoval()");
    if (insertion) {
      // Each polling attempt waits up to 1000 ms for insertion, or up to 5000 ms for removal.
      fiscalPrinterDriver.beginInsertion(1000);
    } else {
      fiscalPrinterDriver.beginRemoval(5000);
    }
    success = true;

    // Check for errors which mean the slip is already in the expected state.
  } catch (JposException jpe) {
    // Illegal and timeout leave success false, so the caller keeps polling. An empty slip during
    // removal, or a form already present during insertion, means the slip is already where it
    // should be and counts as success. Every other error is rethrown.
    boolean reraise = true; // error is bad
    switch (jpe.getErrorCode()) {

    case (JposConst.JPOS_E_ILLEGAL):
    case (JposConst.JPOS_E_TIMEOUT):
      reraise = false; // error is OK
      break;

    case (JposConst.JPOS_E_EXTENDED):
      switch (jpe.getErrorCodeExtended()) {

      case (FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY):
        if (!insertion) {
          success = true;
          reraise = false;
        }
        break;

      case (FiscalPrinterConst.JPOS_EFPTR_SLP_FORM):
        if (insertion) {
          success = true;
          reraise = false;
        }
        break;
      }
      break;
    }
    if (reraise) {
      debug(DEBUG_EXCEPTION,
            "beginInsertion/beginRemoval error: " + jpe.toString());
      throw jpe;
    }
  }
  if (canSenseSlip&&!ignoreSlipSensor) {
    try {

      // Sense slip.
      boolean slipEmpty = fiscalPrinterDriver.getSlpEmpty();
      // Insertion succeeds when the sensor reports paper present, and removal when it reports the
      // slip empty. With a sensor, this reading overrides whatever beginInsertion or beginRemoval
      // returned above.
      success = ((slipEmpty != insertion)); // insertion success means slip not empty
      debug(DEBUG_VERBOSE, "slip empty " + slipEmpty);
    } catch (JposException e) {}
  }
  return success;
}

/**
 * Convert a JposException to a PrinterException.
 *
 * @param jpe JposException to convert.
 */
private void convertError(JposException jpe) throws PrinterException {
  debug(DEBUG_EXCEPTION, jpe.toString());
  int error = jpe.getErrorCode();
  if (error == JposConst.JPOS_E_EXTENDED) {
    error = jpe.getErrorCodeExtended();
  }
  String description = errorDescription(error);
  // These codes match the ones NonFatalException uses in checkPaperLow (4 receipt empty, 5 journal
  // empty, 7 cover open). Every other failure maps to 8.
  switch (error) {

  case (FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN): {
    error = PrinterException.COVER_OPEN;
    break;
  }
  case (FiscalPrinterConst.JPOS_EFPTR_JRN_EMPTY): {
    error = PrinterException.JOURNAL_EMPTY;
    break;
  }
  case (FiscalPrinterConst.JPOS_EFPTR_REC_EMPTY): {
    error = PrinterException.RECEIPT_EMPTY;
    break;
  }
  case (FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY): {
    error = PrinterException.SLIP_EMPTY;
    // An empty-slip error marks the slip as out, so the next slip output prompts for insertion.
    slipIn = false;
    break;
  }
  default: {
    error = PrinterException.HARDWARE_FAILURE;
    break;
  }
  }
  // Always throws, with retry off.
  throw new HardwareException(error, description, jpe, false);
}

/**
 * Force fiscal state.
 * <p>
 * Does NOT endTraining if currently in training mode.
 *
 * @param newState State to force.
 * @return <i>true</i> if the printer is now in the requested state.
 */
private boolean forceState(int newState) {
  if (currentState == newState) {return true;}
  try {
    switch(currentState){
    case FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT:
      fiscalPrinterDriver.endFiscalDocument();
      currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
      break;

    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING:
      fiscalPrinterDriver.endFiscalReceipt(true);
      currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
      break;

    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT:
      // From an open receipt the only reachable target is the total state. That returns true
      // without any driver call and without changing currentState; the printRecTotal or
      // printRecNotPaid that follows reads the real state back from the driver.
      if(newState != FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL)return false;
      break;

    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:
      // Once a total has started, no other state can be forced; the receipt must be finished by
      // its own commands.
      return false;

    case FiscalPrinterConst.FPTR_PS_NONFISCAL:
      fiscalPrinterDriver.endNonFiscal();
      currentState = FiscalPrinterConst.FPTR_PS_MONITOR;
      break;
    }

    switch(newState){
    case FiscalPrinterConst.FPTR_PS_FISCAL_DOCUMENT:
    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING:
      // These states are entered only by their own commands (beginFiscalDocument, printRecVoid or
      // a total), so forceState never opens them.
      return false;

    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:
      return currentState == FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT;

    case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT :
      // Forcing the receipt state from monitor opens a new receipt, so an item command arriving
      // outside a receipt starts one implicitly.
      fiscalPrinterDriver.beginFiscalReceipt(true);
      break;

    case FiscalPrinterConst.FPTR_PS_NONFISCAL:
      fiscalPrinterDriver.beginNonFiscal();
      break;
    }
    currentState = newState;
    return true;
  } catch (JposException jpe) {
    // A driver error reports failure, but steps that already succeeded keep their state change.
    // For example, an ended non-fiscal section leaves currentState at monitor even if the
    // following begin fails.
    return false;
  }
}

/**
 * Reset the printer.
 */
public void resetPrinter() throws DeviceException {
  try {
    // Reset failures use the extended code's description when there is one.
    reset();
  } catch (JposException jpe) {
    int error = jpe.getErrorCode();
    if (error == JposConst.JPOS_E_EXTENDED) {
      error = jpe.getErrorCodeExtended();
    }
    String description = errorDescription(error);
    throw new DeviceException(getName(), description, jpe);
  }
}

/**
 * Fiscal printer thread.
 */
public void run() {
  // disabled is never cleared in this loop. After an uncleared fatal error, later jobs are still
  // dequeued but not printed.
  boolean disabled = false;
  IOutputJob printJob = null;
  Context jobContext = null;
  for (;;) {
    try { // Throwable
      // Array of Jobs for this context.
      Vector jobs = new Vector();

      // Get the queue conch.
      synchronized (this) {

        // If there is a job waiting to be read,
        // put it back in the jobs array.
        if (printJob != null) {
          // A job read ahead with a different context in the previous pass starts this pass, with
          // its own context.
          jobs.addElement(printJob);

          // Use its context.
          context = jobContext;

          // Else wait for a job to appear.
        } else {
          // Every queue entry is a Context followed by its job. Both producers push in that order,
          // so two pops always pair up.
          while (printFifo.empty()) {
            wait();
          }
          context = (Context)printFifo.pop();
          jobs.addElement(printFifo.pop()); // always an IOutputJob
        }
        printJob = null;

        // Set printing flag.
        printInProgress = true;
      }

      // Read ahead while jobs have the same context.
      for (;;) {
        // Yield to writers.
        try {
          // Sleeping zero yields, so producers can append more jobs that share this context.
          Thread.sleep(0);
        } catch (InterruptedException ie) {}

        // Get next job and job context.
        synchronized (this) {
          if (printFifo.empty()) {
            break;
          }
          // Context equality compares station, title and both messages. A change in any of them ends
          // the batch, and the differing job is held over for the next pass.
          jobContext = (Context)printFifo.pop();
          printJob = (IOutputJob)printFifo.pop();
        }

        // If it is from the same context,
        // add it to the current jobs array.
        if (jobContext.equals(context)) {
          jobs.addElement(printJob);
          printJob = null;

        } else {
          break;
        }
      }

      // Print the jobs, retrying on request.
      for (;;) {
        try {
          // Check paper status.
          if (!disabled) {
            // Paper is checked once per attempt, before the whole batch.
            checkPaperLow();

            // Execute all jobs.
            int n = jobs.size();
            for (int i = 0; i < n; i++) {
              ((IOutputJob)jobs.elementAt(i)).execute(this);
            }

            // Terminate job.
            flushBuffer();
          }
          break;

          // Catch printer errors.
        } catch (PrinterException pe) {
          // Notify error listeners.
          synchronized (FiscalPrinter.this) {
            // Listeners are called in the order they were added; the first one that clears the
            // error stops the rest.
            for (Enumeration e = listeners.elements();
                 e.hasMoreElements(); ) {
              ((IPrinterErrorListener)e.nextElement()).printerError(pe);

              // Quit if error cleared.
              if (pe.isCleared()) {
                break;
              }
            }

            // If error not cleared,
            // allow other output devices to empty themselves before
            // default error handler blocks.
            if (!pe.isCleared()) {
              // errorInProgress lets waitForOutstandingPrinting return while the error is pending,
              // so blocked callers are released before the error handler blocks.
              errorInProgress = true;
              notifyAll();
            }
          }

          // If error not cleared,
          // raise an error event.
          if (!pe.isCleared()) {
            InputQueue.queueError(pe, true);
          }

          // Disable the device if it is not a NonFatalException and is not cleared.
          if (!(pe instanceof NonFatalException)&&!pe.isCleared()) {
            disabled = true;
          }

          // If we don't want to retry,
          // quit looping.
          if (!(pe.getRetry())) {
            // A retry reruns the whole batch from the paper check, so jobs already executed in
            // that batch are executed again.
            break;
          }
        }
      }
    } catch (ThreadDeath td) {
      // ThreadDeath is rethrown so the thread can stop; any other Throwable is logged and the loop
      // continues.
      throw td;
    } catch (Throwable t) {
      debug(DEBUG_EXCEPTION, t.toString());
    } finally {
      // Reset printing flag.
      synchronized (this) {
        // Flags are reset and waiters woken after each batch, whatever the outcome.
        printInProgress = false;
        errorInProgress = false;
        notifyAll();
      }
    }
  }
}

/**
 * Placeholder getter for JavaBean purposes; always empty.
 */
public String getReceiptData() {
  return "";
}

/**
 * Placeholder getter for JavaBean purposes; always empty.
 */
public String getSlipData() {
  return "";
}

/**
 * Placeholder getter for JavaBean purposes; always empty.
 */
public String getJournalData() {
  return "";
}

/**
 * Placeholder method for JavaBean purposes; does nothing.
 */
public void clearSlip() {}

/**
 * Placeholder method for JavaBean purposes; does nothing.
 */
public void clearReceipt() {}

/**
 * Placeholder method for JavaBean purposes; does nothing.
 */
public void clearJournal() {}

/**
 * Placeholder setter for JavaBean purposes; does nothing.
 */
public void setCoverOpen(boolean b) {}

/**
 * Placeholder setter for JavaBean purposes; does nothing.
 */
public void setPaperJam(boolean b) {}

/**
 * Placeholder setter for JavaBean purposes; does nothing.
 */
public void setReceiptPaperEmpty(boolean b) {}

/**
 * Placeholder setter for JavaBean purposes; does nothing.
 */
public void setReceiptPaperLow(boolean b) {}

/**
 * Class for handling Hardware exceptions.
 */
public class HardwareException extends PrinterException {
  private boolean retry;

  public HardwareException(int code, String s, Throwable t, boolean retry) {
    super(FiscalPrinter.this.getName(), s, code, t);
    this.retry = retry;
  }

  public boolean getRetry() {
    return retry;
  }

  public void setRetry(boolean retry) {
    // Retry can be cleared but never set again, so a listener can stop retries but not start them.
    if (!retry) {
      this.retry = false;
    }
  }

  public void printForm(String alias) throws PrinterException {
  }

  public void printData(String type, IData data, boolean showInputControls)
      throws PrinterException {}
}

/**
 * Class for handling NonFatal exceptions.
 */
public class NonFatalException extends HardwareException {
  public NonFatalException(int code, String s, boolean retry) {
    super(code, s, null, retry);
  }
}

/**
 * Class to store Output context.
 * <p>
 * <b>title</b>,
 * <b>insertMessage</b>,
 * <b>removeMessage</b>
 * are copied from the printer when the context is created,
 * so that messages correspond to the values in force
 * when the job was queued.
 */
public class Context {
  /**
   * Station.
   */
  int station;
  /**
   * Title.
   * <p>
   * If <tt>interactive</tt> is clear, unused.
   */
  String title;
  /**
   * Insert message.
   * <p>
   * If <tt>interactive</tt> is clear, unused.
   */
  String insertMessage;
  /**
   * Remove message.
   * <p>
   * If <tt>interactive</tt> is clear, unused.
   */
  String removeMessage;

  /**
   * Context constructor.
   *
   * @param station Output station.
   * <b>station</b> is not checked.
   */
  public Context(int station) {
    this.station = station;
    // These values are copied when the job is queued, so a prompt uses the messages in force at
    // that time.
    this.title = FiscalPrinter.this.title;
    this.insertMessage = FiscalPrinter.this.insertMessage;
    this.removeMessage = FiscalPrinter.this.removeMessage;
  }

  /**
   * Context equality.
   * <p>
   * Compares station, title, insert message and remove message.
   *
   * @return <i>true</i> if these two objects are the same,
   * <i>false</i> otherwise.
   */
  public boolean equals(Object object) {
    if (!(object instanceof Context)) {return false;}
    Context context = (Context)object;
    if (station != context.station) {return false;}
    if (title == null) {if (context.title != null) {return false;}
    } else if (!(title.equals(context.title))) {return false;}
    if (insertMessage == null) {if (context.insertMessage != null) {return false;}
    } else if (!(insertMessage.equals(context.insertMessage)))
      {return false;}
    if (removeMessage == null) {if (context.removeMessage != null) {return false;}
    } else if (!(removeMessage.equals(context.removeMessage)))
      {return false;}
    return true;
  }

  /**
   * Context hash code.
   * <p>
   * Constant, which is consistent with <i>equals</i>.
   */
  public int hashCode() {
    return 0;
  }
}

/**
 * Class to help retrieval of parameters from table.
 */
public class ParamHelper {
  // Parameters.
  private Hashtable params;

  public ParamHelper(Hashtable params) {
    this.params = params;
  }

  /**
   * Get a String parameter.
   */
  public String getString(String name) {
    StringBuffer buffer = new StringBuffer();
    // Current escape sequences come first. A missing key yields only the sequences, or an empty
    // string, never null.
    addEscapeSequences(buffer);
    Object o = get(name);
    if (o != null) {
      buffer.append(o.toString());
    }
    return buffer.toString();
  }

  /**
   * Get a Boolean parameter.
   */
  public boolean getBoolean(String name) {
    Object o = get(name);
    if (o == null) {
      return false;
    } else if (o instanceof Number) {
      // A Number is true when non-zero. A string is true only for "true" in any case, so "yes" is
      // false.
      return ((Number)o).intValue() != 0;
    }
    return Boolean.valueOf(o.toString()).booleanValue();
  }

  /**
   * Get an Integer parameter.
   */
  public int getInt(String name, int defaultValue) {
    Object o = get(name);
    if (o == null) {
      return defaultValue;
    } else if (o instanceof Number) {
      return ((Number)o).intValue();
    }
    // A string is parsed; non-numeric text throws NumberFormatException, which commandEx does not
    // catch.
    return Integer.parseInt(o.toString());
  }

  /**
   * Get a VAT parameter.
   */
  private int getVat(String name) {
    // VAT defaults to 0 when absent.
    return getInt(name, 0);
  }

  /**
   * Get a Long parameter, scaled by 10000.
   */
  public long getLong(String name) {
    Object o = get(name);
    if (o == null) {
      return 0;
    }
    if (o instanceof ICurrency) {
      o = ((ICurrency)o).scaledNumberValue();
    }
    if (o instanceof ScaledNumber) {
      // Scaled by 10000: 12.34 gives 123400, Integer 3 gives 30000, and the string "7" gives
      // 70000. ICurrency is converted through ScaledNumber first. Only ScaledNumber and ICurrency
      // keep fractional digits.
      return ((ScaledNumber)o).movePointRight(4).longValue();
    } else if (o instanceof Number) {
      return ((Number)o).longValue() * (long)10000;
    }
    return Long.parseLong(o.toString()) * (long)10000;

  }

  private Object get(String name) {
    // Keys are looked up in lower case, so "vatInfo" is found only under "vatinfo".
    return params.get(name.toLowerCase());
  }
}

}
