/*
 * Fingerprints the jar a class was loaded from. It looks up the class's own .class resource and
 * cuts its jar: URL at '!' to reach the archive. The whole archive is then streamed through MD5 to
 * 32 lowercase hex digits, or through CRC32 to a decimal string if MD5 is unavailable.
 */
package uk.co.calvanex.system.jpos.Karstadt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class JarChecksum
{
    public static String checksum(Class c) throws IOException
    {
        String name = c.getName();
        URL url = c.getResource("/" + name.replace('.', '/') + ".class");

        if (!url.getProtocol().equals("jar"))
        {
            throw new IOException();
        }

        // For a jar URL the file part has the form file:/path/app.jar!/a/B.class, so the text
        // before '!' is the archive's own URL, which is then read in full.
        name = url.getFile();
        int i = name.indexOf('!');
        url = new URL(name.substring(0, i));

        InputStream is = url.openStream();
        byte[] data = new byte[4096];
        int bytesRead;

        try
        {
            MessageDigest checksum = MessageDigest.getInstance("MD5");

            while ((bytesRead = is.read(data)) > 0)
            {
                checksum.update(data, 0, bytesRead);
            }

            StringBuffer buffer = new StringBuffer();
            byte[] b = checksum.digest();

            for (i = 0; i < b.length; i++)
            {
                // Writes each byte as two hex digits via its nibbles, keeping leading zeros: 0x0A
                // gives "0a", not "a".
                buffer.append(Integer.toHexString((b[i] >> 4) & 0xf)).append(Integer.toHexString(b[i] & 0xf));
            }

            return buffer.toString();
        }
        catch (NoSuchAlgorithmException x)
        {
            CRC32 checksum = new CRC32();

            while ((bytesRead = is.read(data)) > 0)
            {
                checksum.update(data, 0, bytesRead);
            }

            return Long.toString(checksum.getValue());
        }
        finally
        {
            is.close();
        }
    }
}
