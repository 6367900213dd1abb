/*
 * Gives tool code access to the configuration, config-file, format, format-file and language
 * managers of the current instance, and wraps the format file lookups built on them. Each manager
 * is found through its factory for InstanceThread.currentInstance() on the first get and then
 * cached in this object; the constructor fetches all five at once. Language names are resolved to
 * ILangInfo objects. Format names are split into name and suffix before they reach the format file
 * manager, and class path entries are searched to report where a resource lives. A
 * case-insensitive string comparator is shared for sorting format names.
 */
package uk.co.calvanex.tools.format;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.FormatFileManagerFactory;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IFormatFileManager;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.ILanguageManager;

public class FormatUtilities {
	private IConfigManager configManager = null;
	private IConfigFileManager configFileManager = null;
	private ILanguageManager languageManager = null;
	private IFormatFileManager formatFileManager = null;
	private IFormatManager formatManager = null;
	public static String empty = new String(); 
    
	/**
	 * Resolving every manager here binds this object to the instance that is current on the
	 * constructing thread.
	 */
	public FormatUtilities() {
		getConfigManager();
		getConfigFileManager();
		getFormatManager();
		getFormatFileManager();
		getLanguageManager();
	}
	
	public static String getDefaultLanguage() {
		return "en";
	}
	
	public String getUserLanguage() {
		return getLanguageManager().getLangUser(null).getLanguage();
	}
	
	public String getFormatLibrary() {
		return getFormatManager().getFormatLibrary();
	}
	
	public IConfigFileManager getConfigFileManager() {
		if (configFileManager == null) configFileManager = ConfigFileManagerFactory.findConfigFileManager(InstanceThread.currentInstance());
		return configFileManager;
	}
	
	public IConfigManager getConfigManager() {
		if (configManager == null) configManager = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		return configManager;
	}

	public ILanguageManager getLanguageManager() {
		if (languageManager == null) languageManager = LanguageManagerFactory.findLanguageManager(InstanceThread.currentInstance());
		return languageManager;
	}

	public IFormatFileManager getFormatFileManager() {
		if (formatFileManager == null) formatFileManager = FormatFileManagerFactory.findFormatFileManager(InstanceThread.currentInstance());
		return formatFileManager;
	}

	public IFormatManager getFormatManager() {
		if (formatManager == null) formatManager = FormatManagerFactory.findFormatManager(InstanceThread.currentInstance());
		return formatManager;
	}

	/**
	 * Returns the first language user whose language matches ignoring case, or null for an empty
	 * name or no match; language must not be null because its length is read.
	 */
	public ILangInfo getLangInfoByName(String language) {
		ILangInfo langInfo = null;
		if (language.length() > 0) {
			ILangInfo[] aLangInfo = getLanguageManager().getAllLangUsers();
			for (int i = 0; i < aLangInfo.length; i++) {
				if (language.equalsIgnoreCase(aLangInfo[i].getLanguage())) {
					langInfo = aLangInfo[i];
					break;
				}
			}
		}
		return langInfo;
	}
	
	/**
	 * Delegates with the locator's language, device and format-with-suffix.
	 */
	public Reader getOutputJobReader(FormatFileLocator key, boolean useLangInfo) throws FileNotFoundException {
		return getOutputJobReader(key.getLanguage(), key.getDevice(), key.getFormatWithSuffix(), useLangInfo);
	}

	public Reader getOutputJobReader(String language, String prefix, String name, boolean useLangInfo) throws FileNotFoundException {
		ILangInfo langInfo = getLangInfoByName(language);
		// When useLangInfo is false the lookup runs without language info, even if a match was
		// found.
		if (!useLangInfo) langInfo = null;
		IData data = null;
		Reader r = null;
		// The name is split at its first dot: invoice.html gives name invoice and suffix html,
		// a.b.c gives a and b.c, and a name with no dot keeps the suffix format.
		int dot = name.indexOf(".");
		String suffix = "format";
		if (dot >= 0) {
			suffix = name.substring(dot + 1);
			name = name.substring(0, dot);
		}
		r = getFormatFileManager().getReader(prefix, name, suffix, langInfo, getFormatLibrary(), useLangInfo);
		return r;
	}
	
	/**
	 * Uses the same name and suffix split as getOutputJobReader, but asks the manager for the
	 * resource name instead of a reader.
	 */
	public String getFilename(String language, String prefix, String name, boolean useLangInfo) {
		ILangInfo langInfo = getLangInfoByName(language);
		if (!useLangInfo) langInfo = null;
		IData data = null;
		int dot = name.indexOf(".");
		String suffix = "format";
		if (dot >= 0) {
			suffix = name.substring(dot + 1);
			name = name.substring(0, dot);
		}
		String resourceName = getFormatFileManager().getFilename(prefix, name, suffix, langInfo, getFormatLibrary(), useLangInfo);
		return resourceName;
	}
	
	public String getResourceLocation(FormatFileLocator key, boolean useLangInfo) {
		String resourceName = getFilename(key.getLanguage(), key.getDevice(), key.getFormatWithSuffix(), useLangInfo);
		return getResourceLocation(resourceName);
	}
	
	/**
	 * Returns the absolute path of the first class path directory that holds the file, or of the
	 * first archive with an entry of that name; if none has it, the filename comes back unchanged.
	 * Entries that do not exist or cannot be opened as zips are skipped.
	 */
	public static String getResourceLocation(String filename) {
		StringTokenizer tok = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
		while (tok.hasMoreTokens()) {
			File f = new File(tok.nextToken());
			if (f.exists()) {
				if (f.isDirectory()) {
					File f2 = new File(f, filename);
					if (f2.isFile() && f2.exists()) {
						return f.getAbsolutePath();
					}
				} else {
					try {
						ZipFile zf = new ZipFile(f);
						ZipEntry entry = zf.getEntry(filename);
						zf.close();
						if (entry == null) continue;
						return f.getAbsolutePath();
					} catch (IOException exc) {
						// no zip file
					}
				}
			}
		}
		return filename;
	}

	/**
	 * Compares character by character after lowercasing and returns the difference of the first
	 * unequal pair, or else the length difference so that a prefix sorts first: abc against ABd
	 * gives c minus d, which is -1, and ab against abc gives -1.
	 */
	public static final Comparator stringCmp = new Comparator() {
		public int compare(Object o1, Object o2) {
		    String s1 = (String)o1;
		    String s2 = (String)o2;
		    int len1 = s1.length();
		    int len2 = s2.length();
		    int n = Math.min(len1, len2);
		    
		    for (int i = 0; i < n; i++) {
				char c1 = Character.toLowerCase(s1.charAt(i));
				char c2 = Character.toLowerCase(s2.charAt(i));
				if (c1 != c2) return c1 - c2;
		    }
		    return len1 - len2;
		}
	};
}
