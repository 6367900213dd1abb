/*
 * An Ant task that rewrites the body of one target in a build file with an antcall to "convert"
 * for each data distribution. execute splits the dataDistribution property on commas. For each
 * name it requires the .version, .location and .name properties and stores them in three tables
 * keyed by that name. It then copies the file line by line to a .tmp file. Lines between the
 * matching target's opening line and the next closing tag are replaced by the output of process.
 * Finally the .tmp file is renamed over the original. When dataDistribution is unset, the task
 * does nothing.
 */
package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Task to rewrite the given target of a build file with a conversion call for each data distribution.
 */
public class DDConversionScript extends Task {

    /**
     * The three tables share the same keys. process iterates the keys of locations, so output
     * order follows Hashtable order, not the order in the property.
     */
    private Hashtable locations = new Hashtable();
    private Hashtable names = new Hashtable();
    private Hashtable versions = new Hashtable();
    private String file = null;
    private String target = null;

    public DDConversionScript() {
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void execute() throws BuildException {
        String dataDistribution = getProject().getProperty("dataDistribution");
        if (dataDistribution == null) {
            System.out.println("No dataDistribution property set, so no Conversion of Data Distribution");
            return;
        }

        if (this.target == null) {
            throw new BuildException("No <target> tag set");
        }
        if (this.file == null) {
            throw new BuildException("No < file> tag set");
        }

        // Tokens are not trimmed, so "a, b" looks up " b.version". Empty tokens are skipped, so
        // "a,,b" yields a and b.
        StringTokenizer st = new StringTokenizer(dataDistribution, ",");
        String name;
        while (st.hasMoreTokens()) {
            name = st.nextToken();
            String value = getProject().getProperty(name + ".version");
            if (value == null) {
                throw new BuildException("missing property of " + name + ".version");
            }
            versions.put(name, value);

            value = getProject().getProperty(name + ".location");
            if (value == null) {
                throw new BuildException("missing property of " + name + ".location");
            }
            locations.put(name, value);

            value = getProject().getProperty(name + ".name");
            if (value == null) {
                throw new BuildException("missing property of " + name + ".name");
            }
            names.put(name, value);
        }

        PrintWriter out = null;
        BufferedReader in = null;
        try {
            out = new PrintWriter(new FileWriter(file + ".tmp"));
            in = new BufferedReader(new FileReader(file));
            String line = "";
            boolean inTarget = false;
            while (line != null) {
                line = in.readLine();
                if (line == null) {
                    break;
                }
                // The closing tag is checked before printing so that the closing line itself is
                // copied once the skipped body ends.
                if (line.indexOf("</target") > -1) {
                    inTarget = false;
                }
                if (!inTarget) {
                    out.println(line);
                }
                // The opening line is printed first, then the generated calls, and the old body
                // lines are skipped until the next line containing "</target". Every target line
                // that contains the quoted name is handled this way.
                if ((line.indexOf("<target") > -1) && (line.indexOf("\"" + target + "\"") > -1)) {
                    process(out);
                    inTarget = true;
                }
            }
            System.out.println("Modified " + file);
            out.close();
            in.close();

            // The result of delete is ignored. A failed rename throws a BuildException here, which
            // the catch below catches and wraps in another BuildException.
            File currentFile = new File(file);
            currentFile.delete();
            File newFile = new File(file + ".tmp");
            if (!newFile.renameTo(currentFile)) {
                throw new BuildException("Failed to rename " + newFile + " to " + file);
            }
        } catch (Exception e) {
            // Both streams are closed on failure, so the half-written .tmp file and the source are
            // released before the error propagates.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            e.printStackTrace();
            throw new BuildException("Failed to create " + file + e, e);
        }
    }

    protected void process(PrintWriter out) throws IOException {
        // A marker line is written before and after the generated calls inside the target body.
        out.println("<!-- Dont add anything in this target it will be overwritten-->");
        out.println();
        String key;
        String version;
        String location;
        String type;
        // Each key yields one antcall passing the location, the key, its .name value and its
        // version as dd.src, dd.name, dd.type and dd.version.
        for (Enumeration keys = locations.keys(); keys.hasMoreElements(); ) {
            key = (String) keys.nextElement();
            version = (String) versions.get(key);
            location = (String) locations.get(key);
            type = (String) names.get(key);
            out.println("   <!-- Create DD Structure for " + key + " -->");
            out.println();
            out.println("   <antcall target=\"convert\">");
            out.println("     <param name=\"dd.src\" value=\"" + location + "\"/>");
            out.println("     <param name=\"dd.name\"  value=\"" + key + "\"/>");
            out.println("     <param name=\"dd.type\"  value=\"" + type + "\"/>");
            out.println("     <param name=\"dd.version\"  value=\"" + version + "\"/>");
            out.println("   </antcall>");
            out.println();
        }
        out.println("<!-- Dont add anything in this target it will be overwritten-->");
    }
}
