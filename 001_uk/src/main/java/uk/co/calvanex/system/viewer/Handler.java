/*
 * Lets URLs using the viewer protocol read their files through ConfigFile. It does this by adding
 * this package prefix to the JDK's protocol handler lookup, which resolves the protocol to this
 * Handler class.
 */
package uk.co.calvanex.system.viewer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import uk.co.calvanex.system.util.ConfigFile;

/**
 * URL stream handler that serves resources through ConfigFile.
 */
public class Handler extends URLStreamHandler
{
        private static final String HANDLER = "uk.co.calvanex.system";

    /**
     * Appends the prefix to the '|'-separated java.protocol.handler.pkgs list only when it is
     * absent, so repeated calls add it once. Any failure, such as a security restriction, is
     * ignored.
     */
    public static void installHandler()
    {
        try
        {
            String name = "java.protocol.handler.pkgs";
            String property = System.getProperty(name);
            if( property == null)
                property = "";
            else
                property += "|";
            if( property.indexOf( HANDLER) < 0)
                System.getProperties().put( name, property + HANDLER);
        }
        catch( Throwable t)
        {
        }
    }

    protected URLConnection openConnection( URL u)
    {
        return new Connection( u);
    }

    public static class Connection extends URLConnection
    {
        private ConfigFile configFile;

        public Connection( URL u)
        {
            super( u);
            // The leading slash of the URL path is dropped so that ConfigFile receives a relative
            // name. connect does nothing because the stream is opened on request.
            String s = u.getFile();
            if( s.startsWith( "/"))
                s = s.substring( 1);
            configFile = new ConfigFile( s);
        }

        public void connect()
        {
        }

        public InputStream getInputStream()
            throws IOException
        {
            return configFile.getBufferedInputStream();
        }
    }
}
