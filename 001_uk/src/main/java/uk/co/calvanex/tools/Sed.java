/*
 * Ant task that rewrites a text file line by line, replacing every occurrence of a search string
 * and then turning each literal backslash-n pair in a changed line into a real line break. execute
 * requires src, search and replace to be set and src to exist, and it defaults dest to src. It
 * then calls replaceText, which streams src through change into a temporary file beside dest and
 * then moves that file into place. main runs the same steps from four command-line arguments.
 */
package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
* Basic Sed-like replace task. Replaces a search in string in a file with a replace
* string.
*
*/

public class Sed extends Task {

    private String src = null;
    /**
     * When unset, execute sets it to src, so the file is rewritten in place through the temporary
     * file.
     */
    private String dest = null;
    private String replace = null;
    private String search = null;
    private boolean replaceAll = false;

    public Sed() {
        super();
    }

    public void execute() throws BuildException {
        if (src == null) {
            throw new BuildException("Sed Task expects a parameter of src containing the file to read");
        }
        if (dest == null) {
            dest = src;
        }
        if (search == null) {
            throw new BuildException("Sed Task expects a parameter of search containing the text to search for");
        }
        if (replace == null) {
            throw new BuildException("Sed Task expects a parameter of replace containing the the text to replace with");
        }
        File testFile = new File(src);
        if (!testFile.exists()) {
            throw new BuildException("Source file " + src + " does not exist");
        }
        replaceText();
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setReplaceAll(boolean replaceAll) {
        this.replaceAll = replaceAll;
    }

    private void replaceText() throws BuildException {
        // Output goes first to dest plus '.tmp', so when dest equals src the source is not
        // overwritten while it is still being read.
        String tempFile = dest + ".tmp";
        String line = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            out = new PrintWriter(new FileWriter(tempFile));
            in = new BufferedReader(new FileReader(src));
            while (line != null) {
                // readLine drops line terminators and println adds the platform separator, so
                // every output line, the last included, ends with that separator whatever the
                // input used.
                line = in.readLine();
                if (line == null)
                    break;
                line = change(line);
                out.println(line);
            }
        }
        catch (IOException ie) {
            throw new BuildException("Failed to convert data " + ie, ie);
        }
        finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        File destFile = new File(dest);
        // An existing dest is deleted first because File.renameTo can fail onto an existing file
        // on some platforms; either failure throws and leaves the temporary file behind.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                throw new BuildException("Failed to delete " + dest + " before creating new file");
            }
        }
        File tempFileHandle = new File(tempFile);
        if (!tempFileHandle.renameTo(destFile)) {
            throw new BuildException("Failed to rename " + tempFile + " to " + dest);
        }
    }

    private String change(String line) {
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        int from = 0;
        // A line without the search text is returned as is, which also skips the newline pass
        // below, so only lines containing the search text have their backslash-n pairs expanded.
        if ((pos = line.indexOf(search)) == -1) {
            return line;
        }
        String end = null;
        // Replaces every non-overlapping occurrence from left to right: with search 'X' and
        // replace '--', 'aXbXc' appends 'a--' (from becomes 2), then 'b--' (from becomes 4), then
        // the tail 'c', giving 'a--b--c'.
        while (pos != -1) {
            pos = line.indexOf(search, from);
            if (pos > -1) {
                buffer.append(line.substring(from, pos));
                buffer.append(replace);
                from = pos + search.length();
            } else {
                buffer.append(line.substring(from));
                break;
            }
        }
        line = buffer.toString();
        buffer.setLength(0);

        from = 0;
        pos = 0;
        // Second pass matches the two characters backslash and n, and replaces each pair with a
        // real newline, so the text a, backslash, n, b becomes a, a line break, b; from advances
        // by 2, the pair's length.
        if ((pos = line.indexOf("\\n", from)) == -1) {
            return line;
        }

        buffer.append(line.substring(0, pos) + "\n");
        from = pos + 2;
        while (pos != -1) {
            pos = line.indexOf("\\n", from);
            if (pos > -1) {
                buffer.append(line.substring(from, pos) + "\n");
                from = pos + 2;
            } else {
                buffer.append(line.substring(from, line.length()));
                break;
            }
        }
        return buffer.toString();
    }

    /**
    * Run from command line with arguments of <search> <replace> <src> <dest>.
    */

    static public void main(String[] args) throws Exception {
        Sed sed = new Sed();
        sed.setSearch(args[0]);
        sed.setReplace(args[1]);
        sed.setSrc(args[2]);
        sed.setDest(args[3]);
        sed.execute();
    }

}
