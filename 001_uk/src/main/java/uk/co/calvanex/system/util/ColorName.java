/*
 * Maps an HTML colour name, in any letter case, to an AWT Color, falling back to parsing the text
 * as a hexadecimal RGB value with an optional leading hash, and returns null when neither works.
 */
package uk.co.calvanex.system.util;

public class ColorName {
	/**
	 * Translate a colour name into a valid java colour
	 * @param name - the color name based on html colours
	 * @return a valid java colour or null if not derived
	 */
	public static java.awt.Color getColor (String name) {
		java.awt.Color color = null;
		
		// A null name throws NullPointerException here; names match in any case, so "NAVY" and
		// "Navy" both succeed.
		if (name.equalsIgnoreCase("aqua")) {
			color = java.awt.Color.cyan;
		} else if (name.equalsIgnoreCase("blue")) {
			color = java.awt.Color.blue;
		} else if (name.equalsIgnoreCase("gray")) {
			color = java.awt.Color.gray;
		} else if (name.equalsIgnoreCase("lime")) {
			color = java.awt.Color.green;
		} else if (name.equalsIgnoreCase("navy")) {
			// Names with no matching AWT constant are built from explicit red, green and blue
			// components.
			color = new java.awt.Color(0,0,128);
		} else if (name.equalsIgnoreCase("purple")) {
			color = new java.awt.Color(128,0,128);
		} else if (name.equalsIgnoreCase("silver")) {
			color = java.awt.Color.lightGray;
		} else if (name.equalsIgnoreCase("white")) {
			color = java.awt.Color.white;
		} else if (name.equalsIgnoreCase("black")) {
			color = java.awt.Color.black;
		} else if (name.equalsIgnoreCase("fuchsia")) {
			color = java.awt.Color.magenta;
		} else if (name.equalsIgnoreCase("green")) {
			color = new java.awt.Color(0,128,0);
		} else if (name.equalsIgnoreCase("maroon")) {
			color = new java.awt.Color(128,0,0);
		} else if (name.equalsIgnoreCase("olive")) {
			color = new java.awt.Color(128,128,0);
		} else if (name.equalsIgnoreCase("red")) {
			color = java.awt.Color.red;
		} else if (name.equalsIgnoreCase("teal")) {
			color = new java.awt.Color(0,128,128);
		} else if (name.equalsIgnoreCase("yellow")) {
			color = java.awt.Color.yellow;
		} else {
			// Try a color hex number
			if (name.startsWith("#"))
				name = name.substring(1);
			
			try {
				// The single-int Color constructor reads the low 24 bits as RGB with full opacity,
				// so "#FF8000" parses to 0xFF8000, giving red 255, green 128 and blue 0.
				color = new java.awt.Color(Integer.parseInt(name, 16));
			}
			catch (NumberFormatException nfe) {
				// Non-hex text such as "orange", and eight-digit values above 7FFFFFFF that
				// overflow int, end here with null.
				return null;
			}
		}
		
		return color;
	}
}
