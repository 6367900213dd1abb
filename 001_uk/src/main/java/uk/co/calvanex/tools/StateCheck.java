/*
 * Command-line checker that reports problems in a state table file against the pages and applets
 * it names. doCheck runs fixed steps: StartupHelper finds the HTML files with applets,
 * gatherApplets and gatherHtmls build name dictionaries, and checkStateTable parses the state file
 * twice. The first pass collects state names, and the second checks each state and event tag
 * against all three dictionaries. Each lookup lowercases the name, then compares the stored
 * original, so a name that matches only when case is ignored is reported as differing by case.
 * Problems are printed and checking carries on after each one.
 */
package uk.co.calvanex.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
* Check state table for validity
*
*/

public class StateCheck {

    String stateName;
    String startupFile;
    /**
     * Applet name attributes from the startup files, keyed by lowercase name with the name as
     * written as the value; read by checkPPIs.
     */
    Hashtable appletDictionary;
    /**
     * Names of all state tags, keyed the same way; filled by the first pass of checkStateTable
     * before any like or next reference is checked, so references to states defined later still
     * resolve.
     */
    Hashtable stateDictionary;
    /**
     * HTML file names in the working directory, keyed by lowercase name; used to check page
     * attributes.
     */
    Hashtable htmlDictionary;

    public StateCheck(String[] argv) {
        // Fewer than two arguments ends the process with status 1; otherwise argument 0 is the
        // state file and argument 1 the startup page.
        if ((argv == null) || (argv.length < 2)) {
            System.err.println("Not enough arguments: need stateName and startup file");
            System.exit(1);
        } else {
            stateName = argv[0];
            startupFile = argv[1];
        }
    }

    public void doCheck() {
        StartupHelper startupHelper = new StartupHelper();
        String[] fileList = startupHelper.findInitialFiles(startupFile);
        if (fileList != null) {
            System.out.println("");
            System.out.println("Valid HTML files for PPIS:");
            for (int i = 0; i < fileList.length; i++) {
                System.out.println("  File: " + fileList[i]);
            }
            // Both dictionaries must be built before checkStateTable reads them; when no applet
            // file is found, the state table is not checked at all.
            gatherApplets(fileList);
            gatherHtmls();
            checkStateTable(stateName);
        } else {
            System.err.println("No HTML files with applets found");
        }
    }

    private void gatherApplets(String[] fileList) {
        appletDictionary = new Hashtable();
        for (int i = 0; i < fileList.length; i++) {
            getApplets(fileList[i]);
        }
    }

    private void gatherHtmls() {
        htmlDictionary = new Hashtable();
        File file = new File(".");
        FilenameFilter filter = new HtmlFilenameFilter();
        // Only the current working directory is listed, so a page value containing a directory
        // path never finds a key.
        String[] fileList = file.list(filter);
        if ((fileList != null) && (fileList.length > 0)) {
            for (int i = 0; i < fileList.length; i++) {
                String name = fileList[i];
                String keyName = name.toLowerCase();
                htmlDictionary.put(keyName, name);
            }
        }
    }

    private class HtmlFilenameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // The suffix from the last occurrence of that character onward is lowercased, so
            // extension case does not matter; names where it occurs only at index 0, or not at
            // all, are rejected.
            int index = name.lastIndexOf(46);
            if (index > 0) {
                String suffix = name.substring(index, name.length()).toLowerCase();
                if (suffix.equals(".html") || suffix.equals(".htm") || suffix.equals(".phtm")) {
                    return true;
                }
            }
            return false;
        }
    }

    private void getApplets(String name) {
        try {
            ParseHTML parse = new ParseHTML(new UnicodeReader(new FileInputStream(name)));
            Enumeration elements = parse.elements();
            parse.close();
            while(elements.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem)elements.nextElement();
                if (item.isTag()) {
                   String itemName = item.name();
                   if (itemName.equals("applet")) {
                       String appletName = item.attrib("name");
                       // Applets without a name attribute, or with an empty one, are not recorded;
                       // a later name differing only in case replaces the earlier entry's value.
                       if ((appletName != null) && !appletName.equals("")) {
                            String keyName = appletName.toLowerCase();
                            appletDictionary.put(keyName, appletName);
                       }
                   }
                }
            }
        }
        catch (FileNotFoundException e) {
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * An empty state name is reported, but checking still goes on with its like and page
     * attributes.
     */
    private void checkState(ParseHTMLItem item, String stateName) {
        if ((stateName == null) || stateName.equals("")) {
            System.err.println("Empty state name found");
        }
        String like = item.attrib("like");
        // For example, with a state named Home defined, like='home' finds 'Home', which differs
        // from 'home', so the case message is printed.
        if (like != null) {
            String test = like.toLowerCase();
            Object value = stateDictionary.get(test);
            if (value == null) {
                System.out.println("like for state " + stateName + " not valid state name");
            } else {
                if (!((String)value).equals(like)) {
                    System.out.println("like for state " + stateName + " differs by case from valid state " + (String)value);
                }
            }
        }
        String page = item.attrib("page");
        if (page != null) {
            // page may list several comma-separated files; each is looked up on its own and the
            // message shows the lowercased name.
            String[] list = convertList(page);
            for (int i = 0; i < list.length; i++) {
                String test = list[i].toLowerCase();
                Object value = htmlDictionary.get(test);
                if (value == null) {
                    System.out.println("page for state " + stateName + " name " + test + " ,file not in local directory");
                } else {
                    if (!((String)value).equals(list[i])) {
                        System.out.println("page for state " + stateName + " name " + test + " ,file in local directory but differs by case: ");
                    }
                }
            }
        }
    }

    /**
     * A null stateName means the event lies outside any state tag, so it is reported as a default
     * event.
     */
    private void checkPPIs(String stateName, String eventName, String type, String[] data) {
        for (int i = 0; i < data.length; i++) {
            String test = data[i].toLowerCase();
            Object value = appletDictionary.get(test);
            if (value == null) {
                if (stateName != null) {
                    System.out.println(type + " " + data[i] + " for state " + stateName + " ,event " + eventName + " is invalid");
                } else {
                    System.out.println(type + " " + data[i] + " for default event " + " is invalid");
                }
            } else {
                if (!((String)value).equals(data[i])) {
                    if (stateName != null) {
                        System.out.println(type + " " + data[i] + " for state " + stateName + " ,event " + eventName + " has different case");
                    } else {
                        System.out.println(type + " " + data[i] + " for default event " + " has different case");
                    }
                }
            }
        }
    }

    private void checkStateNames(String stateName, String eventName, String type, String[] data) {
        for (int i = 0; i < data.length; i++) {
            String stateAttribName = data[i]; // state name attribute
            // Empty values and the literals true and false are skipped without a message rather
            // than looked up as state names.
            if ((stateAttribName != null) && !stateAttribName.equals("") && !stateAttribName.equals("false") && !stateAttribName.equals("true")) {
                String test = stateAttribName.toLowerCase();
                Object value = stateDictionary.get(test);
                if (value == null) {
                    if (stateName != null) {
                        System.out.println(type + " " + data[i] + " for state " + stateName + " event " + eventName + " is invalid");
                    } else {
                        System.out.println(type + " " + data[i] + " for default event " + " is invalid");
                    }
                } else {
                    if (!((String)value).equals(data[i])) {
                        if (stateName != null) {
                            System.out.println(type + " " + data[i] + " for state " + stateName + " event " + eventName + " has different case");
                        } else {
                            System.out.println(type + " " + data[i] + " for default event " + " has different case");
                        }
                    }
                }
            }
        }
    }

    private String[] convertList(String list) {
        // Tokens are not trimmed, so a space after a comma stays part of the name and its lookup
        // fails; an empty string yields an empty array.
        StringTokenizer tokens = new StringTokenizer(list, ",");
        String[] array = new String[tokens.countTokens()];
        for (int i = 0; i < array.length; i++) {
            array[i] = tokens.nextToken();
        }
        return array;
    }

    /**
     * next and permission may hold comma-separated lists; permissionfail, substatefail and ppi are
     * each checked as a single value.
     */
    private void checkEvent(ParseHTMLItem item, String stateName, String eventName) {
        String nextStates = item.attrib("next");
        if (nextStates != null) {
            String[] list = convertList(nextStates);
            checkStateNames(stateName, eventName, "next state", list);
        }
        String permissionFail = item.attrib("permissionfail");
        if (permissionFail != null) {
            String[] list = { permissionFail };
            checkStateNames(stateName, eventName,  "permission Fail", list);
        }
        String substateFail = item.attrib("substatefail");
        if (substateFail != null) {
            String[] list = { substateFail } ;
            checkStateNames(stateName, eventName,  "substate Fail", list);
        }
        String ppi = item.attrib("ppi");
        if (ppi != null) {
            String[] list = { ppi } ;
            checkPPIs(stateName, eventName,  "ppi", list);
        }
        String permission = item.attrib("permission");
        if (permission != null) {
            String[] list = convertList(permission);
            checkPPIs(stateName, eventName,  "permission ppi", list);
        }
    }

    private void checkStateTable(String stateName) {
        stateDictionary = new Hashtable();
        System.out.println("");
        System.out.println("Checking state table " + stateName);
        try {
            ParseHTML parse = new ParseHTML(new UnicodeReader(new FileInputStream(stateName)));
            Enumeration elements = parse.elements();
            while(elements.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem)elements.nextElement();
                if (item.isTag()) {
                    String itemName = item.name();
                    if (itemName.equals("state")) {
                        String singleStateName = item.attrib("name");
                        if (singleStateName != null && !singleStateName.equals("")) {
                            String keyName = singleStateName.toLowerCase();
                            stateDictionary.put(keyName, singleStateName);
                        }
                    }
                }
            }
            // elements() is called again for the second pass; parse is closed only after both
            // enumerations are obtained.
            elements = parse.elements();
            parse.close();
            String currState = null;
            while(elements.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem)elements.nextElement();
                if (item.isTag()) {
                    String itemName = item.name();
                    if (itemName.equals("state")) {
                        // currState holds the enclosing state so each event is reported with it;
                        // the closing state tag resets it to null.
                        currState = item.attrib("name");
                        checkState(item, currState);
                     } else if (itemName.equals("/state")) {
                         currState = null;
                     } else if (itemName.equals("event")) {
                         String eventName = item.attrib("name");
                         checkEvent(item, currState, eventName);
                     }
                }
            }
        }
        catch (FileNotFoundException e) {
            // A missing state file ends the check with this message; any other failure prints a
            // stack trace, and the checks already printed stand.
            System.err.println("State File " + stateName + " does not exist!");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void main(String[] argv) {
        (new StateCheck(argv)).doCheck();
    }
}
