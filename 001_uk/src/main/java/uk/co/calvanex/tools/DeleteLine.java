/*
 * Copies src to a .tmp file next to dest, leaving out every line that contains search, then
 * deletes dest and renames the .tmp file to it. When dest is not given it defaults to src, so the
 * file is rewritten in place. execute checks the parameters and then calls deleteText. main allows
 * the same run from the command line.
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
 * Task to remove every line containing a given string from a file.
 */
public class DeleteLine extends Task {

    private String src = null;
    private String dest = null;
    private String search = null;

    public DeleteLine() {
    }

    public void execute() throws BuildException {
        if (this.src == null) {
            throw new BuildException("Sed Task expects a parameter of src containing the file to read");
        }
        // Defaulting dest to src turns the task into an in-place edit.
        if (this.dest == null) {
            this.dest = this.src;
        }
        if (this.search == null) {
            throw new BuildException("Sed Task expects a parameter of search containing the text to search for");
        }
        // Only src is checked; a missing dest directory shows up later as an IOException when the
        // .tmp file is created.
        File testFile = new File(this.src);
        if (!testFile.exists()) {
            throw new BuildException("Source file " + this.src + " does not exist");
        }
        deleteText();
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    private void deleteText() throws BuildException {
        // The temporary file sits beside dest, so the final rename stays within one directory.
        String tempFile = this.dest + ".tmp";
        String line = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            out = new PrintWriter(new FileWriter(tempFile));
            in = new BufferedReader(new FileReader(this.src));

            while (line != null) {
                line = in.readLine();
                if (line == null) {
                    break;
                }
                if (!delete(line)) {
                    out.println(line);
                }
            }
            out.close();
            in.close();
        } catch (IOException ie) {
            throw new BuildException("Failed to convert data " + ie, ie);
        } finally {
            // The finally block closes again on the failure path. Closing a PrintWriter that is
            // already closed has no effect.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already failing or finished; nothing more to do
                }
            }
        }
        File f = new File(this.dest);
        // The existing dest is deleted first, because File.renameTo's handling of an existing
        // target depends on the platform.
        if (f.exists()) {
            if (!f.delete()) {
                throw new BuildException("Failed to delete " + this.dest + " before creating new file");
            }
        }
        File f2 = new File(tempFile);
        if (!f2.renameTo(f)) {
            throw new BuildException("Failed to rename " + tempFile + " to " + this.dest);
        }
    }

    private boolean delete(String line) {
        // This is a plain case-sensitive substring test; an empty search matches every line and
        // leaves the output empty.
        return line.indexOf(search) > -1;
    }

    /**
     * The arguments are search, src and an optional dest; with only two arguments, src is
     * rewritten in place. Fewer than two arguments throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        DeleteLine s = new DeleteLine();
        s.setSearch(args[0]);
        s.setSrc(args[1]);
        if (args.length == 2) {
            s.setDest(args[1]);
        } else {
            s.setDest(args[2]);
        }
        s.execute();
    }
}
