/*
 * Serves read-only views of one file in the transactional file system over HTTP GET. The view
 * parameter picks the form: raw bytes as a download, UTF-8 text, a byte dump shown as printable
 * characters, or a listing of a map file, set file, letter index or serialized object. Each
 * request opens a new file system from the post office factory, looks up the named file, writes
 * the chosen form to the response and then rolls the file system back, so nothing it touches is
 * committed.
 */
package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IKeyIterator;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.SetFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that answers only GET; every other HTTP method keeps HttpServlet's default handling.
 */
public class TfsView extends HttpServlet {
    /**
     * Called on an HTTP Get method; shows a file of the transactional file
     * system in the form given by the "view" parameter.
     *
     * @param req  HttpServletRequest.
     * @param res  HttpServletResponse.
     * @exception java.io.IOException if an error occurs while reading or writing.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        // Both view and name are required; a missing one fails the request before any file system
        // is opened.
        String view = req.getParameter("view");
        if (view == null) {
            throw new ServletException("No view parameter");
        }
        String name = req.getParameter("name");
        if (name == null) {
            throw new ServletException("No name parameter");
        }
        try {
            TFileSystem tfs =
                PostOfficeFactory.getInstance().getTFileSystemFactory()
                    .newFileSystem();
            try {
                TFile file = tfs.findFile(name);
                if (file == null) {
                    // Thrown inside the inner try, so the rollback below still runs for an unknown
                    // name.
                    throw new ServletException("No such file: " + name);
                }
                if (view.equals("binary")) {
                    res.setContentType("application/octet-stream");
                    res.setHeader("Content-Disposition", "attachment;filename="
                        + file.getName().replace('/', '_'));
                    OutputStream os = res.getOutputStream();
                    InputStream is = file.read();
                    try {
                        // Copies one byte at a time until read returns the end-of-stream value -1.
                        for (int i = is.read(); i != -1; i = is.read()) {
                            os.write(i);
                        }
                    } finally {
                        is.close();
                        os.close();
                    }
                } else {
                    res.setContentType("text/plain");
                    Writer wt = res.getWriter();
                    if (view.equals("utf8")) {
                        Reader rd = new InputStreamReader(file.read(), "UTF-8");
                        try {
                            for (int i = rd.read(); i != -1; i = rd.read()) {
                                // Each decoded char is written as a one-character string, so
                                // multi-byte UTF-8 sequences arrive as single characters.
                                wt.write("" + (char) i);
                            }
                        } finally {
                            rd.close();
                        }
                    } else if (view.equals("ascii")) {
                        InputStream is = file.read();
                        try {
                            for (int i = is.read(); i != -1; i = is.read()) {
                                // Only bytes 33 to 127 pass through; space, control bytes and
                                // bytes 128 and above are each shown as character 183. For example
                                // 'A' (65) stays 'A' and a tab (9) becomes 183.
                                i = i > 32 && i < 128 ? i : 183;
                                wt.write("" + (char) i);
                            }
                        } finally {
                            is.close();
                        }
                    } else if (view.equals("map")) {
                        // Reopens the same name as a map file in this file system and prints each
                        // key, two spaces and the value's toString, ending each line with "\r"
                        // only.
                        MapFile mf = MapFile.makeMapFile(name, tfs);
                        IKeyIterator ki = mf.keyIterator();
                        try {
                            while (ki.hasNext()) {
                                String kName = ki.next();
                                wt.write(kName + "  " + mf.get(kName) + "\r");
                            }
                        } finally {
                            ki.close();
                        }
                    } else if (view.equals("set")) {
                        SetFile sf = SetFile.makeSetFile(name, tfs);
                        Iterator iter = sf.iterator();
                        while (iter.hasNext()) {
                            Object o = iter.next();
                            wt.write(o.toString() + "\r");
                        }
                    } else if (view.equals("letter-index")) {
                        // Always shows the index kept at "/letters", whatever the named file
                        // holds; the name must still resolve to an existing file.
                        ILetterIndex li = LetterIndex.makeIndex("/letters", tfs);
                        wt.write(li.toString());
                    } else if (view.equals("serialized")) {
                        // Reads one serialized object from the file and prints its toString; a
                        // class missing on this side ends in the ClassNotFoundException handler
                        // below.
                        ObjectInputStream rd = new ObjectInputStream(
                            file.read());
                        try {
                            wt.write(rd.readObject().toString());
                        } finally {
                            rd.close();
                        }
                    } else {
                        // Content type is already text/plain here, but the request still fails
                        // with this exception.
                        throw new ServletException("Unknown view type: "
                            + view);
                    }
                }
            } finally {
                // Runs on success and on every exception, so the per-request file system is always
                // ended without a commit.
                tfs.rollback();
            }
        } catch (InterruptedException ie) {
            throw new ServletException(ie);
        } catch (ClassNotFoundException ie) {
            throw new ServletException(ie);
        }
    }
}
