package uk.co.calvanex.system.base;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.Formatter;

/** This class defines the applet that sets the language according to the
 *  language properties.
 */
public class SimpleLangInfo extends BasicApplet {

	/**
	 * Used in place of the combined DateFormat/NumberFormat locale list unless allLanguages is
	 * true.
	 */
	private static Locale[] wellKnownLocales = {
								Locale.ENGLISH,Locale.FRENCH,Locale.GERMAN,
								Locale.ITALIAN,Locale.JAPANESE,Locale.KOREAN,
								Locale.CHINESE,Locale.SIMPLIFIED_CHINESE,
								Locale.TRADITIONAL_CHINESE,Locale.FRANCE,
								Locale.GERMANY,Locale.ITALY,Locale.JAPAN,
								Locale.KOREA,Locale.CHINA,Locale.PRC,
								Locale.TAIWAN,Locale.UK,Locale.US,Locale.CANADA,
								Locale.CANADA_FRENCH };
	protected Properties properties = new Properties(); 

	private boolean allLanguages;

/** Parameter to say whether we want to add all languages or just well known
 *  ones. Default is to add well known ones.
 *  @return boolean true we are adding all languages.
 */
	public boolean getAllLanguages() {
		return allLanguages;
	}
/** Parameter to say whether we want to add all languages or just well known
 *  ones. Default is to add well known ones.
 *  @param value true we are adding all languages.
 */
	public void setAllLanguages(boolean value) {
		allLanguages = value;
	}

/** Create object reading properties from "language.properties" file.
 */
	public SimpleLangInfo() {

		ILangInfo def = null;
		Hashtable names = new Hashtable();
		Hashtable languages = new Hashtable();
		Vector temp = new Vector();
		Vector vector = new Vector();

		try {
			try {
				InputStream inp = (new ConfigFile("language.properties")).getBufferedInputStream();
				try { properties.load(inp); } finally { inp.close(); }
			}
			catch (IOException _e) {
				debug(DEBUG_ALWAYS,"language.properties file not found");
			}

			Locale defaultLocale = Locale.getDefault();
			String defaultLanguage = defaultLocale.getLanguage();

			if (allLanguages) {
			
					// Obtain locales that appear in both DateFormat and NumberFormat space.
					// We assume that the application authors have done the obvious and the
					// number and date format are compatible for each locale.
					// We assume that most users will just want the selected Locale and any
					// language oriented (not country oriented).
				Locale[] locales = DateFormat.getAvailableLocales();
				int i;
				for (i=0; i<locales.length; i++)
					temp.addElement(locales[i]);
				locales = NumberFormat.getAvailableLocales();
				for (i=0; i<locales.length; i++)
					if (temp.contains(locales[i]))
						vector.addElement(locales[i]);
			}
			else {
				for (int i=0; i<wellKnownLocales.length; i++)
					vector.addElement(wellKnownLocales[i]);
			}

				// First add the current locale and then the first country locale
				// of each language.

			for (int pass=0; pass<2; pass++) {
				for (int i=0; i<vector.size(); i++) {
					Locale locale = (Locale)vector.elementAt(i);
					String language = locale.getLanguage();
					// Pass 0 takes the default locale and the first variant-free locale of each
					// language. Pass 1 fills any language still missing with its first locale of
					// any kind. The default locale is always taken, so it replaces whatever was
					// stored for its language.
					boolean ok = locale.equals(defaultLocale);
					if (ok == false)
						if (languages.containsKey(language) == false)
							ok = (pass == 1 || locale.getVariant().equals(""));
					if (ok) {
						// A multi-word English display name keeps only its first word. names maps
						// display name to language code, and languages maps language code to
						// locale.
						String name = locale.getDisplayLanguage(Locale.ENGLISH);
						int j = name.indexOf(' ');
						if (j > 0)
							name = name.substring(0,j);
						languages.put(language,locale);
						names.put(name,language);
					}
				}
			}

				// Now add in the languages named in the properties file.

			Enumeration keys = properties.propertyNames();
			// A key "X.language" adds name X with its value as the language code. This replaces
			// any same-named entry from the locale scan.
			while (keys.hasMoreElements()) {
				StringTokenizer tok = new StringTokenizer((String)keys.nextElement(),".");
				if (tok.countTokens() == 2) {
					name = tok.nextToken();
					if (tok.nextToken().equals("language"))
						names.put(name,properties.getProperty(name + ".language",name));
				}
			}

			keys = names.keys();
			while (keys.hasMoreElements()) {
				String name = (String)keys.nextElement();
				String language = (String)names.get(name);
				// Null when no collected locale has this language. Info then relies on the
				// properties and its built-in defaults.
				Locale locale = (Locale)languages.get(language);
				ILangInfo info = factory(name,language,properties,locale);
				// If several names share the default language, the last one the Hashtable yields
				// becomes def.
				if (language.equals(defaultLanguage))
					def = info;
				configInfo.addLangUser(info,properties.getProperty(
						name + ".default","false").equals("true"));
			}
			if (configInfo.getLangUser(null) == null && def != null)
				configInfo.addLangUser(def,true);
		}
		finally {
			// Runs even when the body throws, so an English "(unknown)" user is added if none was
			// registered.
			if (configInfo.getLangUser(null) == null)
				configInfo.addLangUser(factory("(unknown)","en",properties,null),true);
		}
	}

/** Factory method that creates the ILangInfo object.
 *  Can be overidden to create a different class.
 *  @param name     lang user name.
 *  @param properties properties object being used to create info.
 *  @return         ILangInfo object created.
 */
	protected ILangInfo factory(String name,String language,Properties properties,Locale local) {
		return new Info(name,language,properties,local);
	}

/** This class holds the information about a language.
 */
public static class Info implements ILangInfo {

	protected String name, language, decimalPoint, groupingSymbol,
						dateFormat, timeFormat, dateTimeFormat;

/** Constructor used to read the info from the properties.
 *  @param name    language user name.
 *  @param properties properties containing the info.
 */
	public Info(String name,String language,Properties properties,Locale locale) {

		this.name = name;
		this.language = language;
		// Property values win, and the locale only fills what they leave null. groupingSymbol has
		// no fixed default and stays null when there is neither a property nor a locale.
		decimalPoint = properties.getProperty(name + ".decimalPoint");
		groupingSymbol = properties.getProperty(name + ".groupingSymbol");
		if (locale != null) {
			NumberFormat n = NumberFormat.getNumberInstance(locale);
			if (n instanceof DecimalFormat) {
				if (decimalPoint == null)
					decimalPoint = "" + ((DecimalFormat)n).getDecimalFormatSymbols().getDecimalSeparator();
				if (groupingSymbol == null)
					groupingSymbol = "" + ((DecimalFormat)n).getDecimalFormatSymbols().getGroupingSeparator();
			}
		}
		if (decimalPoint == null)
			decimalPoint = ".";
		dateFormat = properties.getProperty(name + ".dateFormat");
		if (dateFormat == null && locale != null) {
			DateFormat d = DateFormat.getDateInstance(DateFormat.SHORT,locale);
			if (d instanceof SimpleDateFormat)
				dateFormat = cookFormat(((SimpleDateFormat)d).toPattern());
		}
		if (dateFormat == null)
			dateFormat = "DD/MM/YYYY";
		timeFormat = properties.getProperty(name + ".timeFormat");
		if (timeFormat == null && locale != null) {
			DateFormat d = DateFormat.getTimeInstance(DateFormat.SHORT,locale);
			if (d instanceof SimpleDateFormat)
				timeFormat = cookFormat(((SimpleDateFormat)d).toPattern());
		}
		if (timeFormat == null)
			timeFormat = "HH:mm:ss";
		dateTimeFormat = properties.getProperty(name + ".dateTimeFormat");
		if (dateTimeFormat == null && locale != null) {
			DateFormat d = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,locale);
			if (d instanceof SimpleDateFormat)
				dateTimeFormat = cookFormat(((SimpleDateFormat)d).toPattern());
		}
		if (dateTimeFormat == null)
			dateTimeFormat = "DD/MM/YYYY HH:mm:ss";
	}

	public String getName() { return name; }
	public String getLanguage() { return language; } 
	public String getDecimalPoint() { return decimalPoint; }
	public String getGroupingSymbol() { return groupingSymbol; }
	public String getDateFormat() { return dateFormat; }
	public String getTimeFormat() { return timeFormat; }
	public String getDateTimeFormat() { return dateTimeFormat; }

	public String format(Object object) {
		return Formatter.format(object,this);
	}

	// Converts a SimpleDateFormat pattern into the application's own format notation.
	private String cookFormat(String pattern) {

		// Runs of a letter become one field, and unknown letters are dropped. Other characters are
		// copied, except quotes. For example, "M/d/yy" becomes "M/D/YYYY" and "h:mm a" becomes
		// "h:mm aa".
		StringBuffer buffer = new StringBuffer();
		boolean twelveHour = false, foundAmPm = false;

		int lastc = -1, index = 0, field = 0, flen = 0;
		for (; ;) {
			int c = index >= pattern.length() ? -1 : pattern.charAt(index++);
			// A repeat of the previous letter lengthens the current field.
			if (c != -1 && c == lastc)
				flen++;
			else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				switch (lastc = c) {
					case 'y': field = 'Y'; flen = 1; break;
					case 'M': field = 'M'; flen = 1; break;
					case 'd': field = 'D'; flen = 1; break;
					case 'H': field = 'H'; flen = 1; break;
					case 'h': field = 'h'; flen = 1; twelveHour = true; break;
					case 'm': field = 'm'; flen = 1; break;
					case 's': field = 's'; flen = 1; break;
					case 'a': field = 'a'; flen = 1; foundAmPm = true; break;
					default: field = -1; flen = 1; break;
				} 
			else {
				if (field >= 0) {
					switch (field) {
						// Years are always written as four Ys and the AM/PM marker as "aa",
						// whatever the pattern's length.
						case 'Y': flen = 4; break;
						case 'a': flen = 2; break;
						default: break;
					}
					while (flen-- > 0)
						buffer.append((char)field);
				}
				// Reset so that a letter after this character starts a new field.
				lastc = field = -1; flen = 0;
				if (c == -1) {
					// A 12-hour pattern without a marker gets one, so "h:mm" becomes "h:mm aa".
					if (twelveHour && !foundAmPm)
						buffer.append(" aa");
					return buffer.toString();
				}
				else if (c != '\'')
					buffer.append((char)c);
			}
		}
	}
}

}
