package uk.co.calvanex.system.util;

import java.lang.reflect.Method;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * A wrapper class for handling the possible Java implementations of
 * base 64 classes.  It wraps the apache xerces implementation and
 * using introspection handles class moves
 */
public class Base64 implements IBase64 {
	
	private Class base64 = null;
	private ILogHandler log = IDebug.debug.getLogHandler(getClass().getName());

	/**
	 * Default Constructor
	 */
	public Base64() {
		
		// Loading a base64 encoder/decoder (based on what Apache use)
		try {
			// The older xerces package name is tried first and the newer one only if that fails.
			// Load errors are swallowed, so a missing class just leaves base64 null.
			base64 = Class.forName("org.apache.xerces.utils.Base64");
		} catch (Exception e) {
		}
		if (base64 == null) {
			try {
				base64 = Class.forName("org.apache.xerces.impl.dv.util.Base64");
			} catch (Exception e) {
			}
		}

		if (base64 == null) {
			log.logError("Can't find a xerces base64 Encoder/Decoder");
		} else {
			log.logTrace("Using " + base64.getName() + " implementation of Base64");
		}

	}

	/**	
	 * Encodes the given binary data into a base64 string and returns 
	 * the result as a string
	 * @param binary raw byte array to be encoded
	 * @return the encoded string
	 */
	public String encode(byte[] binary) {

		// With no class found at construction, every call logs and returns null instead of
		// throwing.
		if (base64 == null) {
			log.logError("No Base64 implentation was found");
			return null;
		}
				
		String encoded = null;

		try {
			// The method is looked up on each call. It is static, so invoke gets null as its
			// target.
			Method m = base64.getMethod("encode", new Class[] { byte[].class });
			Object o = m.invoke(null, new Object[] { binary });
			if (o instanceof byte[]) {
				// Uses the platform default charset. The newer class returns the text itself; any
				// other result leaves encoded null.
				encoded = new String((byte[]) o);
			} else if (o instanceof String) {
				encoded = (String) o;
			}
		} catch (Exception e) {
			log.logError("Failed to base64 encode data ",e);
		}

		return encoded;
		
	}

	
	/**	
	 * Decodes the encoded string into binary data and
	 * returns the result as a byte array
	 * @param encoded string to be decoded
	 * @return the raw byte array
	 */
	public byte[] decode(String encoded) {

		if (base64 == null) {
			log.logError("No Base64 implentation was found");
			return null;
		}
				
		byte[] decoded = null;
		
		try {
			// The older class decodes bytes, the newer one text. A null argument throws
			// NullPointerException inside the try, so it is logged and null is returned.
			Object o;
			try {
				o = base64.getMethod("decode", new Class[] { byte[].class }).invoke(null, new Object[] { encoded.getBytes() });
			} catch (NoSuchMethodException e) {
				o = base64.getMethod("decode", new Class[] { String.class }).invoke(null, new Object[] { encoded });
			}
			if (o instanceof byte[]) {
				decoded = (byte[]) o;
			}
		} catch (Exception e) {
			log.logError("Failed to base64 decode data ",e);
		}
						
		return decoded;
					
	}

	public static void main(String[] x) {
		
		Base64 b = new Base64();
		
		// Needs one argument. A failed encode makes decode return null, and new String then
		// throws.
		String encoded = b.encode(x[0].getBytes());
		String decoded = new String(b.decode(encoded));
		
		System.out.println("Input  :" + x[0] + "|");
		System.out.println("Encoded:" + encoded + "|");
		System.out.println("Decoded:" + decoded + "|");
		
	}
	
}
