/*
 * Scans HTML files for applet tags and reports applet names that occur more than once, comparing
 * names without regard to case. The files come from the command-line arguments or, when there are
 * none, from the current directory, filtered by extension. doFile parses each file and fills
 * dupDictionary, keyed by the lower-cased name. The first occurrence of a name is stored as a
 * single holder, and a second occurrence turns the entry into a Vector and sets
 * areGlobalDupResults. doCheck processes every file before calling showDupResults, which prints
 * only the Vector entries.
 */
package uk.co.calvanex.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

public class CheckDuplicates {

    /**
     * Each value is either a DupNameHolder, for a name seen once, or a Vector of holders, for a
     * name seen two or more times. The report relies on that difference to pick out duplicates.
     */
    Hashtable dupDictionary;
    boolean areGlobalDupResults = false;
    boolean areFileDupResults = false;
    String[] fileList;

    /**
     * Null or empty args leave fileList null, which makes doCheck fall back to listing the current
     * directory.
     */
    public CheckDuplicates(String args[]) {
        if (args == null || args.length == 0) {
        } else {
            fileList = args;
        }
        dupDictionary = new Hashtable();
    }

    public void doCheck() {
        if (fileList == null) {
            File file = new File(".");
            FilenameFilter filter = new HtmlFilenameFilter();
            // File.list returns null when the directory cannot be read, so the check below covers
            // that case as well as an empty listing.
            fileList = file.list(filter);
        }
        if (fileList == null || fileList.length <= 0) {
            System.out.println("No files to process");
        } else {
            for (int i = 0; i < fileList.length; i++) {
                doFile(fileList[i]);
            }
            // This flag is set only when some key gains a second holder, so a run whose names are
            // all distinct prints the "no duplicates" message.
            if (areGlobalDupResults) {
                System.out.println("Duplicate names found:");
                System.out.println("");
                showDupResults();
            } else {
                System.out.println("No duplicate names found");
            }
        }
    }

    private void showDupResults() {
        // Enumerates the dictionary's values; entries that are still a single holder were never
        // duplicated and are skipped.
        for (Enumeration items = dupDictionary.elements(); items.hasMoreElements(); ) {
            Object element = items.nextElement();
            if (element instanceof Vector) {
                showDupResults((Vector) element);
            }
        }
    }

    private void showDupResults(Vector holders) {
        // The first holder's original spelling heads the group. An empty name means the tags had
        // no name attribute.
        DupNameHolder holder = (DupNameHolder) holders.elementAt(0);
        if (holder.name.equals("")) {
            System.out.println("Applet \" No name assigned \"");
        } else {
            System.out.println("Applet " + holder.name);
        }
        int i = 0;
        // Holders share a lower-cased key but keep their original spelling. For example, "Clock"
        // and "clock" both map to "clock" yet differ here, so the note is printed once and the
        // loop stops.
        for (i = 0; i < holders.size(); i++) {
            DupNameHolder newholder = (DupNameHolder) holders.elementAt(i);
            if (!holder.name.equals(newholder.name)) {
                System.out.println(" Names differ by case");
                break;
            }
        }
        for (i = 0; i < holders.size(); i++) {
            holder = (DupNameHolder) holders.elementAt(i);
            System.out.println("  File: " + holder.fileName + " Code: " + holder.code);
        }
        System.out.println("");
    }

    private void doFile(String file) {
        try {
            ParseHTMLItem item;

            ParseHTML parse = new ParseHTML(new UnicodeReader(new FileInputStream(file)));
            Enumeration items = parse.elements();
            parse.close();

            while (items.hasMoreElements()) {
                item = (ParseHTMLItem) items.nextElement();
                if (item.isTag()) {
                    // Matches only items whose name() is exactly "applet".
                    if (item.name().equals("applet")) {
                        String code = item.attrib("code");
                        String name = item.attrib("name");
                        // nameAsWritten keeps the original case for the report, while name is
                        // lower-cased for the dictionary key.
                        String nameAsWritten = name;
                        // A missing name becomes the empty key. As a result, every unnamed applet
                        // in every file is grouped together and reported as a duplicate once there
                        // are two of them.
                        if (name == null) {
                            name = "";
                            nameAsWritten = "";
                        } else {
                            name = name.toLowerCase();
                        }
                        DupNameHolder nameHolder = new DupNameHolder(nameAsWritten, file, code);
                        // There are three cases: an unseen key stores a lone holder, a key already
                        // holding a Vector gets one more element, and a key holding a lone holder
                        // is replaced by a Vector containing the old and new holders.
                        Object existing = dupDictionary.get(name);
                        if (existing == null) {
                            dupDictionary.put(name, nameHolder);
                        } else if (existing instanceof Vector) {
                            areGlobalDupResults = true;
                            Vector v = (Vector) existing;
                            v.addElement(nameHolder);
                        } else if (existing instanceof DupNameHolder) {
                            Vector v = new Vector();
                            v.addElement(existing);
                            v.addElement(nameHolder);
                            areGlobalDupResults = true;
                            dupDictionary.put(name, v);
                        }

                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is reported and skipped. Any other failure prints a stack trace; in
            // both cases doCheck carries on with the next file.
            System.err.println("File " + file + " does not exist");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Accepts names whose suffix after the last dot is .html, .htm or .phtm, ignoring case, so
     * "Index.HTM" passes. Requiring index > 0 rejects names such as ".html" that begin with their
     * only dot.
     */
    private class HtmlFilenameFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            int index = name.lastIndexOf('.');
            if (index > 0) {
                String suffix = name.substring(index, name.length()).toLowerCase();
                if (suffix.equals(".html") || suffix.equals(".htm") ||
                        suffix.equals(".phtm")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Records one applet occurrence: the name as written, the file it came from and its code
     * attribute, which may be null.
     */
    private class DupNameHolder {
        String name;
        String fileName;
        String code;

        public DupNameHolder(String name, String fileName, String code) {
            this.name = name;
            this.fileName = fileName;
            this.code = code;
        }
    }

    /**
     * Each argument is a file to check; with no arguments, the HTML files in the current directory
     * are used.
     */
    public static void main(String args[]) {
        new CheckDuplicates(args).doCheck();
    }
}
