/*
 * A serializable set of string settings (name, language, decimal and grouping symbols, and date,
 * time and date-time formats) plus format(), which turns an object key into a string.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;

public interface ILangInfo extends Serializable {
    public String getName();
    public String getLanguage();
    public String getDecimalPoint();
    public String getGroupingSymbol();
    public String getDateFormat();
    public String getTimeFormat();
    public String getDateTimeFormat();
    public String format(Object key);
}
