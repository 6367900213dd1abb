package uk.co.calvanex.system.engine;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.system.error.InvalidDateException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.DateString;
import uk.co.calvanex.system.util.Formatter;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Parses a picture string into a chain of sections used to format values, and holds the edit state
 * for keying a value one character at a time. The state fields of every field type live here
 * together; only those matching type are used.
 */
public class Picture implements Serializable {

	/**
	 * Type values
	 */
	public static final int EMPTY = -1;					// Blank field
	public static final int EDITED = -2;					// Edited field
	public static final int STRING = -3;					// Un-edited string
	public static final int CURRENCY = -4;					// Currency
	public static final int NUMERIC = -5;					// Numeric
	public static final int INTEGER = -6;					// Integer
	public static final int PASSWORD = -7;					// Password
	public static final int DATE = -8;					// Date
	public static final int TIME = -9;					// Time
	public static final int TIMESTAMP = -10;				// Timestamp
	public static final int LOCAL_DATE = -11;				// Local date
	public static final int LOCAL_TIME = -12;				// Local time
	public static final int LOCAL_TIMESTAMP = -13;			// Local timestamp
	public static final int SCALED_NUMBER = -14;			// Scaled number
	public static final int ALPHANUMERIC = -15;			// Alphanumeric
	public static final int ALPHANUMERIC_PASSWORD = -16;	// Alphanumeric password
	public static final int SCALED_NUMBER_EX = -17;		// Scaled number (alt key-ins)

	/**
	 * Special key character for entering ten-thousand yen units when keying in currency values.
	 */
	public static final char TenKYenChar = 0xfffe;

	/**
	 * The default length for string fields.
	 */
	static final int DEFAULT_LENGTH = 16;

	/**
	 * A class for handling a single section (or defined format) of a picture string.
	 */
	public class Section implements Serializable {

		/**
		 * @serial Link to the next section (null for the last one)
		 */
		Section next = null;

		/**
		 * @serial Length that must be input for this section
		 */
		int inputLength = 0;

		/**
		 * @serial The type of field
		 */
		int type; 

		/**
		 * @serial The defined date format
		 */
		private String dateFormat = null;

		/**
		 * @serial True if the length was derived from the default
		 */
		private boolean defaultLength = true;

		/**
		 * @serial The number of decimals to use
		 */
		private int decimals = -1;

		/**
		 * @serial The length of this section
		 */
		private int length = 0;

		/**
		 * @serial The number of characters that can be input for this section
		 */
		private int allowed = 0;

		/**
		 * @serial The leading character (for right justify format)
		 */
		private char leadChar = '\0';

		/**
		 * Constructs a section
		 */
		public Section(String picture, String fullString) throws PosException {
			int len = picture.length();
			int i = 0;

			if (len == 0) { // null string
				type = EMPTY;
				defaultLength = false;
				return;
			}

			char c = picture.charAt(0);

			if (c == '%') {		// Keyword
				boolean inDateFormat = false;
				boolean local = false;

				// Stops at the type character, leaving i on it
				keyword:
				for (i = 1; i < len; i++) {
					c = picture.charAt(i);
					// Inside braces every character, digits and type letters included, is copied
					// into the date format until '}'.
					if (inDateFormat) {
						if (c == '}') {
							inDateFormat = false;
						} else {
							dateFormat += c;
						}
					} else if (Character.isDigit(c)) {
						int val = Character.digit(c, 10);
						// After a '.', every further digit goes to the decimal count, so "%6.2f"
						// gives length 6 and 2 decimals.
						if (decimals >= 0) {
							decimals = decimals * 10 + val;
						} else {
							// A 0 before any length digit selects zero padding instead of adding
							// to the length: "%08x" pads to 8 with '0', while "%10x" has length 10
							// because its 0 follows a non-zero digit.
							if (val == 0 && length == 0) { // Leading 0 for right justify field
								leadChar = '0';
							} else {
								length = length * 10 + val;
							}
							defaultLength = false;
						}
					} else {
						switch (c) {
							case ' ':		// Leading space for right justify field
								// Only a space directly after '%' selects space padding; spaces
								// elsewhere in a keyword are ignored.
								if (i == 1) {
									leadChar = ' ';
								}
								break;
							case '.':		// Start of scaled decimal number
								decimals = 0;
								break;
							case 'S':		// Timestamp
								type = local ? LOCAL_TIMESTAMP : TIMESTAMP;
								break keyword;
							case 'T':		// Time
								type = local ? LOCAL_TIME : TIME;
								break keyword;
							case 'D':		// Date
								type = local ? LOCAL_DATE : DATE;
								break keyword;
							case 'L':		// Local
							case 'l':
								local = true;
								break;
							case 's':		// String
								// An 's' with an explicit length is a fixed-width EDITED field;
								// without one it is a free STRING field.
								type = defaultLength ? STRING : EDITED;
								break keyword;
							case 'P':		// Alphanumeric password
								type = ALPHANUMERIC_PASSWORD;
								break keyword;
							case 'p':		// Password
								type = PASSWORD;
								break keyword;
							case 'a':		// Alphanumeric
								type = ALPHANUMERIC;
								break keyword;
							case 'x':		// Numeric
								type = NUMERIC;
								break keyword;
							case 'd':		// Integer
								type = INTEGER;
								break keyword;
							case 'F':		// Scaled number (Real)
							case 'f':
								type = SCALED_NUMBER;
								break keyword;
							case 'E':		// Alternative scaled number (Real)
								type = SCALED_NUMBER_EX;
								break keyword;
							case 'q':	// Currency
								type = CURRENCY;
								defaultLength = false;
								// Currency always gets length 8, replacing any digits given before
								// the 'q'.
								length = 8; // Default length for currency
								break keyword;
							case '{':		// Date format
								dateFormat = "";
								inDateFormat = true;
								break;
							default:
								throw new PosException("PictureUnknownCharacter", fullString, new Character(c));
						}
					}
				}

				// -1 marks an unlimited section. A literal character section keeps allowed at 0,
				// so separators count toward the output length but not toward the characters that
				// may be keyed: for "%3x-%4x" getAllowed is 7 and getLength is 8.
				allowed = defaultLength ? -1 : length;

			} else { 		// Character
				type = (int)c;
				length = 1;
				defaultLength = false;
			}

			// Process next section (if any)
			if (i >= len) {
				// The keyword ran off the end without a type letter, so it is taken as a plain
				// string and i is moved to the last character, making the next section empty.
				type = STRING;
				i = len - 1;
			}
			next = new Section(picture.substring(i + 1), fullString);
			// Only STRING, EDITED, NUMERIC and literal character sections may be followed by more
			// sections; every other keyword must stand alone or the picture is rejected. A plain
			// string followed by anything becomes EDITED.
			if (next.type != EMPTY) {
				if (type == STRING) {
					type = EDITED;
				} else if (type < 0 && type != EDITED && type != NUMERIC ) {
					throw new PosException("PictureNotSupported", fullString);
				}
			}

			// Only EDITED and NUMERIC sections take keyed characters position by position; every
			// other section keeps an inputLength of 0 and is skipped when editing.
			if (type == EDITED || type == NUMERIC) {
				inputLength = (defaultLength ? DEFAULT_LENGTH : length);
			}
		}

		/**
		 * Returns the length of the field (when output).
		 */
		int getLength() {
			// Sums this section and all that follow; a literal counts 1 and the closing EMPTY
			// section 0.
			int len = (defaultLength ? DEFAULT_LENGTH : length);
			return len + (next == null ? 0 : next.getLength());
		}

		/**
		 * Returns the total allowed (to be input) of the field
		 */
		int getAllowed() {
			// Any unlimited section makes the whole chain unlimited (-1).
			if (allowed < 0) {
				return allowed;
			}
			int i = (next == null ? 0 : next.getAllowed());
			if (i < 0) {
				return i;
			}
			return allowed + i;
		}

		/**
		 * Returns the number of decimals for a number section.
		 */
		int getDecimals() {
			// Non-scaled sections report 0 decimals even when the picture has a '.';
			// getDecimalsAnyType gives the raw value, -1 when no '.' was given.
			return (type == SCALED_NUMBER || type == SCALED_NUMBER_EX ? decimals : 0);
		}

		/**
		 * Returns the number of decimals 
		 */
		int getDecimalsAnyType() {
			return decimals;
		}

		/**
		 * Returns the date format for this section.
		 */
		String getDateFormat(ILangInfo langInfo) {
			if (dateFormat != null) {
				return dateFormat;
			}
			switch (type) {
				case LOCAL_DATE:
				case DATE:
					return langInfo.getDateFormat();
				case LOCAL_TIME:
				case TIME:
					return langInfo.getTimeFormat();
				case LOCAL_TIMESTAMP:
				case TIMESTAMP:
					return langInfo.getDateTimeFormat();
				default:
					return null;
			}
		}

		/**
		 * Expands the string as necessary.
		 */
		String expand(String text) {
			int stringLength = text.length();
			int fieldLength = (defaultLength ? DEFAULT_LENGTH : length);
			int pad = fieldLength - stringLength;

			// Pads on the left to the field width only when a pad character was set; longer text
			// is returned unchanged, not cut.
			if (leadChar != '\0' && pad > 0) {
				StringBuffer sb = new StringBuffer(fieldLength);
				for (int i = 0; i < pad; i++) {
					sb.append(leadChar);
				}
				sb.append(text);
				return sb.toString();
			} 

			return text;
		}

		/**
		 * Returns the formatted object as a string
		 */
		String format(Object object, ILangInfo langInfo) {

			// Order matters: currency objects format themselves, and a Double becomes a
			// ScaledNumber before the Number test, so it is shown with this section's decimals.
			if (object instanceof ICurrency) {
				return ((ICurrency)object).stringValue(langInfo, false);
			}

			if (object instanceof Double) {
				object = new ScaledNumber(((Double)object).doubleValue());
			}
			if (object instanceof ScaledNumber) {
				return expand(Formatter.formatScaledNumber((ScaledNumber)object, decimals, langInfo.getDecimalPoint()));
			}
			if (object instanceof Number) {
				return expand(langInfo.format(object));
			}

			// LocalDateTime is tested before java.util.Date, and an explicit {format} takes
			// priority over the language defaults.
			if (object instanceof LocalDateTime) {


				if (dateFormat != null) {
					return Formatter.formatLocalDate((LocalDateTime)object, dateFormat);
				}

				switch (type) {
					case LOCAL_DATE:
					case DATE:
						return Formatter.formatLocalDate((LocalDateTime)object, langInfo.getDateFormat());
					case LOCAL_TIME:
					case TIME:
						return Formatter.formatLocalDate((LocalDateTime)object, langInfo.getTimeFormat());
					case LOCAL_TIMESTAMP:
					case TIMESTAMP:
						return Formatter.formatLocalDate((LocalDateTime)object, langInfo.getDateTimeFormat());
					default:
						return langInfo.format(object);
				}
			}

			if (object instanceof java.util.Date) {
				if (dateFormat != null) {
					return Formatter.formatDate((java.util.Date)object, dateFormat);
				}
				switch (type) {
					case LOCAL_DATE:
					case DATE:
						return Formatter.formatDate((java.util.Date)object, langInfo.getDateFormat());
					case LOCAL_TIME:
					case TIME:
						return Formatter.formatDate((java.util.Date)object, langInfo.getTimeFormat());
					case LOCAL_TIMESTAMP:
					case TIMESTAMP:
						return Formatter.formatDate((java.util.Date)object, langInfo.getDateTimeFormat());
					default:
						return langInfo.format(object);
				}
			}

			String text = langInfo.format(object);
			int stringLength = text.length();
			int fieldLength = (defaultLength ? DEFAULT_LENGTH : length);

			String s = "";

			int i = 0;

			switch (type) {
				case EMPTY:
					return "";
				// The text is parsed and reformatted; text that does not parse shows as an empty
				// string.
				case LOCAL_DATE: {
					LocalDate date = DateString.parseLocalDate(text);
					if (date != null) {
						s = langInfo.format(date);
					}
					break;
				}
				case LOCAL_TIME: {
					LocalTime time = DateString.parseLocalTime(text);
					if (time != null) {
						s = langInfo.format(time);
					}
					break;
				}
				case LOCAL_TIMESTAMP: {
					LocalTimestamp timestamp = DateString.parseLocalTimestamp(text);
					if (timestamp != null) {
						s = langInfo.format(timestamp);
					}
					break;
				}
				case DATE: {
					java.util.Date date = DateString.parseDate(text);
					if (date != null) {
						s = langInfo.format(date);
					}
					break;
				}
				case TIME: {
					Time time = DateString.parseTime(text);
					if (time != null) {
						s = langInfo.format(time);
					}
					break;
				}
				case TIMESTAMP: {
					Timestamp timestamp = DateString.parseTimestamp(text);
					if (timestamp != null) {
						s = langInfo.format(timestamp);
					}
					break;
				}
				// Passwords show one '*' per character, capped at the field width, and are not
				// padded.
				case PASSWORD:
				case ALPHANUMERIC_PASSWORD:
					for (i = 0; i < stringLength && i < fieldLength; i++) {
						s += '*';
					}
					break;
				case STRING:
				case EDITED:
				case ALPHANUMERIC:
				case CURRENCY:
					i = (fieldLength < stringLength ? fieldLength : stringLength);
					s = expand(text.substring(0, i));
					break;
				case INTEGER:
				case NUMERIC:
					char c;
					// Copies leading digits only, stopping at the first non-digit; i records how
					// many characters were consumed, for the next section.
					for (i = 0; i < stringLength && i < fieldLength; i++) {
						c = text.charAt(i);
						if (Character.isDigit(c)) {
							s += c;
						} else {
							break;
						}
					}
					s = expand(s);
					break;
				default:
					// A literal section outputs its own character and consumes no input.
					s = new Character((char)type).toString();
					break;
			}

			// Get the rest of the string
			if (defaultLength || s.length() < fieldLength) {
				return s;
			}

			// Literal sections leave i at 0, so the text passed on holds only keyed characters and
			// the literals are inserted between them. Example: picture "%3x-%4x" with text
			// "1234567" gives "123" + "-" + "4567". With text "12" the first section is short, so
			// "12" is returned alone; the separator appears only once the section before it is
			// full.
			return s + next.format(text.substring(i), langInfo);
		}
	}

	/**
	 * @serial The output section
	 */
	private Section outputSection;

	/**
 	 * @serial The input section
	 */
	private Section inputSection;

	/**
	 * The field picture.
	 * @serial The overall date format for the picture
	 */
	private String dateFormat;

	/**
	 * The field picture.
	 * @serial The type of field
	 */
	private int type;

	/**
	 * The picture.
	 * @serial The language information to use for formatting
	 */
	private ILangInfo langInfo;

	/**
	 * The picture.
	 * @serial The currency information to use for formatting
	 */
	private ICurrencyInfo currencyInfo;

	/**
	 * Used to define value for ten-thousands yen field value.
	 * @serial The ten-thousand yen value
	 */
	private long currencyTenthousands = 0;

	/**
	 * Used to define value for pounds/dollars field value.
	 * @serial The pounds value
	 */
	private long currencyPounds = 0;

	/**
	 * Used to define value pence/cents field value.
	 * @serial The pence value
	 */
	private long currencyPence = 0;

	/**
	 * Used to define overall field value.
	 * @serial The overall currency value
	 */
	private long currencyValue = 0;

	/**
	 * @serial True when the ten-thousand yen character has been entered.
	 */
	private boolean currencyTenKMode = false;

	/**
	 * @serial True when decimal point entered (used for both ten-thousand yen and normal entry).
	 */
	private boolean currencyDotted = false;

	/**
	 * @serial The number of digits entered after the ten-thousand yen character.
	 */
	private int currencyTenKCount;

	/**
	 * @serial The number of digits after the decimal point (used for both ten-thousand yen and normal entry).
	 */
	private int currencyPenceCount;

	/**
	 * @serial The scale of the pence figure.
	 */
	private int currencyScale;

	/**
	 * @serial Internal field storage for integers and scaled numbers
	 */
	private long integerValue = 0;

	/**
	 * @serial Number of decimals definition for scaled number (also used to check against allowed editing).
	 */
	private int scaledDecimals = 0;

	/**
	 * @serial True if currently editing decimal value
	 */
	private boolean scaledDotted = false;

	/**
	 * @serial Field storage for strings
	 */
	private String stringValue = "";

	/**
	 * @serial The pounds value (used in scaled number editing).
	 */
	private long scaledPounds = 0;

	/**
	 * @serial The pence value (used in scaled number editing).
	 */
	private long scaledPence = 0;

	/**
	 * @serial The number of digits after the decimal point.
	 */
	private int scaledPenceCount;

	/**
	 * @serial The scale of the pence figure.
	 */
	private int scaledScale;

	/**
	 * @serial The picture string
	 */
	private String pictureString;

	/**
	 * @serial The current string being edited
	 */
	private String displayString;

	/**
	 * @serial Where to position the cursor
	 */
	private int caretOffset;

	/**
	 * @serial To determine if current field needs to be reset (ie. when a number/character has already been keyed).
	 */
	private boolean resetNeeded;

	/**
	 * @serial Characters allowed as a decimal point when editing.
	 */
	private String langDecimalPoint = ".,";

	/**
	 * Constructor.
	 * @param	The picture format.
	 */
	public Picture(String picture) throws PosException {
		pictureString = picture;
		outputSection = new Section(picture, picture);
		// The picture is EDITED when it starts with a literal character or has more than one
		// section; otherwise it takes the single keyword's type.
		type = (outputSection.type >= 0 || outputSection.next != null && outputSection.next.type != EMPTY ? EDITED : outputSection.type);
		// Only the three-argument constructor sets the input section; editing, getLength and the
		// allowed-digit checks all read it.
		inputSection = null;
	}

	/**
	 * Constructor.
	 * @param	The picture format.
	 * @param	The language information to use for formatting.
	 * @param	The currency information to use for formatting.
	 */
	public Picture(String picture, ILangInfo langInfo, ICurrencyInfo currencyInfo) throws PosException {
		this(picture);
		this.langInfo = langInfo;
		this.currencyInfo = currencyInfo;

		if (langInfo != null && langInfo.getDecimalPoint() != null) {
			// The language decimal point replaces ".," only when ".," starts with it: "." narrows
			// keying to '.', while "," leaves both '.' and ',' accepted as the point.
			if (langDecimalPoint.indexOf(langInfo.getDecimalPoint()) == 0) {
				langDecimalPoint = langInfo.getDecimalPoint();
			}
		}

		if (type == DATE || type == TIME || type == TIMESTAMP ||
			type == LOCAL_DATE || type == LOCAL_TIME || type == LOCAL_TIMESTAMP) {
			// Date and time fields are keyed against a separate input picture derived from the
			// date format, so their input length can differ from the output picture.
			dateFormat = outputSection.getDateFormat(langInfo);
			String inputFormat = Formatter.getInputFormat(dateFormat);
			inputSection = new Section(inputFormat, inputFormat);
		} else {
			inputSection = outputSection;
		}
	}

	/**
	 * Returns the picture string.
	 * @return the picture string
	 */
	public String getPicture() {
		return pictureString;
	}

	/**
	 * Formating an object to a string.
	 * @param	The object to be formated.
	 * @param	The language info to use if required.
	 * @return	A string containing 'object' correctly formatted.
	 */
	public String format(Object object, ILangInfo langInfo) {
		return outputSection.format(object, langInfo);
	}

	/**
	 * Formating an object to a string using the language info associated with the picture.
	 * @param	The object to be formated.
	 * @return	A string containing 'object' correctly formatted.
	 */
	public String format(Object object) {
		return outputSection.format(object, langInfo);
	}

	/**
	 * Returns the field type (as a numeric value).
	 * @return	The type.
	 */

	public int getType() {
		return type;
	}

	/**
	 * Returns the maximum length of a field matching this picture (for output).
	 * @return	The picture length.
	 */

	public int getLength() {
		return inputSection.getLength();
	}

	/**
	 * Marks the field to be reset when the next key is processed.
	 */
	public void reset() {
		resetNeeded = true;
	}

	/**
	 * Returns true if the field is empty.
	 * @return	true if the field is empty.
	 */

	public boolean isEmpty() {
		switch (type) {
			case SCALED_NUMBER:
			case SCALED_NUMBER_EX:
				return displayString == null || displayString.length() == 0;
			case NUMERIC:
				return stringValue.length() == 0;
			case LOCAL_TIMESTAMP:
			case TIMESTAMP:
			case LOCAL_DATE:
			case DATE:
			case LOCAL_TIME:
			case TIME:
			case ALPHANUMERIC:
			case ALPHANUMERIC_PASSWORD:
			case PASSWORD:
			case EDITED:
				return stringValue.length() == 0;	
			case INTEGER:
				return displayString == null || displayString.length() == 0;
			case CURRENCY:
				// A keyed ten-thousand key or point alone makes the field non-empty, even at a
				// value of 0.
				return currencyTenthousands == 0 && currencyPounds == 0 && currencyPence == 0 && !currencyTenKMode && !currencyDotted;
			case STRING:
				// A STRING field is never reported empty.
				return false;	
			case EMPTY:
				return true;	
			default:
				return false;
		}
	}

	/**
	 * Processes a single key (character).
	 * @param	The char to process.
	 * @return	true if successfully processed.
	 */
	public boolean processKey(char keyChar) {
		switch (type) {
			case EMPTY:
				return processEmpty(keyChar);
			case EDITED:
			case LOCAL_TIMESTAMP:
			case TIMESTAMP:
			case LOCAL_DATE:
			case DATE:
			case LOCAL_TIME:
			case TIME:
			case PASSWORD:
			case ALPHANUMERIC:
			case ALPHANUMERIC_PASSWORD:
			case NUMERIC:
				return processEdited(keyChar);
			case STRING:
				return processString(keyChar);
			case CURRENCY:
				return processCurrency(keyChar);
			case INTEGER:
				return processInteger(keyChar);
			case SCALED_NUMBER:
				return processScaled(keyChar);
			case SCALED_NUMBER_EX:
				return processScaledEx(keyChar);
			default:
				return false;
		}
	}

	/**
	 * Returns the string to be displayed for the current edit state.
	 * @return	The string currently being edited.
	 */
	public String getDisplayString() {
		return displayString;
	}

	/**
	 * Returns the edit caret position (for fields that can have a non-end caret position when editing).
	 * @return	The caret offset from the start.
	 */
	public int getCaretPosition() {
		// caretOffset counts back from the end of the display string.
		return displayString == null ? 0 : 
			displayString.length() - caretOffset;
	}

	/**
	 * Returns the object that currently defines the presented data for the picture format.
	 * @return	The defined object.
	 */
	public Object getValue() throws InvalidDateException {
		LocalDateTime dateTime;
		switch (type) {
			case EMPTY:
				return "";
			case EDITED:
				return stringValue;
			case STRING:
				return stringValue;
			case CURRENCY:
				return new Currency(currencyInfo, currencyValue);
			case LOCAL_DATE:
				// Local dates throw InvalidDateException when invalid; DATE, TIME and TIMESTAMP
				// below are built without that check.
				dateTime = new LocalDate(Formatter.parseInputLocal(stringValue, dateFormat));
				if (!dateTime.isValid()) {
					throw new InvalidDateException(stringValue);
				}
				return dateTime;
			case LOCAL_TIME:
				dateTime = new LocalTime(Formatter.parseInputLocal(stringValue, dateFormat));
				if (!dateTime.isValid()) {
					throw new InvalidDateException(stringValue);
				}
				return dateTime;
			case LOCAL_TIMESTAMP:
				dateTime = new LocalTimestamp(Formatter.parseInputLocal(stringValue, dateFormat));
				if (!dateTime.isValid()) {
					throw new InvalidDateException(stringValue);
				}
				return dateTime;
			case DATE:
				return new Date(Formatter.parseInput(stringValue, dateFormat));
			case TIME:
				return new Time(Formatter.parseInput(stringValue, dateFormat));
			case TIMESTAMP:
				return new Timestamp(Formatter.parseInput(stringValue, dateFormat));
			case PASSWORD:
			case NUMERIC:
			case ALPHANUMERIC:
				return stringValue;
			case ALPHANUMERIC_PASSWORD:
				return stringValue;
			case INTEGER:
				return new Long(integerValue);
			case SCALED_NUMBER:
			case SCALED_NUMBER_EX:
				return new ScaledNumber(integerValue, scaledDecimals);
			default:
				return null;
		}
	}

	/**
	 * Returns an object that is defined by the given picture string.
	 * @return	The defined object.
	 */
	public Object getValue(String stringValue) throws InvalidDateException {
		switch (type) {
			case EMPTY:
				return "";
			case EDITED:
				return stringValue;
			case CURRENCY:
				try {
					// Everything before the first digit, such as a currency symbol, is dropped;
					// the value is then scaled and rounded to the nearest smallest unit.
					while (stringValue.length() > 0 && !Character.isDigit(stringValue.charAt(0))) {
						stringValue = stringValue.substring(1);
					}	
					return new Currency(currencyInfo, Math.round(Double.valueOf(stringValue).doubleValue() * currencyInfo.getScaleFactor()));
				} catch (NumberFormatException e) {
					return new Currency(currencyInfo, 0L);
				}
			case LOCAL_DATE:
				try {
					// Parsed against the picture string itself, not the derived dateFormat;
					// unparsable numbers give the all-zero value below.
					return new LocalDate(Formatter.parseInputLocal(stringValue, pictureString));
				} catch (NumberFormatException e) {
					return new LocalDate(0, 0, 0);
				}
			case LOCAL_TIME:
				try {
					return new LocalTime(Formatter.parseInputLocal(stringValue, pictureString));
				} catch (NumberFormatException e) {
					return new LocalTime(0, 0, 0);
				}
			case LOCAL_TIMESTAMP:
				try {
					return new LocalTimestamp(Formatter.parseInputLocal(stringValue, pictureString));
				} catch (NumberFormatException e) {
					return new LocalTimestamp(0, 0, 0, 0, 0, 0);
				}
			case DATE:
				try {
					return new Date(Formatter.parseInput(stringValue, pictureString));
				} catch (NumberFormatException e) {
					return new Date(0);
				}
			case TIME:
				try {
					return new Time(Formatter.parseInput(stringValue, pictureString));
				} catch (NumberFormatException e) {
					return new Time(0);
				}
			case TIMESTAMP:
				try {
					return new Timestamp(Formatter.parseInput(stringValue, pictureString));
				} catch (NumberFormatException e) {
					return new Timestamp(0);
				}
			case PASSWORD:
			case NUMERIC:
				return stringValue;
			case ALPHANUMERIC:
			case ALPHANUMERIC_PASSWORD:
				return stringValue;
			case INTEGER:
				try {
					return new Long(stringValue);
				} catch (NumberFormatException e) {
					return new Long(0);
				}
			case STRING:
				return stringValue;
			case SCALED_NUMBER:
			case SCALED_NUMBER_EX:
				try {
					return new ScaledNumber(stringValue);
				} catch (NumberFormatException e) {
					return new ScaledNumber();
				}
			default:
				return null;
		}
	}

	/**
	 * Returns the number of allowed digit characters for this field.
	 * This is used when editing to determine the remaining input length (this is different from
	 * getLength() which may include leading/padding characters for fixed length fields).
	 * @return	The number of digits allowed, or negative if unlimited.
	 */
	private int getAllowed() {
		return inputSection.getAllowed();
	}

	/**
	 * Returns the number of decimals
	 * @return	The number of decimals.
	 */
	private int getDecimals() {
		return inputSection.getDecimals();
	}

	/**
	 * Returns the number of decimals  (of the first field in the picture)
	 * @return	The number of decimals.
	 */
	public int getOutputDecimals() {
		if (outputSection != null) {
			return outputSection.getDecimalsAnyType();
		}
		return -1;
	}

	private boolean processEmpty(char keyChar) {
		displayString = "";
		return false;
	}

	private boolean processEdited(char keyChar) {
		boolean used = false;
		int i;
		boolean ok;

		switch (keyChar) {
			case (char)8: 	// Back-space
				checkReset();
				i = stringValue.length();
				if (i > 0) {
					stringValue = stringValue.substring(0, i - 1);
				}
				used = true;
				break;
			// Null, tab, line feed and return are left to the caller and report false.
			case (char)0: 	// Null (ignored)
			case (char)9: 	// Tab
			case (char)10: 	// Line feed
			case (char)13: 	// Return
				break;
			case (char)127:	// Delete
				checkReset();
				stringValue = "";
				used = true;
				break;
			default:
				if (Character.isISOControl(keyChar)) {
					break;
				}

				Section currentSection = inputSection;

				int pos;
				if (resetNeeded) {
					pos = 0;
				} else {
					pos = stringValue.length();
				}
				// Finds the section the next key lands in. Literal and EMPTY sections have an
				// inputLength of 0, so they are stepped over. Past the last keyed section
				// currentSection becomes null, and the whole picture's type decides which keys are
				// accepted. While a reset is pending the position is taken as 0, since the
				// accepted key will clear the value first.
				while (currentSection != null && pos >= currentSection.inputLength) {
					pos -= currentSection.inputLength;
					currentSection = currentSection.next;
				}

				i = getAllowed();
				if (i < 0 || resetNeeded || stringValue.length() < i) {
					int type = (currentSection != null ? currentSection.type : this.type);
					if (type == NUMERIC) {
						ok = Character.isDigit(keyChar);
					} else if (type == ALPHANUMERIC || type == ALPHANUMERIC_PASSWORD) {
						ok = Character.isLetterOrDigit(keyChar);
					} else {
						ok = true;
					}
					if (ok) {
						// checkReset runs only once a key is accepted, so a refused key leaves a
						// pending reset in place.
						checkReset();
						stringValue += keyChar;
						used = true;
					}
				}
				break;
		}

		if (used) {
			// Redisplayed through the input picture, so passwords show as '*' and literals are
			// inserted.
			displayString = inputSection.format(stringValue, langInfo);
		}

		return used;
	}

	/**
	 * A STRING field accepts every key without storing it; only a pending reset is cleared.
	 */
	private boolean processString(char keyChar) {
		checkReset();
		return true;
	}

	/**
	 * Before the point, digits build a value in the smallest unit in currencyPence; keying the
	 * point moves it to whole units in currencyPounds, and later digits fill the fraction from the
	 * left. Example with a scale factor of 100 and a pence scale factor of 1: keys 1, 2, 3 give
	 * 123 (1.23); '.' makes it 123.00; 4 adds 40 and 5 adds 5 for 123.45; a further digit is
	 * refused because currencyScale has reached 0.
	 */
	private boolean processCurrency(char keyChar) {
		boolean used = true;

		if (Character.isDigit(keyChar)) {
			checkReset();
			if (currencyDotted) {		// Add pence
				currencyScale = currencyScale / 10;
				if (currencyScale != 0) {
					currencyPence += currencyScale * Character.digit(keyChar, 10);
					currencyPenceCount++;
				} else {
					used = false;
				}
			} else if (currencyTenKMode) {
				// In ten-thousand mode at most four digits follow the key, giving the part below
				// 10000.
				if (currencyTenKCount < 4) {
					currencyPounds = 10 * currencyPounds + Character.digit(keyChar, 10);
					currencyTenKCount++;
				}
			} else {
				int i = getAllowed();
				long limit;
				if (i < 0) {
					limit = Long.MAX_VALUE / (10 * currencyInfo.getPenceScaleFactor());
				} else {
					// With n allowed digits the limit is 10^(n-1), so a digit is taken only while
					// the value has fewer than n significant digits: for n = 3, 99 accepts one
					// more digit and 100 refuses it. The unlimited limit leaves room for the *10
					// and the scaling without overflowing a long.
					limit = 1;
					for (; --i > 0; ) {
						limit *= 10;
					}
				}
				if (currencyPence < limit) {
					currencyPence = currencyPence * 10 + Character.digit(keyChar, 10);
				} else {
					used = false;
				}
			}
		} else if (langDecimalPoint.indexOf(keyChar) >= 0 && !currencyDotted) {
			checkReset();
			int i = getAllowed();
			long limit;
			if (--i >= 0) {
				for (limit = 1; i-- > 0; limit *= 10);
			} else {
				limit = Long.MAX_VALUE / (10 * currencyInfo.getPenceScaleFactor());
			}
			if (currencyPence < limit) {
				currencyScale = currencyInfo.getScaleFactor() / currencyInfo.getPenceScaleFactor();
				// The point is kept only if the currency has a fraction and the whole value can be
				// scaled without overflowing a long; otherwise the key is taken but changes
				// nothing.
				if (currencyScale > 1 && 
					(currencyTenKMode || currencyPence < Long.MAX_VALUE / currencyInfo.getScaleFactor())) {
					if (!currencyTenKMode) {
						currencyPounds = currencyPence; // preserve whole currency
					}
					currencyPence = 0;
					currencyDotted = true;
					currencyPenceCount = 0;
				}
			}
		} else if (keyChar == TenKYenChar && !currencyDotted) {
			checkReset();
			if (currencyTenKMode) {
				currencyTenthousands++;
			} else {
				// The first ten-thousand key turns the digits so far into ten-thousands, or 1 if
				// none were keyed; each later press adds one. Example: 3, ten-thousand key, 5, 0,
				// 0 gives 3 * 10000 + 500 = 30500 whole units.
				currencyTenthousands = currencyPence == 0 ? 1 : currencyPence;
				currencyPence = 0;
				currencyTenKMode = true;
				currencyTenKCount = 0;
			}
		} else if (keyChar == (char)8) { 	// Back-space
			checkReset();
			if (currencyDotted) {
				// With no fraction digits, back-space removes the point and moves the whole units
				// back.
				if (currencyPenceCount == 0) {
					if (!currencyTenKMode) {
						currencyPence = currencyPounds;
						currencyPounds = 0;
					}
					currencyDotted = false;
				} else {
					// currencyScale is 0 after a refused extra digit; setting it to 1 lets *10
					// restore 10. The lowest keyed fraction digit is then cut: 45 becomes 40, then
					// 0.
					if (currencyScale == 0) {
						currencyScale = 1;
					}
					currencyScale *= 10;
					currencyPence = currencyPence - currencyPence % currencyScale;
					currencyPenceCount--;
				}
			} else if (currencyTenKMode) {
				// Back-space with no digits after the ten-thousand key leaves that mode, moving
				// the ten-thousands count back to currencyPence.
				if (currencyTenKCount == 0) {
					currencyPence = currencyTenthousands;
					currencyTenthousands = 0;
					currencyTenKMode = false;
				} else {
					currencyPounds = currencyPounds / 10;
					currencyTenKCount--;
				}
			} else {
				currencyPence = currencyPence / 10;
			}
		} else if (keyChar == (char)127) { 	// Delete
			checkReset();
			currencyTenthousands = 0;
			currencyPounds = 0;
			currencyPence = 0;
			currencyTenKMode = false;
			currencyDotted = false;
		} else {
			used = false;
		}

		if (used) {
			// Example: 3 ten-thousands and 500 with no fraction and a scale factor of 100 gives
			// (30000 + 500) * 100 = 3050000.
			currencyValue = (currencyTenthousands * 10000 + currencyPounds) *
				currencyInfo.getScaleFactor() + currencyPence * currencyInfo.getPenceScaleFactor();
			displayString = currencyInfo.stringValue(currencyValue, langInfo, false);
			if (currencyDotted) {
				// caretOffset is the fraction places shown minus those keyed, so the caret sits
				// after the last keyed fraction digit: with two places and one keyed it is one
				// from the end.
				caretOffset = currencyInfo.decimalPlaces(currencyValue, langInfo, false, false) - currencyPenceCount;
			} else {
				caretOffset = 0;
			}
		}
		return used;
	}

	private boolean processInteger(char keyChar) {
		boolean used = false;

		if (Character.isDigit(keyChar)) {
			checkReset();
			int i = getAllowed();
			long limit;
			if (i < 0) {
				limit = Long.MAX_VALUE / 10;
			} else {
				limit = 1;
				for (; --i > 0; ) {
					limit *= 10;
				}
			}
			// Same digit limit as currency; after back-space a zero value shows as empty.
			if (integerValue < limit) {
				integerValue = integerValue * 10 + Character.digit(keyChar, 10);
				displayString = Long.toString(integerValue);
				used = true;
			}
		} else if (keyChar == (char)8) { 	// Back-space
			checkReset();
			integerValue = integerValue / 10;
			displayString = integerValue == 0 ? "" : Long.toString(integerValue);
			used = true;
		} else if (keyChar == (char)127) { 	// Delete
			checkReset();
			integerValue = 0;
			displayString = "";
			used = true;
		} 

		return used;
	}

	/**
	 * integerValue holds every keyed digit and scaledDecimals counts those after the point. A
	 * fraction digit is refused once the picture's decimals are reached; -1 (no '.' in the
	 * picture) sets no limit. Example "%.2f": 1, 2, '.', 3, 4 give 1234 with 2 decimals, shown as
	 * 12.34. The length limit counts fraction digits too.
	 */
	private boolean processScaled(char keyChar) {
		boolean used = false;

		if (Character.isDigit(keyChar)) {
			checkReset();
			int i = getAllowed();
			long limit;
			if (i < 0) {
				limit = Long.MAX_VALUE / 10;
			} else {
				limit = 1;
				for (; --i > 0; ) {
					limit *= 10;
				}
			}
			int j = getDecimals();
			if (integerValue < limit && (!scaledDotted || j < 0 || scaledDecimals < j)) {
				integerValue = integerValue * 10 + Character.digit(keyChar, 10);
				if (scaledDotted) {
					scaledDecimals++;
				}
				displayString = scaledDisplayString();
				used = true;
			}
		} else if (langDecimalPoint.indexOf(keyChar) >= 0 && !scaledDotted) {
			checkReset();
			scaledDotted = true;
			displayString = scaledDisplayString();
			used = true;
		} else if (keyChar == (char)8) { 	// Back-space
			checkReset();
			// Back-space straight after the point removes the point alone.
			if (scaledDotted && scaledDecimals == 0) {
				scaledDotted = false;
			} else {
				integerValue = integerValue / 10;
				if (scaledDecimals > 0) {
					scaledDecimals--;
				}
			}
			displayString = (integerValue == 0 && !scaledDotted) ? "" : scaledDisplayString();
			used = true;
		} else if (keyChar == (char)127) { 	// Delete
			checkReset();
			integerValue = 0;
			scaledDecimals = 0;
			scaledDotted = false;
			displayString = "";
			used = true;
		} 

		return used;
	}

	/**
	 * Keyed like currency: digits before the point are in units of the last decimal place, and the
	 * point turns them into whole units with the picture's fixed decimals. Example with "%.2E": 1,
	 * 2, 3 give 1.23; '.' gives 123.00; 4 gives 123.40.
	 */
	private boolean processScaledEx(char keyChar) {
		boolean used = true;

		scaledDecimals = getDecimals();

		int scaleFactor = 1;
		for (int i = 0; i < scaledDecimals; i++) {
			scaleFactor *= 10;
		}

		if (Character.isDigit(keyChar)) {
			checkReset();
			if (scaledDotted) {		// Add pence
				scaledScale = scaledScale / 10;
				if (scaledScale != 0) {
					scaledPence += (long)(scaledScale * Character.digit(keyChar, 10));
					scaledPenceCount++;
				} else {
					used = false;
				}
			} else {
				int i = getAllowed();
				long limit;
				if (i < 0) {
					limit = Long.MAX_VALUE / 10;
				} else {
					limit = 1;
					for (; --i > 0; ) {
						limit *= 10;
					}
				}
				if (scaledPence < limit) {
					scaledPence = scaledPence * 10 + Character.digit(keyChar, 10);
				} else {
					used = false;
				}
			}
		} else if (langDecimalPoint.indexOf(keyChar) >= 0 && !scaledDotted) {
			checkReset();
			scaledScale = scaleFactor;
			// With no decimals in the picture scaleFactor is 1, and the point has no effect.
			if (scaledScale > 1 && scaledPence < Long.MAX_VALUE / scaleFactor) {
				scaledPounds = scaledPence; // preserve whole currency
				scaledPence = 0;
				scaledDotted = true;
				scaledPenceCount = 0;
			}
		} else if (keyChar == (char)8) { 	// Back-space
			checkReset();
			if (scaledDotted) {
				if (scaledPenceCount == 0) {
					scaledPence = scaledPounds;
					scaledPounds = 0;
					scaledDotted = false;
				} else {
					if (scaledScale == 0) {
						scaledScale = 1;
					}
					scaledScale *= 10;
					scaledPence = scaledPence - scaledPence % scaledScale;
					scaledPenceCount--;
				}
			} else {
				scaledPence = scaledPence / 10;
			}
		} else if (keyChar == (char)127) { 	// Delete
			checkReset();
			scaledPounds = 0;
			scaledPence = 0;
			scaledDotted = false;
		} else {
			used = false;
		}

		if (used) {
			integerValue = scaledPounds * scaleFactor + scaledPence;
			displayString = scaledDisplayString();
			if (scaledDotted) {
				caretOffset = getDecimals() - scaledPenceCount;
			} else {
				caretOffset = 0;
			}
		}
		return used;
	}

	private String scaledDisplayString() {
		String s = Formatter.formatScaledNumber(new ScaledNumber(integerValue, scaledDecimals), scaledDecimals, langInfo.getDecimalPoint());
		// Shows a trailing point once it is keyed but before any fraction digit, e.g. "12.".
		if (scaledDotted && scaledDecimals == 0) {
			s += langInfo.getDecimalPoint();
		}
		return s;
	}

	/**
	 * Clears the value state of every field type at once; the key handlers call it before changing
	 * the value, so reset() takes effect on the next accepted key.
	 */
	private void checkReset() {
		if (resetNeeded) {
			currencyTenthousands = 0;
			currencyPounds = 0;
			currencyPence = 0;
			currencyValue = 0;
			currencyTenKMode = false;
			currencyDotted = false;
			integerValue = 0;
			scaledDecimals = 0;
			scaledDotted = false;
			stringValue = "";
			scaledPounds = 0;
			scaledPence = 0;
			resetNeeded = false;
		}
	}
}
