/*
 * Streams the whole delivery file system to the client as snapshot.zip. Each file from a fresh
 * file system is copied byte by byte into an entry named by its position in the listing (A0.tfs,
 * A1.tfs, and so on). A serialized HashMap from each logical file name to its entry name is added
 * last as index2.atf. The file system is rolled back and the zip closed whether or not copying
 * succeeds.
 */
package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet zips up the delivery folder and sends it back over the
 * wires.
 *
 */
public class Snapshot extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        try {
            res.setContentType("application/octet-stream");
            res.setHeader("Content-Disposition", "attachment;filename=snapshot.zip");

            ZipOutputStream zos = new ZipOutputStream(res.getOutputStream());

            TFileSystem tfs = PostOfficeFactory.getInstance().getTFileSystemFactory().newFileSystem();
            try {
                HashMap map = new HashMap();
                TFile[] files = tfs.list();
                for (int i = 0; i < files.length; i++) {
                    TFile file = files[i];

                    // Records which entry holds this file; for example, the third listed file goes
                    // into A2.tfs.
                    map.put(file.getName(), ("A"+i+".tfs"));

                    ZipEntry entry = new ZipEntry("A"+i+".tfs");
                    zos.putNextEntry(entry);
                    InputStream is = file.read();
                    try {
                        int b=is.read();
                        while (b != -1) {
                            zos.write(b);
                            b = is.read();
                        }
                        zos.closeEntry();
                    } finally {
                        is.close();
                    }
                }

                ZipEntry entry = new ZipEntry("index2.atf");
                zos.putNextEntry(entry);

                // Writes through the zip stream into the open index entry. It is flushed, not
                // closed, so the zip stays open for closeEntry and close.
                ObjectOutputStream oos = new ObjectOutputStream(zos);
                oos.writeObject(map);
                oos.flush();

                zos.closeEntry();

            } finally {
                tfs.rollback();
                zos.close();
            }
        } catch (InterruptedException ie) {
            // An InterruptedException from the post office lookup or file system calls is rethrown
            // wrapped in a ServletException.
            throw new ServletException(ie);
        }
    }

}
