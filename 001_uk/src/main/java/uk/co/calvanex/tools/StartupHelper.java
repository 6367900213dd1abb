/*
 * Finds the HTML files that contain an applet tag, starting from a startup page and following its
 * frame sources. findInitialFiles clears the visited list and calls doFile, which parses one file
 * and either records it as soon as an applet tag appears or recurses into each frame src it
 * collected. Results come back in discovery order, or null when no file has an applet.
 */
package uk.co.calvanex.tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
* Optimisation helper for StateCheck to find applets on startup page and its frame children
*
*/

class StartupHelper {

    /**
     * Names already parsed in the current search; it stops repeated parsing and cycles between
     * frames that reference each other.
     */
    private Vector visited = new Vector();

    public StartupHelper() {
    }

    public String[] findInitialFiles(String startupFile) {
        Vector files = new Vector();
        visited = new Vector();
        doFile(files, startupFile);
        if (files.size() > 0) {
            String[] array = new String[files.size()];
            for (int i = 0; i < files.size(); i++) {
                array[i] = (String)files.elementAt(i);
            }
            return array;
        }
        return null;
    }

    void doFile(Vector found, String name) {
        Vector localList = null;
        if (visited.contains(name)) {
            return;
        }
        visited.addElement(name);
        try {
            ParseHTML parse = new ParseHTML(new UnicodeReader(new FileInputStream(name)));
            Enumeration elements = parse.elements();
            parse.close();
            while(elements.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem)elements.nextElement();
                if (item.isTag()) {
                    String itemName = item.name();
                    // Returning here records the file once and also skips recursion, so frames
                    // listed before the applet in the same page are not followed.
                    if (itemName.equals("applet")) {
                        found.addElement(name);
                        return;
                     } else if (itemName.equals("frame")) {
                         // Frame src values are used as written, resolved against the working
                         // directory rather than the referencing page.
                         String src = item.attrib("src");
                         if (localList == null) {
                             localList = new Vector();
                         }
                         localList.addElement(src);
                     }
                }
            }
        }
        catch (FileNotFoundException e) {
            // A missing or unparsable file is reported and skipped; frames collected before the
            // failure are still followed below.
            System.err.println("File " + name + " does not exist but is referenced");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        if (localList != null) {
            for (int i = 0; i < localList.size(); i++) {
                String s = (String)localList.elementAt(i);
                if (!found.contains(s)) {
                    doFile(found, s);
                }
            }
        }
    }
}
