/*
 * Finds format and stylesheet resources on the class path and records a key for each one, along
 * with the languages the keys use, and can write a comma-separated report of them.
 * locateFormatFiles splits java.class.path into directories, which searchClasspath walks
 * recursively, and other files, which searchJarfile reads as zip archives; both pass resource
 * paths to addResource. The name and language sets are filled together on the first call to
 * getFormatNames or getUsedLanguages and kept afterwards, and getFormatNamesList caches a list
 * copy of the names. exportList sorts that list and, for each key, builds two output jobs through
 * the format file manager and prints their text.
 */
package uk.co.calvanex.tools.format;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IFormatFileManager;
import uk.co.calvanex.util.config.ParseHTMLException;

public class FormatRepository {
	private ArrayList listKeys = null;
	private HashSet hsLocators = null;
	private HashSet hsLanguages = null;

	/**
	 * Writes one line per format key: device, format, then the output of a job built with the
	 * sixth outputJobFactory flag set to false and of one built with it set to true, both using
	 * the de language info, as the header columns describe. A failing job prints a placeholder
	 * instead, so every row keeps four columns; if the file cannot be opened, the error is logged
	 * and nothing is written.
	 */
	public void exportList(IFormatFileManager formatFileManager, String filename) {
		ArrayList names = getFormatNamesList();
		// Sorts the cached list in place, so later getFormatNamesList calls also return it in this
		// case-insensitive order.
		Collections.sort(names, FormatUtilities.stringCmp);
		Iterator it = names.listIterator();
		FormatUtilities formatUtilities = new FormatUtilities();
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			PrintWriter w = new PrintWriter(new BufferedOutputStream(fos));
			w.println("device, format, default (english), german");
			String device = null;
			String format = null;
			String suffix = null;
			ILangInfo langInfo = null;
			IOutputJob job = null;
			langInfo = formatUtilities.getLangInfoByName("de");
			// One locator is reused for every key and reset to each one by setCacheKey.
			FormatFileLocator ffl = new FormatFileLocator();
			while (it.hasNext()) {
				ffl.setCacheKey((String) it.next());
				device = ffl.getDevice();
				format = ffl.getFormat();
				suffix = ffl.getSuffix();
				w.print(device);
				w.print(", ");
				w.print(format);
				w.print(", ");
				try {
					job = formatFileManager.outputJobFactory(device, format, suffix, langInfo, formatUtilities.getFormatLibrary(), false, true);
					job.fillInData();
					w.print(job.toString());
				} catch (ParseHTMLException e1) {
					w.print("<HTML EXCEPTION>");
				} catch (IOException e2) {
					w.print("<IO EXCEPTION>");
				} catch (FatalError e3) {
					w.print("<ERROR>");
				}
				w.print(", ");
				try {
					job = formatFileManager.outputJobFactory(device, format, suffix, langInfo, formatUtilities.getFormatLibrary(), true, true);
					job.fillInData();
					w.print(job.toString());
				} catch (ParseHTMLException e1) {
					w.print("<HTML EXCEPTION>");
				} catch (IOException e2) {
					w.print("<IO EXCEPTION>");
				} catch (FatalError e3) {
					w.print("<ERROR>");
				}
				w.println();
			}
			w.flush();
			w.close();
			System.err.println("Format files :" + names.size());
		} catch (IOException e) {
			System.err.println(e);
		}
	}
    
	/**
	 * A single locateFormatFiles call fills both sets, and whichever getter runs first triggers
	 * it.
	 */
	public HashSet getFormatNames() {
		if (hsLocators == null) {
			locateFormatFiles();
		}
		return hsLocators;
	}
  
	public HashSet getUsedLanguages() {
		if (hsLanguages == null) {
			locateFormatFiles();
		}
		return hsLanguages;
	}
  
	/**
	 * Copies the set into a list once; the order follows the HashSet and is unspecified until
	 * exportList sorts it.
	 */
	public ArrayList getFormatNamesList() {
		if (listKeys == null) {
			listKeys = new ArrayList();
			HashSet set = getFormatNames();
		    Iterator it = set.iterator();
		    while (it.hasNext()) listKeys.add(it.next());
		}
	    return listKeys;
	}
  
	private void locateFormatFiles() {
		hsLanguages = new HashSet();
		hsLocators = new HashSet();
		
		File[] classpath = null;
		File[] jarfiles = null;

		StringTokenizer tok;

		tok = new StringTokenizer(System.getProperty("java.class.path"),
				  File.pathSeparator);
		Vector v = new Vector();
		Vector v2 = new Vector();

		// Entries that do not exist are skipped; directories are searched as folders and every
		// other entry is later opened as a zip.
		while (tok.hasMoreTokens()) {
			File f = new File(tok.nextToken());
			if (f.exists()) {
				if (f.isDirectory())
					v.addElement(f);
				else
					v2.addElement(f);
			}
		}
		classpath = new File[v.size()];
		v.copyInto(classpath);
		jarfiles = new File[v2.size()];
		v2.copyInto(jarfiles);
		
		int i;
		for (i = 0; i < classpath.length; i++) {
			searchClasspath(hsLocators, hsLanguages, classpath[i].getPath(), classpath[i]);
		}
		for (i = 0; i < jarfiles.length; i++) {
			searchJarfile(hsLocators, hsLanguages, jarfiles[i]);
		}
	}
	
	/**
	 * Passes every entry name in the archive on to addResource; a file that cannot be opened as a
	 * zip is ignored, and the archive is closed in every case.
	 */
	protected void searchJarfile(HashSet locators, HashSet languages, File f) {
		ZipFile zf = null;
		try {
		    zf = new ZipFile(f);
		    for (Enumeration e = zf.entries(); e.hasMoreElements();) {
		    	ZipEntry ze = (ZipEntry) e.nextElement();
		    	addResource(locators, languages, ze.getName());
		    }
		}
		catch (IOException exc) {
			// ignore
		}
		finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException exc) {
					// ignore
				}
			}
		}
	}

	/**
	 * Recurses through directories and passes on each file's path minus the class path root, so
	 * the passed path keeps its leading separator.
	 */
	protected void searchClasspath(HashSet locators, HashSet languages, String basepath, File f) {
		if ((f == null) || !f.exists())
			return;
		if (f.isDirectory()) {
			String[] filenames = f.list();

			for (int i = 0; i < filenames.length; i++) {
				searchClasspath(locators, languages, basepath, new File(f,
						filenames[i]));
			}
		} else {
			String resource = f.getPath();
			addResource(locators, languages, resource.substring(basepath.length()));
		}
	}

	/**
	 * Accepts names ending in .format or .stylesheet, in any case. Backslashes are first turned
	 * into slashes so Windows paths match. The key is the text after the first format/, so
	 * lib/format/en/x.format gives en/x.format, and paths without format/ are skipped.
	 */
	protected void addResource(HashSet locators, HashSet languages, String resource) {
		String resourceLC = resource.toLowerCase();
		if (resourceLC.endsWith(".format") || resourceLC.endsWith(".stylesheet")) {
			resource = resource.replace('\\', '/');
			int prefix = resource.indexOf("format/");
			String lang = null;
			if (prefix >= 0) {
				String cacheKey = resource.substring(prefix + "format/".length());
				FormatFileLocator key = new FormatFileLocator(cacheKey);
				locators.add(key.toString(false, true));
				lang = key.getLanguage();
				if ((lang != null) && (lang.length() > 0)) languages.add(lang);
			}
		}
	}

	/**
	 * Standalone helper that prints which strings in args occur once and which occur more than
	 * once; duplicates are removed from the unique set before printing.
	 */
	public static void findDups(String[] args) {
	    Set uniques = new HashSet();
	    Set dups    = new HashSet();

	    for (int i=0; i<args.length; i++)
	      if (!uniques.add(args[i]))
	        dups.add(args[i]);

	    uniques.removeAll(dups);

	    System.out.println("Unique words:    " + uniques);
	    System.out.println("Duplicate words: " + dups);
	}     
}
