package uk.co.calvanex.system.util;

public class Base64Factory {
	/**
	 * Each call returns a new instance, so the xerces class lookup runs again every time.
	 */
	public static IBase64 getBase64() {
		// Create the base64 class.
		return new Base64();
	}
}
