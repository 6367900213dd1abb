package uk.co.calvanex.system.common;

import java.util.Calendar;
import java.util.SimpleTimeZone;

/**
 * The UK time zone: GMT in winter, British Summer Time (GMT+1) from 01:00 GMT on the last
 * Sunday in March to 01:00 GMT on the last Sunday in October. Startup sets it as the default
 * zone before it time-stamps a line; Log stamps its lines in it without changing the default.
 */
public class BSumTime extends SimpleTimeZone {

  private static final long serialVersionUID = 1L;

  private static final int HOUR = 60 * 60 * 1000;

  public BSumTime() {
    super(0, "Europe/London",
        Calendar.MARCH, -1, Calendar.SUNDAY, HOUR, UTC_TIME,
        Calendar.OCTOBER, -1, Calendar.SUNDAY, HOUR, UTC_TIME,
        HOUR);
  }
}
