/*
 * Computes a fingerprint of the JAR file a class was loaded from: an MD5 hex string, or a decimal
 * CRC32 if MD5 is unavailable. The class must come from a jar: URL, otherwise IOException is
 * thrown.
 */
package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class JarChecksum
{
    public static String checksum(Class c)
        throws IOException
    {
        String name = c.getName();
        URL url = c.getResource("/" + name.replace('.', '/') + ".class");

        if (!url.getProtocol().equals("jar"))
            throw new IOException();

        name = url.getFile();
        // A jar URL's file part looks like file:/lib/app.jar!/pkg/C.class; the text before '!' is
        // the JAR's own URL.
        url = new URL(name.substring(0, name.indexOf('!')));

        InputStream inp = url.openStream();
        byte[] buff = new byte[4096];

        try
        {
            // getInstance fails before anything is read, so the CRC32 fallback still reads the
            // whole stream.
            MessageDigest md = MessageDigest.getInstance("MD5");

            for (;;)
            {
                int len = inp.read(buff);
                if (len <= 0)
                    break;
                md.update(buff, 0, len);
            }
            StringBuffer buf = new StringBuffer();

            byte[] b = md.digest();
            for (int i = 0; i < b.length; i++)
            {
                // Each byte becomes two lowercase hex digits with the sign masked off: byte 0x0a
                // gives "0a", byte -1 gives "ff".
                buf.append(Integer.toHexString((b[i] >> 4) & 0x0f)).append(Integer.toHexString(b[i] & 0x0f));
            }
            return buf.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            CRC32 crc = new CRC32();

            for (;;)
            {
                int len = inp.read(buff);
                if (len <= 0)
                    break;
                crc.update(buff, 0, len);
            }
            return Long.toString(crc.getValue());
        }
        finally
        {
            inp.close();
        }
    }
}
