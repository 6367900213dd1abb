package uk.co.calvanex.system.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class extends the standard Log4j PatternLayout so that the <code>%d</code>
 * conversion outputs the date and time to the nearest nanosecond, in the form
 * <EM>yyyy-MM-dd HH:mm:ss,nnnnnnnnn</EM>. Events within the same millisecond
 * can be told apart by the nanosecond difference between them.
 */
public class NanosecPatternLayout extends PatternLayout
{
  /**
   * Both clocks are read once, when the class loads. Every timestamp is then the start time plus
   * elapsed nanoTime, so later changes to the wall clock do not show up.
   */
  static long startTime = 0;
  static long adjustNanoTime = 0;
  static
  {
    adjustNanoTime = System.nanoTime();
    startTime = System.currentTimeMillis();
  }

  // ----------------------------------------------------------------------
  // Overridden Public Methods of PatternLayout
  // ----------------------------------------------------------------------
  
  protected PatternParser createPatternParser(final String pattern)
  {
    return new MyPatternParser(pattern);
  }
  
  // ----------------------------------------------------------------------
  // Nested Classes
  // ----------------------------------------------------------------------
  
  /**
   * The nested class <B>MyPatternParser</B> overrides <code>finalizeConverter(char)</code>
   * to replace the formatting rule for the <code>%d</code> character.
   */
  public static class MyPatternParser extends PatternParser
  {
    public MyPatternParser(final String pattern)
    {
      super(pattern);
    }

    /*
     * (non-Javadoc)
     * @see org.apache.log4j.helpers.PatternParser#finalizeConverter(char)
     */
    protected void finalizeConverter(final char c)
    {
      switch (c)
       {
        case 'd':
          // Any %d option, such as {ISO8601}, is read past and ignored: the custom converter
          // always uses the fixed format.
          extractOption();
          addConverter(new MyConverter());
          this.currentLiteral.setLength(0);
          break;
        default:
          super.finalizeConverter(c);
          break;// forward.
      }
    }
  }

  /**
   * The nested class <B>MyConverter</B> formats the current time to the nearest nanosecond.
   */
  public static class MyConverter extends PatternConverter
  {
    /**
     * These fields are reused and changed on every call, so one converter keeps state between
     * events.
     */
    private java.util.Date date = new java.util.Date();
    private java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss,");
    private String prefix = "";
    /**
     * The value -1 forces the prefix to be formatted on the first call, because elapsed seconds
     * are never negative.
     */
    private long lastTime = -1;

    public String convert(final LoggingEvent e) 
    {
      // This measures the time of formatting, not the event's own timestamp; the event is not
      // read. It counts from the whole wall-clock second before the start, so that the fraction
      // below is the fraction of the printed second.
      long l = System.nanoTime() - adjustNanoTime + (startTime % 1000) * 1000000L;

      // Save a divide, because we will need the seconds often and we can
      // get the nanoseconds from the modulo. 
      long seconds = l/1000000000L;  
      
      // Calculate the string at a second granularity
      if(seconds != lastTime) 
      {
        // For example, a start at 12:00:00.700 and 2,550,000,000 ns elapsed give l =
        // 3,250,000,000 and seconds = 3, so the prefix is the start time plus 3000 ms, printed
        // as 12:00:03, and the fraction is 250000000: 12:00:03.25.
        date.setTime(startTime + (seconds*1000));
        prefix = df.format(date);
        lastTime = seconds;
      }
      
      // Zero-pad the nanosecond remainder to nine digits
      String s = Long.toString(l % 1000000000L);
      // For example, a remainder of 42 becomes "000000042".
      while(s.length() < 9)
        s = "0" + s;
      
      return prefix + s;
    }
  }

}
