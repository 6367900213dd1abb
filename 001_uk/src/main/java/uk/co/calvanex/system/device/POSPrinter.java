/*
 * Drives a JavaPOS POS printer with up to three stations: receipt, journal and slip. Printer
 * events and direct job calls are turned into pairs of a Context (a station bit mask plus the slip
 * prompt texts) and an output job, and these pairs are pushed onto a queue that the run() loop
 * drains. Jobs call back into drawString, tab, endOfLine, bitmap, barcode and commandEx, which
 * build JavaPOS text with escape sequences in lineBuffer and then in buffer; flushBuffer sends
 * that text to the driver for the context's stations. openJpos must run before printing, because
 * it fills the per-station capability and scale arrays that every output method reads. Callers
 * synchronize on this object and block in waitForOutstandingPrinting until the run() loop reports
 * idle or an error.
 */
package uk.co.calvanex.system.device;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.POSPrinterControl12;

import uk.co.calvanex.system.devsim.SwingPOSPrinter;
import uk.co.calvanex.system.engine.MessageBoxDialog;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputDeviceEx;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPOSPrinter;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPrintSize;
import uk.co.calvanex.system.iface.IPrinterErrorListener;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.Lru;

/**
 * <b>POSPrinter</b> drives a JavaPOS POS printer with receipt, journal and slip
 * stations. Printer events are turned into output jobs for each station and
 * queued for the device's print thread.
 * <p>
 * The following properties may be set for this device:
 * <p>
 * <dl>
 *   <dt><b>ReceiptName, JournalName and SlipName</b>
 *   <dd>The logical names used to look up the format for each station.
 *   <dt><b>ReceiptLangID, JournalLangID and SlipLangID</b>
 *   <dd>The language used for each station.
 *   <dt><b>FormatDirectory</b>
 *   <dd>The directory passed to the slip insertion and removal prompts.
 *   <dt><b>Title</b>
 *   <dd>Displayed within the title bar of the prompts created by this device.
 *   <dt><b>InsertMessage, RemoveMessage</b>
 *   <dd>The messages displayed within the slip insertion and removal prompts.
 *   <dt><b>Width, Height</b>
 *   <dd>The dimensions of the prompt dialogs.
 *   <dt><b>FgColor, BgColor</b>
 *   <dd>The foreground and background colours of the prompt dialogs.
 *   <dt><b>Font</b>
 *   <dd>The text font of the prompt dialogs.
 *   <dt><b>Sound</b>
 *   <dd>The sound passed to the prompt dialog.
 *   <dt><b>Interactive</b>
 *   <dd>If <b>false</b> no prompt is shown for slip insertion or removal.
 *   <dt><b>JournalEnabled, SlipEnabled and ReceiptEnabled</b>
 *   <dd>If <b>false</b> printer events are not printed on that station.
 *   <dt><b>RecLetterQuality, SlpLetterQuality, JrnLetterQuality</b>
 *   <dd>Indicates whether printing shall be in letter quality mode.
 *   <dt><b>SlipRotateLeft</b>
 *   <dd>Indicates whether sideways slip printing rotates to the left.
 *   <dt><b>CutPercentage</b>
 *   <dd>The percentage of cut required when calling cutPaper (Defaulted to 90).
 *   <dt><b>InsertListenForSlip</b>
 *   <dd>If <b>true</b> the device polls the printer for the slip while the
 *       insertion prompt is shown (Defaulted to true).
 *   <dt><b>AbortInsertionOnError</b>
 *   <dd>If <b>true</b> insertion is not ended when it did not succeed
 *       (Defaulted to false).
 *   <dt><b>OverrideLinesToPaperCut</b>
 *   <dd>(Zero by default) Overrides the printer's lines-to-paper-cut value
 *       if greater than zero.
 *   <dt><b>IgnoreSlipSensor</b>
 *   <dd>If <b>true</b> the slip empty sensor is not checked after insertion
 *       or removal (Defaulted to true).
 *   <dt><b>IgnoreRotateError</b>
 *   <dd>If <b>true</b> errors when turning off sideways printing are ignored
 *       (Defaulted to false).
 *   <dt><b>FlushEveryLine</b>
 *   <dd>(False by default). If <b>true</b> the output is flushed at the end of
 *       each line, otherwise once more than FlushLineCount lines are buffered.
 *   <dt><b>BarcodeWidth and BarcodeHeight</b>
 *   <dd>(both zero by default). If non-zero these override the barcode
 *       dimensions given by the format.
 *   <dt><b>FlushLineCount</b>
 *   <dd>(16 by default). How many lines may be buffered before a flush.
 *   <dt><b>SuppressSharedPrinting</b>
 *   <dd>(false by default). If false, output for stations that can print
 *       concurrently is sent with printTwoNormal. If true, it is sent to each
 *       station in turn.
 *   <dt><b>BarcodeText</b>
 *   <dd>(true by default). Turns off the text below barcodes if false.
 *   <dt><b>DontCacheBitmaps</b>
 *   <dd>(false by default) If true, bitmaps are printed directly instead of
 *       being stored in the printer.
 *   <dt><b>RetryIndicator</b>
 *   <dd>(&quot;+&quot; by default) Specifies a string which is prefixed onto lines
 *       re-printed after an error.
 * </dl>
 */
public class POSPrinter
   extends BasicOutputDevice
   implements IPOSPrinter, IOutputDeviceEx, POSPrinterConst, JposConst, IPrintSize
{
   /**
    * Station indexes into every per-station array in this class; deviceStation turns an index into
    * the JavaPOS station bit used in Context.station.
    */
   protected static final int RECEIPT = 0;
   protected static final int JOURNAL = 1;
   protected static final int SLIP = 2;

   /**
    * Attribute bit flags kept in stationCharacteristic and characteristic. Bit n matches
    * escapeSet[n], so outputConvertedData emits escapes by testing (1 << n). For example,
    * BOLD|UNDERLINE = 0x05 emits escapeSet[0] and then escapeSet[2].
    */
   private static final int BOLD             = 0x0001;
   private static final int ITALIC           = 0x0002;
   private static final int UNDERLINE        = 0x0004;
   private static final int DOUBLE_WIDTH     = 0x0008;
   private static final int DOUBLE_HEIGHT    = 0x0010;
   private static final int DOUBLE_WIDTH_HEIGHT = 0x0020;
   private static final int RED              = 0x0040;

   /**
    * Alignment values stored in lineCharacteristic. They also index alignSet, so LEFT_ALIGNED (0)
    * selects the empty string and endOfLine treats it as "no alignment".
    */
   private static final int LEFT_ALIGNED     = 0;
   private static final int CENTRED          = 1;
   private static final int RIGHT_ALIGNED    = 2;

   /**
    * Initial value of flushLineCount. A flush happens once more than this many lines are buffered,
    * so with 16 the 17th line triggers it.
    */
   private static final int FLUSH_LINE_COUNT = 16;

   // Underlying JPOS goodies
   public POSPrinterControl12 posPrinterDriver;
   /**
    * Logical station names. printNotification matches them with event.useDevice, and they are the
    * fallback format names. openJpos derives printerDependentName from them, so setting them after
    * open does not change the hardware-specific names.
    */
   protected final String[] deviceName = { "Receipt", "Journal", "Slip" }; // logical device name
   /**
    * Format names tried first. openJpos sets these to "<deviceName>.<physical device name>" for
    * each station that exists; absent stations keep the plain name.
    */
   protected final String[] printerDependentName = new String[] {"Receipt", "Journal", "Slip" };
   /**
    * JavaPOS station bits. Sums of two entries form the shared-station masks pushed by
    * printNotification, which flushBuffer then matches against the JavaPOS combined-station
    * constants.
    */
   protected final int[] deviceStation = { PTR_S_RECEIPT, PTR_S_JOURNAL, PTR_S_SLIP };

   /**
    * The order must stay aligned with the BOLD..RED bit values, because outputConvertedData emits
    * escapeSet[j] for bit (1 << j).
    */
   protected final String[] escapeSet = // intercharacter escape sequences
   {
      "\u001b|bC", // bold
      "\u001b|iC", // italics
      "\u001b|uC", // underline
      "\u001b|2C", // double width
      "\u001b|3C", // double height
      "\u001b|4C", // double width and height
      "\u001b|rC"  // use-red
   };

   /**
    * Appended before a new attribute set replaces a non-zero one, and after an aligned line, so no
    * attributes or alignment carry over into the following text.
    */
   protected final String escapeReset = "\u001b|1C\u001b|N";

   /**
    * Indexed by the alignment value picked in endOfLine and written to buffer ahead of the line's
    * text.
    */
   protected final String alignSet[] // stand-alone escape sequences
      = {
           "",
           "\u001b|cA", // centre-align
           "\u001b|rA"  // right-align
        };

   /**
    * Line terminator sent when the line holds printed text.
    */
   protected final char[] newline = { '\r', '\n' };
   /**
    * Sent instead of newline when nothing was written on the line (currentPixel 0), so an empty
    * line still carries one space.
    */
   protected final char[] emptyLineNewline = { ' ', '\r', '\n' };

   /**
    * canShare[i] means station i and station (i + 1) % 3 can print the same data at once: receipt
    * with journal, journal with slip, and slip with receipt, as set in openJpos.
    */
   protected final boolean[] deviceExists = { false, false, false },
                             canShare     = { false, false, false };
   /**
    * defaultFontSize is the line-chars value the driver reported at open, and maxFontSize is the
    * largest entry in its line-chars list. The "width" command clamps to the maximum, and a width
    * of 0 in endOfLine restores the default.
    */
   protected final int[]     defaultFontSize = {0, 0, 0},
                             maxFontSize     = {0, 0, 0};
   /**
    * Convert format units, which are 8 per character horizontally and 16 per line vertically, into
    * printer units. Example: a 512-dot line of 42 chars gives 512 / 336 ≈ 1.52; a line spacing of
    * 24 gives 24 / 16 = 1.5. A zero ratio is replaced by 1 in openJpos.
    */
   private final float[]   widthScaleFactor = {1.0f, 1.0f, 1.0f},
                           heightScaleFactor = {1.0f, 1.0f, 1.0f};

   /**
    * Bitmaps and barcodes are sent only to stations whose flag is true. openJpos sets these for
    * receipt and slip only, so the journal entries keep false.
    */
   private final boolean[] canPrintBitmap  = { false, false, false };
   private final boolean[] canPrintBarcode = { false, false, false };
   /**
    * When true, checkForSlip trusts the begin call's outcome and does not read the slip-empty
    * sensor afterwards.
    */
   private boolean ignoreSlipSensor = true;
   private boolean ignoreRotateError;

   /**
    * Set from the slip empty-sensor capability. Without it, prompts get an OK button and
    * ensureSlipIn cannot tell that a slip has left.
    */
   protected boolean canSenseSlip;
   /**
    * Taken from the receipt paper-cut capability; cutPaper returns at once when it is false.
    */
   private   boolean canCutPaper;
   /**
    * When non-zero, these replace the scaled barcode width and height from the format.
    */
   private   int     forceBarcodeWidth;
   private   int     forceBarcodeHeight;
   private boolean barcodeText = true;

   /**
    * Preferred slip rotation. rotatePrinting falls back to the other direction when only that one
    * is supported.
    */
   private boolean slipRotateLeft;
   private boolean slipCanRotateLeft;
   private boolean slipCanRotateRight;
   /**
    * Requested by the "sideways" and "end_sideways" commands. printingRotated records what was
    * last sent to the driver, and rotatePrinting acts only when the two differ.
    */
   protected boolean sidewaysPrinting;
   private boolean printingRotated;

   /**
    * Line-chars value last applied in endOfLine. 0 means the station defaults are in effect, so
    * the driver is called only when a line's width differs from this.
    */
   protected int lastWidth = 0;
   protected int flushLineCount = FLUSH_LINE_COUNT;
   private boolean suppressSharedPrinting = false;

   /**
    * Language ids per station. They reach langInfo only when langNotification runs.
    */
   private final String[] langID = { "", "", "" }; // language id for each device.
   protected final ILangInfo[] langInfo = new ILangInfo[3];

   /**
    * Attributes the format asked for on each station. They are emitted lazily by
    * outputConvertedData when they differ from characteristic.
    */
   private final int[] stationCharacteristic = new int[3];

   /**
    * lineCharacteristic and lineWidth hold the lasting alignment and width. The current* copies
    * apply to the line being built and are refreshed from the lasting values at every endOfLine.
    * Because closing commands change only the lasting value, the current line keeps its setting
    * until it ends.
    */
   protected final int[] lineCharacteristic = new int[3];
   protected final int[] currentLineCharacteristic = new int[3];
   protected final int[] lineWidth = new int[3];
   protected final int[] currentLineWidth = new int[3];
   /**
    * Station mask and prompt texts of the job being executed. It is set by run() and read by every
    * output method.
    */
   protected Context context;
   protected boolean printInProgress;
   protected boolean errorInProgress;

   /**
    * Set when any double-height text is on the line. The receipt cut countdown in endOfLine then
    * counts that line twice.
    */
   protected boolean doubleHeight = false;
   /**
    * currentPixel is how far text has been written on the line, and nextPixel is where the next
    * field starts after tabs and field lengths. Both use 8 units per character, and both are reset
    * by endOfLine.
    */
   protected int currentPixel = 0;
   protected int nextPixel = 0;

   /**
    * Attribute bits last emitted into the line. Reset to 0 after a flush, a bitmap or an aligned
    * line, so the next text emits its attributes again.
    */
   protected int characteristic = 0;
   /**
    * lineBuffer holds the line being built. buffer holds completed lines for bufferStation until
    * flushBuffer sends them; bufferLineCount counts those lines.
    */
   protected StringBuffer lineBuffer = new StringBuffer();

   protected StringBuffer buffer = new StringBuffer();
   protected int bufferStation = 0;
   protected int bufferLineCount = 0;
   protected boolean flushEveryLine = false;

   /**
    * Two stored-bitmap slots per station, matching driver bitmap numbers 1 and 2.
    * leastRecentlyUsedBitmap names the slot to replace when usage counts tie, and bitmapUsageLru
    * holds a print count per SaveBitmap.
    */
   private final SaveBitmap[][] savedBitmaps = new SaveBitmap[3][2];
   private final int[] leastRecentlyUsedBitmap = new int[3];
   Lru bitmapUsageLru = new Lru(10);

   /**
    * When true, bitmap() prints the file directly and the slots are neither used nor changed.
    */
   private boolean dontCacheBitmaps = false;

   /**
    * linesToPaperCut comes from the driver. overrideLinesToPaperCut replaces it when greater than
    * zero. pendingLinesToPaperCut counts receipt lines down to the cut, and 0 means no cut is
    * pending.
    */
   private int linesToPaperCut;
   protected int pendingLinesToPaperCut;
   private int overrideLinesToPaperCut;

   /**
    * True once a slip insertion finished. It is cleared by eject, by a sensed empty slip, and by a
    * SLP_EMPTY error in convertError.
    */
   private boolean slipIn = false;
   /**
    * Last reported near-end states. checkPaperLow raises an error only when a state turns true.
    */
   private boolean receiptLow = false,
                   journalLow = false,
                   slipLow = false;
   /**
    * Set by the "blank" command so that the next empty line is kept on the journal even when
    * removeBlanks is on; endOfLine clears it after one use.
    */
   protected boolean printJournalBlank = false;
   protected boolean removeBlanks = true;
   protected final boolean slipSynchronous = true;
   /**
    * Percentage passed to cutPaper. A rejected partial cut falls back to a full cut.
    */
   private int cutPercentage = 90;
   /**
    * When true, an insertion that did not succeed is left without calling endInsertion.
    */
   protected boolean abortInsertionOnError;
   /**
    * retryIndex -1 means not retrying. run() sets it to 0 after a fatal error, drawString writes
    * the indicator over the start of a reprinted line, and endOfLine completes it and sets it back
    * to 0 for the next line.
    */
   protected char[] retryIndicator = { '+' };
   protected int retryIndex = -1;

   /**
    * Per-station switches consulted only by printNotification; direct printJobOn* calls ignore
    * them.
    */
   protected final boolean[] enabled = { true, true, true };
   /**
    * Printer error listeners, told about each PrinterException in order until one clears it.
    */
   protected final Vector listeners = new Vector();

   // Storage of dialog properties
   protected String formatDirectory = null;
   /**
    * Prompt defaults. Each Context copies title, insertMessage and removeMessage when it is
    * created, so changes affect only jobs queued afterwards.
    */
   private String title          = "Printer";
   private String insertMessage  = "InsertSlip";
   private String removeMessage  = "RemoveSlip";
   /**
    * Size passed to the MessageBoxDialog fallback prompt.
    */
   protected int width = 0;
   protected int height = 0;
   protected String sound = null;
   protected AudioClip audioClip = null;
   /**
    * When false, no prompt is shown. doInsertionOrRemoval then makes one check and treats the slip
    * step as done.
    */
   protected boolean interactive = true;
   /**
    * Order used when flushBuffer prints shared output one station at a time. It becomes true after
    * a single-station slip print and flips after each sequential shared print.
    */
   private boolean direction;

   private boolean recLetterQuality = false;
   private boolean jrnLetterQuality = false;
   private boolean slpLetterQuality = false;

   /**
    * Set before each slip removal. The next endOfLine then flushes at once, and that flush runs
    * with the receipt line spacing reduced by one and restored afterwards.
    */
   protected boolean reallyWeirdFix = false;

   /**
    * When true, an insertion prompt without an OK button is polled through checkForSlip.
    */
   protected boolean insertListenForSlip = true;
   /**
    * Every single-station printNormal in this class goes through this requestor; printTwoNormal
    * and the other driver calls do not.
    */
   POSPrinterPrintRequestor pppr = new POSPrinterPrintRequestor();

   /**
    * Constructs a <b>POSPrinter</b> instance
    */
   public POSPrinter()
   {
      // Apply the default dialog box colour
      MessageBoxDialog.setDefaultDialogBoxColour(this);
   }

   // Defined properties

   public boolean getRecLetterQuality() {
      return recLetterQuality;
   }

   public void setRecLetterQuality (boolean value) {
      // Sent to the driver only in openJpos, so a change takes effect when the device is next
      // opened.
      this.recLetterQuality = value;
   }

   public boolean getJrnLetterQuality() {
      return jrnLetterQuality;
   }

   public void setJrnLetterQuality (boolean value) {
      // Applied to the journal station in openJpos only.
      this.jrnLetterQuality = value;
   }

   public boolean getSlpLetterQuality() {
      return slpLetterQuality;
   }

   public void setSlpLetterQuality (boolean value) {
      // Applied to the slip station in openJpos only.
      this.slpLetterQuality = value;
   }

   /**
    * Station names are used both for event routing and for format lookup; set them before open so
    * the hardware-specific names match.
    */
   public String getReceiptName() { return deviceName[RECEIPT]; }
   public void setReceiptName (String value) { deviceName[RECEIPT] = value; }

   public String getJournalName() { return deviceName[JOURNAL]; }
   public void setJournalName (String value) { deviceName[JOURNAL] = value; }

   public String getSlipName() { return deviceName[SLIP]; }
   public void setSlipName (String value) { deviceName[SLIP] = value; }

   /**
    * Resolved to an ILangInfo only when langNotification runs.
    */
   public String getReceiptLangID() { return langID[RECEIPT]; }
   public void setReceiptLangID (String value) { langID[RECEIPT] = value; }

   public String getJournalLangID() { return langID[JOURNAL]; }
   public void setJournalLangID (String value) { langID[JOURNAL] = value; }

   public String getSlipLangID() { return langID[SLIP]; }
   public void setSlipLangID (String value) { langID[SLIP] = value; }

   public boolean getSlipRotateLeft() { return slipRotateLeft; }
   public void setSlipRotateLeft (boolean value) { slipRotateLeft = value; }

   public String getFormatDirectory() { return formatDirectory; }
   public void setFormatDirectory (String value) { formatDirectory = value; }

   public String getTitle() { return title; }
   /**
    * An empty title is stored as null, which Context copies and Context.equals compares with its
    * null handling.
    */
   public void setTitle (String value) { title = (value.length() == 0) ? null : value; }

   public String getInsertMessage() { return insertMessage; }
   public void setInsertMessage (String value) { insertMessage = value; }

   public String getRemoveMessage() { return removeMessage; }
   public void setRemoveMessage (String value) { removeMessage = value; }

   public int getWidth() { return width; }
   public void setWidth (int value) { width = value; }

   public int getHeight() { return height; }
   public void setHeight (int value) { height = value; }

   public String getSound() { return sound; }
   /**
    * The clip is loaded immediately from the configured file; a null sound clears it.
    */
   public void setSound (String value) { sound = value; audioClip = (sound == null) ? null : new ConfigFile(sound).getAudioClip(); }

   /**
    * Colours and font are the component's own properties. The MessageBoxDialog fallback is built
    * with this component as its owner.
    */
   public Color getFgColor() { return super.getForeground(); }
   public void setFgColor (Color value) { super.setForeground(value); }

   public Color getBgColor() { return super.getBackground(); }
   public void setBgColor (Color value) { super.setBackground(value); }

   public Font getFont() { return super.getFont(); }
   public void setFont (Font value) { super.setFont(value); }

   public boolean getInteractive() { return interactive; }
   public void setInteractive (boolean value) { interactive = value; }

   /**
    * Only matters for interactive insertion. When it is false, success comes only from the user's
    * OK or YES answer.
    */
   public boolean getInsertListenForSlip() { return insertListenForSlip; }
   public void setInsertListenForSlip (boolean value) { insertListenForSlip = value; }

   public int getCutPercentage() { return cutPercentage; }
   /**
    * Passed unchanged to the driver's cutPaper.
    */
   public void setCutPercentage (int value) { cutPercentage = value; }

   public boolean getAbortInsertionOnError() { return abortInsertionOnError; }
   public void setAbortInsertionOnError (boolean value) { abortInsertionOnError = value; }

   public boolean getRemoveBlanksFromJournal() { return removeBlanks; }
   /**
    * Controls whether empty lines are dropped from the journal in endOfLine.
    */
   public void setRemoveBlanksFromJournal (boolean value) { removeBlanks = value; }

   public String getRetryIndicator() { return new String(retryIndicator); }
   /**
    * Replaces the indicator array. drawString and endOfLine index into it through retryIndex.
    */
   public void setRetryIndicator (String value) { retryIndicator = value.toCharArray(); }

   public int getOverrideLinesToPaperCut() { return overrideLinesToPaperCut; }
   /**
    * Greater than zero replaces the driver's lines-to-cut count when a cut command starts its
    * countdown.
    */
   public void setOverrideLinesToPaperCut (int value) { overrideLinesToPaperCut = value; }

   public boolean getIgnoreSlipSensor() { return ignoreSlipSensor; }
   public void setIgnoreSlipSensor (boolean value) { ignoreSlipSensor = value; }

   public boolean getIgnoreRotateError() { return ignoreRotateError; }
   public void setIgnoreRotateError (boolean value) { ignoreRotateError = value; }

   public boolean getFlushEveryLine() { return flushEveryLine; }
   /**
    * When true, every endOfLine sends its line to the driver immediately.
    */
   public void setFlushEveryLine (boolean value) { flushEveryLine = value; }

   public int getBarcodeWidth() { return forceBarcodeWidth; }
   /**
    * Non-zero values bypass widthScaleFactor for barcodes.
    */
   public void setBarcodeWidth (int value) { forceBarcodeWidth = value; }

   public int getBarcodeHeight() { return forceBarcodeHeight; }
   public void setBarcodeHeight (int value) { forceBarcodeHeight = value; }

   public boolean getBarcodeText() { return barcodeText; }
   public void setBarcodeText (boolean value) { this.barcodeText = value; }

   public boolean getSuppressSharedPrinting() { return suppressSharedPrinting; }
   public void setSuppressSharedPrinting (boolean value) { this.suppressSharedPrinting = value; }

   public int getFlushLineCount() { return flushLineCount; }
   /**
    * Buffered-line threshold checked in endOfLine; a flush occurs once bufferLineCount goes past
    * it.
    */
   public void setFlushLineCount (int value) { this.flushLineCount = value; }

   public boolean getDontCacheBitmaps() { return this.dontCacheBitmaps; }
   /**
    * Switches bitmap() between direct printing and the two stored slots.
    */
   public void setDontCacheBitmaps (boolean value) { this.dontCacheBitmaps = value; }

   /**
    * Enable switches consulted only when routing printer events.
    */
   public boolean getReceiptEnabled() { return enabled[RECEIPT]; }
   public void setReceiptEnabled (boolean receiptEnabled) { enabled[RECEIPT] = receiptEnabled; }

   public boolean getJournalEnabled() { return enabled[JOURNAL]; }
   public void setJournalEnabled (boolean journalEnabled) { enabled[JOURNAL] = journalEnabled; }

   public boolean getSlipEnabled() { return enabled[SLIP]; }
   public void setSlipEnabled (boolean slipEnabled) { enabled[SLIP] = slipEnabled; }

   /**
    * Returns the cached flag, which only checkPaperLow updates from the driver.
    */
   public boolean getJournalNearEnd()
   {
      return journalLow;
   }


   /**
    * Queries the driver and also updates the cached flag that checkPaperLow compares against. On a
    * driver error it logs and returns the last cached value.
    */
   public boolean getReceiptNearEnd()
   {
      try
      {
         receiptLow = posPrinterDriver.getRecNearEnd();
      }
      catch (JposException e)
      {
         log.logError("Problem querying receipt status");
      }
      return receiptLow;
   }


   /**
    * Queried live each time; a driver error is logged and reported as not empty.
    */
   public boolean getReceiptEmpty()
   {
      try
      {
         return posPrinterDriver.getRecEmpty();
      }
      catch (JposException e)
      {
         log.logError("Problem querying receipt status");
         return false;
      }
   }


   /**
    * Cached value, updated by checkPaperLow only while a slip is in.
    */
   public boolean getSlipNearEnd()
   {
      return slipLow;
   }

   /**
    * Adds the specified printer error listener to receive errors from this device.
    *
    * @param listener The printer error listener.
    */
   public synchronized void addPrinterErrorListener (IPrinterErrorListener listener)
   {
      // Blocks until queued printing is done, so the listener list changes between batches; wait()
      // inside releases this monitor while blocking.
      waitForOutstandingPrinting();
      listeners.addElement(listener);
   }


   /**
    * Removes the specified printer error listener so that it no longer receives errors
    * from this device.
    *
    * @param listener The printer error listener.
    */
   public synchronized void removePrinterErrorListener (IPrinterErrorListener listener)
   {
      // Same wait as when adding, so a batch in progress keeps the listener set it started with.
      waitForOutstandingPrinting();
      listeners.removeElement(listener);
   }


   /**
    * Returns once the run() loop is idle and printFifo is empty, or as soon as an error no
    * listener cleared is in progress. That way callers are not held while the error waits on the
    * user. run() calls notifyAll whenever these flags change.
    */
   public synchronized void waitForOutstandingPrinting()
   {
      while( (printInProgress || !printFifo.empty()) && !errorInProgress)
      {
         try
         {
            wait();
         }
         catch (InterruptedException e) {}
      }
   }


   /**
    * Refreshes each station's language info from the display interface using that station's
    * langID.
    */
   public void langNotification (LanguageEvent e)
   {
      for (int i = 0; i < 3; i++)
         langInfo[i] = displayInterface.getLangInfo(langID[i]);
   }


   /**
    * Builds at most one job per station, combines identical jobs for stations that can print
    * together, and queues Context and job pairs. The method is synchronized, so each pair's two
    * pushes stay adjacent for run().
    */
   public synchronized void printNotification (PrinterEvent event)
   {
      IOutputJob[] job = new IOutputJob[3];
      int i;

      // Only stations that exist, are enabled and are named by the event get a job.
      for (i = 0; i < 3; i++)
      {
         if (deviceExists[i] && enabled[i] && event.useDevice(this.deviceName[i]))
         {
             // An event alias selects the format directly. Otherwise the hardware-specific name
             // (for example "Receipt.<physical name>") is tried first and the plain station name
             // second.
             String alias = event.getAlias();
             if (alias != null)
             {
                job[i] = FormatController.getOutputJob(alias, event, langInfo[i]);
             }
             else
             {
                job[i] = FormatController.getOutputJob(printerDependentName[i], event, langInfo[i]);
                if (job[i] == null)
                {
                   job[i] = FormatController.getOutputJob(this.deviceName[i], event, langInfo[i]);
                }
             }
         }
      }

      // Check whether printing a slip (which needs to be synchronous)
      boolean slip = job[SLIP] != null;

      // Check for sharable devices
      for (i = 0; i < (buffering ? 1 : 3); i++)
      {
         // j is the station that canShare[i] pairs with. Example: if the receipt and journal jobs
         // are equal and canShare[RECEIPT] is true, one Context with PTR_S_RECEIPT + PTR_S_JOURNAL
         // is queued and both entries are cleared. A later i then sees null and skips. While
         // buffering only i = 0 is checked.
         int j = (i + 1) % 3; // the next station, wrapping round
         if (canShare[i] && job[i] != null && job[i].equals(job[j]))
         {
            // While buffering, shared pairs go to bufferFifo instead of the print queue.
            Fifo fifo = buffering ? bufferFifo : printFifo;
            fifo.push(new Context(deviceStation[i] + deviceStation[j]));
            fifo.push(job[i]);
            job[i] = null;
            job[j] = null;
         }
      }

      // Queue (or print) any remaining
      for (i = 0; i < 3; i++)
      {
         if (job[i] != null)
         {
            // Slip jobs always go to printFifo, even while buffering, because the caller waits for
            // them below.
            Fifo fifo = (buffering && i != SLIP) ? bufferFifo : printFifo;
            // Each entry is pushed as a Context followed by its job; run() pops them in that
            // order.
            fifo.push(new Context(deviceStation[i]));
            fifo.push(job[i]);
         }
      }

      // Wakes the run() loop waiting on an empty queue.
      notifyAll();

      // Wait for any slip printing to complete
      if (slip)
         waitForOutstandingPrinting();
   }


   /**
    * Has no body, so calls to it have no effect.
    */
   public void printNotificationAlias(PrinterEvent event, String alias)
   {

   }


   /**
    * Direct jobs skip the enabled flags and the shared-station combining of printNotification.
    */
   public synchronized void printJobOnReceipt (IOutputJob job)
   {
      printJobCommon(job, RECEIPT);
   }


   public synchronized void printJobOnJournal (IOutputJob job)
   {
      printJobCommon(job, JOURNAL);
   }


   /**
    * Queues the slip job and then blocks until the queue drains, like slip events.
    */
   public synchronized void printJobOnSlip (IOutputJob job)
   {
      // Queues synchronously with printNotification, so pairs cannot interleave.
      printJobCommon(job, SLIP);
      waitForOutstandingPrinting();
   }


   protected synchronized void printJobCommon (IOutputJob job, int device)
   {
      // Pushes the Context first and then the job, the order run() pops them in.
      printFifo.push(new Context(deviceStation[device]));
      printFifo.push(job);
      notifyAll();
   }


   // Overridden methods in the BasicOutputDevice class

   protected String deviceName()
   {
      // Name reported through getPrinterName and used by the base class.
      return "POSPrinter";
   }


   /**
    * Opens, claims and enables the driver, then reads station presence, sharing, font sizes, scale
    * factors and capabilities into the per-station arrays. It also sends the letter-quality
    * settings.
    */
   protected BaseControl openJpos() throws JposException
   {
      // Claim waits up to 1000 ms.
      posPrinterDriver = (POSPrinterControl12)controlLoader.openControl(this.getLogicalName(), "POSPrinter");
      posPrinterDriver.claim(1000);
      posPrinterDriver.setDeviceEnabled(true);

      // The version 1.7 control interface is reached by reflection. When the driver supports and
      // has character-set mapping switched on, the device is told it expects Unicode. Any failure
      // here, including the class being absent, is ignored.
      try
      {
         Class driverClass = Class.forName("jpos.POSPrinterControl17");
         if (driverClass.isInstance(posPrinterDriver))
         {
            Boolean mapped = (Boolean)driverClass.getMethod("getCapMapCharacterSet").invoke(posPrinterDriver);
            if (mapped)
            {
               mapped = (Boolean)driverClass.getMethod("getMapCharacterSet").invoke(posPrinterDriver);
               setDeviceExpectsUnicode(mapped);
            }
         }
      }
      catch (Throwable t)
      {
      }

      // Gives the base class the driver's character sets and the current one.
      initializeCodePages(posPrinterDriver.getCharacterSetList(), posPrinterDriver.getCharacterSet());

      // Only stations reported present receive formats and capability values.
      deviceExists[RECEIPT] = posPrinterDriver.getCapRecPresent();
      deviceExists[JOURNAL] = posPrinterDriver.getCapJrnPresent();
      deviceExists[SLIP]    = posPrinterDriver.getCapSlpPresent();

      // Each sharing flag pairs a station with the next one round, matching how printNotification
      // checks canShare[i] against job[(i + 1) % 3].
      if (deviceExists[RECEIPT] && deviceExists[JOURNAL])
         canShare[RECEIPT] = posPrinterDriver.getCapConcurrentJrnRec();
      if (deviceExists[JOURNAL] && deviceExists[SLIP])
         canShare[JOURNAL] = posPrinterDriver.getCapConcurrentJrnSlp();
      if (deviceExists[SLIP] && deviceExists[RECEIPT])
         canShare[SLIP]    = posPrinterDriver.getCapConcurrentRecSlp();

      // Collect the receipt characteristics

      if (deviceExists[RECEIPT])
      {
         defaultFontSize[RECEIPT] = posPrinterDriver.getRecLineChars();
         maxFontSize[RECEIPT] = parseMaxFontSize(posPrinterDriver.getRecLineCharsList());
         // The product of line chars and 8 is an int, and the float cast on the width makes this a
         // float division. Example: 576 dots over 48 chars gives 576 / 384 = 1.5.
         widthScaleFactor[RECEIPT]  = (float)posPrinterDriver.getRecLineWidth() / (posPrinterDriver.getRecLineChars() * 8);
         // Line spacing over 16 format units per line; a spacing of 32 gives 2.0.
         heightScaleFactor[RECEIPT] = (float)posPrinterDriver.getRecLineSpacing() / 16;
         canPrintBitmap[RECEIPT]    = posPrinterDriver.getCapRecBitmap();
         canPrintBarcode[RECEIPT]   = posPrinterDriver.getCapRecBarCode();
         // Cutter capability and lines-to-cut come from the receipt station only.
         canCutPaper                = posPrinterDriver.getCapRecPapercut();
         linesToPaperCut            = posPrinterDriver.getRecLinesToPaperCut();

         posPrinterDriver.setRecLetterQuality(recLetterQuality);
      }

      // Collect the journal characteristics

      if (deviceExists[JOURNAL])
      {
         defaultFontSize[JOURNAL] = posPrinterDriver.getJrnLineChars();
         maxFontSize[JOURNAL] = parseMaxFontSize(posPrinterDriver.getJrnLineCharsList());
         widthScaleFactor[JOURNAL]  = (float)posPrinterDriver.getJrnLineWidth() / (posPrinterDriver.getJrnLineChars() * 8);
         heightScaleFactor[JOURNAL] = (float)posPrinterDriver.getJrnLineSpacing() / 16;

         posPrinterDriver.setJrnLetterQuality(jrnLetterQuality);
      }

      // Collect the slip characteristics

      if (deviceExists[SLIP])
      {
         // Slip values are collected as for the receipt, plus the empty sensor and the rotation
         // capabilities.
         defaultFontSize[SLIP] = posPrinterDriver.getSlpLineChars();
         maxFontSize[SLIP] = parseMaxFontSize(posPrinterDriver.getSlpLineCharsList());
         widthScaleFactor[SLIP]  = (float)posPrinterDriver.getSlpLineWidth() / (posPrinterDriver.getSlpLineChars() * 8);
         heightScaleFactor[SLIP] = (float)posPrinterDriver.getSlpLineSpacing() / 16;
         canPrintBitmap[SLIP]    = posPrinterDriver.getCapSlpBitmap();
         canPrintBarcode[SLIP]   = posPrinterDriver.getCapSlpBarCode();
         canSenseSlip            = posPrinterDriver.getCapSlpEmptySensor();
         slipCanRotateLeft       = posPrinterDriver.getCapSlpLeft90();
         slipCanRotateRight      = posPrinterDriver.getCapSlpRight90();

         posPrinterDriver.setSlpLetterQuality(slpLetterQuality);
      }

      // A zero or NaN width ratio, for example 0/0 from a station that reports zero width and
      // chars, is replaced by 1.
      for (int i = 0; i < 3; i++)
      {
         if (this.widthScaleFactor[i] == 0 || Float.isNaN(this.widthScaleFactor[i]))
            this.widthScaleFactor[i] = 1;
      }

      // A zero line spacing would make every barcode height 0, so it falls back to 1.
      for (int i = 0; i < 3; i++)
      {
         if (this.heightScaleFactor[i] == 0)
            this.heightScaleFactor[i] = 1;
      }

      // For example, with a physical name P the receipt format name becomes "Receipt.P".
      String hardwareName = posPrinterDriver.getPhysicalDeviceName();
      for (int i = 0; i < 3; i++)
      {
         if (this.deviceExists[i])
         {
            this.printerDependentName[i] = this.deviceName[i] + "." + hardwareName;
            debug(DEBUG_NORMAL, "hardware-dependent format file name for device " + this.deviceName[i] + " is " + this.printerDependentName[i]);
         }
      }

      // Log the detected stations and capabilities
      debug(DEBUG_VERBOSE,
            "receipt " + this.deviceExists[RECEIPT] +
            " journal " + this.deviceExists[JOURNAL] +
            " slip " + this.deviceExists[SLIP]
            );

      // Logs the slip sensor, cutter and lines-to-cut values found at open.
      debug(DEBUG_VERBOSE,
            "slip sensor " + canSenseSlip +
            " cutter " + canCutPaper +
            " offset " + linesToPaperCut
            );

      // The base class receives the opened control.
      return posPrinterDriver;
   }


   /**
    * Maps JavaPOS printer error codes to message keys; other codes are handled by the base class.
    */
   protected String errorDescription(int errorCode)
   {
      switch (errorCode)
      {
         case JPOS_EPTR_COVER_OPEN:
            return "CoverOpen";
         case JPOS_EPTR_JRN_EMPTY:
            return "JournalEmpty";
         case JPOS_EPTR_REC_EMPTY:
            return "ReceiptEmpty";
         case JPOS_EPTR_SLP_EMPTY:
            return "SlipEmpty";
         case JPOS_EPTR_SLP_FORM:
            return "SlipForm";
         case JPOS_EPTR_TOOBIG:
            return "Toobig";
         case JPOS_EPTR_BADFORMAT:
            return "Badformat";
         default:
            return super.errorDescription(errorCode);
      }
   }


   // Implementation of the IOutputDeviceEx methods

   public void drawString (String str, int length, int align, boolean truncate) throws PrinterException
   {
       //look for any double width or quad width characters
       // which means the whole line will be doubled in size
       boolean doubleWidth = false;
       // If any selected station has double width, or double width and height, every character
       // counts 16 units instead of 8.
       for(int i = 0; i < 3; i++)
       {
           if ((context.station & deviceStation[i]) != 0 && (stationCharacteristic[i] & (DOUBLE_WIDTH | DOUBLE_WIDTH_HEIGHT)) != 0)
               doubleWidth = true;
       }

       int charWidth = doubleWidth ? 16 : 8;

      // use is how many characters of c are kept, and padding is how many spaces fill the field
      // after the text.
      char[] c = str.toCharArray();
      int start = 0;
      int use = c.length;
      int padding = 0;
      // Width in format units, with wide CJK characters counted twice by charsWidth. Example:
      // "ABC" is 3 × 8 = 24.
      int width = charsWidth(c, start, use) * charWidth;

      // A length of 0 means the field is exactly as wide as the text.
      if (length == 0)
      {
         length = width;
      }
      else
      {
         if (width > length)
         {
            // Characters are dropped from the end until the text fits. Example: "ABCDE" (40 units)
            // in a 24-unit field keeps "ABC".
            if (truncate)
            {
               while (width > length)
               {
                  use--;
                  width = charsWidth(c, start, use) * charWidth;
               }
            }
            else
            {
               // Without truncation the field grows to the text width instead.
               length = width;
            }
         }
         else
         {
            // Spare field width in characters. Example: a 40-unit field with "AB" (16 units) gives
            // 24 / 8 = 3 spaces.
            padding = (length - width) / charWidth;
         }
      }

      // Spaces needed to reach the field start. Example: after a tab to 80 with 24 units written,
      // (80 - 24) / 8 = 7.
      int spaces = (nextPixel - currentPixel) / charWidth;
      char[] d = new char[spaces + use + padding];

      for (int i = 0; i < d.length; i++)
         d[i] = ' ';

      // Centre puts half the padding before the text, rounded down, so padding 3 gives 1 space
      // before and 2 after. Right puts all of it before.
      switch (align)
      {
         case IOutputDevice.CENTER:
            System.arraycopy(c, start, d, spaces + padding / 2, use);
            break;
         case IOutputDevice.RIGHT:
            System.arraycopy(c, start, d, spaces + padding, use);
            break;
         default:
            System.arraycopy(c, start, d, spaces, use);
            break;
      }

      // While retrying, the part of the indicator not yet written overwrites the first positions
      // of d. Example: "+" with retryIndex 0 copies one character and moves retryIndex to 1, so
      // later fields on the same line copy nothing.
      if (retryIndex >= 0)
      {
         int i = retryIndicator.length - retryIndex;
         if (i > d.length)
            i = d.length;
         if (i > 0)
            System.arraycopy(retryIndicator, retryIndex, d, 0, i);
         retryIndex += i;
      }

      // Sends the spaces and text through convertCodePage.
      convertCodePage(d);

      // nextPixel moves by the field length, but currentPixel moves by what was actually written,
      // including the gap spaces, so a following tab measures from the real position.
      nextPixel += length;
      currentPixel += charsWidth(d, 0, d.length) * charWidth;
   }


   public void tab (int pos)
   {
      if (nextPixel < pos)
         nextPixel = pos;
   }


   /**
    * Ends the current line: finishes the retry indicator, drops empty journal lines, writes the
    * newline, alignment and any line-width change, moves the line into buffer, flushes when needed
    * and advances the receipt cut countdown. The finally block resets the line state even when
    * this throws.
    */
   public void endOfLine() throws PrinterException
   {
      try
      {
         boolean skipJournal = false;

         // An indicator not yet written in full (for example on an empty line) is written now at 8
         // units per character. retryIndex then returns to 0 so the next line gets it again.
         if (retryIndex >= 0)
         {
            if (retryIndex < retryIndicator.length)
            {
               convertCodePage(retryIndicator, retryIndex, retryIndicator.length - retryIndex);
               currentPixel += (retryIndicator.length - retryIndex) * 8;
            }
            retryIndex = 0;
         }

         // If we shouldn't print journal entries for blank lines

         if (this.removeBlanks && (context.station & PTR_S_JOURNAL) != 0 && currentPixel == 0)
         {
            if (printJournalBlank)
               printJournalBlank = false;
            else
               skipJournal = true;
         }

         // Append the newline

         if (skipJournal)
            context.station &= ~PTR_S_JOURNAL;

         // Text lines end with a bare newline; empty lines get a leading space.
         if (currentPixel > 0)
            convertCodePage(newline);
         else
            convertCodePage(emptyLineNewline);

         // Restores the journal bit that was removed so the newline went only to the other
         // stations.
         if (skipJournal)
            context.station |= PTR_S_JOURNAL;

         // Find if there is a centring/right-aligning requested

         int alignment = 0, width = 0;
         // Among the selected stations, the last with a non-zero alignment or width wins.
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
            {
               if (this.currentLineCharacteristic[i] != 0)
                  alignment = this.currentLineCharacteristic[i];
               if (this.currentLineWidth[i] != 0)
                  width = this.currentLineWidth[i];
            }
         }

         // Append the centring/right-aligning characters

         if (alignment != 0)
            this.buffer.append(this.alignSet[alignment]);

         // Append any change in width

         if (width != lastWidth)
         {
            // Buffered lines are sent before the line-chars change, so the change applies only to
            // this line and later ones.
            flushBuffer();
            for (int i = 0; i < 3; i++)
            {
               if ((context.station & deviceStation[i]) != 0)
               {
                  // A width of 0 restores the station's default line chars. A driver error is only
                  // logged and lastWidth is still updated.
                  int j = (width == 0) ? defaultFontSize[i] : width;
                  try
                  {
                     switch (i)
                     {
                        case RECEIPT:
                           posPrinterDriver.setRecLineChars(j);
                           break;
                        case JOURNAL:
                           posPrinterDriver.setJrnLineChars(j);
                           break;
                        case SLIP:
                           posPrinterDriver.setSlpLineChars(j);
                           break;
                     }
                  }
                  catch (JposException e)
                  {
                     debug(DEBUG_EXCEPTION, "font width error " + e.toString());
                  }
               }
            }
            // Remembered so later lines with the same width make no driver calls.
            lastWidth = width;
         }

         // The alignment escape goes into buffer ahead of the line's text and newline.
         this.buffer.append(lineBuffer.toString());
         lineBuffer = new StringBuffer();

         if (alignment != 0)
         {
            // An aligned line is followed by a reset, and characteristic returns to 0 so the next
            // text emits its attributes again.
            this.buffer.append(this.escapeReset);
            characteristic = 0;
         }

         // Needs to be flushed now?

         if (flushEveryLine || ++bufferLineCount > flushLineCount || reallyWeirdFix)
            flushBuffer();

         // If a paper-cut count-down is in process, update line-remaining total

         if ((context.station & PTR_S_RECEIPT) != 0)
         {
            // Double-height lines count as two. Example: with pending 3, two normal lines bring it
            // to 1, and a double-height line reaches 0 on its first count and cuts; its second
            // count finds 0 and does nothing.
            for (int i = 0; i < (doubleHeight ? 2 : 1); i++)
            {
               if (pendingLinesToPaperCut > 0)
               {
                  if (--pendingLinesToPaperCut == 0)
                     cutPaper();
               }
            }
         }
      }

      // In any case, reset the current character state

      finally
      {
         // Lasting alignment and width become the current values for the next line on each
         // selected station.
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
            {
               this.currentLineCharacteristic[i] = this.lineCharacteristic[i];
               this.currentLineWidth[i] = this.lineWidth[i];
            }
         }

         // Every line starts at position 0 without double height.
         doubleHeight = false;
         currentPixel = 0;
         nextPixel = 0;
      }
   }


   /**
    * A null font clears all attribute bits, including underline and red.
    */
   public void setOutputFont (Font font)
   {
      if (font == null)
      {
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
               stationCharacteristic[i] = 0;
         }
      }
      else
      {
         boolean doubleHeight, doubleWidth;

         // Double width or height is read from the font name. A name containing "double" and
         // "width" gives width, "height" gives height, and both give the combined flag. The three
         // double flags therefore never coexist; "DoubleWidthHeight" sets only
         // DOUBLE_WIDTH_HEIGHT.
         String family = font.getName().toLowerCase();
         if (family.indexOf("double") >= 0)
         {
            doubleWidth = family.indexOf("width") >= 0;
            doubleHeight = family.indexOf("height") >= 0;
         }
         else
         {
            doubleWidth = doubleHeight = false;
         }

         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
            {
               // Check whether to be bold
               if (font.isBold())
                  stationCharacteristic[i] |= BOLD;
               else
                  stationCharacteristic[i] &= ~BOLD;

               // Check whether to be italic
               if (font.isItalic())
                  stationCharacteristic[i] |= ITALIC;
               else
                  stationCharacteristic[i] &= ~ITALIC;

               // Check whether double-width
               if (doubleWidth && !doubleHeight)
                  stationCharacteristic[i] |= DOUBLE_WIDTH;
               else
                  stationCharacteristic[i] &= ~DOUBLE_WIDTH;

               // Check whether double-height
               if (doubleHeight && !doubleWidth)
                  stationCharacteristic[i] |= DOUBLE_HEIGHT;
               else
                  stationCharacteristic[i] &= ~DOUBLE_HEIGHT;

               // Check whether double-width and double-height
               if (doubleWidth && doubleHeight)
                  stationCharacteristic[i] |= DOUBLE_WIDTH_HEIGHT;
               else
                  stationCharacteristic[i] &= ~DOUBLE_WIDTH_HEIGHT;
            }
         }
      }
   }


   /**
    * Red is chosen only when the red component is strictly greater than both others. Example:
    * (200, 0, 0) is red, (200, 200, 0) is not, and null clears RED.
    */
   public void setOutputColor (Color color)
   {
      boolean red =
         color != null &&
         color.getRed() > color.getBlue() &&
         color.getRed() > color.getGreen();

      for (int i = 0; i < 3; i++)
      {
         if ((context.station & deviceStation[i]) != 0)
         {
            if (red)
               stationCharacteristic[i] |= RED;
            else
               stationCharacteristic[i] &= ~RED;
         }
      }
   }


   /**
    * Sets or clears only the underline bit on the selected stations.
    */
   public void setUnderlined (boolean value)
   {
      for (int i = 0; i < 3; i++)
      {
         if ((context.station & deviceStation[i]) != 0)
         {
            if (value)
               stationCharacteristic[i] |= UNDERLINE;
            else
               stationCharacteristic[i] &= ~UNDERLINE;
         }
      }
   }


   /**
    * Prints a bitmap on each selected station that supports one. Pending text and any pending
    * receipt cut are completed first so the bitmap lands after them. The height argument is not
    * used.
    */
   public void bitmap (String filename, int width, int height, int align) throws PrinterException
   {
      // A partly built line is ended first so its text comes before the image.
      if (currentPixel > 0)
         endOfLine();

      // Each endOfLine with nothing written sends an empty line and counts the cut down. This
      // loops until the cut fires.
      if ((context.station & PTR_S_RECEIPT) != 0)
         while (pendingLinesToPaperCut > 0)
            endOfLine();

      // Buffered text goes out before the direct driver calls below.
      flushBuffer();

      // Slip output needs a slip inserted, which may prompt the user.
      if ((context.station & PTR_S_SLIP) != 0)
         ensureSlipIn();

      // Maps the format alignment to the JavaPOS bitmap alignment, defaulting to left.
      int alignCode = PTR_BM_LEFT;
      switch (align)
      {
         case IOutputDevice.CENTER:
            alignCode = PTR_BM_CENTER;
            break;
         case IOutputDevice.RIGHT:
            alignCode = PTR_BM_RIGHT;
            break;
         default:
            alignCode = PTR_BM_LEFT;
            break;
      }

      for (int i = 0; i < 3; i++)
      {
         if ((context.station & deviceStation[i]) != 0 && canPrintBitmap[i])
         {
            // Each driver call is bracketed by getConch and freeConch, here and in the other
            // methods.
            getConch();
            try
            {
               // Width 0 prints the bitmap at its own size; otherwise the width is scaled, so 200
               // at factor 1.5 becomes 300.
               int w = (width == 0) ? PTR_BM_ASIS :
                  (int)((float)width * widthScaleFactor[i]);

               if (dontCacheBitmaps)
               {
                  posPrinterDriver.printBitmap(deviceStation[i], filename, w, alignCode);
               }
               else
               {
                  // Slot key combining the file, printed width and alignment.
                  SaveBitmap save = new SaveBitmap(filename, w, alignCode);

                  int j;
                  // Searches both slots; j stays 2 when neither holds an equal bitmap.
                  for (j = 0; j < 2 && !save.equals(savedBitmaps[i][j]); j++);
                  if ( j >= 2)
                  {
                     // The slot with the lower usage count is replaced, and an empty slot counts
                     // -1, so it is filled first. Example: usages 5 and 2 replace slot 1. On a tie
                     // the slot from leastRecentlyUsedBitmap is used.
                     int usage0 = savedBitmaps[i][0] == null ? -1 : savedBitmaps[i][0].usage();
                     int usage1 = savedBitmaps[i][1] == null ? -1 : savedBitmaps[i][1].usage();

                     if (usage0 > usage1)
                        j = 1;
                     else if (usage1 > usage0)
                        j = 0;
                     else
                        j = leastRecentlyUsedBitmap[i];

                     savedBitmaps[i][j] = save;
                     debug(DEBUG_VERBOSE, "setBitmap(" + (j+1) + "," + deviceStation[i] + "," + filename + "," + w + "," + alignCode + ")");
                     // Slot j is driver bitmap number j + 1.
                     posPrinterDriver.setBitmap(j+1, deviceStation[i], filename, w, alignCode);
                  }

                  debug(DEBUG_VERBOSE, "print bitmap " + (j+1));
                  // Prints the stored bitmap through the JavaPOS escape sequence that carries its
                  // number.
                  pppr.requestPrintNormal(posPrinterDriver, deviceStation[i],
                         "\u001b|" + (j+1) + "B");
                  // Raises this bitmap's usage count by one.
                  save.touch();

                  // The other slot becomes the one replaced on the next tie.
                  leastRecentlyUsedBitmap[i] = (j + 1) % 2;
               }
            }
            catch (JposException e)
            {
               // Bitmap driver errors are logged and do not stop the job.
               debug(DEBUG_EXCEPTION, "bitmap error " + e.toString());
            }
            finally
            {
               // The driver output may change attributes, so the next text emits them again.
               characteristic = 0;
               freeConch();
            }
         }
      }

      // Marks the line as not empty, so the next endOfLine sends a plain newline and does not
      // treat the line as a blank journal line.
      if (currentPixel == 0)
         currentPixel = 1;
   }


   /**
    * Prints a barcode on each selected station that supports one, after completing pending text
    * and any receipt cut, as bitmap does.
    */
   public void barcode (String str, int width, int height, int align, String symbology) throws PrinterException
   {
      if (currentPixel > 0)
         endOfLine();

      if ((context.station & PTR_S_RECEIPT) != 0)
         while (pendingLinesToPaperCut > 0)
            endOfLine();

      flushBuffer();

      if ((context.station & PTR_S_SLIP) != 0)
         ensureSlipIn();

      int alignCode = PTR_BC_LEFT;
      switch (align)
      {
         case IOutputDevice.CENTER:
            alignCode = PTR_BC_CENTER;
            break;
         case IOutputDevice.RIGHT:
            alignCode = PTR_BC_RIGHT;
            break;
         default:
            alignCode = PTR_BC_LEFT;
            break;
      }

      // Null or unknown symbology names give Code128.
      int symbologyCode = PTR_BCS_Code128;
      int requiredLength = 0;

      // Names are compared case-insensitively; "jan8" and "ean8" are the same symbology, as are
      // "jan13" and "ean13".
      if (symbology != null)
      {
         if (symbology.equalsIgnoreCase("upca")) { symbologyCode = PTR_BCS_UPCA; requiredLength = 12; }
         else if (symbology.equalsIgnoreCase("upce")) { symbologyCode = PTR_BCS_UPCE; requiredLength = 12; }
         else if (symbology.equalsIgnoreCase("jan8")) { symbologyCode = PTR_BCS_EAN8; requiredLength = 8; }
         else if (symbology.equalsIgnoreCase("ean8")) { symbologyCode = PTR_BCS_EAN8; requiredLength = 8; }
         else if (symbology.equalsIgnoreCase("jan13")) { symbologyCode = PTR_BCS_EAN13; requiredLength = 13; }
         else if (symbology.equalsIgnoreCase("ean13")) { symbologyCode = PTR_BCS_EAN13; requiredLength = 13; }
         else if (symbology.equalsIgnoreCase("tf")) { symbologyCode = PTR_BCS_TF; }
         else if (symbology.equalsIgnoreCase("itf")) { symbologyCode = PTR_BCS_ITF; }
         else if (symbology.equalsIgnoreCase("codabar")) { symbologyCode = PTR_BCS_Codabar; }
         else if (symbology.equalsIgnoreCase("code39")) { symbologyCode = PTR_BCS_Code39; }
         else if (symbology.equalsIgnoreCase("code93")) { symbologyCode = PTR_BCS_Code93; }
         else if (symbology.equalsIgnoreCase("code128")) { symbologyCode = PTR_BCS_Code128; }
         else if (symbology.equalsIgnoreCase("upca_s")) { symbologyCode = PTR_BCS_UPCA_S; }
         else if (symbology.equalsIgnoreCase("upce_s")) { symbologyCode = PTR_BCS_UPCE_S; }
         else if (symbology.equalsIgnoreCase("upcd1")) { symbologyCode = PTR_BCS_UPCD1; }
         else if (symbology.equalsIgnoreCase("upcd2")) { symbologyCode = PTR_BCS_UPCD2; }
         else if (symbology.equalsIgnoreCase("upcd3")) { symbologyCode = PTR_BCS_UPCD3; }
         else if (symbology.equalsIgnoreCase("upcd4")) { symbologyCode = PTR_BCS_UPCD4; }
         else if (symbology.equalsIgnoreCase("upcd5")) { symbologyCode = PTR_BCS_UPCD5; }
         else if (symbology.equalsIgnoreCase("ean8_s")) { symbologyCode = PTR_BCS_EAN8_S; }
         else if (symbology.equalsIgnoreCase("ean13_s")) { symbologyCode = PTR_BCS_EAN13_S; }
         else if (symbology.equalsIgnoreCase("ean128")) { symbologyCode = PTR_BCS_EAN128; }
         else if (symbology.equalsIgnoreCase("ocra")) { symbologyCode = PTR_BCS_OCRA; }
         else if (symbology.equalsIgnoreCase("ocrb")) { symbologyCode = PTR_BCS_OCRB; }
         else if (symbology.equalsIgnoreCase("pdf417")) { symbologyCode = PTR_BCS_PDF417; }
         else if (symbology.equalsIgnoreCase("maxicode")) { symbologyCode = PTR_BCS_MAXICODE; }
      }

      // Fixed-length symbologies cut longer data to the required length and pad shorter data with
      // leading zeros up to one less than it. Example: UPC-A "12345" becomes "00000012345" (11
      // digits), and data of 11 or 12 digits is left unchanged.
      if (requiredLength != 0)
      {
         if (str.length() > requiredLength)
         {
            str = str.substring(0, requiredLength);
         }
         else
         {
            while (str.length() < requiredLength - 1)
               str = "0" + str;
         }
      }

      for (int i = 0; i < 3; i++)
      {
         if ((context.station & deviceStation[i]) != 0 && canPrintBarcode[i])
         {
            getConch();
            try
            {
               // Forced sizes win; otherwise format units are scaled, so height 40 at factor 1.5
               // becomes 60.
               int w = (forceBarcodeWidth != 0) ? forceBarcodeWidth :
                  (int)((float)width * widthScaleFactor[i]);

               int h = (forceBarcodeHeight != 0) ? forceBarcodeHeight :
                  (int)((float)height * heightScaleFactor[i]);

               debug(DEBUG_VERBOSE, "printBarCode(" + deviceStation[i] +
                  "," + str + "," + symbologyCode +
                  "," + h + "," + w +
                  "," + alignCode +
                  "," + PTR_BC_TEXT_BELOW + ")");
               // The JavaPOS argument order puts height before width. The text line under the code
               // depends on barcodeText.
               posPrinterDriver.printBarCode(deviceStation[i], str, symbologyCode, h, w, alignCode,
                  barcodeText ? PTR_BC_TEXT_BELOW : PTR_BC_TEXT_NONE);
            }
            catch (JposException e)
            {
               // Barcode driver errors are only logged.
               debug(DEBUG_EXCEPTION, "barcode error " + e.toString());
            }
            finally
            {
               freeConch();
            }
         }
      }
   }


   /**
    * A command without parameters; "width" then falls back to the default line chars.
    */
   public void command (String name) throws PrinterException
   {
      commandEx(name, new Hashtable());
   }


   /**
    * Every branch is tested in turn, and most act only when their station is in the current
    * context.
    */
   public void commandEx(String name, Hashtable params) throws PrinterException
   {
     // Starts the cut countdown. With 0 lines to the cut it cuts at once; otherwise endOfLine cuts
     // when the count reaches 0.
     if ((name.equalsIgnoreCase("cut") || name.equalsIgnoreCase("receipt_cut")) &&
           (context.station & PTR_S_RECEIPT) != 0)
      {
         pendingLinesToPaperCut = (overrideLinesToPaperCut > 0) ? overrideLinesToPaperCut : linesToPaperCut;
         if (pendingLinesToPaperCut == 0)
            cutPaper();
      }

      // Keeps the next empty journal line and ends the current line, so a blank line is printed on
      // the journal.
      if ((name.equalsIgnoreCase("blank") || name.equalsIgnoreCase("journal_blank")) &&
           (context.station & PTR_S_JOURNAL) != 0)
      {
         printJournalBlank = true;
         endOfLine();
      }

      // Buffered text is sent before the insertion prompt. Nothing happens when a slip is already
      // in.
      if ((name.equalsIgnoreCase("insert") || name.equalsIgnoreCase("slip_insert")) &&
           (context.station & PTR_S_SLIP) != 0)
      {
         if(!slipIn)
         {
            flushBuffer();
            ensureSlipIn();
         }
      }

      // Buffered text is sent before the removal prompt, and the slip is marked out afterwards.
      if ((name.equalsIgnoreCase("eject") || name.equalsIgnoreCase("slip_eject")) &&
           (context.station & PTR_S_SLIP) != 0)
      {
         if(slipIn)
         {
            flushBuffer();
            doInsertionOrRemoval(false);
            slipIn = false;
         }
      }

      // Only records the request; rotatePrinting applies it when text is next written.
      if (name.equalsIgnoreCase("sideways") &&
           (context.station & PTR_S_SLIP) != 0)
      {
         sidewaysPrinting = true;
      }

      if (name.equalsIgnoreCase("end_sideways") &&
           (context.station & PTR_S_SLIP) != 0)
      {
         sidewaysPrinting = false;
      }

      // Sets both the lasting and the current alignment, so the line in progress is aligned too.
      if (name.equalsIgnoreCase("centre") || name.equalsIgnoreCase("center"))
      {
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
               this.lineCharacteristic[i] = this.currentLineCharacteristic[i] = CENTRED;
         }
      }

      if (name.equalsIgnoreCase("right"))
      {
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
               this.lineCharacteristic[i] = this.currentLineCharacteristic[i] = RIGHT_ALIGNED;
         }
      }

      // Clears only the lasting alignment, so the current line keeps its alignment until
      // endOfLine.
      if (name.equalsIgnoreCase("/centre") || name.equalsIgnoreCase("/center") ||
          name.equalsIgnoreCase("/right"))
      {
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
               this.lineCharacteristic[i] = LEFT_ALIGNED;
         }
      }

      // The "chars" parameter may be a Number or a numeric string; anything else makes parseInt
      // throw. It is capped at the station maximum, so 64 with a maximum of 56 becomes 56.
      if (name.equalsIgnoreCase("width"))
      {
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
            {
               int j = defaultFontSize[i];
               Object obj = params.get("chars");
               if (obj instanceof Number)
                  j = ((Number)obj).intValue();
               else if (obj != null)
                  j = Integer.parseInt(obj.toString());
               if (j > maxFontSize[i])
                  j = maxFontSize[i];
               this.lineWidth[i] = this.currentLineWidth[i] = j;
            }
         }
      }

      // A lasting width of 0 means endOfLine restores the default after the current line.
      if (name.equalsIgnoreCase("/width"))
      {
         for (int i = 0; i < 3; i++)
         {
            if ((context.station & deviceStation[i]) != 0)
               this.lineWidth[i] = 0;
         }
      }
   }


   /**
    * Ends a partly built line and clears the sideways request; the driver rotation is undone by
    * rotatePrinting the next time text is written.
    */
   public void endOfJob() throws PrinterException
   {
      if (currentPixel > 0)
         endOfLine();
      sidewaysPrinting = false;
   }


   /**
    * Receives converted text for the current line. It sends buffered lines when the station
    * changes, makes sure a slip is in, applies rotation and emits attribute escapes before the
    * text.
    */
   protected void outputConvertedData (String data) throws PrinterException
   {
      // buffer holds output for one station mask only, so a different mask forces a flush first.
      if (this.bufferStation != context.station)
         flushBuffer();

      if ((context.station & PTR_S_SLIP) != 0)
         ensureSlipIn();

      rotatePrinting();

      for (int i = 0; i < 3; i++)
      {
         if ((context.station & deviceStation[i]) != 0)
         {
            // A change of attributes emits the reset and then one escape for each set bit.
            // Example: BOLD|RED (0x41) emits escapeSet[0] and escapeSet[6].
            if (this.characteristic != this.stationCharacteristic[i])
            {
               if (this.characteristic != 0)
                  this.lineBuffer.append(this.escapeReset);

               for (int j = 0; j < this.escapeSet.length; j++)
               {
                  if ((this.stationCharacteristic[i] & (1 << j)) != 0)
                     this.lineBuffer.append(this.escapeSet[j]);
               }

               this.characteristic = this.stationCharacteristic[i];
            }

            // Any double-height attribute makes this line count as two for the receipt cut
            // countdown.
            if ((this.characteristic & (DOUBLE_HEIGHT | DOUBLE_WIDTH_HEIGHT)) != 0)
               doubleHeight = true;
         }
      }

      lineBuffer.append(data);

      this.bufferStation = context.station;
   }


   protected void selectCodePage (int codePage, boolean ignoreErrors) throws PrinterException
   {
      // Buffered text is sent first so it prints in the old character set.
      flushBuffer();
      try
      {
         posPrinterDriver.setCharacterSet(codePage);
      }
      catch (JposException e)
      {
         // Driver errors are turned into a PrinterException unless the caller asked to ignore
         // them.
         if (!ignoreErrors)
            convertError(e);
      }
   }


   /*******************************************************************************
    * Flushes the buffered lines, which are then
    * printed on the station they were written for.
    */
   protected void flushBuffer() throws PrinterException
   {
      int spacing = 0;

      // Nothing buffered means no driver access at all.
      if (this.buffer.length() == 0)
         return;

      getConch();
      try
      {
         // After a slip removal, print this buffer with the receipt line
         // spacing reduced by one, then restore it.

         if (reallyWeirdFix)
         {
            // One-shot after a slip removal: the receipt line spacing is lowered by one for this
            // flush and restored in finally, but only when the value read was greater than zero.
            reallyWeirdFix = false;
            spacing = posPrinterDriver.getRecLineSpacing();
            try
            {
               posPrinterDriver.setRecLineSpacing(spacing - 1);
            }
            catch (JposException e) {}
         }

         // Select the printing station

         switch (this.bufferStation)
         {
            // Single stations print through the requestor, and direction becomes true only after
            // slip output.
            case PTR_S_RECEIPT:
            case PTR_S_JOURNAL:
            case PTR_S_SLIP:
               pppr.requestPrintNormal(posPrinterDriver, this.bufferStation, this.buffer.toString());
               direction = (this.bufferStation == PTR_S_SLIP);
               break;
            case PTR_S_JOURNAL_RECEIPT:
            case PTR_S_JOURNAL_SLIP:
            case PTR_S_RECEIPT_SLIP:
               // Combined masks match the JavaPOS pair constants, since they are sums of the
               // single station bits. printTwoNormal gets the whole buffer as the first station's
               // data and an empty string as the second.
               if (!suppressSharedPrinting && !sidewaysPrinting)
               {
                  posPrinterDriver.printTwoNormal(this.bufferStation, this.buffer.toString(), "");
               }
               else
               {
                  // Walk the stations in alternating directions
                  int i = direction ? 0 : 2;
                  // Sequentially, direction true walks receipt, journal, slip; false walks slip to
                  // receipt. Example: after a slip-only flush (direction true) a receipt and slip
                  // buffer prints receipt first, and the next one prints slip first.
                  do
                  {
                     if ((this.bufferStation & deviceStation[i]) != 0)
                     {
                        pppr.requestPrintNormal(posPrinterDriver, deviceStation[i], this.buffer.toString());
                     }
                  }
                  while (direction ? ++i <= 2 : --i >= 0);
                  direction = !direction;
               }
               break;
         }
      }

      catch (JposException e)
      {
         // Turns the driver error into a PrinterException and throws it.
         convertError(e);
      }

      finally
      {
         if (spacing > 0)
         {
            try
            {
               posPrinterDriver.setRecLineSpacing(spacing);
            }
            catch (JposException e) {}
         }

         // The buffer is discarded even after an error. run() reprints by executing the jobs
         // again, not by resending this text.
         characteristic = 0;
         freeConch();
         buffer = new StringBuffer();
         bufferLineCount = 0;
      }
   }


   protected void rotatePrinting() throws PrinterException
   {
      // Acts only when the requested state differs from the last one sent and the slip can rotate
      // at all; without either capability nothing changes.
      if (printingRotated != sidewaysPrinting)
      {
         if (slipCanRotateLeft || slipCanRotateRight)
         {
            flushBuffer();
            getConch();
            try
            {
               if (sidewaysPrinting)
               {
                  // Uses the preferred direction when supported, otherwise the other one.
                  if (slipRotateLeft)
                     posPrinterDriver.rotatePrint(PTR_S_SLIP, slipCanRotateLeft ? PTR_RP_LEFT90 : PTR_RP_RIGHT90);
                  else
                     posPrinterDriver.rotatePrint(PTR_S_SLIP, slipCanRotateRight ? PTR_RP_RIGHT90 : PTR_RP_LEFT90);
                  printingRotated = true;
               }
               else
               {
                  try
                  {
                     // On failure to return to normal, pending output is cleared and the state is
                     // still marked unrotated. The error is rethrown unless ignoreRotateError is
                     // set.
                     posPrinterDriver.rotatePrint(PTR_S_SLIP, PTR_RP_NORMAL);
                     printingRotated = false;
                  }
                  catch (JposException e)
                  {
                     posPrinterDriver.clearOutput();
                     printingRotated = false;
                     if (!ignoreRotateError)
                        throw e;
                  }
               }
            }
            catch (JposException e)
            {
               convertError(e);
            }
            finally
            {
               freeConch();
            }
         }
      }
   }


   /**
    * Does nothing without a cutter. Otherwise it sends buffered text, then cuts.
    */
   protected void cutPaper() throws PrinterException
   {
      if (!canCutPaper)
         return;

      flushBuffer();
      getConch();

      try
      {
         // A busy driver is asked again immediately, with no pause, until the cut is accepted or
         // fails another way.
         while (true)
         {
            boolean busy = false;

            // First try to cut at a specified percentage.
            debug(DEBUG_VERBOSE, "cutPaper(" + cutPercentage + ")");
            try
            {
               posPrinterDriver.cutPaper(cutPercentage);
            }
            catch (JposException e)
            {
               // An illegal partial cut is retried once as a full cut; if that fails too, the
               // error propagates. Example: 90 rejected as illegal leads to
               // cutPaper(PTR_CP_FULLCUT).
               if (cutPercentage != PTR_CP_FULLCUT && e.getErrorCode() == JPOS_E_ILLEGAL)
               {
                  // Partial cut rejected, so fall back to a full cut.
                  posPrinterDriver.cutPaper(PTR_CP_FULLCUT);
               }
               else if (e.getErrorCode() == JPOS_E_BUSY)
               {
                  // Printer busy, so try the cut again.
                  debug(DEBUG_NORMAL, "JPOS report busy status. Trying cut again!");
                  busy = true;
               } else
               {
                  // Any other driver error goes to convertError below.
                  throw e;
               }
            }
            if (!busy)
            {
               break;
            }
         }
      }

      catch (JposException e)
      {
         convertError(e);
      }

      finally
      {
         freeConch();
      }
   }


   /**
    * Raises a NonFatalException with retry set only when a near-end flag turns true. The flag
    * flips before the throw, so the next check passes and run() retries the batch. Only one
    * station is reported per call, in receipt, journal, slip order; a second low station is
    * reported on the next check.
    */
   protected void checkPaperLow() throws PrinterException
   {
      getConch();
      try
      {
         if ((context.station & PTR_S_RECEIPT) != 0)
         {
            if (receiptLow != posPrinterDriver.getRecNearEnd())
            {
               receiptLow = !receiptLow;
               if (receiptLow)
                  throw new NonFatalException(PrinterException.RECEIPT_LOW, "ReceiptLow", true);
            }
         }

         if ((context.station & PTR_S_JOURNAL) != 0)
         {
            if (journalLow != posPrinterDriver.getJrnNearEnd())
            {
               journalLow = !journalLow;
               if (journalLow)
                  throw new NonFatalException(PrinterException.JOURNAL_LOW, "JournalLow", true);
            }
         }

         // The slip near-end state is read only while a slip is in.
         if (slipIn && (context.station & PTR_S_SLIP) != 0)
         {
            if (slipLow != posPrinterDriver.getSlpNearEnd())
            {
               slipLow = !slipLow;
               if (slipLow)
                  throw new NonFatalException(PrinterException.SLIP_LOW, "SlipLow", true);
            }
         }
      }

      catch (JposException e)
      {
         convertError(e);
      }

      finally
      {
         freeConch();
      }
   }


   // Slip handling

   private void ensureSlipIn() throws PrinterException
   {
      // With a sensor, an empty slip station cancels the inserted state so the user is asked
      // again.
      try
      {
         if (canSenseSlip && posPrinterDriver.getSlpEmpty())
            slipIn = false;
      }
      catch (JposException e)
      {
         convertError(e);
      }

      // slipIn becomes true only after the insertion returns normally; a cancel throws first and
      // leaves it false.
      if (!slipIn)
      {
         doInsertionOrRemoval(true);
         slipIn = true;
         slipLow = false;
      }
   }


   /**
    * Shows a prompt, if interactive, and polls the driver until the slip is inserted or removed,
    * the user cancels, or an error occurs. It then ends the insertion or removal and throws on a
    * cancel or an error.
    */
   protected void doInsertionOrRemoval(boolean insertion) throws PrinterException
   {
      JposException exception = null;
      boolean succeeded = false;
      boolean cancelled = false;
      IMessageBox messageBox = null;
      MessageBoxDialog dialog = null;

      // Before removal, sideways printing is turned off and undone on the driver, and the next
      // flush gets the reduced receipt spacing.
      if (!insertion)
      {
         sidewaysPrinting = false;
         rotatePrinting();
         this.reallyWeirdFix = true;
      }

      getConch();

      int retCode = 0;
      // Insertion prompts offer Cancel; removal prompts offer no button by default.
      int flags = insertion ? IMessageBox.CANCEL : IMessageBox.NONE; // prompt flags

      try
      {
         // An OK button is added when the slip cannot be sensed or insertion is not polled,
         // because the user's answer is then the only signal.
         if (!canSenseSlip || (insertion && !insertListenForSlip))
            flags |= IMessageBox.OK;

         // Create the dialog box

         if (interactive)
         {
             try
             {
                try
                {
                    // Looks up the "POSPrinterMessageBox" support first and "MessageBox" second.
                    // If that lookup or showMessage throws PosException, the MessageBoxDialog
                    // below is used.
                    messageBox = (IMessageBox)((IPosEngine)Configuration.getConfigInfo()).getSupport("POSPrinterMessageBox", getAppletContext());
                }
                catch(PosException e)
                {
                    messageBox = (IMessageBox)((IPosEngine)Configuration.getConfigInfo()).getSupport("MessageBox", getAppletContext());
                }

                messageBox.showMessage(insertion ? context.insertMessage : context.removeMessage, null,
                    context.title, flags, formatDirectory, false);

             }
             catch(PosException pe)
             {
                 // The dialog is named after formatDirectory, or the device name when that is
                 // null.
                 dialog = new MessageBoxDialog(this, formatDirectory == null ? getName():formatDirectory, false,
                     width, height, insertion ? context.insertMessage : context.removeMessage, null,
                     context.title, flags, langInfo[SLIP], audioClip);

                 dialog.show();
             }

         }

         try
         {
            // Poll for events

            while (!succeeded && !cancelled && exception == null)
            {
               // Polls the driver when not interactive, for removal, or for insertion with
               // listening on.
               succeeded = false;

               if (!interactive || !insertion || (insertion && insertListenForSlip))
               {
                  try
                  {
                     succeeded = checkForSlip(insertion);
                  }
                  catch (JposException e)
                  {
                     exception = e;
                  }
               }

               // Otherwise the prompt's answer decides. OK or YES counts, but with a sensor it is
               // checked again and the prompt is shown again if the slip is not where it should
               // be.
               if (!succeeded && exception == null)
               {
                  if (messageBox != null)
                  {
                     retCode = messageBox.getRetCode();
                     succeeded = retCode == IMessageBox.OK || retCode == IMessageBox.YES;
                     if (succeeded && canSenseSlip)
                     {
                        try
                        {
                           succeeded = checkForSlip(insertion);
                        }
                        catch (JposException e)
                        {
                           exception = e;
                        }
                        if (!succeeded)
                           messageBox.showMessage(insertion ? context.insertMessage : context.removeMessage,
                              null, context.title, flags, formatDirectory, false);
                     }
                  }
                  else if (dialog != null)
                  {
                     retCode = dialog.getRetcode();
                     succeeded = retCode == IMessageBox.OK || retCode == IMessageBox.YES;
                     if (succeeded && canSenseSlip)
                     {
                        try
                        {
                           succeeded = checkForSlip(insertion);
                        }
                        catch (JposException e)
                        {
                           exception = e;
                        }
                        if (!succeeded)
                           dialog.show();
                     }
                  }
                  else
                  {
                     // With no prompt at all, which happens only when not interactive, one failed
                     // check is still treated as success.
                     succeeded = true;
                  }
               }

               // CANCEL or NO from the prompt ends the loop as cancelled.
               if (!succeeded)
               {
                  if (messageBox != null)
                  {
                     retCode = messageBox.getRetCode();
                     cancelled = retCode == IMessageBox.CANCEL || retCode == IMessageBox.NO;
                  }
                  else if (dialog != null)
                  {
                     retCode = dialog.getRetcode();
                     cancelled = retCode == IMessageBox.CANCEL || retCode == IMessageBox.NO;
                  }
               }

               if (!(succeeded || cancelled))
               {
                  try
                  {
                     // Polls every 100 ms while waiting.
                     Thread.sleep(100);
                  }
                  catch (InterruptedException e) {}
               }

               // Insertion ends unless it failed with abortInsertionOnError set; removal always
               // ends.
               if (succeeded || cancelled || exception != null)
               {
                  try
                  {
                     debug(DEBUG_VERBOSE, insertion ? "endInsertion()" : "endRemoval()");
                     if (insertion)
                     {
                        if (succeeded || !abortInsertionOnError)
                           posPrinterDriver.endInsertion();
                     }
                     else
                     {
                        posPrinterDriver.endRemoval();
                     }
                  }
                  catch (JposException e)
                  {
                     debug(DEBUG_EXCEPTION, "endInsertion/endRemoval error: " + e.toString());

                     // End errors matter only after success. Illegal is ignored. SLP_EMPTY after
                     // insertion, or SLP_FORM after removal, means the slip is not where expected,
                     // so the loop carries on; any other code ends it with that error.
                     if (succeeded)
                     {
                        switch (e.getErrorCode())
                        {
                           case JPOS_E_ILLEGAL:
                              // ignored
                              break;

                           case JPOS_E_EXTENDED:
                              switch (e.getErrorCodeExtended())
                              {
                                 case JPOS_EPTR_SLP_EMPTY:
                                    if (insertion)
                                       succeeded = false;
                                    else
                                       exception = e;
                                    break;

                                 case JPOS_EPTR_SLP_FORM:
                                    if (!insertion)
                                       succeeded = false;
                                    else
                                       exception = e;
                                    break;

                                 default:
                                    exception = e;
                                    break;
                              }
                              break;

                           default:
                              exception = e;
                              break;
                        }
                     }
                  }
               }
            }
         }

         // Make sure the dialog is really, really gone!

         finally
         {
            // Prompts are disposed whatever the loop's outcome.
            if (messageBox != null)
               messageBox.dispose();
            if (dialog != null)
               dialog.dispose();
         }

         // Cancelled -- clear the slip station with a removal

         if (cancelled)
         {
            // A cancel clears the slip station with an immediate removal and resets the line
            // position; errors here are ignored.
            try
            {
               posPrinterDriver.beginRemoval(0);
               posPrinterDriver.endRemoval();
               doubleHeight = false;
               currentPixel = 0;
               nextPixel = 0;
            }
            catch(JposException e)
            {
            }
         }

         // A driver error is reported before the cancel, and convertError always throws.
         if (exception != null)
            convertError(exception);

         // A user cancel is non-fatal and not retried.
         if (cancelled)
            throw new NonFatalException(PrinterException.USER_CANCELLED, "UserCancelled", false);
      }

      finally
      {
         freeConch();
      }
   }


   /**
    * Starts an insertion (1000 ms wait) or a removal (waits without limit) and reports whether the
    * slip is now in or out. Illegal, failure and timeout codes mean "not yet"; codes not listed
    * are rethrown.
    */
   protected boolean checkForSlip(boolean insertion) throws JposException
   {
      boolean succeeded = false;

      try
      {
         debug(DEBUG_VERBOSE, insertion ? "beginInsertion()" : "beginRemoval()");
         if (insertion)
            posPrinterDriver.beginInsertion(1000);
         else
            posPrinterDriver.beginRemoval(JPOS_FOREVER);
         succeeded = true;
      }
      catch (JposException e)
      {
         switch (e.getErrorCode())
         {
            case JPOS_E_ILLEGAL:
            case JPOS_E_FAILURE:
            case JPOS_E_TIMEOUT:
               break;

            case JPOS_E_EXTENDED:
               switch (e.getErrorCodeExtended())
               {
                  // During removal an empty slip station already counts as removed.
                  case JPOS_EPTR_SLP_EMPTY:
                     if (!insertion)
                        succeeded = true;
                     break;

                  // During insertion a form already present counts as inserted.
                  case JPOS_EPTR_SLP_FORM:
                     if (insertion)
                        succeeded = true;
                     break;
               }
               break;

            default:
               debug(DEBUG_EXCEPTION, "beginInsertion/beginRemoval error: " + e.toString());
               throw e;
         }
      }

      // The sensor overrides the result unless ignored. Insertion needs it not empty and removal
      // needs it empty, so empty != insertion gives both cases.
      if (canSenseSlip && !ignoreSlipSensor)
      {
         try
         {
            boolean empty = posPrinterDriver.getSlpEmpty();
            succeeded = (empty != insertion);
            debug(DEBUG_VERBOSE, "slip empty " + empty);
         }
         catch (JposException e) {}
      }

      return succeeded;
   }


   /**
    * Always throws a HardwareException, whose retry is false. Extended codes are used when
    * present, and the message key comes from errorDescription.
    */
   protected void convertError(JposException e) throws PrinterException
   {
      debug(DEBUG_EXCEPTION, e.toString());

      int errorCode = e.getErrorCode();
      if (errorCode == JPOS_E_EXTENDED)
         errorCode = e.getErrorCodeExtended();

      String message = errorDescription(errorCode);

      switch (errorCode)
      {
         case JPOS_EPTR_REC_EMPTY: errorCode = PrinterException.RECEIPT_EMPTY; break;
         case JPOS_EPTR_JRN_EMPTY: errorCode = PrinterException.JOURNAL_EMPTY; break;
         // An empty slip also marks the slip as out, so the next slip output prompts again.
         case JPOS_EPTR_SLP_EMPTY: errorCode = PrinterException.SLIP_EMPTY; slipIn = false; break;
         case JPOS_EPTR_COVER_OPEN: errorCode = PrinterException.COVER_OPEN; break;
         // Every code not listed becomes a hardware failure.
         default: errorCode = PrinterException.HARDWARE_FAILURE; break;
      }

      throw new HardwareException(errorCode, message, e);
   }


   // Support methods

   private int charsWidth (char[] data, int start, int len)
   {
      // Returns the display width in characters. len grows by one for each character in the CJK
      // and fullwidth ranges below, so "A" plus one CJK ideograph counts as 3.
      int end = start + len;
      for (int i = start; i < end; i++)
      {
         char c = data[i];
         if ((c >= '\u3000' && c <= '\u33ff') ||
             (c >= '\u4e00' && c <= '\u9fff') ||
             (c >= '\uf900' && c <= '\ufaff') ||
             (c >= '\uff00' && c <= '\uff5f') ||
             (c >= '\uffe0' && c <= '\uffef'))
         {
            len++;
         }
      }
      return len;
   }


   /**
    * Helper method to extract the maximum font value from the POS printer driver string
    * @param s the string returned from posPrinterDriver.getRecLineCharsList()
    */
   private int parseMaxFontSize(String s)
   {
       // Returns the largest entry of a comma-separated list; "42,56" gives 56 and an empty string
       // gives 0. A non-numeric entry throws NumberFormatException.
       int max = 0;
       StringTokenizer tok = new StringTokenizer(s, ",");
       while(tok.hasMoreTokens())
       {
           int i = Integer.parseInt(tok.nextToken().trim());
           if(max < i)
               max = i;
       }

       return max;
   }


   // Printer-specific communication

   public void resetPrinter() throws DeviceException
   {
      try
      {
         // A reset failure is rethrown as a DeviceException carrying the error description and the
         // cause.
         reset();
      }
      catch (JposException e)
      {
         int errorCode = e.getErrorCode();
         if (errorCode == JPOS_E_EXTENDED)
            errorCode = e.getErrorCodeExtended();
         throw new DeviceException(getName(), errorDescription(errorCode), e);
      }
   }


   /**
    * The thread which handles all processing for the device. Format processing is carried
    * out by this thread.
    */
   public void run()
   {
      // disabled is set after a fatal error no listener cleared. While it is set, batches are
      // still taken from the queue but not executed.
      boolean disabled = false;
      // A pair popped while collecting a batch whose Context did not match; it starts the next
      // batch.
      IOutputJob readAheadJob = null;
      Context readAheadContext = null;

      while (true)
      {
         try
         {
            // Wait for something to print, then get it.

            Vector jobs = new Vector();
            synchronized (this)
            {
               // A pending read-ahead pair is used before waiting on the queue.
               if (readAheadJob != null)
               {
                  jobs.addElement(readAheadJob);
                  this.context = readAheadContext;
               }
               else
               {
                  while (printFifo.empty())
                     wait();

                  // Pops the Context and then its job, matching the push order.
                  this.context = (Context)printFifo.pop();
                  jobs.addElement(printFifo.pop());
               }
               readAheadJob = null;
               // Set before the monitor is released, so waitForOutstandingPrinting never sees an
               // idle gap between popping and printing.
               printInProgress = true;
            }

            // Collect following jobs for the same context

            while (true)
            {
               try
               {
                  // Yields so that producers can queue more pairs before the batch is closed.
                  Thread.sleep(0);
               }
               catch (InterruptedException e) {}

               synchronized (this)
               {
                  // Collects following pairs while their Context equals the batch's; the first
                  // different one is kept as the read-ahead.
                  if (printFifo.empty())
                     break;
                  readAheadContext = (Context)printFifo.pop();
                  readAheadJob = (IOutputJob)printFifo.pop();
               }
               // Context.equals compares the station mask and all prompt texts.
               if (readAheadContext.equals(this.context))
                  jobs.addElement(readAheadJob);
               else
                  break;
               // Cleared after the job has joined the batch, so only a pair that failed to match
               // is kept.
               readAheadJob = null;
            }

            // Print the collected jobs, retrying while the error asks for it

            retryIndex = -1;

            // Retry loop. The whole batch is executed again from its first job each time.
            while (true)
            {
               try
               {
                  // Print request

                  if (!disabled)
                  {
                     // Check whether the printer can report low paper indications
                     checkPaperLow();

                     // Each job calls back into the output methods of this class.
                     for (int i = 0; i < jobs.size(); i++)
                        ((IOutputJob)jobs.elementAt(i)).execute(this);

                     // Sends whatever the last lines left in the buffer.
                     flushBuffer();
                  }
                  break;
               }
               catch (PrinterException e)
               {
                  // Error so tell any listeners about it.
                  synchronized ( this )
                  {
                     // Listeners are told in order until one clears the error.
                     for (Enumeration listenerEnum = listeners.elements(); listenerEnum.hasMoreElements(); )
                     {
                        ((IPrinterErrorListener)listenerEnum.nextElement()).printerError(e);
                        if (e.isCleared()) break;
                     }
                     if (!e.isCleared()) 
                     {
                        // Lets waitForOutstandingPrinting return while the error is waiting on the
                        // user.
                        errorInProgress = true;
                        notifyAll();
                     }
                  }

                  // An error no listener cleared is also queued for the input handling.
                  if (!e.isCleared())
                     InputQueue.queueError(e, true);

                  // After a fatal error, reprinted lines get the retry indicator. Non-fatal errors
                  // such as low paper and user cancel leave retryIndex and disabled alone.
                  if (!(e instanceof NonFatalException))
                  {
                     retryIndex = 0;
                     if (!e.isCleared())
                        disabled = true;
                  }

                  // Without retry the batch is dropped and the loop waits for the next one.
                  if (!e.getRetry())
                     break;
               }
            }
         }

         // Unlikely error

         catch (ThreadDeath e)
         {
            // ThreadDeath is rethrown so the thread can stop; any other throwable is logged and
            // the loop goes on.
            throw e;
         }
         catch (Throwable e)
         {
            debug(DEBUG_EXCEPTION, e.toString());
         }
         finally
         {
            // Tidy up
            sidewaysPrinting =  false;

            // Marks the loop idle, clears the error flag and wakes threads waiting for printing to
            // finish.
            synchronized ( this )
            {
               printInProgress = false;
               errorInProgress = false;
               notifyAll();
            }
         }
      }
   }


   /*
    * Implementation of the IPrintSize interface
    */

   public String getPrinterName()
   {
      // Reports the fixed device type name.
      return deviceName();
   }


   public void setPrinterName (String value) { /* Not used */ }


   public int printJobSize (String name, IData data)
   {
      // Always reports a job size of 0.
      return 0;
   }


   public int pageSize()
   {
      // Pages are treated as unlimited.
      return java.lang.Integer.MAX_VALUE;
   }


   /**
    * Get the receipt data from the device simulated object.
    * This is only supported on the uk.co.calvanex.system.devsim.POSPrinter
    * and uk.co.calvanex.system.devsim.SwingPOSPrinter objects
    * @return the pending receipt data or blank if not supported for the current simulator
    */
   public String getReceiptData()
   {
      // Waits first so the simulator holds every queued line. Only the two simulator driver
      // classes are recognised; any other driver gives "".
      waitForOutstandingPrinting();

      if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
          return uk.co.calvanex.system.devsim.POSPrinter.getReceiptData();
      else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
          return SwingPOSPrinter.getReceiptData();
      return "";
   }


   /**
    * Get the slip data from the device simulated object.
    * This is only supported on the uk.co.calvanex.system.devsim.POSPrinter
    * and uk.co.calvanex.system.devsim.SwingPOSPrinter objects
    * @return the pending slip data or blank if not supported for the current simulator
    */
   public String getSlipData()
   {
      // Same wait and simulator check as for receipt data.
      waitForOutstandingPrinting();

      if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
          return uk.co.calvanex.system.devsim.POSPrinter.getSlipData();
      else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
          return SwingPOSPrinter.getSlipData();
      return "";
   }


   /**
    * Get the journal data from the device simulated object.
    * This is only supported on the uk.co.calvanex.system.devsim.POSPrinter
    * and uk.co.calvanex.system.devsim.SwingPOSPrinter objects
    * @return the pending journal data or blank if not supported for the current simulator
    */
   public String getJournalData()
   {
      // Same wait and simulator check as for receipt data.
      waitForOutstandingPrinting();

      if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
          return uk.co.calvanex.system.devsim.POSPrinter.getJournalData();
      else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
          return SwingPOSPrinter.getJournalData();
      return "";
   }


   /**
    * Clears simulator data without waiting for queued printing.
    */
   public void clearJournal()
   {
      if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
          uk.co.calvanex.system.devsim.POSPrinter.clearJournal();
      else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
          SwingPOSPrinter.clearJournal();
   }


   public void clearReceipt()
   {
       if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
           uk.co.calvanex.system.devsim.POSPrinter.clearReceipt();
       else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
           SwingPOSPrinter.clearReceipt();
   }


   public void clearSlip()
   {
       if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
           uk.co.calvanex.system.devsim.POSPrinter.clearSlip();
       else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
           SwingPOSPrinter.clearSlip();
   }


   /**
    * Simulator-only fault injection; with any other driver the call does nothing.
    */
   public void setCoverOpen(boolean coverOpen)
   {
       if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
           uk.co.calvanex.system.devsim.POSPrinter.setCoverOpen(coverOpen);
       else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
           SwingPOSPrinter.setCoverOpen(coverOpen);
   }


   public void setPaperJam(boolean paperJam)
   {
       if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
           uk.co.calvanex.system.devsim.POSPrinter.setPaperJam(paperJam);
       else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
           SwingPOSPrinter.setPaperJam(paperJam);
   }


   public void setReceiptPaperEmpty(boolean paperEmpty)
   {
       if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
           uk.co.calvanex.system.devsim.POSPrinter.setReceiptEmpty(paperEmpty);
       else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
           SwingPOSPrinter.setReceiptEmpty(paperEmpty);
   }


   public void setReceiptPaperLow(boolean paperLow)
   {
       if(jposClass.equals("uk.co.calvanex.system.devsim.POSPrinter"))
           uk.co.calvanex.system.devsim.POSPrinter.setReceiptLow(paperLow);
       else if(jposClass.equals("uk.co.calvanex.system.devsim.SwingPOSPrinter"))
           SwingPOSPrinter.setReceiptLow(paperLow);
   }


   /**
    * Printer error raised by this device, usually from a JavaPOS failure.
    */
   public class HardwareException extends PrinterException
   {
      /**
       * False unless set, so errors built by convertError are never retried.
       */
      private boolean retry;

      public HardwareException(int errorCode, String message, Throwable detail)
      {
         // The exception carries the outer device's name.
         super(POSPrinter.this.getName(), message, errorCode, detail);
      }

      public boolean getRetry()
      {
         return retry;
      }


      public void setRetry (boolean value)
      {
         retry = value;
      }


      public void printForm (String name) throws PrinterException
      {
         printData(name, null, false);
      }


      /**
       * Runs the named format for each station in the current context, one station at a time.
       * context.station is narrowed to the single station during each job and restored in finally.
       * Formats are looked up by the hardware-specific name first and the plain name second.
       */
      public void printData (String name, IData data, boolean start) throws PrinterException
      {
         PrinterEvent event = new PrinterEvent(this, name, data, start);
         int saveStation = POSPrinter.this.context.station;
         try
         {
            for (int i = 0; i < 3; i++)
            {
               if ((saveStation & POSPrinter.this.deviceStation[i]) != 0)
               {
                  IOutputJob job =
                     FormatController.getOutputJob(POSPrinter.this.printerDependentName[i],
                        event, POSPrinter.this.langInfo[i]);
                  if (job == null)
                     job =
                        FormatController.getOutputJob(POSPrinter.this.deviceName[i],
                           event, POSPrinter.this.langInfo[i]);
                  if (job != null)
                  {
                     POSPrinter.this.context.station = POSPrinter.this.deviceStation[i];
                     job.execute(POSPrinter.this);
                  }
               }
            }
         }
         finally
         {
            POSPrinter.this.context.station = saveStation;
         }
      }
   }


   public class NonFatalException extends HardwareException
   {
      public NonFatalException(int errorCode, String message, boolean retry)
      {
         // Always carries the given retry flag and no cause. run() neither disables printing nor
         // marks retries for these.
         super(errorCode, message, null);
         setRetry(retry);
      }
   }


   /**
    * Key identifying a stored bitmap by file, printed width and alignment. It is used for slot
    * comparisons and as the usage-count key.
    */
   public class SaveBitmap
   {
      private final String filename;
      private final int width;
      private final int align;

      public SaveBitmap(String filename, int width, int align)
      {
         this.filename = filename;
         this.width = width;
         this.align = align;
      }

      /**
       * Equal only when file name, width and alignment all match, so the same file at another
       * width needs a new slot.
       */
      public boolean equals(Object obj)
      {
         return obj instanceof SaveBitmap &&
            ((SaveBitmap)obj).filename.equals(this.filename) &&
            ((SaveBitmap)obj).width == this.width &&
            ((SaveBitmap)obj).align == this.align;
      }

      /**
       * Hashes the file name only, which stays consistent with equals.
       */
      public int hashCode()
      {
         return this.filename.hashCode();
      }

      /**
       * Stores the usage count plus one.
       */
      void touch()
      {
         bitmapUsageLru.put(this, new Integer(usage() + 1));
      }

      /**
       * Returns 0 when no count is stored.
       */
      int usage()
      {
         Integer i = (Integer)bitmapUsageLru.get(this);
         return i == null ? 0 : i.intValue();
      }
   }


   /**
    * Queue entry describing where a job prints and which slip prompt texts it uses. The texts are
    * copied from the device when the entry is created.
    */
   public class Context
   {
      public int station;
      public String title;
      public String insertMessage;
      public String removeMessage;

      public Context(int station)
      {
         this.station = station;
         this.title = POSPrinter.this.title;
         this.insertMessage = POSPrinter.this.insertMessage;
         this.removeMessage = POSPrinter.this.removeMessage;
      }

      /**
       * Two contexts match only when the station mask and all three texts match, with nulls equal
       * only to nulls. run() batches jobs on this.
       */
      public boolean equals(Object obj)
      {
         if (!(obj instanceof Context))
            return false;
         Context other = (Context)obj;

         if (this.station != other.station)
            return false;

         if (this.title == null)
         {
            if (other.title != null)
               return false;
         }
         else if (!this.title.equals(other.title))
            return false;

         if (this.insertMessage == null)
         {
            if (other.insertMessage != null)
               return false;
         }
         else if (!this.insertMessage.equals(other.insertMessage))
            return false;

         if (this.removeMessage == null)
         {
            if (other.removeMessage != null)
               return false;
         }
         else if (!this.removeMessage.equals(other.removeMessage))
            return false;

         return true;
      }

      public int hashCode()
      {
         // A constant hash stays consistent with equals.
         return 0;
      }
   }
}
