/*
 * A servlet that lists every file in the request's file system, with links into the TfsView
 * servlet for viewing each file. Above the table, quick links point to five well-known files, each
 * opened in its default view. Each row shows the logical and real names, a link for the default
 * view ("-" if there is none) and links for all six alternative views. A link to the Snapshot
 * servlet comes last.
 */
package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.impl.data.TFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet provides a directory of all the files in the TFileSystem.
 *
 */
public class TfsIndex extends BaseDeliveryServlet {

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

        TFile[] files = tfs.list();

        // quickLink returns an empty string for a file that does not exist, so that line then
        // holds only the line break.
        wt.write(quickLink("router",tfs,res)+"<br/>");
        wt.write(quickLink("deliveryManager",tfs,res)+"<br/>");
        wt.write(quickLink("localAddress/controls.idx",tfs,res)+"<br/>");
        wt.write(quickLink("localAddress/pastControls",tfs,res)+"<br/>");
        wt.write(quickLink("letters/letter.idx",tfs,res)+"<br/>");

        wt.write("<table border=1>");
        wt.write("<tr>");
        wt.write("<td>Logical Name</td>");
        wt.write("<td>Real name</td>");
        wt.write("<td>View</td>");
        wt.write("<td>Alternative views</td>");
        wt.write("</tr>");

        for (int i = 0; i < files.length; i++) {
            TFile file = files[i];

            String defaultView = defaultView(file);

            wt.write("<tr>");
            wt.write("<td>"+escapeHtml(file.getName())+"</td>");
            wt.write("<td>"+escapeHtml(file.getRealName())+"</td>");
            wt.write("<td>"+(defaultView==null?"-":viewLink(file,defaultView,res))+"</td>");
            // Every view is offered for every file, whatever its default, so the viewer can try
            // any interpretation.
            wt.write("<td>"
                     + viewLink(file,"utf8",res)+" "
                     + viewLink(file,"ascii",res)+" "
                     + viewLink(file,"binary",res)+" "

                     + viewLink(file,"map",res)+" "
                     + viewLink(file,"set",res)+" "

                     + viewLink(file,"serialized",res)+" "
                     +"</td>");
            wt.write("</tr>");
        }

        wt.write("</table>");

        wt.write("<A HREF=\"Snapshot\">Snapshot</A> Download a snapshot of the delivery directory (Warning: could be a very big file)");

    }

    /**
     * Get the page title.
     *
     * @return The page title.
     */
    protected String getTitle() {
        return "TFS Index";
    }

    /**
     * The file's own name becomes the link text. The five names passed in all have a default view
     * in defaultView, so the link always carries a concrete view.
     */
    private String quickLink(String name, TFileSystem tfs, HttpServletResponse res) throws IOException {
        TFile file = tfs.findFile(name);
        if (file == null) {
            return "";
        } else {
            return viewLink(name,file,defaultView(file),res);
        }

    }

    /**
     * Exact names are tested before prefixes, so "router" itself and any "router/..." file both
     * get "set". Names starting with "uniqueId" get "utf8", and any unlisted name gets null.
     */
    private String defaultView(TFile file) {

        String name = file.getName();

        if (name.equals("localAddress/controls.idx")) {
            return "set";
        }
        if (name.equals("dependanciesOut")) {
            return "map";
        }
        if (name.equals("deliveryManager")) {
            return "map";
        }
        if (name.equals("letters/letter.idx")) {
            return "map";
        }
        if (name.equals("dependanciesIn")) {
            return "map";
        }
        if (name.equals("router")) {
            return "set";
        }
        if (name.startsWith("router/")) {
            return "set";
        }
        if (name.startsWith("uniqueId")) {
            return "utf8";
        }
        if (name.equals("localAddress/pastControls")) {
            return "map";
        }
        return null;
    }


    /**
     * Uses the view name itself as the link text, for example "map".
     */
    private String viewLink(TFile file, String view, HttpServletResponse res) {
        return viewLink(view,file,view,res);
    }

    private String viewLink(String title, TFile file, String view, HttpServletResponse res) {
        String encodedName;
        try {
            // The logical name is URL-encoded so separators survive the query string; for example,
            // "router/5" becomes "router%2F5". UTF-8 is always supported, so the catch is not
            // expected to run.
            encodedName = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        String link = "TfsView?view="+view+"&name="+encodedName;
        // Lets the container add session tracking to the link if it needs to.
        link = res.encodeURL(link);
        // Escaping turns "&" in the query into "&amp;" so the href attribute stays valid HTML.
        return "<A HREF=\""+escapeHtml(link)+"\">"+escapeHtml(title)+"</A>";
    }

    /**
     * String.valueOf turns null into "null". Only the five HTML-special characters are replaced;
     * everything else is copied as is.
     */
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
}
