package uk.co.calvanex.system.engine2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import uk.co.calvanex.system.engine.output.OutputJob;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.IFormatFileManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.util.config.ParseHTMLException;

/**
 * Resolves format file paths as library/language/prefix/name.suffix and builds output jobs from
 * them.
 */
public class FormatFileManager extends BasicManager implements IFormatFileManager {
	ILogHandler log;
	{
		log = IDebug.debug.getLogHandler("FormatManager");
	}
	
	private IConfigFileManager configFileManager;
	
	public void initialize() {
		configFileManager = ConfigFileManagerFactory.findConfigFileManager(this);
	}
	
	/**
	 * Get an output job.
	 * @param prefix Directory name
	 * @param name File name
	 * @param suffix Suffix
	 * @param library Library name
	 * @param clearSetData Output job clearSetData flag
	 * @return Output job instance
	 * @throws FileNotFoundException If file not found
	 * @throws IOException If an unexpected IO error occurs
	 * @throws ParseHTMLException
	 */
	public IOutputJob outputJobFactory(String prefix, String name, String suffix, ILangInfo langInfo, String library, boolean useLangInfo, boolean clearSetData) throws FileNotFoundException, IOException, ParseHTMLException {
		String s = getFilename(prefix, name, suffix, langInfo, library, useLangInfo);
		// Logged at debug level 16 with the resolved path.
		DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_PERFORMANCE, getClass().getName(), "Getting output job: " + s + " clearSetData=" + clearSetData);
		Reader reader = configFileManager.getBufferedReader(s);
		OutputJob job = new OutputJob(reader, langInfo, prefix, library, s, clearSetData);
	
		return job; 
	}
	
	/**
	 * Get an output job.
	 * @param prefix Directory name
	 * @param prefixAlias Alternative Directory name
	 * @param name File name
	 * @param suffix Suffix
	 * @param library Library name
	 * @param clearSetData Output job clearSetData flag
	 * @return Output job instance
	 * @throws FileNotFoundException If file not found
	 * @throws IOException If an unexpected IO error occurs
	 * @throws ParseHTMLException
	 */
	public IOutputJob outputJobFactory(String prefix, String prefixAlias, String name, String suffix, ILangInfo langInfo, String library, boolean useLangInfo, boolean clearSetData) throws FileNotFoundException, IOException, ParseHTMLException {
		// The file is looked up under prefixAlias, but the job is still given prefix.
		String s = getFilename(prefixAlias, name, suffix, langInfo, library, useLangInfo);
		DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_PERFORMANCE, getClass().getName(), "Getting output job: " + s + " clearSetData=" + clearSetData);
		Reader reader = configFileManager.getBufferedReader(s);
		OutputJob job = new OutputJob(reader, langInfo, prefix, library, s, clearSetData);
	
		return job; 
	}
	
	/**
	 * Get a locale specific filename.
	 * @param library Library or empty string
	 * @param langInfo Language info or null
	 * @param name Filename without locale
	 * @return Locale specific filename
	 */
	private static String filename(String library, ILangInfo langInfo, String name) {
		// For example, library "lib", language "en" and "fmt/print.html" give
		// "lib/en/fmt/print.html". An empty language or an empty or null library adds no
		// directory. The language is prepended first, so the library ends up outermost.
		if (langInfo != null) {
			String language = langInfo.getLanguage();

			if (!"".equals(language))
				name = language + "/" + name;
		}
	
		if (library != null && !library.equals(""))
			name = library + "/" + name;
	
		return name;
	}
	
	/**
	 * Get a locale specific filename.
	 * @param prefix Directory name
	 * @param name File name
	 * @param suffix Filename suffix eg html
	 * @param library Library or empty string
	 * @param useLangInfo If true prefix the language directory
	 * @return Filename (includes language and library)
	 */
	public String getFilename(String prefix, String name, String suffix, ILangInfo langInfo, String library, boolean useLangInfo) {
		// Only the path ignores langInfo when useLangInfo is false. outputJobFactory still passes
		// langInfo to the OutputJob.
		return filename(library, useLangInfo ? langInfo : null, prefix + "/" + name + "." + suffix);
	}
	
	/**
	 * Initialize a reader for the specified format file.
	 * @param prefix Directory name
	 * @param name File name e.g. print.format
	 * @param suffix End of file name e.g. html
	 * @param library Library or empty string
	 * @param useLangInfo If true prefix the language directory
	 * @return Reader for the format file
	 * @throws FileNotFoundException
	 */
	public Reader getReader(String prefix, String name, String suffix, ILangInfo langInfo, String library, boolean useLangInfo) throws FileNotFoundException {
		return configFileManager.getBufferedReader(getFilename(prefix, name, suffix, langInfo, library, useLangInfo));
	}
}
