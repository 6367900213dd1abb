package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.data.SetFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet produces a report listing the letters referenced by the
 * local address controls.
 *
 */
public class IncomingReport extends BaseDeliveryServlet {

    /**
     * Handle an HTTP GET request.
     *
     * @param req The HttpServletRequest.
     * @param res The HttpServletResponse.
     * @param tfs The TFileSystem.
     * @param wt The Writer.
     *
     * @exception ServletException Thrown if there is a problem processing the servlet.
     * @exception IOException Thrown if there is a problem with I/O.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res, TFileSystem tfs, Writer wt) throws ServletException, IOException {

        SetFile controls = SetFile.makeSetFile("localAddress/controls.idx",tfs);
        ILetterIndex letterStore = LetterIndex.makeIndex("letters/",tfs);
        Iterator iter = controls.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            ILetter letter = letterStore.find(key);
            wt.write("<tr>");
            wt.write("<td>" + escapeHtml(letter.getId()) + "</td>");
            wt.write("</tr>");

        }
    }

    private static String escapeHtml(Object o) {
        String s = String.valueOf(o);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get the page title.
     *
     * @return The page title.
     */
    protected String getTitle() {
        return "Incoming report";
    }
}
