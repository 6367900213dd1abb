package uk.co.calvanex.system.engine.output;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.Compare;
import uk.co.calvanex.util.Sort;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
 * The translation object.
 *
 * <p>
 *   When a text string is to be output to the device the system
 *   engine passes the string to this class to see whether a
 *   translation has been provided for it.  If no translation is
 *   found the original string is returned instead.
 * </p>
 */
public class Translation
{
	/** 
	 * The label assign to strings which have been found
	 * in the format files but have not yet been translated.
	 */
	public static final String UNTRANSLATED = "TRANSLATE ME";

	/**
	 * The translations objects which have already been
	 * created by the translate() method.  One should be created for
	 * each ILangInfo object (ie language) which is used.
	 */
	private static Hashtable translations = new Hashtable();

	/**
	 * The database of translated texts.
	 */
	private Properties properties = null;

	/**
	 * The translated text for the current set of format
	 * files (this is the set to be used for new translation files).
	 * The new set will be formed from here by combining with
	 * the original set of translations.
	 */
	private Properties newProperties = null;

	/**
	 * The name of the translation file.
	 */
	private String filename;

	/**
	 * The language.
	 */
	private String language;

	/**
	 * Translate the given string.
	 *
	 * @param	text		the string to be translated.
	 * @param	langInfo	the information about the language.
	 */
	public static String translate(String text, ILangInfo langInfo) {
		return translate(text, null, langInfo);
	}

	/**
	 * Translate the given string.
	 *
	 * @param	text		the string to be translated.
	 * @param	prefix		the key prefix (may be null).
	 * @param	langInfo	the information about the language.
	 */
	public static String translate(String text, String prefix, ILangInfo langInfo) {
		// Without language information no lookup is done and the text is returned as given.
		if (langInfo == null) {
			return text;
		}
		String language = langInfo.getLanguage();
		// One Translation is kept per language code, created on first use and held until
		// clearCache(). The translation file is therefore read once per language. Keys starting
		// '#' are not loaded here.
		Translation tr = (Translation)translations.get(language);
		if (tr == null) {
			tr = new Translation(language, false);
			translations.put(language, tr);
		}
		return tr.translate(text, prefix);
	}

	/**
	 * Clear cache of translations.
	 */
	public static void clearCache() {
		// Dropping the cached objects makes the next translate() call reread the translation file
		// for that language.
		translations.clear();
	}

	/**
	 * Constructor.  The name of the translation file will
	 * be translation.xx.properties where xx is the language code.
	 *
	 * @param	language the two-letter language ID.
	 * @param	includeComments true if translations for labels which
	 *			begin '#' should be included.
	 */
	private Translation(String language, boolean includeComments) {
		this.language = language;

		filename = "translation." + language + ".properties";
		BufferedReader reader;

		try {
			reader = (new ConfigFile(filename)).getBufferedReader();
		} catch (FileNotFoundException e) {
			return;
		}

		try {

			properties = new Properties();

			while (true) {

				String line = reader.readLine();
				if (line == null) {
					reader.close();
					break;
				}

				int i = line.indexOf('=');
				if (i < 0) {
					continue;
				}

				String key = line.substring(0, i).trim();
				String value = line.substring(i + 1).trim();

				// Keys starting '#' are the entries dump() writes under the not-found heading.
				// They are loaded only when building a new file.
				if (!includeComments && key.startsWith("#")) {
					continue;
				}
				// Both the \n and \r escapes become a newline, so 'Line1\nLine2' gives two lines.
				// A backslash at the very end of the value stops the loop and is kept.
				while (true) {
					i = value.indexOf('\\');
					if (i < 0 || i == value.length() - 1) {
						break;
					}
					char c = value.charAt(i + 1);
					switch (c) {
					case 'n':
						// fall through
					case 'r':
						value = value.substring(0, i) + '\n' + value.substring(i + 2);
						break;
					default:
						value = value.substring(0, i) + value.substring(i + 1);
						break;
					}
				}

				properties.put(key, value);
			}

		} catch (IOException e) {
			// Shouldn't happen
		}
	}

	/**
	 * Translate the given string.  Only the non-blank section is translated
	 * and the '=' sign is replaced by ':'.
	 *
	 * @param	text		the string to be translated.
	 * @param	prefix		the key prefix (may be null).
	 */
	private String translate(String text, String prefix) {
		if (properties == null)
			return text;

		char[] chars = text.toCharArray();
		StringBuffer result = new StringBuffer();

		// Leading spaces

		int start;
		// Only space characters count as padding; tabs stay part of the key.
		for (start = 0; start < chars.length; start++) {
			if (chars[start] != ' ')
				break;
		}

		// Trailing spaces

		int end;
		for (end = chars.length; end > start; end--) {
			if (chars[end - 1] != ' ')
				break;
		}

		// Keys are stored with '=' as ':' and a leading '#' as '$' (see processString), so the
		// text is mapped the same way before lookup. For example, '  Total=  ' looks up 'Total:',
		// and the result keeps the two leading and two trailing spaces.
		text = text.substring(start, end).replace('=', ':');

		if (text.startsWith("#")) {
			text = "$" + text.substring(1);
		}

		// A prefixed key ('prefix/text') wins over the bare key. An entry still marked
		// UNTRANSLATED counts as missing.
		String tr = null;
		if (prefix != null)
			tr = properties.getProperty(prefix + "/" + text);
		if (tr == null || tr.equals(UNTRANSLATED))
			tr = properties.getProperty(text, text);
		if (tr.equals(UNTRANSLATED))
			tr = text;
		result.append(chars, 0, start);
		result.append(tr);
		result.append(chars, end, chars.length - end);

		return result.toString();
	}

	/**
	 * Command-line entry point: builds the translation file
	 * from the format files in the given directories.
	 */
	public static void main(String[] args) {

		// The first argument must be exactly two characters, and at least one directory must
		// follow it.
		if (args.length < 2 || args[0].length() != 2) {
			usage();
			return;
		}

		try {
			// includeComments is true so the '#' entries of the old file are loaded and can be
			// carried forward by dump().
			Translation tr = new Translation(args[0], true);
			for (int i = 1; i < args.length; i++) {
				tr.load(args[i]);
			}
			tr.dump();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Output usage notice.
	 */
	private static void usage() {
		System.err.println("Usage: java uk.co.calvanex.system.engine.output.Translation lang dir [dir...]");
		System.err.println("  where 'lang' is a two-letter language code (such as 'fr' or 'de')");
		System.err.println("  and the other parameters are the names of directories to be searched");
		System.err.println("  for format files");
		System.err.println("This will create or update a file named 'language.ll.properties'");
		System.err.println("(where ll is the language code) containing strings to be translated");
	}

	/**
	 * Search a file or directory for format files.
	 */
	private void load(String directory) throws Exception
	{
		if (newProperties == null) {
			newProperties = new Properties();
		}

		File directoryFile = new File(directory);
		if (!directoryFile.isDirectory()) {
			System.err.println("Specified format file directory " + directory + " not found");
			return;
		}
		formatFileSearch(null, directoryFile);
	}

	/**
	 * Search a file or directory for format files.  Read their
	 * contents looking for text strings which can be translated.
	 */
	private void formatFileSearch(File parent, File root) throws Exception
	{
		if (root.isFile()) {
			processFormatFile(root);
		}
		if (root.isDirectory()) {
			String rootName = root.getName();
			// A two-letter directory below another directory is taken as a language directory
			// whose entries mirror those of its parent. CD and EJ are excluded from this rule.
			boolean maybeTranslated = parent != null && rootName.length() == 2;
			File maybeTranslation = null;
			if (rootName.equals("CD") || rootName.equals("EJ")) {
				maybeTranslated = false;
			}
			File[] files = root.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (maybeTranslated) {
					maybeTranslation = new File(parent, files[i].getName());
				}
				// An entry with no counterpart in the parent is handled only for this tool's
				// language, and then only by file name. Entries that do have a counterpart are
				// skipped, since processFormatFile reads them as the translation of the parent's
				// file. Other languages' directories are never searched.
				if (maybeTranslated && !maybeTranslation.exists()) {
					if (rootName.equals(language)) {
						System.out.println("WARNING: CANNOT FIND " + maybeTranslation.getPath() + " SO TRANSLATING FORMAT FILE NAMES");
						formatFileNameTranslateSearch(files[i]);
					}
				} else if (!maybeTranslated || !maybeTranslation.exists()) {
					formatFileSearch(root, files[i]);
				}
			}
		}
	}

	/**
	 * Method used for language directories where the corresponding
	 * CD directory is not complete.  The format files will not
	 * be processed but their names will be added to the translations.
	 */
	private void formatFileNameTranslateSearch(File root) throws Exception
	{
		if (root.isFile()) {
			processFormatFileName(root);
		}
		if (root.isDirectory()) {
			File[] files = root.listFiles();
			for (int i = 0; i < files.length; i++) {
				formatFileNameTranslateSearch(files[i]);
			}
		}
	}

	/**
	 * Read the contents of a file looking for text strings
	 * which can be translated.
	 */
	private void processFormatFile(File file) throws Exception
	{
		String name = file.getName();

		// Only .format and .stylesheet files are read.
		if (!name.endsWith(".format") && !name.endsWith(".stylesheet")) {
			return;
		}

		File device = new File(file.getParent());

		File translation = new File(
											new File(
												new File(
													new File(device.getParent()),
													this.language),
												device.getName()),
											file.getName());

		boolean translate = translation.exists();

		// For example, CD/receipt.format gives the key prefix 'CD/receipt/'.
		String prefix = device.getName() + "/" + name.substring(0, name.lastIndexOf('.')) + "/";

		Reader translationReader = null;
		Enumeration translationItems = null;
		ParseHTMLItem translationItem = null;
		String translationString = null;

		if (translate) {
			translationReader = new UnicodeReader(
				new BufferedInputStream(
						new FileInputStream(translation)));
		}

		Reader reader = new UnicodeReader(
			new BufferedInputStream(
					new FileInputStream(file)));

		try {

			// Read the format file and extract stuff to be translated.

			Enumeration items = new ParseHTML(reader, true).elements();
			if (translate) {
				translationItems = new ParseHTML(translationReader, true).elements();
			}

			while (items.hasMoreElements()) {

				ParseHTMLItem item = (ParseHTMLItem)items.nextElement();

				// Both files are walked item by item in step. If one file ends, one item is a tag
				// and the other is not, or the tag names differ, translate stays false for the
				// rest of the file. Later strings then get no translation.
				if (translate) {
					if (translationItems.hasMoreElements()) {
						translationItem = (ParseHTMLItem)translationItems.nextElement();
					} else {
						translate = false;  // Can't continue
					}
				}

				// Make sure we're still lined up

				if (translate) {
					if (item.isTag()) {
						if (!translationItem.isTag() || !translationItem.name().equals(item.name())) {
							translate = false;  // Can't continue
						}
					} else {
						if (translationItem.isTag()) {
							translate = false;  // Can't continue
						}
					}
				}

				if (item.isTag()) {

					if (item.name().equals("text")) {

						// The 'value' attribute is preferred, with 'text' as the fallback.
						name = item.attrib("value");
						if (name == null) {
							name = item.attrib("text");
						}

						if (translate) {
							translationString = translationItem.attrib("value");
							if (translationString == null) {
								translationString = translationItem.attrib("text");
							}
						} else {
							translationString = null;
						}

						processString(prefix, name, translationString);
					}

				} else {

					processString(prefix, item.name(), translate ? translationItem.name() : null);

				}
			}

		} catch (ParseHTMLException e) {

			System.out.println("Error processing file " + file.getPath() + ": " + e);

		} finally {

			// Both readers are closed even when parsing fails.
			if (translationReader != null) {
				translationReader.close();
			}
			reader.close();

		}
	}

	/**
	 * Read the name of a file which contains text strings
	 * which can be translated.  This is used for language directories
	 * where the corresponding CD directory is not complete.
	 * No text strings are extracted from the format files but their
	 * names will be translated.
	 */
	private void processFormatFileName(File file) throws Exception
	{
		String original = file.getName();
		if (!original.endsWith(".format") && !original.endsWith(".stylesheet")) {
			return;
		}
		// The file's base name becomes the source string. The first text found in the language's
		// own file becomes its translation, and nothing after it is read.
		original = original.substring(0, original.lastIndexOf('.'));

		File device = new File(file.getParent());
		String prefix = device.getName() + "/" + original + "/";

		Reader reader = new UnicodeReader(
			new BufferedInputStream(
					new FileInputStream(file)));

		try {
			Enumeration items = new ParseHTML(reader, true).elements();
			while (items.hasMoreElements()) {
				ParseHTMLItem item = (ParseHTMLItem)items.nextElement();
				if (item.isTag()) {
					if (item.name().equals("text")) {
						String text = item.attrib("value");
						if (text == null)
							text = item.attrib("text");
						processString(prefix, original, text);
						break;
					}
				} else {
					processString(prefix, original, item.name());
					break;
				}
			}
		} catch (ParseHTMLException e) {
			System.out.println("Error processing file " + file.getPath() + ": " + e);
		} finally {
			reader.close();
		}
	}

	/**
	 * Process a string which was found within a format file.
	 * Multi-line strings are processed line by line.
	 *
	 * @param	prefix		prefix to be added to translation key
	 * @param	str			text to be translated
	 * @param	translated	translated text (may be null)
	 */
	private void processString(String prefix, String str, String translated)
	{
		// Lines of str and translated are paired by position, so line k of the original gets line
		// k of the translation. If the translation has fewer lines, the remaining lines get null.
		// Extra translation lines stay joined to the last original line.
		while (true) {

			int i = str.indexOf('\n');

			if (i < 0) {
				break;
			}

			if (translated != null) {
				int j = translated.indexOf('\n');
				processString(prefix, str.substring(0, i), j < 0 ? translated : translated.substring(0, j));
				translated = j < 0 ? null : translated.substring(j + 1);
			} else {
				processString(prefix, str.substring(0, i), null);
			}

			str = str.substring(i + 1);
		}

		if (str.endsWith("\r")) {
			str = str.substring(0, str.length() - 1);
		}

		str = str.trim();
		if (str.length() == 0) {
			return;
		}

		// Strings containing no letter or digit, such as rules made of '-' or '*', are skipped.
		boolean ok = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isLetterOrDigit(str.charAt(i))) {
				ok = true;
			}
		}
		if (!ok) {
			return;
		}

		str = str.replace('=', ':');  // Standard format for translations
		if (str.startsWith("#")) {
			str = "$" + str.substring(1);  // avoid confusion with comment character
		}

		if (translated != null) {

			if (translated.endsWith("\r")) {
				translated = translated.substring(0, translated.length() - 1);
			}

			translated = translated.trim();
			if (translated.length() == 0) {
				translated = UNTRANSLATED;
			}
		} else {

			// No translation available.

			translated = UNTRANSLATED;
		}

		// For the prefixed entry, the existing prefixed translation comes first, then the existing
		// bare one, then the text from the language's format file, else UNTRANSLATED.
		String value = null;
		if (properties != null) {
			value = properties.getProperty(prefix + str);
			if (value == null || value.equals(UNTRANSLATED)) {
				value = properties.getProperty(str);
			}
		}
		if (value == null || value.equals(UNTRANSLATED)) {
			value = translated;
		}

		newProperties.put(prefix + str, value);

		// A bare entry is added only when the old file has no real bare translation and the format
		// file supplied one. If the same string appears again, the last one found wins.
		value = null;
		if (properties != null) {
			value = properties.getProperty(str);
		}
		if (value == null || value.equals(UNTRANSLATED)) {
			if (translated != null && !translated.equals(UNTRANSLATED)) {
				newProperties.put(str, translated);
			}
		}
	}

	/**
	 * Write out the translation file.
	 */
	private void dump() throws Exception
	{
		File file = new File(filename);
		File backup = new File(filename + ".bak");

		// The previous file is kept as filename.bak, and any older backup is removed first.
		if (backup.exists()) {
			backup.delete();
		}
		if (file.exists()) {
			file.renameTo(backup);
		}

		String[] newEntries = new String[newProperties.size()];

		Enumeration keys = newProperties.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = newProperties.getProperty(key);
			newEntries[i++] = key + "\t=\t" + escapeLineBreaks(value);
		}

		Vector untranslated = new Vector();

		// Old keys not produced by this run are kept, commented out with '#'. A key that is
		// already commented is dropped if its uncommented form is also in the old file.
		if (properties != null) {

			keys = properties.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (!newProperties.containsKey(key)) {
					String value = properties.getProperty(key);
					if (!key.startsWith("#")) {
						key = "#" + key;
					} else if (properties.containsKey(key.substring(1))) {
						continue;
					}
					untranslated.addElement(key + "\t=\t" + escapeLineBreaks(value));
				}
			}
		}

		String[] untranslatedLines = new String[untranslated.size()];
		untranslated.copyInto(untranslatedLines);

		// Lines without a '/' sort before lines with one, and each group is ordered
		// case-insensitively.
		Compare comp = new Compare() {
			public int compare(Object o1, Object o2) {
				String s1 = (String)o1;
				String s2 = (String)o2;

				int i1 = s1.indexOf('/');
				int i2 = s2.indexOf('/');
				if (i1 < 0 && i2 >= 0) {
					return -1;
				}
				if (i1 >= 0 && i2 < 0) {
					return 1;
				}

				return s1.compareToIgnoreCase(s2);
			}
		};

		Sort.sort(newEntries, comp);
		Sort.sort(untranslatedLines, comp);

		String encoding = System.getProperty("file.encoding");
		if (encoding.equalsIgnoreCase("ISO8859_1") || encoding.equalsIgnoreCase("ISO-8859-1")) {
			encoding = "ISO8859_15";  // includes the Euro symbol
		}
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), encoding));
		for (i = 0; i < newEntries.length; i++) {
			out.write(newEntries[i]);
			out.newLine();
		}
		if (untranslatedLines.length > 0) {
			out.newLine();
			out.write("# THE FOLLOWING TRANSLATIONS HAVE NOT BEEN FOUND IN THE FORMAT FILES");
			out.newLine();
			for (i = 0; i < untranslatedLines.length; i++) {
				out.write(untranslatedLines[i]);
				out.newLine();
			}
		}
		out.close();
	}

	/**
	 * Replace line breaks in a value by their escapes so it stays on one line.
	 */
	private static String escapeLineBreaks(String value) {
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
