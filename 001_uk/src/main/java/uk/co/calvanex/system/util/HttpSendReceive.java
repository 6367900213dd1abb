package uk.co.calvanex.system.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * HttpSendReceive is a helper class to send and receive data over the web, either by HTTP get or HTTP post.
 * It has the following capabilities:
 * <ul>
 * <li>Presents an interface that is all streams (send returns an OutputStream, receive an InputStream).</li>
 * <li>runtime checking happens to ensure that the sequence of calls is followed.</li>
 * <li>connecting, sending, receiving and releasing the connection are explicit steps.</li>
 * </ul>
 * <p>
 * It uses jakarta commons httpclient if present, otherwise HttpURLConnection, with timeouts where URLConnection
 * supports them. The implementation uses reflection so the code doesn't have to compile against the jakarta commons classes
 * or the timeout methods.
 * </p>
 *<p>
 * Usage 1:
 *<blockquote><code>
 * s = new HttpSendReceive (uri);<br>
 * s.setPost (true);<br>
 * out = s.send ();<br>
 * out.write (...); repeat as needed<br>
 * in = s.receive ();<br>
 * in.read(...); repeat as needed<br>
 * s.close ();
 *</code></blockquote>
 * Usage2: get
 * <blockquote><code>
 * s = new HttpSendReceive (uri);<br>
 * s.send ();<br>
 * in = s.receive ();<br>
 * in.read(...); repeat as needed<br>
 * s.close ();
 *</code></blockquote>
 * After close, send can be called again to start another request.
 */
public class HttpSendReceive {
    /**
     * Request lifecycle: SETUP, then SEND, RECEIVE and CLOSE, and from CLOSE back to SEND for
     * another request. Setters only work in SETUP, so method, headers and timeout are fixed once
     * the first send is made, even after close.
     */
    private final static int SETUP = 0;
    private final static int SEND = 1;
    private final static int RECEIVE = 2;
    private final static int CLOSE = 3;

    private int state = SETUP;

    /**
     * Set when URLConnection supports timeouts and commons http client is not used.
     */
    private static boolean jdk1pt5 = false;

    /**
     * True only when every commons class, constructor, method and field below was found. Every
     * commons path checks this flag, so lookups that succeeded before a failure are never used.
     */
    private static boolean commons = false;

    private String uri;

    private boolean post;

    private Hashtable headers = null;

    /**
     * Milliseconds, where 0 means no timeout. send() uses it when no timeout is passed.
     */
    private int defaultTimeout = 0;

    private URL url;

    private HttpURLConnection conn;

    private static Method setConnectTimeoutMethod;

    private static Method setReadTimeoutMethod;

    /**
     * Holds variables related to use of the apache commons http client library.
     */
    private Object client;

    private Object retryHandler;

    private Object method;

    /**
     * Post body buffer. It is created once, reused, and reset on each post send. Because post
     * cannot change after the first send, a non-null buffer always means a post request.
     */
    private ByteArrayOutputStream out;

    private static Constructor httpClientConstructor;

    private static Constructor defaultHttpMethodRetryHandlerConstructor;

    private static Constructor postMethodConstructor;

    private static Constructor getMethodConstructor;

    private static Constructor byteArrayRequestEntityConstructor;

    private static Method setRequestHeaderMethod;

    private static Method setRequestEntityMethod;

    private static Method executeMethodMethod;

    private static Method getResponseBodyAsStreamMethod;

    private static Method getHttpConnectionManagerMethod;

    private static Method getParamsMethod;

    private static Method setConnectionTimeoutMethod;

    private static Method setSoTimeoutMethod;

    private static Method releaseConnectionMethod;

    private static Method getParamsMethod2;

    private static Method setParameterMethod;

    /**
     * Value of the static HttpMethodParams.RETRY_HANDLER field. It is used as the parameter key
     * when the retry handler is installed on each method.
     */
    private static Object RETRY_HANDLER_VALUE;

    /**
     * Set to -1 by each send and to the response code by receive. It keeps the field default of 0
     * until the first send.
     */
    private int status;

    static {
        /* try to load commons classes, then get all constructors and methods we need.*/
        try {
            // Any missing class or member throws here and is swallowed by the empty catch below,
            // leaving the HttpURLConnection fallback in place.
            httpClientConstructor = Class.forName ("org.apache.commons.httpclient.HttpClient").getConstructor ();
            defaultHttpMethodRetryHandlerConstructor = Class.forName ("org.apache.commons.httpclient.DefaultHttpMethodRetryHandler")
                    .getConstructor (new Class [] { int.class, boolean.class });
            postMethodConstructor = Class.forName ("org.apache.commons.httpclient.methods.PostMethod")
                    .getConstructor (new Class [] { String.class });
            getMethodConstructor = Class.forName ("org.apache.commons.httpclient.methods.GetMethod")
                    .getConstructor (new Class [] { String.class });
            byteArrayRequestEntityConstructor = Class.forName ("org.apache.commons.httpclient.methods.ByteArrayRequestEntity")
                    .getConstructor (new Class [] { byte []. class });
            setRequestHeaderMethod = Class.forName ("org.apache.commons.httpclient.HttpMethodBase").getMethod ("setRequestHeader",
                    new Class [] { String.class, String.class });
            setRequestEntityMethod = Class.forName ("org.apache.commons.httpclient.methods.EntityEnclosingMethod").getMethod (
                    "setRequestEntity", new Class [] { Class.forName ("org.apache.commons.httpclient.methods.RequestEntity") });
            executeMethodMethod = Class.forName ("org.apache.commons.httpclient.HttpClient").getMethod ("executeMethod",
                    new Class [] { Class.forName ("org.apache.commons.httpclient.HttpMethod") });
            getResponseBodyAsStreamMethod = Class.forName ("org.apache.commons.httpclient.HttpMethodBase").getMethod ("getResponseBodyAsStream",
                    new Class [] {});
            getHttpConnectionManagerMethod = Class.forName ("org.apache.commons.httpclient.HttpClient").getMethod ("getHttpConnectionManager",
                    new Class [] {});
            getParamsMethod = Class.forName ("org.apache.commons.httpclient.HttpConnectionManager").getMethod ("getParams",
                    new Class [] {});
            setConnectionTimeoutMethod = Class.forName ("org.apache.commons.httpclient.params.HttpConnectionParams").getMethod (
                    "setConnectionTimeout",
                    new Class [] { int.class });
            setSoTimeoutMethod = Class.forName ("org.apache.commons.httpclient.params.HttpConnectionParams").getMethod ("setSoTimeout",
                    new Class [] { int.class });
            releaseConnectionMethod = Class.forName ("org.apache.commons.httpclient.HttpMethodBase").getMethod ("releaseConnection");
            getParamsMethod2 = Class.forName ("org.apache.commons.httpclient.HttpMethodBase").getMethod ("getParams");
            setParameterMethod = Class.forName ("org.apache.commons.httpclient.params.HttpMethodParams").getMethod ("setParameter",
                    new Class [] { String.class, Object.class });
            RETRY_HANDLER_VALUE = Class.forName ("org.apache.commons.httpclient.params.HttpMethodParams").getField ("RETRY_HANDLER").get (
                    null);
            // Set only after the last lookup, so a failure anywhere above keeps this false.
            commons = true;

            /* Turn off logging from the httpclient library.*/
            Logger logger = LogManager.getLogger ("org.apache.commons.httpclient");
            // Library logging is silenced only when commons was loaded.
            logger.setLevel (Level.OFF);
            logger = LogManager.getLogger ("httpclient.wire");
            logger.setLevel (Level.OFF);
        } catch (Exception e) {
        }

        /* Without commons, use the URLConnection timeout methods if they exist.*/
        if (!commons) {
            try {
                setConnectTimeoutMethod = URLConnection.class.getMethod ("setConnectTimeout", new Class [] { Integer.TYPE });
                setReadTimeoutMethod = URLConnection.class.getMethod ("setReadTimeout", new Class [] { Integer.TYPE });
                jdk1pt5 = true;
            } catch (NoSuchMethodException e) {
            }
        }

        // With neither commons nor URLConnection timeouts, the error is logged and the JVM exits,
        // except on a java.version starting with "1.4".
        if (!jdk1pt5 && !commons) {
            ILogHandler log = IDebug.debug.getLogHandler (HttpSendReceive.class.getName ());
            log.logError ("Needs jakarta commons httpclient");
            if (!System.getProperty ("java.version").startsWith ("1.4")) {
                System.exit (-1); /* on 1.4 carry on without timeouts */
            }
        }

    }

    /**
     * HttpSendReceive sets up for the send and receive calls.
     *
     * @param url - remote server path.
     * @throws IOException thrown if the url is malformed or the http client cannot be created.
     */
    public HttpSendReceive(String url) throws IOException {
        uri = url;
        try {
            if (commons) {
                client = httpClientConstructor.newInstance ();
                // Retry count 0, so a failed request is not sent again. The handler is installed
                // on each method in receive().
                retryHandler = defaultHttpMethodRetryHandlerConstructor.newInstance (new Object [] { new Integer (0), new Boolean (false) });
            } else {
                // The URL is parsed only without commons. With commons, the raw string is handed
                // to the method built in receive(), so a bad uri is reported there instead.
                this.url = new URL (url);
            }
        } catch (InstantiationException e) {
            throw new IOException (e.toString ());
        } catch (IllegalAccessException e) {
            throw new IOException (e.toString ());
        } catch (InvocationTargetException e) {
            // Unwraps reflective failures: an IOException from the target is rethrown as is, and
            // anything else becomes an IOException holding only its toString.
            Throwable t = e.getTargetException ();
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException (t.toString ());
        }
    }

    /**
     * Set the post flag true if sending data to the server, otherwise its a get and the server can send data in response.
     *
     * @param post - true for http post, false for http get
     */
    public void setPost(boolean post) {
        if (state != SETUP) {
            throw new RuntimeException ("Cannot modify parameters after send/receive");
        }
        this.post = post;
    }

    /**
     * Add any header parameters that are to be sent.
     *
     * @param name  - name of header property
     * @param value - value for header property.
     */
    public void addHeader(String name, String value) {
        if (state != SETUP) {
            throw new RuntimeException ("Cannot modify parameters after send/receive");
        }

        if (headers == null) {
            headers = new Hashtable ();
        }
        headers.put (name, value);
    }

    /**
     * Sets the default timeout (in milliseconds) used by send(), and the sun.net.client default connect and read timeouts.
     *
     * @param defaultTimeout - timeout in milli-seconds, 0 means no timeout.
     */
    public void setDefaultTimeout(int defaultTimeout) {
        if (state != SETUP) {
            throw new RuntimeException ("Cannot modify parameters after send/receive");
        }
        this.defaultTimeout = defaultTimeout;
        // These are JVM-wide system properties. They change the default timeouts for every
        // connection in the process, not just this instance.
        String s = Integer.toString (defaultTimeout);
        Properties p = System.getProperties ();
        p.put ("sun.net.client.defaultConnectTimeout", s);
        p.put ("sun.net.client.defaultReadTimeout", s);
    }

    /**
     * Wrapper for send(int timeout)
     *
     * @return stream, null if just a get
     * @throws IOException - if something goes wrong with sending/receiving
     */
    public OutputStream send() throws IOException {
        return send (defaultTimeout);
    }

    /**
     * Prepares the request and returns stream for sending data to the server.
     *
     * @param timeout - the connect and read timeout in milliseconds
     * @return OutputStream for writing to server, null if just a get
     * @throws IOException
     */
    public OutputStream send(int timeout) throws IOException {
        // Accepts SETUP or CLOSE, so a closed instance can be reused for another request. Calling
        // send twice without receive/close fails.
        if (state != SETUP && state != CLOSE) {
            throw new RuntimeException ("Calling send/receive/close out of order");
        }
        state = SEND;
        // Reset so getStatus cannot report the previous request's code before receive() runs.
        status = -1;
        try {
            if (commons) {
                // With commons, send only applies the timeouts and prepares the body buffer. The
                // request itself is built and executed in receive(), after the caller has finished
                // writing.
                Object connmgr = getHttpConnectionManagerMethod.invoke (client, new Object [] {});
                Object params = getParamsMethod.invoke (connmgr, new Object [] {});
                Integer t = new Integer (timeout);
                setConnectionTimeoutMethod.invoke (params, new Object [] { t });
                setSoTimeoutMethod.invoke (params, new Object [] { t });
                if (post) {
                    if (out == null) {
                        out = new ByteArrayOutputStream ();
                    }
                    out.reset ();
                }
                return post ? out : null;
            } else {
                // A new connection is opened on each send. Headers must be set before the
                // connection is made, so they are applied here rather than in receive().
                conn = (HttpURLConnection) url.openConnection ();
                if (headers != null) {
                    Enumeration headerNames = headers.keys ();
                    while (headerNames.hasMoreElements ()) {
                        String name = (String) headerNames.nextElement ();
                        conn.setRequestProperty (name, (String) headers.get (name));
                    }
                }
                // Without post the default GET is used, and no output stream is opened (null is
                // returned).
                if (post) {
                    conn.setRequestMethod ("POST");
                    conn.setDoOutput (true);
                }
                // Per-connection timeouts apply only when the methods were found. Otherwise only
                // the sun.net.client properties from setDefaultTimeout affect the connection.
                if (jdk1pt5) {
                    Object [] args = new Object [] { new Integer (timeout) };
                    setConnectTimeoutMethod.invoke (conn, args);
                    setReadTimeoutMethod.invoke (conn, args);
                }
                return post ? conn.getOutputStream () : null;
            }
        } catch (IllegalAccessException e) {
            throw new IOException (e.toString ());
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException ();
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException (t.toString ());
        }
    }

    /**
     * Sends the request and returns the stream for reading the response.
     *
     * @return stream to read from
     * @throws IOException
     */

    public InputStream receive() throws IOException {
        if (state != SEND) {
            throw new RuntimeException ("Calling send/receive/close out of order");
        }
        state = RECEIVE;
        try {
            if (commons) {
                if (post) {
                    // A new method object is built per request, from the uri given to the
                    // constructor.
                    method = postMethodConstructor.newInstance (new Object [] { uri });
                } else {
                    method = getMethodConstructor.newInstance (new Object [] { uri });
                }
                Object params = getParamsMethod2.invoke (method, new Object [] {});
                setParameterMethod.invoke (params, new Object [] { RETRY_HANDLER_VALUE, retryHandler });
                if (headers != null) {
                    Enumeration headerNames = headers.keys ();
                    while (headerNames.hasMoreElements ()) {
                        String name = (String) headerNames.nextElement ();
                        setRequestHeaderMethod.invoke (method, new Object [] { name, (String) headers.get (name) });
                    }
                }
                // Attaches everything written to the stream returned by send(). An empty post
                // still sends a zero-length body.
                if (out != null) {
                    Object e = byteArrayRequestEntityConstructor.newInstance (new Object [] { out.toByteArray () });
                    setRequestEntityMethod.invoke (method, new Object [] { e });
                }
                // executeMethod returns the HTTP status code as an Integer. The body stream stays
                // usable until close() releases the connection.
                status = ((Integer) executeMethodMethod.invoke (client, new Object [] { method })).intValue ();
                return (InputStream) getResponseBodyAsStreamMethod.invoke (method, new Object [] {});
            } else {
                // getResponseCode reads the response, and status is stored before getInputStream.
                // HttpURLConnection throws from getInputStream for error codes (400 and up), and
                // getStatus still reports the code after that exception.
                conn.connect ();
                status = conn.getResponseCode ();
                return conn.getInputStream ();
            }
        } catch (InstantiationException e) {
            throw new IOException (e.toString ());
        } catch (IllegalAccessException e) {
            throw new IOException (e.toString ());
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException ();
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException (t.toString ());
        }
    }

    /**
     * Returns -1 between send and receive, and 0 before the first send.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Close connection, make ready to start again
     *
     * @throws IOException
     */
    public void close() throws IOException {
        // Only valid after receive. Without commons the connection is disconnected here.
        if (state != RECEIVE) {
            throw new RuntimeException ("Calling send/receive/close out of order");
        }
        state = CLOSE;
        try {
            if (commons) {
                releaseConnectionMethod.invoke (method, new Object [] {});
            } else if (conn != null) {
                conn.disconnect ();
            }
        } catch (IllegalAccessException e) {
            throw new IOException (e.toString ());
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException ();
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException (t.toString ());
        }
    }
}
