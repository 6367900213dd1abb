/*
 * Computes a checksum of the jar holding a given class: MD5 as 32 lowercase hex digits, or a
 * decimal CRC32 when MD5 is unavailable; a class not loaded from a jar raises IOException.
 */
package uk.co.calvanex.system.jpos.herbert;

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
			throw new IOException();

		name = url.getFile();
		// A jar resource's file part looks like "file:/lib/app.jar!/pkg/C.class", and the text
		// before '!' is the jar's own URL.
		url = new URL(name.substring(0, name.indexOf('!')));
		InputStream inp = url.openStream();
		byte[] buff = new byte[4096];
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			int len;
			while ((len = inp.read(buff)) > 0)
				md.update(buff, 0, len);
			
			inp.close();
			StringBuffer buf = new StringBuffer();
			byte[] b = md.digest();
			
			for (int i=0; i<b.length; i++)
				{
				// Two hex digits per byte; masking after the shift drops sign extension, so byte
				// 0xA3 (-93) gives "a" then "3".
				buf.append(Integer.toHexString((b[i] >> 4) & 0x000f));
				buf.append(Integer.toHexString(b[i] & 0x000f));
				}
			return buf.toString();
			} catch (NoSuchAlgorithmException e) {
				// fall back to a CRC32 checksum
				} catch (IOException e) {
				try {
					inp.close();
					} catch (IOException ignored) {
					}
				throw e;
				}
		
		// Reached only on NoSuchAlgorithmException, which getInstance throws before any read, so
		// the stream is still unread from the start.
		CRC32 crc = new CRC32();
		int len;
		try {
			while ((len = inp.read(buff)) > 0)
				crc.update(buff, 0, len);
			} finally {
			inp.close();
			}
		return Long.toString(crc.getValue());
		}
}
