/*
 * A serializable input value that names its source and converts its content to string, long,
 * currency, Date or LocalDateTime. The numeric and date conversions declare NumberFormatException
 * for content that cannot be converted. It also reports changed, visible and keep-previous-input
 * flags.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.util.Date;

import uk.co.calvanex.util.LocalDateTime;

public interface IInput extends Serializable {
    public String sourceName();
    public String stringValue();
    public long longValue() throws NumberFormatException;
    public ICurrency currencyValue() throws NumberFormatException;
    public Date dateValue() throws NumberFormatException;
    public LocalDateTime localDateValue() throws NumberFormatException;
    public boolean isChanged();
    public boolean isVisible();
    public boolean keepPreviousInput();
}
