package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.PosEngine;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.config.ParseHTMLException;

/**
 * This class acts as a JSP bean between the servlet engine and the PosEngine
 * and applets held in the client's HttpSession. It holds references to the
 * HttpRequest and HttpResponse.
 */
public class JSPBean {

    private HttpServletRequest request;

    private HttpServletResponse response;

    private HttpSession session;

    static {
        Configuration.setMultiplePosEngines(true);
    }

    public void initialize(ServletConfig config, HttpServletRequest request,
            HttpServletResponse response) throws IOException,
            ParseHTMLException, ClassNotFoundException, IllegalAccessException,
            InstantiationException {

        this.request = request;
        this.response = response;
        this.session = request.getSession(true);

        // Set the session interval in seconds
        String timeout = config.getInitParameter("timeout");
        if (timeout != null) {
            session.setMaxInactiveInterval(Integer.parseInt(timeout));
        }

        // Disable caching for all clients
        response.setHeader("Pragma", "no-cache");

        // Set the date/expires header to force immediate expiration
        long date = new Date().getTime();
        response.setDateHeader("Date", date);
        response.setDateHeader("Expires", date);

        // Get or create PosEngine
        PosEngine posEngine = (PosEngine) session.getValue("posEngine");
        if (posEngine == null) {
            // Create a new PosEngine for this session
            posEngine = new PosEngine(false);
            session.putValue("posEngine", posEngine);
        }

        // Make the PosEngine visible to this thread
        PosThread.registerPosEngine(posEngine);

        // Get or instantiate applet
        Stub stub = (Stub) session.getValue("stub");
        if (stub == null) {
            // Create a new applet stub for this session
            String filename = config.getInitParameter("filename");
            if (filename == null) {
                filename = "server.phtm";
            }
            // Initialise the applet objects
            Loader loader = new Loader(filename);
            stub = new Stub(loader);
            session.putValue("stub", stub);
            loader.start();
            // Select no devices for this engine
            Vector deviceNames = new Vector();
            InputQueue.selectDevices(posEngine, deviceNames);
            // Queue an initial dummy input
            InputQueue.queueTaggedInput(new TaggedInput("Dummy", "", true,
                    false), posEngine.toString());
        }

        // Queue the input request if the session tags match
        String magic1 = request.getParameter("magic");
        String magic2 = (String) session.getValue("magic");
        String tag = request.getParameter("posEngine");
        boolean webTester = "true".equals(request.getParameter("webTester"));
        if (webTester) {
            tag = posEngine.toString();
        }
        if (webTester || (posEngine.toString().equals(tag) && magic1 != null && magic1.equals(magic2))) {
            String source = request.getParameter("source");
            String value = request.getParameter("value");
            boolean visible = !("false".equals(request.getParameter("visible")));
            if (source != null) {
                InputQueue.queueTaggedInput(new TaggedInput(source, value,
                        true, visible), tag);
            }
        }

        // Create a new session tag
        String magic = Long.toString(new Date().getTime());
        session.putValue("magic", magic);

        // Compute the default jsp page, falling back to the one
        // remembered in the session
        String defaultPage = dataValue("stateData.jspDefaultPage");
        if (defaultPage == null || defaultPage.length() == 0) {
            defaultPage = (String) session.getValue("defaultPage");
        } else {
            session.putValue("defaultPage", defaultPage);
        }

        // Get the client page that the application
        // would like to dispatch to
        String page = dataValue("stateData.jspPage");
        if (page == null || page.length() == 0) {
            page = defaultPage;
        }

        // Include the chosen page, logging any failure
        if (page != null && page.length() != 0) {
            try {
                config.getServletContext().getRequestDispatcher("/" + page)
                        .include(request, response);
            } catch (ServletException s) {
                config.getServletContext().log("Failed to include page " + page, s);
            } catch (IOException io) {
                config.getServletContext().log("Failed to include page " + page, io);
            }
        }
    }

    public String dataValue(String name) {
        IData posEngine = (IData) session.getValue("posEngine");
        Object value = posEngine.getValue(name);
        return value == null ? "" : value.toString();
    }

    public String posInput(String source) {
        StringBuffer buffer = new StringBuffer();
        // Use the 'encodeURL' to preserve the session Id if the Web browser
        // has cookies disabled.
        buffer.append("<form action=").append(
                response.encodeURL(request.getRequestURI().toString())).append(
                ">");
        // Write the tags fields
        String[] names = session.getValueNames();
        for (int i = 0; i < names.length; i++) {
            buffer.append("<input name=").append(names[i]).append(" value=\"")
                    .append(session.getValue(names[i])).append(
                            "\" type=hidden>");
        }
        buffer.append("<input name=source value=").append(source).append(
                " type=hidden>");
        buffer.append("<input name=value type=text>");
        buffer.append("</form>");
        return buffer.toString();
    }

    public String posInput() {
        return posInput("Keyboard.Enter");
    }

    public String mouseInput(String source) {
        StringBuffer buffer = new StringBuffer();
        // Use the 'encodeURL' to preserve the session Id if the Web browser
        // has cookies disabled.
        buffer.append(response.encodeURL(request.getRequestURI().toString()))
                .append("?source=").append(source);
        // Write the session tags
        HttpSession session = request.getSession(false);
        String[] names = session.getValueNames();
        for (int i = 0; i < names.length; i++) {
            buffer.append("&").append(names[i]).append("=").append(
                    session.getValue(names[i]));
        }
        return buffer.toString();
    }

    public Applet getApplet(String name) {
        Stub stub = (Stub) session.getValue("stub");
        AppletContext context = stub.getContext();
        return context.getApplet(name);
    }

    /**
     * Used with the <code>HttpSession</code> to identify when the associated
     * user has finished and applet can be deallocated.
     */
    public static class Stub implements HttpSessionBindingListener {

        private Loader loader;

        public Stub(Loader loader) {
            this.loader = loader;
        }

        public void valueBound(HttpSessionBindingEvent event) {
        }

        public void valueUnbound(HttpSessionBindingEvent event) {
            loader.destroy();
        }

        AppletContext getContext() {
            return loader;
        }
    }

    /**
     * An implementation of the <code>Input</code> class which also implements
     * the <code>ITaggedInput</code> interface.
     */
    public static class TaggedInput extends Input implements ITaggedInput {

        public TaggedInput(String sourceName, Object value, boolean changed,
                boolean visible) {
            super(sourceName, value, changed, visible);
        }
    }

}
