package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.impl.data.SetFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet produces a report describing the deliveries currently
 * pending for each address.
 *
 */
public class PendingDeliveries extends BaseDeliveryServlet {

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

        // Get the MBeanServer object
        MBeanServer server = null;
        ArrayList list = MBeanServerFactory.findMBeanServer(null);
        for (int x=0; x < list.size(); x++) {
           MBeanServer candidate = (MBeanServer)list.get(x);
           if (candidate.getDefaultDomain().equals("Beanstore")) {
              server = candidate;
              break;
           }
        }

        List failingAddresses = new ArrayList();
        List inProgressAddresses = new ArrayList();

        if (server != null) {
            // ask the delivery bean which addresses are failing or in progress
            try {
                 ObjectName on = new ObjectName(MBEAN_NAME);
                 failingAddresses = (List) server.invoke(on, "failedAddresses", null, null);
                 inProgressAddresses = (List) server.invoke(on, "inProgressAddresses", null, null);

             } catch(MalformedObjectNameException e) {
                 // objectName was not properly constructed, this should
                 // never happen because we've created it from compile-time
                 // constants.
                 throw new ServletException(e);

             } catch(InstanceNotFoundException e) {
                 // the mbean has not been registered
                 throw new ServletException(e);

             } catch(MBeanException e) {
                 // thrown by called bean
                 throw new ServletException(e);

             } catch(ReflectionException e) {
                 throw new ServletException(e);
             }
        }

        SetFile addresses = SetFile.makeSetFile("router",tfs);

        wt.write("<table border=1>");
        wt.write("<tr>");
        wt.write("<td>Address</td>");
        wt.write("<td>Letters</td>");
        wt.write("</tr>");

        // display each address as a table row
        Iterator iter = addresses.iterator();
        while (iter.hasNext()) {
            InetAddress address = (InetAddress) iter.next();

            wt.write("<tr>");
            wt.write("<td>");

            if (failingAddresses.contains(address)) {
                wt.write("<font color=\"red\">");

            } else if (inProgressAddresses.contains(address)) {
                wt.write("<font color=\"green\">");
            }

            wt.write(escapeHtml(address));

            if (failingAddresses.contains(address)) {
                wt.write("</font>");

            } else if (inProgressAddresses.contains(address)) {
                wt.write("</font>");
            }

            wt.write("</td>");

            // now write the column with all the letters in it
            wt.write("<td>");
            String addressListFile = "router/" + new BigInteger(address.getAddress()).toString();
            SetFile addressList = SetFile.makeSetFile(addressListFile,tfs);
            Iterator unitIterator = addressList.iterator();

            while (unitIterator.hasNext()) {

                Object o = unitIterator.next();
                String s = o.toString();

                // get down to letter & delivery
                s = s.substring(21);
                int firstSemi = s.indexOf(";");
                int secondSemi = s.indexOf(";", firstSemi + 1);
                String let = s.substring(0, firstSemi);
                String del = s.substring(firstSemi + 10, secondSemi);
                wt.write(escapeHtml(let) + " (" + escapeHtml(del) + ")<br/>");
            }
            wt.write("</td>");
            wt.write("</tr>");
        }

        wt.write("</table>");
    }

    /**
     * Get the page title.
     *
     * @return The page title.
     */
    protected String getTitle() {
        return "Pending Deliveries";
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
}
