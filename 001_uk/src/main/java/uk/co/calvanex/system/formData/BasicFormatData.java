package uk.co.calvanex.system.formData;

import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.Formatter;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;

/**
 * This default format does formatting based on the given language info.
 */
public class BasicFormatData implements IFormatData {
	private ILangInfo langInfo;

	
	/**
	 * Create the class with the given locale info.
	 *
	 * @param langInfo lang info
	 */
	public BasicFormatData(ILangInfo langInfo) {
		this.langInfo = langInfo;
	}

	/**
	 * Set the language info.
	 *
	 * @param langInfo language info
	 */
	public void setLangInfo(ILangInfo langInfo) {
		this.langInfo = langInfo;
	}


	/**
	 * get the langinfo information.
	 *
	 * @return the language info
	 */
	public ILangInfo getLangInfo() {
		return (langInfo);
	}


	/**
	 * Format the data from the datasource to the display.
	 *
	 * @param displayName system display name
	 * @param displayType display java class type
	 * @param value source value
	 * @return converted value
	 * @exception Exception
	 */
	public Object formatData(String displayName, Class displayType, Object value) throws Exception {
		// Null passes straight through in both directions.
		if (value == null)
			return null;
		Class c = value.getClass();
		// check if conversion required
		if (c.equals(displayType))
			// no conversion
			return (value);

		// Only String displays are converted, using the language info. Any other mismatched type
		// is returned unchanged.
		if (displayType.equals(String.class))
			return (langInfo.format(value));
		return (value);
	}


	/**
	 * Convert the display data to the datasource value.
	 *
	 * @param sourceName source system name
	 * @param sourceType class type
	 * @param displayValue display value
	 * @return converted value
	 * @exception Exception
	 */
	public Object unformatData(String sourceName, Class sourceType, Object displayValue) throws Exception {
		if (displayValue == null)
			return null;
		Class c = displayValue.getClass();
		// check if conversion required
		if (c.equals(sourceType))
			// no conversion
			return (displayValue);
		// check for date
		if (sourceType.equals(uk.co.calvanex.util.LocalDate.class)) {
			// Non-String display values of a mismatched type fall through and are returned as
			// given.
			if (displayValue instanceof String) {
				String dateFormat = langInfo.getDateFormat();
				// Dividers are dropped before parsing, so the digits alone must match the date
				// format.
				String s = stripOffDividers((String) displayValue);
				int[] date = Formatter.parseInputLocal(s, dateFormat);
				LocalDate localDate = new LocalDate(date);
				return (localDate);
			}
		} else if (sourceType.equals(uk.co.calvanex.util.LocalTime.class)) {
			if (displayValue instanceof String) {
				// we have the time
				String timeFormat = langInfo.getTimeFormat();
				String s = stripOffDividers((String) displayValue);
				int[] time = Formatter.parseInputLocal(s, timeFormat);
				LocalTime localTime = new LocalTime(time);
				return (localTime);
			}
		} else if (sourceType.equals(ICurrency.class)) {
			if (displayValue instanceof String) {
				// we have a currency
				ICurrencyInfo currencyInfo = Configuration.getConfigInfo().getCurrencyInfo(null);
				Picture picture = new Picture("%q", langInfo, currencyInfo);
				ICurrency currency = (ICurrency) picture.getValue((String) displayValue);
				return (currency);
			}
		}
		return (displayValue);
	}


	
	/**
	 * Strip off all non-digit character dividers in the data.
	 *
	 * @param value original string
	 * @return processed string
	 */
	private String stripOffDividers(String value) {
		// strip out dividers to make easy parsing.
		StringBuffer buffer = new StringBuffer();
		// Every non-digit is removed, including signs and spaces. For example, "1,234.5" becomes
		// "12345", and an input with no digits becomes "".
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= '0') && (c <= '9')) {
				buffer.append(c);
			}
		}
		return (buffer.toString());
	}
}
