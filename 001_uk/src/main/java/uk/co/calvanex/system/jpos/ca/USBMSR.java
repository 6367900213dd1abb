/*
 * Reads magnetic stripe card data as text lines from a USB device file and exposes it through the
 * JavaPOS MSR properties. Enabling the device starts a daemon thread that collects bytes up to
 * each newline and turns each line into an MSRDataEvent. That event splits the raw text into
 * tracks and, when parsing is on, into account, expiry, service code and name fields. The values
 * stay in the event until preDispatch copies them into this service's fields, which the getters
 * return. Lines that fail to decode and read failures are reported as error events.
 */
package uk.co.calvanex.system.jpos.ca;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.services.EventCallbacks;
import jpos.services.MSRService14;

import uk.co.calvanex.system.jpos.BasicService;
import uk.co.calvanex.system.jpos.DecodingException;
import uk.co.calvanex.system.jpos.DispatchedDataEvent;
import uk.co.calvanex.system.jpos.DispatchedErrorEvent;

/**
 * An implementation of a JavaPOS MSR for a USB-based MSR.
 */

public class USBMSR extends BasicService implements MSRService14, MSRConst, JposConst, Runnable
{
  private Thread thread;
  private InputStream inp;

  boolean decodeData = true;
  int errorReportingType = MSR_ERT_CARD;
  boolean parseDecodeData = true;
  int tracksToRead = MSR_TR_1_2_3;

  String accountNumber = "";
  String expirationDate = "";
  String firstName = "";
  String middleInitial = "";
  String serviceCode = "";
  String suffix = "";
  String surname = "";
  String title = "";

  byte[] track1Data = new byte[0];
  byte[] track1DiscretionaryData = new byte[0];
  byte[] track2Data = new byte[0];
  byte[] track2DiscretionaryData = new byte[0];
  byte[] track3Data = new byte[0];

  public void open(String logicalName, EventCallbacks cb) throws JposException
  {
    super.open(logicalName, cb);
    try
    {
      // Opening fails with JPOS_E_NOHARDWARE if the device file cannot be opened; super.open has
      // already run by then.
      inp = new FileInputStream("/dev/usb/msr0");
    }
    catch (IOException e)
    {
      throw new JposException(JPOS_E_NOHARDWARE, e.toString(), e);
    }
  }

  public void close() throws JposException
  {
    super.close();
    try
    {
      // Errors from closing the stream are ignored so that close completes.
      inp.close();
    }
    catch (IOException e)
    {
    }
  }

  public void setDeviceEnabled(boolean deviceEnabled)
  {
    super.setDeviceEnabled(deviceEnabled);
    if (deviceEnabled)
    {
      // Only one reader thread exists at a time; enabling twice does not start a second one.
      if (thread == null)
      {
        thread = new Thread(this, toString());
        thread.setDaemon(true);
        thread.start();
      }
    }
    else
      if (thread != null)
      {
        // Stopping throws ThreadDeath inside run, and the handler there rethrows it so the thread
        // ends.
        thread.stop();
        thread = null;
      }
  }

  public boolean getCapISO()
  {
    return true;
  }

  public boolean getCapJISOne()
  {
    return false;
  }

  public boolean getCapJISTwo()
  {
    return false;
  }

  public String getAccountNumber()
  {
    return accountNumber;
  }

  public boolean getDecodeData()
  {
    return decodeData;
  }

  public void setDecodeData(boolean decodeData)
  {
    this.decodeData = decodeData;
    // Keeps the rule that parsing implies decoding: turning decoding off also turns parsing off,
    // and setParseDecodeData(true) turns decoding back on.
    if (!decodeData)
      parseDecodeData = false;
  }

  public int getErrorReportingType()
  {
    return errorReportingType;
  }

  public void setErrorReportingType(int errorReportingType)
  {
    this.errorReportingType = errorReportingType;
  }

  public String getExpirationDate()
  {
    return expirationDate;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public String getMiddleInitial()
  {
    return middleInitial;
  }

  public boolean getParseDecodeData()
  {
    return parseDecodeData;
  }

  public void setParseDecodeData(boolean parseDecodeData)
  {
    this.parseDecodeData = parseDecodeData;
    if (parseDecodeData)
      decodeData = true;
  }

  public String getServiceCode()
  {
    return serviceCode;
  }

  public String getSuffix()
  {
    return suffix;
  }

  public String getSurname()
  {
    return surname;
  }

  public String getTitle()
  {
    return title;
  }

  public byte[] getTrack1Data()
  {
    return track1Data;
  }

  public byte[] getTrack1DiscretionaryData()
  {
    return track1DiscretionaryData;
  }

  public byte[] getTrack2Data()
  {
    return track2Data;
  }

  public byte[] getTrack2DiscretionaryData()
  {
    return track2DiscretionaryData;
  }

  public byte[] getTrack3Data()
  {
    return track3Data;
  }

  public int getTracksToRead()
  {
    return tracksToRead;
  }

  public void setTracksToRead(int tracksToRead)
  {
    this.tracksToRead = tracksToRead;
  }

  // Implementation starts here

  protected String deviceName()
  {
    return "USB.MSR";
  }

  protected int deviceVersion()
  {
    return 1;
  }

  protected boolean isExclusive()
  {
    return true;
  }

  public void run()
  {
    StringBuffer buffer = new StringBuffer();
    for (;;)
      try
      {
        for (;;)
        {
          // Each byte becomes one char, so values 0 to 255 map to the same char codes.
          int i = inp.read();
          if (i < 0)
            throw new IOException("end of stream");
          if (i == '\n')
          {
            try
            {
              // The tracksToRead and parseDecodeData settings are read when the line is decoded,
              // not when the event is delivered.
              queueDataEvent(new MSRDataEvent(this, buffer.toString()));
            }
            catch (DecodingException e)
            {
              queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JPOS_E_FAILURE, 0));
            }
            // The buffer is cleared whether or not the line decoded, so a bad line does not affect
            // the next one.
            buffer = new StringBuffer();
          }
          else
            buffer.append((char)i);
        }
      }
      catch (ThreadDeath t)
      {
        // Other throwables end the read loop with an error event. ThreadDeath passes through
        // so disabling can end the thread.
        throw t;
      }
      catch (Throwable t)
      {
        // End of stream or any read failure reports one error and ends the thread; because thread
        // stays set, a new reader starts only after disabling and then enabling again.
        queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JPOS_E_FAILURE, 0));
        return;
      }
  }

  public static class MSRDataEvent extends DispatchedDataEvent
  {
    private transient USBMSR owner;

    String accountNumber = "";
    String expirationDate = "";
    String firstName = "";
    String middleInitial = "";
    String serviceCode = "";
    String suffix = "";
    String surname = "";
    String title = "";

    /**
     * Null marks a track not yet seen, so a second start sentinel for the same track can be
     * rejected.
     */
    String track1Data = null;
    String track1DiscretionaryData = "";
    String track2Data = null;
    String track2DiscretionaryData = "";
    String track3Data = null;

    public MSRDataEvent(USBMSR owner, String rawData) throws DecodingException
    {
      super(owner.getEventSource(), 0);
      this.owner = owner;

      int i = 0;
      // Raw text must be a run of '%'…'?' and ';'…'?' blocks in any order. Any other character
      // where a block should start, a missing '?', or a repeated track throws DecodingException.
      // Empty input yields all tracks empty.
      while (i < rawData.length())
      {
        int j;
        switch (rawData.charAt(i++))
        {
        case '%':
          if (track1Data != null)
            throw new DecodingException();
          j = rawData.indexOf('?', i);
          if (j < 0)
            throw new DecodingException();
          track1Data = rawData.substring(i, j);
          i = j+1;
          break;

        case ';':
          if (track2Data != null)
            throw new DecodingException();
          j = rawData.indexOf('?', i);
          if (j < 0)
            throw new DecodingException();
          track2Data = rawData.substring(i, j);
          i = j+1;
          break;

        default:
          throw new DecodingException(); // unexpected start sentinel
        }
      }

      if (track1Data == null)
        track1Data = "";
      if (track2Data == null)
        track2Data = "";
      // Track 3 is never filled from the input, so it is always empty.
      if (track3Data == null)
        track3Data = "";
      // Tracks not selected by tracksToRead are blanked before parsing, so they contribute neither
      // fields nor length.
      if ((owner.getTracksToRead() & MSR_TR_1) == 0)
        track1Data = "";
      if ((owner.getTracksToRead() & MSR_TR_2) == 0)
        track2Data = "";

      if (owner.getParseDecodeData())
      {
        // Track 2 holds the account, '=', four expiry characters, three service code characters
        // and then discretionary data. For example, "1234=56789012345" gives account "1234",
        // expiry "5678", service code "901" and discretionary data "2345". If the account starts
        // with "59", three more characters after '=' are skipped first. Data that is too short
        // keeps the fields already set and leaves the rest at their defaults.
        i = track2Data.indexOf('=');
        if (i > 0)
          try
          {
            accountNumber = track2Data.substring(0, i);
            if (accountNumber.startsWith("59"))
              i += 3;
            expirationDate = track2Data.substring(i+1, i+5);
            serviceCode = track2Data.substring(i+5, i+8);
            track2DiscretionaryData = track2Data.substring(i+8);
          }
          catch (StringIndexOutOfBoundsException e)
          {
          }

        // Format B on track 1 is parsed after track 2, so its account, expiry and service code
        // replace any taken from track 2. The name between the two '^' has the form SURNAME/FIRST
        // MIDDLE.TITLE, so "X/Y Z.T" gives surname "X", first name "Y", middle initial "Z" and
        // title "T".
        if (track1Data.startsWith("B"))
        {
          i = track1Data.indexOf('^');
          int j = track1Data.indexOf('^', i+1);
          if (j > 0)
            try
            {
              accountNumber = track1Data.substring(1, i);
              expirationDate = track1Data.substring(j+1, j+5);
              serviceCode = track1Data.substring(j+5, j+8);
              track1DiscretionaryData = track1Data.substring(j+8);

              // For accounts starting with "59", the name is taken from three characters further
              // past the first '^'.
              if (accountNumber.startsWith("59"))
                i += 3;
              String s = track1Data.substring(i+1, j).trim();
              i = s.indexOf('/');
              if (i > 0)
              {
                surname = s.substring(0, i);
                s = s.substring(i+1);
                i = s.indexOf('.');
                if (i > 0)
                {
                  title = s.substring(i+1);
                  s = s.substring(0, i);
                }
                i = s.indexOf(' ');
                if (i > 0)
                {
                  middleInitial = s.substring(i+1);
                  s = s.substring(0, i);
                }
                firstName = s;
              }
            }
            catch (StringIndexOutOfBoundsException e)
            {
            }
        }
      }

      // Packs the track lengths into status: track 3 in bits 16 to 23, track 2 in bits 8 to 15 and
      // track 1 in the low bits. Lengths of 20, 15 and 0 for tracks 1, 2 and 3 give 15<<8 | 20 =
      // 3860.
      status = (track3Data.length()<<16)&0xff0000 | (track2Data.length()<<8)&0xff00 | (track1Data.length())&0xffff;
    }

    protected void preDispatch()
    {
      // Runs just before delivery so the service getters show the values of the event being
      // dispatched; getBytes uses the platform default charset.
      owner.accountNumber = accountNumber;
      owner.expirationDate = expirationDate;
      owner.firstName = firstName;
      owner.middleInitial = middleInitial;
      owner.serviceCode = serviceCode;
      owner.suffix = suffix;
      owner.surname = surname;
      owner.title = title;
      owner.track1Data = track1Data.getBytes();
      owner.track1DiscretionaryData = track1DiscretionaryData.getBytes();
      owner.track2Data = track2Data.getBytes();
      owner.track2DiscretionaryData = track2DiscretionaryData.getBytes();
      owner.track3Data = track3Data.getBytes();
    }
  }
}
