/*
 * Exposes an MBeanServer over HTTP. A GET without a "bean" parameter lists every registered
 * MBean's name and class, and a GET with "bean" lists that bean's attribute values. A POST either
 * sets one attribute or invokes one operation. Replies are hand-built XML-like text with attribute
 * values escaped by cook, and convert turns string parameters into typed values using the type
 * names from the bean's MBeanInfo. start serves the servlet under "jmx" on its own HTTPServer, and
 * a server must be supplied before any request arrives.
 */
package uk.co.calvanex.system.engine2;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.util.tcpip.HTTPServer;

public class JMXServlet extends HttpServlet {
    /**
     * Read once, when the class loads, from the config manager of the instance current on the
     * loading thread (key "beanstore.client.jmxXmlPort", default 9876). Because it is a dynamic
     * value, start reads port.value at the moment it is called.
     */
    private static IConfigManager.IntegerConfig port;
    static {
        IConfigManager config = ConfigManagerFactory.findConfigManager(
            (InstanceThread.currentInstance()));
        port = config.getDynamicInteger("beanstore.client.jmxXmlPort", 9876);
    }

    private MBeanServer server;
    private HTTPServer httpServer;

    public JMXServlet(MBeanServer server) { setMBeanServer(server); }
    /**
     * The server stays null until setMBeanServer is called, and every request handler dereferences
     * it.
     */
    public JMXServlet() { server = null; }

    protected void setMBeanServer(MBeanServer server) {
        this.server = server;
    }

    /**
     * A port value of 0 disables the endpoint and leaves httpServer null. Otherwise only servlets
     * registered on this HTTPServer, which here is just this one under "jmx", are served.
     */
    public void start() {
        if (port.value != 0) {
            httpServer = new HTTPServer();
            httpServer.setPort(port.value);
            httpServer.setRunRegisteredServletsOnly(true);
            httpServer.registerServlet("jmx", this);
            httpServer.start();
        }
    }

    public void stop() {
        // httpServer is null when start was never called or the port was 0.
        if (httpServer != null) httpServer.destroy();
    }

    public void doGet(HttpServletRequest request,HttpServletResponse response)
        throws IOException {
        response.setContentType("text/plain");
        PrintWriter out = new PrintWriter(response.getOutputStream());
        try {
            String beanName = request.getParameter("bean");
            // With no "bean" parameter the whole MBean list is returned instead of one bean's
            // attributes.
            if (beanName == null) listBeans(out);
            else listAttributes(out, beanName);
        }
        catch(JMException e) {
            // Any JMException, such as a malformed object name, an unknown bean or a failed
            // attribute read, is reported as 404 with the exception text, and the stack trace is
            // then written to the same writer.
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.toString());
            e.printStackTrace(out);
        }
        // The PrintWriter has no autoflush, so closing it is what pushes the buffered text out to
        // the response stream.
        out.close();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        try {
            String beanName = request.getParameter("bean");
            String attribName = request.getParameter("attrib");
            String methodName = request.getParameter("method");
            // "attrib" takes precedence over "method". When neither is present the POST does
            // nothing and writes no body.
            if (attribName != null) {
                // A missing "value" parameter sets the attribute to null.
                setAttribute(beanName, attribName,
                    request.getParameter("value"));
            }
            else if (methodName != null) {
                invokeMethod(beanName, methodName, request);
            }
        }
        catch(JMException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.toString());
        }
    }

    private void listBeans(PrintWriter out) {
        // A null name pattern and a null query together match every registered MBean.
        Iterator iter = server.queryMBeans(null, null).iterator();
        out.println("<xml>");
        out.println("  <objects>");
        while (iter.hasNext()) {
            ObjectInstance inst = (ObjectInstance)iter.next();
            // Object names and class names are written as they are, without passing through cook.
            out.println("    <object name=\""
                + inst.getObjectName() + "\" class=\""
                + inst.getClassName() + "\"/>");
        }
        out.println("  </objects>");
        out.println("</xml>");
    }

    /**
     * Each attribute is read with its own getAttribute call, and the first failing read aborts the
     * listing with a JMException. Null values give an empty element, arrays give one element per
     * index, and anything else gives its escaped toString; for example, a String[] {"a", null}
     * yields <element index="0">a</element> followed by <element index="1"/>.
     */
    private void listAttributes(PrintWriter out, String beanName)
        throws JMException {
        ObjectName name = new ObjectName(beanName);
        MBeanAttributeInfo[] attrs = server.getMBeanInfo(name).getAttributes();
        out.println("<xml>");
        // beanName is echoed exactly as it was sent, without escaping.
        out.println("  <object name=\"" + beanName + "\">");
        out.println("    <attributes>");
        for (int i = 0; i < attrs.length; ++i) {
            Object value = server.getAttribute(name, attrs[i].getName());
            if (value == null) {
                out.println("      <attribute name=\""
                    + attrs[i].getName() + "\"/>");
            }
            else if (value.getClass().isArray()) {
                out.println("      <attribute name=\""
                    + attrs[i].getName() + "\">");
                // Array.getLength and Array.get also accept primitive arrays, boxing each element
                // before it reaches cook.
                for (int j = 0; j < Array.getLength(value); ++j) {
                    Object element = Array.get(value, j);
                    if (element == null) {
                        out.println("        <element index=\""
                            + j + "\"/>");
                    }
                    else {
                        out.println("        <element index=\""
                            + j + "\">" +
                            cook(element) + "</element>");
                    }
                }
                out.println("      </attribute>");
            }
            else {
                out.println("      <attribute name=\""
                    + attrs[i].getName() + "\">" +
                    cook(value) + "</attribute>");
            }
        }
        out.println("    </attributes>");
        out.println("  </object>");
        out.println("</xml>");
    }

    /**
     * Replaces <, >, & and " with XML entities while other characters, apostrophes included, pass
     * through; for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null toString result gives
     * an empty string.
     */
    private String cook(Object obj) {
        String text = obj.toString();
        StringBuffer result = new StringBuffer();
        int len = (text != null ? text.length() : 0);
        for (int i = 0; i < len; ++i) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                default:
                    result.append(ch);
            }
        }
        return result.toString();
    }

    private void setAttribute(String beanName, String attribName, String attribValue)
        throws JMException {
        ObjectName name = new ObjectName(beanName);
        Object value;
        // A null value is set directly, without looking up the attribute's type.
        if (attribValue == null) value = attribValue;
        else {
            MBeanAttributeInfo[] attrs = server.getMBeanInfo(name).getAttributes();
            String type = null;
            // The loop stops at the first attribute whose name matches exactly, because type is
            // then no longer null.
            for (int i = 0; type == null && i < attrs.length; ++i) {
                if (attrs[i].getName().equals(attribName))
                    type = attrs[i].getType();
            }
            // An unknown attribute name surfaces in doPost as a 404.
            if (type == null) throw new JMException("No such attribute: " + attribName);
            value = convert(attribValue, type);
        }
        server.setAttribute(name, new Attribute(attribName, value));
    }

    /**
     * Operations are matched by name only, so for an overloaded name the first signature in
     * MBeanInfo order is used. Arguments come from parameters param0, param1 and so on; for
     * example, reset(int, java.lang.String) takes param0="3" as Integer 3 and param1 as a String.
     * A missing parameter becomes null.
     */
    private void invokeMethod(String beanName, String operationName,
        HttpServletRequest request) throws JMException {
        ObjectName name = new ObjectName(beanName);
        MBeanOperationInfo[] ops = server.getMBeanInfo(name).getOperations();
        MBeanParameterInfo[] types = null;
        for (int i = 0; types == null && i < ops.length; ++i) {
            if (ops[i].getName().equals(operationName))
                types = ops[i].getSignature();
        }
        if (types == null) throw new JMException("No such operation: " + operationName);
        Object[] params = new Object[types.length];
        String[] signature = new String[types.length];
        for (int i = 0; i < types.length; ++i) {
            signature[i] = types[i].getType();
            params[i] = convert(request.getParameter("param" + i), signature[i]);
        }
        server.invoke(name, operationName, params, signature);
    }

    /**
     * Handles the primitive and wrapper names for boolean, short, int and long, plus
     * java.lang.String, and raises JMException for any other type. new Boolean gives false for
     * anything other than "true" in any case. A malformed number throws NumberFormatException,
     * which doPost does not catch.
     */
    private Object convert(String value, String type) throws JMException {
        if (value == null) return value;
        if (type.equals("java.lang.Boolean") || type.equals("boolean"))
            return new Boolean(value);
        if (type.equals("java.lang.Short") || type.equals("short"))
            return new Short(value);
        if (type.equals("java.lang.Integer") || type.equals("int"))
            return new Integer(value);
        if (type.equals("java.lang.Long") || type.equals("long"))
            return new Long(value);
        if (type.equals("java.lang.String")) return value;
        throw new JMException("Attribute type not implemented: " +type);
    }

}
