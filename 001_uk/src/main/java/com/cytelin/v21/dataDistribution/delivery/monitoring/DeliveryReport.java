/*
 * A servlet that renders an HTML table of deliveries touched within a recent window, sorted by
 * delivery id. The request's "past" parameter, in hours, sets how far back the window reaches.
 * Each delivery's key is read from a DeliveryManager over the request's file system, and
 * deliveries with no touched date, or one older than the cutoff, are dropped. Each remaining
 * delivery becomes one row with a shortened id, type, status name, timestamp and result, all
 * HTML-escaped.
 */
package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.impl.DeliveryManager;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IKeyIterator;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet produces a report describing the deliveries currently on
 * the system.
 *
 */
public class DeliveryReport extends BaseDeliveryServlet {

    /**
     * The servlet instance serves concurrent requests and SimpleDateFormat is not thread-safe, so
     * every use of this shared formatter is synchronized on it.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * Sorts by delivery id. The TreeSet treats two deliveries with equal ids as the same and keeps
     * only the first one added.
     */
    private Comparator comparator = new DeliveryComparer();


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

        // "past" must be an integer if present, otherwise parseInt throws NumberFormatException.
        // Without it the window is 100000 hours, which in practice shows every touched delivery.
        String pastString = req.getParameter("past");

        long past = 100000;
        if (pastString != null) {
            past=Integer.parseInt(pastString);
        }

        // Hours become milliseconds in long arithmetic, so even Integer.MAX_VALUE hours cannot
        // overflow. For example, past=24 gives a cutoff 86,400,000 ms before now.
        past = System.currentTimeMillis() - past*1000*60*60;

        DeliveryManager dm = DeliveryManager.makeDeliveryManager(tfs);

        wt.write("<table border=1>");
        wt.write("<tr>");
        wt.write("<td>Delivery ID</td>");
        wt.write("<td>Type</td>");
        wt.write("<td>Status</td>");
        wt.write("<td>Last modified</td>");
        wt.write("<td>Result</td>");
        wt.write("</tr>");

        TreeSet deliveries = new TreeSet(comparator);
        IKeyIterator ki = dm.keyIterator();

        try {
            while (ki.hasNext()) {
                String key = ki.next();

                IDelivery delivery = dm.get(key);
                java.util.Date lastModified = delivery.getTouched();
                // Deliveries touched exactly at the cutoff millisecond are excluded, because the
                // test is strictly greater than.
                if (lastModified != null && lastModified.getTime() > past) {
                    deliveries.add(delivery);
                }
            }
        } finally {
            ki.close();
        }

        Iterator iter = deliveries.iterator();
        while (iter.hasNext()) {
            IDelivery delivery = (IDelivery) iter.next();
            write(wt,delivery);
            }

        wt.write("</table>");
    }

    private void write(Writer wt, IDelivery delivery) throws IOException {

        // The visible id is the shortened form, so several deliveries can share the same displayed
        // id.
        String id = mangleId(delivery);

        java.util.Date date = delivery.getTouched();
        String time;
        synchronized (df) {
            time = (date != null) ? df.format(date) : "?";
        }

        wt.write("<tr>");
        // Anchors are emitted for both the full and the shortened id, so a link can jump to the
        // row using either one.
        wt.write("<A NAME="+"\""+escapeHtml(delivery.getDeliveryId())+"\"/>");
        wt.write("<A NAME="+"\""+escapeHtml(id)+"\"/>");
        wt.write("<td>" + escapeHtml(id) + "</td>");
        wt.write("<td>" + escapeHtml(delivery.getType()) + "</td>");
        wt.write("<td>" + status(delivery.getStatus()) + "</td>");
        wt.write("<td>" + time + "</td>");
        wt.write("<td>" + escapeHtml(delivery.getResult()) + "</td>");
        wt.write("</tr>");
    }

    /**
     * String.valueOf turns null into "null", so missing values render as that text instead of
     * failing. Only the five HTML-special characters are replaced.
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

    /**
     * Cuts a DELTA_ or CACHE_ id before its second underscore; for example, "CACHE_abc_9" becomes
     * "CACHE_abc". Other ids pass through unchanged.
     */
    private String mangleId(IDelivery delivery) {
        String id = delivery.getDeliveryId();

        if (id.startsWith("DELTA_")
            || id.startsWith("CACHE_")) {
            int i = id.indexOf("_");
            if (i != -1) {
                i = id.indexOf("_",i+1);
                if (i != -1) {
                    id = id.substring(0,i);
                }
            }
        }

        return id;
    }

    /**
     * Unrecognised codes show as "?" followed by the number, for example "?99", so new states
     * still display.
     */
    private String status(int deliveryStatus) {
        switch (deliveryStatus) {
        case IDelivery.UNKNOWN:
            return "Unknown";
        case IDelivery.WAITING:
            return "Waiting";
        case IDelivery.SENDING:
            return "Sending";
        case IDelivery.SENT:
            return "Sent";
        case IDelivery.RECEIVED:
            return "Received";
        case IDelivery.SUCCESS:
            return "Success";
        case IDelivery.REFUSED:
            return "Refused";
        case IDelivery.UNREACHABLE:
            return "Unreachable";
        case IDelivery.FAILED:
            return "Failed";
        case IDelivery.ABORTED:
            return "Aborted";
        case IDelivery.INCOMPLETE:
            return "Incomplete";
        case IDelivery.NO_REPLY:
            return "No reply";
        case IDelivery.NO_LETTER_BOX:
            return "No letter box";
        default:
            return "?" + deliveryStatus;
        }
    }

    /**
     * Get the page title.
     *
     * @return The page title.
     */
    protected String getTitle() {
        return "Delivery Monitor";
    }





    /**
     * Orders deliveries by the natural String order of their ids; a null on either side compares
     * as equal.
     */
    private static class DeliveryComparer implements Comparator {

        public int compare(Object o1, Object o2) {
            IDelivery del1 = (IDelivery) o1;
            IDelivery del2 = (IDelivery) o2;

            if ((del1 == null) || (del2 == null)) {
                return 0;

            } else {
                return del1.getDeliveryId().compareTo(del2.getDeliveryId());
            }
        }
    }

}
