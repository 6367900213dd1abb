/*
 * An Ant task that either checks a file and sets a property when the check passes, or runs a
 * command on it. The checks are exists, contains and notcontains. The commands are replace,
 * replaceWithFile, basename, basenamelower, list and url. execute first requires exactly one of
 * check or cmd, plus name. The two replace commands rewrite the file in place using string and
 * with. Every other branch requires propertyname and stores its result there. The private helpers
 * do the listing, text replacement and basename work for execute.
 */
package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class FileTask extends Task {

    public static final String CHECK_EXISTS = "exists";
    public static final String CHECK_CONTAINS = "contains";
    public static final String CHECK_NOT_CONTAINS = "notcontains";
    public static final String CMD_BASENAME = "basename";
    public static final String CMD_BASENAME_LOWERCASE = "basenamelower";
    public static final String CMD_LIST = "list";
    public static final String CMD_REPLACE = "replace";
    public static final String CMD_REPLACE_WITH_FILE = "replaceWithFile";
    public static final String CMD_URL = "url";
    public static final String CHANGE_BASENAME_LOWERCASE = "basenamelower";
    protected String propertyname = null;
    /**
     * The value a passing check stores; it defaults to "true" unless propertyvalue is set.
     */
    protected String propertyvalue = "true";
    protected String filename = null;
    protected String check = null;
    protected String cmd = null;
    protected String delimeter = null;
    protected String string = null;
    protected String with = null;
    protected String extension = null;

    public FileTask() {
    }

    public void setPropertyname(String propertyname) {
        this.propertyname = propertyname;
    }

    public void setPropertyvalue(String propertyvalue) {
        this.propertyvalue = propertyvalue;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setName(String filename) {
        this.filename = filename;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void setDelimeter(String delimeter) {
        this.delimeter = delimeter;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    protected void checkParameter(String parameterName, String parameter) {
        if (parameter == null) {
            throw new BuildException("\"" + parameterName + "\" has not been set.");
        }
    }

    /**
     * Throws when both values are set or both are null, so exactly one of the pair reaches
     * execute.
     */
    protected void checkParameterExactlyOne(String parameterName1, String parameter1, String parameterName2, String parameter2) {
        if ((parameter1 != null && parameter2 != null) || (parameter1 == null && parameter2 == null)) {
            throw new BuildException("Exactly one of \"" + parameterName1 + "\" or \"" + parameterName2 + "\" " +
                    "must be set.");
        }
    }


    public void execute() throws BuildException {
        checkParameterExactlyOne("check", check, "cmd", cmd);
        checkParameter("name", filename);
        // The replace commands are tested first. The check branches below are reached only when
        // cmd is null, because check and cmd are exclusive.
        if (CMD_REPLACE.equals(cmd)) {
            checkParameter("string", string);
            checkParameter("with", with);
            log("Rewriting file: " + filename);
            try {
                // Lines are rejoined with "\n", so line endings become \n and a final newline is
                // added. For example, "a\r\nb" becomes "a\nb\n" before the replacement.
                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new FileReader(filename));
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                br.close();
                String total = buffer.toString();
                String result = replace(total, string, with);
                // The whole result is built in memory before the file is truncated and rewritten.
                PrintWriter pw = new PrintWriter(new FileWriter(filename, false));
                pw.print(result);
                pw.close();
            } catch (IOException ioe) {
                throw new BuildException("I/O Error", ioe);
            }
        } else if (CMD_REPLACE_WITH_FILE.equals(cmd)) {
            checkParameter("string", string);
            checkParameter("with", with);
            log("Rewriting file: " + filename);
            try {
                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new FileReader(with));
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                br.close();
                String replaceWith = buffer.toString();
                buffer = new StringBuffer();
                br = new BufferedReader(new FileReader(filename));
                while ((line = br.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                br.close();
                String total = buffer.toString();
                String result = replace(total, string, replaceWith);
                PrintWriter pw = new PrintWriter(new FileWriter(filename, false));
                pw.print(result);
                pw.close();
            } catch (IOException ioe) {
                throw new BuildException("I/O Error", ioe);
            }
        } else {
            // propertyname is required for every remaining branch, including an unrecognised one,
            // before dispatch happens.
            checkParameter("propertyname", propertyname);

            if (CHECK_EXISTS.equals(check)) {
                File f = new File(filename);
                if (f.exists()) {
                    setProjectProperty(propertyname, propertyvalue);
                }
            } else if (CHECK_CONTAINS.equals(check)) {
                checkParameter("string", string);
                try {
                    BufferedReader br = new BufferedReader(new FileReader(filename));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        // Matching is per line, so a search string that spans a line break never
                        // matches.
                        if (line.indexOf(string) != -1) {
                            br.close();
                            setProjectProperty(propertyname, propertyvalue);
                            return;
                        }
                    }
                    br.close();
                } catch (IOException ioe) {
                    throw new BuildException("Cannot read file: \"" + filename + "\"", ioe);
                }
            } else if (CHECK_NOT_CONTAINS.equals(check)) {
                // The property is set only after the whole file has been read with no line
                // containing string.
                checkParameter("string", string);
                try {
                    BufferedReader br = new BufferedReader(new FileReader(filename));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        if (line.indexOf(string) != -1) {
                            br.close();
                            return;
                        }
                    }
                    br.close();
                    setProjectProperty(propertyname, propertyvalue);
                } catch (IOException ioe) {
                    throw new BuildException("Cannot read file: \"" + filename + "\"", ioe);
                }
            } else if (CMD_BASENAME.equals(cmd)) {
                String basename = getFileBasename(filename);
                setProjectProperty(propertyname, basename);
            } else if (CMD_BASENAME_LOWERCASE.equals(cmd)) {
                String basename = getFileBasename(filename);
                setProjectProperty(propertyname, basename.toLowerCase());
            } else if (CMD_LIST.equals(cmd)) {
                // Paths are joined with delimeter in the order listFiles returns them, which is
                // not guaranteed to be sorted. An unreadable or non-directory name gives an empty
                // property.
                checkParameter("delimeter", delimeter);
                File f = new File(filename);
                File[] list = listFiles(f, extension);
                if (list.length == 0) {
                    setProjectProperty(propertyname, "");
                } else {
                    StringBuffer buffer = new StringBuffer(list[0].getAbsolutePath());
                    for (int i = 1; i < list.length; i++) {
                        buffer.append(delimeter).append(list[i].getAbsolutePath());
                    }
                    setProjectProperty(propertyname, buffer.toString());
                }
            } else if (CMD_URL.equals(cmd)) {
                File f = new File(filename);
                // Relative names are resolved against the project base directory, not the process
                // working directory.
                if (!f.isAbsolute()) {
                    f = new File(getProject().getBaseDir(), filename);
                }
                try {
                    setProjectProperty(propertyname, f.toURL().toString());
                } catch (MalformedURLException mue) {
                    throw new BuildException("Invalid URL", mue);
                }
            } else {
                // This is reached for an unknown check and also for an unknown cmd, in which case
                // check is null.
                throw new BuildException("Unrecognized check: \"" + check + "\"");
            }
        }
    }

    /**
     * File.listFiles returns null when f is not a directory or cannot be read, and that is turned
     * into an empty array. The extension test is a case-sensitive suffix match on "." + extension,
     * and directories with a matching name are included.
     */
    private File[] listFiles(File f, String extension) {
        File[] files = f.listFiles();
        if (files == null) {
            return new File[0];
        }
        if (extension == null) {
            return files;
        }
        List fileList = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith("." + extension)) {
                fileList.add(files[i]);
            }
        }
        File[] newFiles = new File[fileList.size()];
        return (File[]) fileList.toArray(newFiles);
    }

    /**
     * Finds the first occurrence in the remaining text, appends the text before it and the
     * replacement, then continues after the match. Replaced text is therefore never rescanned and
     * matches do not overlap. For example, "aaa" with "aa" replaced by "b" gives "b", then the
     * rest "a" is appended, giving "ba". An empty from returns the text unchanged.
     */
    private String replace(String text, String from, String to) {
        int index = -1;
        StringBuffer newText = new StringBuffer();
        int fromLength = from.length();
        while (fromLength > 0 && ((index = text.indexOf(from)) != -1) && (index < text.length())) {
            newText.append(text.substring(0, index)).append(to);
            text = text.substring(index + fromLength);
        }
        newText.append(text);
        return newText.toString();
    }

    /**
     * Only the last dot is stripped from the file name part, so "dir/report.tar.gz" gives
     * "report.tar" and ".profile" gives the empty string.
     */
    private String getFileBasename(String filename) {
        File f = new File(filename);
        String basename = f.getName();
        int lastDot = basename.lastIndexOf(".");
        if (lastDot != -1) {
            return basename.substring(0, lastDot);
        } else {
            return basename;
        }
    }

    private void setProjectProperty(String name, String value) {
        getProject().setProperty(name, value);
    }
}
