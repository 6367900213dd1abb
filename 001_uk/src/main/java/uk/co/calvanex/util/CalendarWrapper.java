/*
 * Wraps one mutable java.util.Calendar so callers can shift, read, set, compare and format a point
 * in time through ICalendarWrapper. Every change goes to that single wrapped Calendar, and
 * comparisons use epoch milliseconds.
 */
package uk.co.calvanex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarWrapper implements ICalendarWrapper {

    protected  Calendar m_calendar;

    //should hide this from all but data factory
    public CalendarWrapper(Calendar calendar) {
        m_calendar = calendar;
    }

    /**
     * The copy gets its own Calendar clone, so adding time to it leaves this wrapper unchanged.
     */
    public Object clone() {
        CalendarWrapper duplicate = new CalendarWrapper(
                (Calendar) m_calendar.clone());
        return duplicate;
    }

    public void addMinutes(int minutes) {
        m_calendar.add(Calendar.MINUTE, minutes);
    }

    public Date getTime() {
        return m_calendar.getTime();
    }

    public long getMilliseconds() {
        return m_calendar.getTime().getTime();
    }

    public int compareTo(ICalendarWrapper second) {
        if (getMilliseconds() < second.getMilliseconds()) {
            return -1;
        } else if (getMilliseconds() > second.getMilliseconds()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The result is positive when second is later; for example, 10:00 to 10:05 gives 300000.
     */
    public long differenceTo(ICalendarWrapper second) {
        return second.getMilliseconds() - getMilliseconds();
    }

    public void add(int field, int amount) {
        m_calendar.add(field, amount);

    }

    public int getFieldCascade(int field) {
        return m_calendar.get(field);
    
    }

    public void setFieldCascade(int field, int value) {
        m_calendar.set(field, value);

    }
    public String toString(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(m_calendar.getTime());
    }

    public String toString()  {
        // SS prints milliseconds with at least two digits, so 7 ms becomes 07.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HH mm ss SS");
        return formatter.format(m_calendar.getTime());     
    }
   
}
