package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Starts the delivery node of a web application (the DataDistribution web application loads it
 * on startup), as Send and Test start theirs. The node keeps its store and settings as every node
 * does (com.cytelin.v21.datadistribution.delivery.*).
 */
public class StartPostOfficeServlet extends HttpServlet {

    public void init() throws ServletException {
        try {
            PostOfficeFactory.getInstance().start();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServletException(e);
        } catch (IOException e) {
            throw new ServletException(e);
        }
    }
}
