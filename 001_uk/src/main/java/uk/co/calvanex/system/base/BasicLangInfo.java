/*
 * Holds one locale's name, language and number/date/time format strings as plain values, and
 * formats objects by passing itself to Formatter. Only the constructors and subclasses write the
 * protected fields, and the getters return them as stored.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.Formatter;

public class BasicLangInfo implements ILangInfo {
	private static final long serialVersionUID = -8239850163482726809L;
    protected String name;
	protected String language;
	protected String decimalPoint;
	protected String groupingSymbol;
	protected String dateFormat;
	protected String timeFormat;
	protected String dateTimeFormat;

	/**
	 * Leaves every field null, so a subclass must assign the protected fields itself.
	 */
	protected BasicLangInfo() {
		// leave all items unset
	}

	/**
	 * This six-argument form leaves groupingSymbol null, so getGroupingSymbol returns null for
	 * instances built this way.
	 */
	public BasicLangInfo(String name, String language, String decimalPoint, String dateFormat,
			String timeFormat, String dateTimeFormat) {
		this.name = name;
		this.language = language;
		this.decimalPoint = decimalPoint;
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.dateTimeFormat = dateTimeFormat;
	}

	public BasicLangInfo(String name, String language, String decimalPoint, String groupingSymbol,
			String dateFormat, String timeFormat, String dateTimeFormat) {
		this.name = name;
		this.language = language;
		this.decimalPoint = decimalPoint;
		this.groupingSymbol = groupingSymbol;
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.dateTimeFormat = dateTimeFormat;
	}

	public String getName() {
		return name;
	}

	public String getLanguage() {
		return language;
	}

	public String getDecimalPoint() {
		return decimalPoint;
	}

	public String getGroupingSymbol() {
		return groupingSymbol;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	/**
	 * The result depends entirely on Formatter.format, which receives this instance as its format
	 * settings.
	 */
	public String format(Object object) {
		return Formatter.format(object, this);
	}
}
