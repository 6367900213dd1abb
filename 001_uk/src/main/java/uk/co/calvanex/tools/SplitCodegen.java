/*
 * Splits one file in two around a post block in a single pass. Lines before the line with the
 * opening post tag go to the tables file, and lines from that tag through the closing tag go to
 * the posting file. Everything after is appended to the tables file, starting with a dummy comment
 * line, as the one writer is swapped at each marker.
 */
package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
* Split the Codegen top level builder into one with posting and one with table definitions
*
*/

public class SplitCodegen {

    static public void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.out.println("SplitCodegen <original-Codegen-File> <Codegen-posts> <codegen-tables>");
            System.exit(1);
        }
        SplitCodegen sc = new SplitCodegen();
        sc.process(args);
    }

    public void process(String[] args) throws Exception {
        String codegen = args[0];
        String posting = args[1];
        String tables = args[2];
        File codegenFile = new File(codegen);
        if (!codegenFile.exists()) {
            System.out.println("No file " + codegen + " found ");
            System.exit(1);
        }
        boolean post = false;
        BufferedReader in = new BufferedReader(new FileReader(codegenFile));
        PrintWriter out = new PrintWriter(new FileWriter(tables));
        String line = "";
        while (line != null) {
            line = in.readLine();
            if (line == null)
                break;
            if (line.indexOf("<post>") > -1) {
                post = true;
                out.flush();
                out.close();
                out = new PrintWriter(new FileWriter(posting));
            }
            // The closing line goes to posting before the switch; line is then replaced so the
            // closing tag is not written twice, and tables is reopened in append mode to keep its
            // earlier lines.
            if (line.indexOf("</post>") > -1) {
                out.println(line);
                out.flush();
                out.close();
                line = "<!-- Dummy tables -->";
                out = new PrintWriter(new FileWriter(tables, true));
            }
            out.println(line);
        }
        in.close();
        out.flush();
        out.close();
    }
}
