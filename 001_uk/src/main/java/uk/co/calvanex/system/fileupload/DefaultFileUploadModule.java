package uk.co.calvanex.system.fileupload;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Default file upload module. Writes a plain text listing of all the passed
 * parameter values and uploaded files to the response.
 */
public class DefaultFileUploadModule implements IFileUploadModule {
    /**
     * Initialise the module.
     *
     * @param name module name
     * @param sc servlet configuration
     */
    public void init(String name, ServletConfig sc) {
    }

    /**
     * Writes one line per part, in table order. Every entry that is not a MultiPartValues is cast
     * to MultiPartFile, so any other MultiPart type throws ClassCastException.
     */
    public void handleFileUpload(Vector table, HttpServletResponse response) throws IOException, ServletException {
        /* assume a pure text content */
        response.setContentType("text/plain");

        PrintWriter out = response.getWriter();
        for (int i = 0; i < table.size(); i++) {
            MultiPart mp = (MultiPart) table.elementAt(i);

            if (mp instanceof MultiPartValues) {
                MultiPartValues mpv = (MultiPartValues) mp;
                // Values are comma separated after the first, for example "colour = red, blue".
                out.print(mpv.getName() + " = " + mpv.getValues()[0]);
                for (int j = 1; j < mpv.getValues().length; j++)
                    out.print(", " + mpv.getValues()[j]);
                out.println();
            } else {
                MultiPartFile mpf = (MultiPartFile) mp;
                // Only the content length is listed here, never the file bytes.
                out.println(mpf.getName() + " = " + "filename=" + mpf.getFilename() + ", contentType=" + mpf.getContentType() + ", contentLength=" + mpf.getContent().length);
            }
        }
    }
   
    /**
     * Description.
     *
     * @return description
     */
    public String getDescription() {
        return ("Default module which lists all the passed parameters and files.");
    }
}
