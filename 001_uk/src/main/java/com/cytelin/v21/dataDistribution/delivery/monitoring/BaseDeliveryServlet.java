package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a base class for Delivery monitoring servlets.
 *
 * It deals with getting the post office and a TFileSystem for each request,
 * and handles basic IO.
 *
 */
public abstract class BaseDeliveryServlet extends HttpServlet {

    public static final String MBEAN_NAME = "DeliverySystem:instance=Delivery,container=DataDistribution";

    private IPostOffice po;

    /**
     * Initialise the servlet.
     *
     * @throws ServletException Thrown if there is a problem initialising the servlet.
     */
    public void init() throws ServletException {
        super.init();

        try {
            this.po = PostOfficeFactory.getInstance();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new ServletException(ie);
        } catch (IOException ie) {
            throw new ServletException(ie);
        }
    }

    /**
     * Handle an HTTP GET request.
     *
     * @param req The HttpServletRequest.
     * @param res The HttpServletResponse.
     *
     * @exception ServletException Thrown if there is a problem processing the servlet.
     * @exception IOException Thrown if there is a problem with I/O.
     */
    final protected void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException,IOException {
        res.setContentType("text/html");

        TFileSystem tfs = this.po.getTFileSystemFactory().newFileSystem();
        try {
            Writer wt = res.getWriter();

            prolog(wt,getTitle());
            doGet(req,res,tfs,wt);
            epilog(wt);

        } finally {
            tfs.rollback();
        }
    }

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
    protected abstract void doGet(HttpServletRequest req,HttpServletResponse res,
                                  TFileSystem tfs,Writer wt) throws ServletException,IOException;

    /**
     * Get the page title.
     *
     * @return The page title.
     */
    protected abstract String getTitle();

    private void prolog(Writer wt,String title) throws IOException {
        wt.write("<HTML><BODY>");
        wt.write("<H1>" + title + "</H1>");
    }

    private void epilog(Writer wt) throws IOException {
        wt.write("</BODY></HTML>");
    }

}
