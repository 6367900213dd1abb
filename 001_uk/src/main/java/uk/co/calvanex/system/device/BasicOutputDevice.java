/*
 * Turns printer events addressed to this device into output jobs and runs them one at a time on a
 * worker thread, converting text into the printer's code pages on the way. printNotification
 * builds a job and queues it on printFifo, or holds it in bufferFifo while buffering is on; a
 * buffer END moves the held jobs across and wakes the worker. run waits on this object's monitor
 * for a job and for any pause to end, then passes this device to the job's execute, which drives
 * the drawing methods. Subclasses call initializeCodePages before convertCodePage, which switches
 * code pages per run of characters and hands the bytes to outputConvertedData.
 */
package uk.co.calvanex.system.device;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.StringTokenizer;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * Abstract Output Device.
 *
 * This class is responsible for maintaining the output FIFO and
 * worker thread. Buffering is also managed.
 * <p>
 * Overriding devices must implement the device specific printing
 * operations: <code>drawString</code>, <code>tab</code>,
 * <code>endOfLine</code>, <code>command</code>, <code>bitmap</code>,
 * <code>barcode</code>, <code>setOutputFont</code>,
 * <code>setOutputColor</code>, <code>setUnderlined</code> and
 * <code>outputConvertedData</code>.  For devices that need optional input
 * convertion also to implement <code>selectCodePage</code> which directs the
 * device to use a new character set. All these methods are called from the
 * devices thread so there is no need to allow for re-entrancy.
 */
public abstract class BasicOutputDevice extends BasicDevice implements IOutputDevice, IPrintListener, Runnable
{
  protected static final int CHAR_WIDTH = 8;
  protected static final int CHAR_HEIGHT = 16;

  /**
   * When false, a buffer START event leaves buffering off, so jobs go straight to the print queue.
   */
  protected boolean buffered = true;
  protected String langID = "";
  /**
   * Refreshed on start and on each language change, and passed to FormatController when jobs are
   * built.
   */
  protected ILangInfo langInfo;
  /**
   * printFifo feeds the worker thread and bufferFifo holds jobs while buffering is true; the
   * notification methods and run touch them only while holding this object's lock.
   */
  protected Fifo printFifo = new Fifo();
  protected Fifo bufferFifo = new Fifo();
  protected boolean buffering;
  private boolean started = false;
  private boolean automaticPrinting = true;
  private String overrideCodePage = null;
  private boolean deviceExpectsUnicode = true;
  private boolean initializedDeviceExpectsUnicode = false;

  /**
   * Index into the slot arrays below. Configured code pages fill slots 0 to 62 in list order, and
   * slot 63 means no conversion, so text passes through as Unicode chars.
   */
  private int currentCodePageIndex = 63;
  private int kanjiCodePageIndex = 63;
  private int[] codePageNumber = new int[64];
  /**
   * codePageMask[i] is bit i, so slot 63 maps to the sign bit.
   */
  private long[] codePageMask = new long[64];
  private Writer[] conversionWriter = new Writer[64];
  /**
   * Every conversion writer shares this one byte buffer, so it is reset before each conversion.
   */
  private ByteArrayOutputStream conversionBytes = new ByteArrayOutputStream();
  /**
   * Two-level cache indexed by the high and low byte of a char; each entry is a bitmask of the
   * slots that can render that char, and 0 means not yet computed.
   */
  private long[][] characterInfo = new long[256][];

  private PrinterEvent oldEvent = null;
  /**
   * The last two accepted events, kept so restoreNotification can reprint the earlier one.
   */
  private PrinterEvent lastEvent = null;

  private boolean convertCodePage = true;

  private boolean paused = false;

  public boolean getBuffered()
  {
    return buffered;
  }

  public void setBuffered(boolean value)
  {
    buffered = value;
  }

  public String getLangID()
  {
    return langID;
  }

  public void setLangID(String value)
  {
    langID = value;
  }

  public boolean getAutomaticPrinting()
  {
    return automaticPrinting;
  }

  public void setAutomaticPrinting(boolean value)
  {
    automaticPrinting = value;
  }

  public String getOverrideCodePage()
  {
    return overrideCodePage;
  }

  public void setOverrideCodePage(String value)
  {
    overrideCodePage = value;
  }

  public boolean getSingleThreaded()
  {
    return singleThreaded;
  }

  public void setSingleThreaded(boolean value)
  {
    singleThreaded = value;
  }

  public boolean getDeviceExpectsUnicode()
  {
    return deviceExpectsUnicode;
  }

  public void setDeviceExpectsUnicode(boolean value)
  {
    // Only the first call has any effect; later calls cannot change the mode.
    if(!initializedDeviceExpectsUnicode) deviceExpectsUnicode = value;
    initializedDeviceExpectsUnicode = true;
  }

  /**
   * Start (aka Constructor).
   */
  public void start()
  {
    super.start();
    Thread thread = new InstanceThread(this, true);
    thread.start();
    langInfo = displayInterface.getLangInfo(langID);

    displayInterface.addPrintListener(this);
  }

  public void stop()
  {
    super.stop();
    displayInterface.removePrintListener(this);
  }

  public void langNotification(LanguageEvent e)
  {
    langInfo = displayInterface.getLangInfo(langID);
  }

  public synchronized void printNotification(PrinterEvent event)
  {
    if(!event.useDevice(getName())) return;
    // An immediate event clears any pause, so the worker takes the job without waiting for
    // setPaused(false).
    if(event.isImmediate()) paused = false;

    String alias = event.getAlias();
    // An alias on the event selects the format in place of the device name. A null job prints
    // nothing, and the event is not remembered.
    IOutputJob job = FormatController.getOutputJob(alias != null ? alias : getName(), event, langInfo);
    if(job == null) return;

    oldEvent = lastEvent;
    lastEvent = event;

    if(buffering) {
      bufferFifo.push(job);
    } else {
      printFifo.push(job);
      notify();
    }
  }

  public synchronized void restoreNotification(PrinterEvent event)
  {
    if(!event.useDevice(getName())) return;
    // Reprints the event before the last one. printNotification shifts the pair, so repeated calls
    // alternate between the last two events. Nothing happens until a second event has arrived.
    if(oldEvent != null) printNotification(oldEvent);
  }

  public synchronized void printBufferNotification(PrinterBufferEvent event)
  {
    switch(event.getID()) {
      case IPrintingManager.START :
        // START turns buffering on only if this device is configured as buffered.
        buffering = getBuffered();
        break;
      case IPrintingManager.END :
        buffering = false;
        try {
          while(true) printFifo.push(bufferFifo.pop());
        } catch(EmptyFifoException e) {
        }
        notify();
        break;
      case IPrintingManager.DISCARD :
        buffering = false;
        // DISCARD drops only the held jobs; jobs already in printFifo still print.
        bufferFifo.removeAllElements();
        break;
    }
  }

  public abstract void  drawString(String string, int x, int y, boolean wrapSpace) throws PrinterException;

  public abstract void  tab(int type) throws PrinterException;

  public abstract void  endOfLine() throws PrinterException;

  /**
   * The optional operations do nothing by default, so a device ignores what it cannot render.
   */
  public void setOutputFont(Font font) throws PrinterException
  {
  }

  public void setOutputColor(Color color) throws PrinterException
  {
  }

  public void setUnderlined(boolean value) throws PrinterException
  {
  }

  public void bitmap(String filename, int width, int height, int align) throws PrinterException
  {
  }

  public void barcode(String str, int width, int height, int align, String symbology) throws PrinterException
  {
  }

  public void command(String name) throws PrinterException
  {
  }

  public abstract void  endOfJob() throws PrinterException;

  /**
   * Main processing loop.
   */
  public void run()
  {
    while(true) {
      try {
        IOutputJob job;
        //
        // Wait for a job (and for any pause to end) while holding the lock so
        // that notifications are not missed.
        //
        synchronized(this) {
          while(printFifo.empty()) wait();
          while(paused) wait();
          job = (IOutputJob)printFifo.pop();
        }
        // The job runs outside the lock, so new notifications can be queued while it prints.
        job.execute(this);
      } catch(ThreadDeath t) {
        // ThreadDeath is rethrown so that stopping the thread works. Any other failure is logged,
        // and the loop goes on to the next job.
        log.logError(t.toString(), t);
        throw t;
      } catch(Throwable t) {
        log.logError(t.toString(), t);
      }
    }
  }

  protected synchronized void setPaused(boolean paused)
  {
    this.paused = paused;
    // Notifies only on unpause; the worker rechecks paused in its wait loop.
    if(!paused) notify();
  }

  /**
   * Is Code Page Conversion Enabled.
   *
   * @return <code>true</code> iff code page conversion is enabled.
   */
  public boolean isConvertCodePage()
  {
    return convertCodePage;
  }

  /**
   * Set Code Page Conversion Enabled.
   *
   * @param convertCodePage <code>true</code> iff to enable code page
   * conversion.
   */
  public void setConvertCodePage(boolean convertCodePage)
  {
    this.convertCodePage = convertCodePage;
  }

  /**
   * Initialize code pages.
   *
   * @param codePageList Supported code pages (comma separated).
   * @param initialCodePage Initial code page number.
   */
  protected void initializeCodePages(String codePageList, int initialCodePage)
  {
    // With conversion off, only the override code page is selected on the printer, if one is
    // given; no writers or masks are built.
    if(!convertCodePage) {
      if(overrideCodePage != null) {
        try {
          selectCodePage(Integer.parseInt(overrideCodePage), false);
        } catch(NumberFormatException ex) {
          log.logError("Invalid Code Page", ex);
        } catch(PrinterException ex) {
          log.logError("" + ex);
        }
      }
      return;
    }

    // An override replaces the whole supported list.
    if(overrideCodePage != null) codePageList = overrideCodePage;
    StringTokenizer tok = new StringTokenizer(codePageList, ",");
    int i = 0;

    // At most 63 slots are filled, which keeps slot 63 reserved. A code page the JVM cannot encode
    // is skipped without using a slot, so the pages after it move down.
    while(i < 63 && tok.hasMoreTokens()) {
      try {
        int codePage = Integer.parseInt(tok.nextToken().trim());
        //
        // Check that the system supports the Code Page.
        //
        conversionWriter[i] = new OutputStreamWriter(conversionBytes, encodingName(codePage));
        codePageNumber[i] = codePage;
        // The last Kanji-capable page in the list becomes the target for Katakana and CJK
        // ideographs.
        switch(codePage) {
          case 930 :
          case 932 :
          case 935 :
          case 937 :
          case 939 :
          case 942 :
          case 948 :
          case 964 :
            kanjiCodePageIndex = i;
            break;
        }
        // If the initial page is not in the list, current stays at 63.
        if(codePage == initialCodePage) currentCodePageIndex = i;
        i++;
      } catch(UnsupportedEncodingException e) {
      }
    }

    long mask = 0x0001L;

    for(i = 0;i < 64;i++) {
      codePageMask[i] = mask;
      mask <<= 1;
    }

    // If the start slot equals the Kanji slot (including both being 63) and the device wants
    // code-page bytes, the first listed page in this preference order is selected instead. For
    // example, the list "437,850,932" with initial 932 selects 850.
    if(currentCodePageIndex == kanjiCodePageIndex && !deviceExpectsUnicode) {
      int[] prefs = { 1252, 858, 850, 437, 998 };

      for(int j = 0;j < prefs.length;j++) {
        for(i = 0;i < 63;i++) {
          if(codePageNumber[i] == prefs[j]) {
            try {
              selectCodePage(codePageNumber[i], overrideCodePage != null);
              currentCodePageIndex = i;
              return;
            } catch(PrinterException e) {
            }
          }
        }
      }
    }
  }

  /**
   * Perform Code Page Conversion.
   *
   * @param data Text to convert.
   * @exception PrinterException
   */
  protected void convertCodePage(char[] data) throws PrinterException
  {
    convertCodePage(data, 0, data.length);
  }

  /**
   * Perform Code Page Conversion.
   *
   * @param data Text to convert.
   * @param off Offset to start of data.
   * @param len Length of data.
   * @exception PrinterException
   */
  protected void convertCodePage(char[] data, int off, int len) throws PrinterException
  {
    if(!convertCodePage) {
      outputConvertedData(String.valueOf(data).substring(off, off + len));
      return;
    }
    int start = off;
    int end;

    // Example: with current slot 0 and text "a€b", where only slot 1 can render '€', 'a' is output
    // through slot 0, the printer switches to slot 1, and "€b" is output through slot 1, because
    // ASCII keeps the current slot.
    for(end = off;end < off + len;end++) {
      int index = requiredCodePageIndex(data[end]);

      if(index != currentCodePageIndex) {
        //
        // Output buffered data
        //
        if(end > start) outputConvertedData(codePageConversion(data, start, end - start, currentCodePageIndex));
        //
        // Move the printer on to the next code page.
        //
        if(index < 63) selectCodePage(codePageNumber[index], overrideCodePage != null);
        // Moving to slot 63 sends no printer command, so the text that follows passes through as
        // Unicode.
        currentCodePageIndex = index;
        start = end;
      }
    }
    //
    // Flush remaining buffer.
    //
    outputConvertedData(codePageConversion(data, start, end - start, currentCodePageIndex));
  }

  protected abstract void outputConvertedData(String data) throws PrinterException;

  protected abstract void selectCodePage(int codePage, boolean override) throws PrinterException;

  private int requiredCodePageIndex(char c) throws PrinterException
  {
    // ASCII never forces a switch.
    if(c <= 0x007F) return currentCodePageIndex;

    // Katakana and CJK ideographs go straight to the Kanji slot without a round-trip test.
    if(c >= 0x30A0 && c <= 0x30FF || c >= 0x4E00 && c <= 0x9FFF) return kanjiCodePageIndex;

    //
    // The set of code pages able to render each character is worked out once
    // and cached per character.
    //
    int high = (c >> 8) & 0x00FF;
    int low = c & 0x00FF;
    long mask = 0x0000L;
    long[] row = characterInfo[high];

    if(row != null)
      mask = row[low];
    else {
      row = new long[256];
      characterInfo[high] = row;
    }

    if(mask == 0x0000L) {
      // Bit 63 is always set, so a computed mask is never 0. Slot 63 is then the fallback when no
      // configured page can render the char.
      mask = Long.MIN_VALUE;
      long bit = 1;

      // Slots are filled from 0 without gaps, so the first 0 entry marks the end of the configured
      // pages.
      for(int i = 0;i < 63 && codePageNumber[i] != 0;i++) {
        try {
          char[] single = new char[] { c };
          // Round-trip test: encode the char, take the low byte of each output char, and decode
          // with the same charset. The page counts as rendering c only if c alone comes back; a
          // page without c emits its replacement byte, which decodes to something else.
          String converted = codePageConversionImpl(single, 0, 1, i);
          byte[] bytes = new byte[converted.length()];
          converted.getBytes(0, bytes.length, bytes, 0);
          String roundTrip = new String(bytes, encodingName(codePageNumber[i]));
          if(roundTrip.length() == 1 && roundTrip.charAt(0) == c) mask |= bit;
        } catch(UnsupportedEncodingException e) {
        }
        bit <<= 1;
      }
      row[low] = mask;
    }

    //
    // The current code page can render the character, so no change is needed.
    //
    if((mask & codePageMask[currentCodePageIndex]) != 0x0000L) {
      return currentCodePageIndex;
    }

    //
    // Take the first code page that is suitable.
    //
    for(int index = 0;index < 64;index++)
      if((mask & codePageMask[index]) != 0x0000L) {
        return index;
      }
    return 63;
  }

  private String codePageConversion(char[] data, int off, int len, int index)
  {
    // A Unicode device gets the text unchanged, but convertCodePage still issues its
    // selectCodePage calls.
    if(deviceExpectsUnicode) index = 63;
    return codePageConversionImpl(data, off, len, index);
  }

  private String codePageConversionImpl(char[] data, int off, int len, int index)
  {
    if(index != 63) {
      try {
        conversionBytes.reset();
        conversionWriter[index].write(data, off, len);
        conversionWriter[index].flush();
        // toString(0) puts each byte into the low 8 bits of a char, so outputConvertedData gets
        // one char per byte.
        return conversionBytes.toString(0);
      } catch(IOException e) {
      }
    }
    // Slot 63, or a failed write, returns the chars unchanged.
    return new String(data, off, len);
  }

  private String encodingName(int codePage)
  {
    if(codePage == 998) return "ASCII";

    if(codePage == 999) return "Cp1252";

    if(codePage == 932) return "SJIS";

    // Other numbers are padded to three digits: 37 gives Cp037 and 850 gives Cp850.
    if(codePage <= 9) return "Cp00" + codePage;

    if(codePage <= 99) return "Cp0" + codePage;
    return "Cp" + codePage;
  }
}
