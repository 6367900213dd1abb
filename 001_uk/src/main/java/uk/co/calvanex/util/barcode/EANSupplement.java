/*
 * Builds the 2- or 5-digit add-on barcode. Input is padded or cut to the set length, and a parity
 * value is computed from the digits. encode uses that value to choose, for each digit position,
 * which of the two bar tables supplies the pattern, joining the patterns after a leading guard.
 */
package uk.co.calvanex.util.barcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * EAN Supplementary numbers barcode generator.
 *
 */

public class EANSupplement extends BaseBarcode {

	private static String[][] bars = {
			{"1123", "1222", "2212", "1141", "2311", "1321", "4111", "2131", "3121", "2113"}, {"3211", "2221", "2122", "1411", "1132", "1231", "1114", "1312", "1213", "3112"}};
	private static String leftGuard = "112";
	private static String interChar = "11";
	private static int[][] parity2 = {{1, 1}, {1, 0}, {0, 1}, {0, 0}};
	private static int[][] parity5 = {
			{0, 0, 1, 1, 1}, {0, 1, 0, 1, 1}, {0, 1, 1, 0, 1}, {0, 1, 1, 1, 0}, {1, 0, 0, 1, 1}, {1, 1, 0, 0, 1}, {1, 1, 1, 0, 0}, {1, 0, 1, 0, 1}, {1, 0, 1, 1, 0}, {1, 1, 0, 1, 0}};
	/**
	 * Static, so every instance shares it; the constructor sets the 5-digit table, and encode
	 * switches to parity2 itself when length is 2.
	 */
	private static int[][] parity;

	private static String digits = "0123456789";

	private boolean upca = false;
	private boolean ean8 = false;
	private int length = 5;

	/**
	 * Instantiate a new EAN Supplement barcode.
	 */
	public EANSupplement() {
		codeChars = digits;
		quietSize = 10;
		parity = parity5;
		illegalString = "Invalid Character for EANSupplement";
	}

	/**
	 * Keeps the first length digits or left-pads with zeros: with length 5, "123" becomes "00123"
	 * and "1234567" becomes "12345".
	 */
	protected String prepareString(String s) {
		if (s.length() > length) {
			return s.substring(0, length);
		}
		while (s.length() < length) {
			s = '0'+s;
		}
		return s;
	}
	
	protected String encode(String stringToCode) {
		StringBuffer encodedString = new StringBuffer();
		int j;
		encodedString.append(leftGuard);
		j = getCheckDigit(stringToCode);
		for (int i=0 ; i<length ; i++) {
			if (i>0) encodedString.append(interChar);
			encodedString.append(bars[(length == 2 ? parity2 : parity)[j][i]][stringToCode.charAt(i)-'0']);
		}
		return encodedString.toString();
	}

	/**
	 * For 5 digits the weights run 3, 9, 3, 9, 3, so "12345" gives 3+18+9+36+15 = 81 and parity
	 * row 1. For 2 digits the value modulo 4 is used, so "17" gives 1, and unparseable text gives
	 * 0.
	 */
	protected int getCheckDigit(String s){
		int i,sum,mult;
		if (length == 2) {
			try {
				return Integer.parseInt(s) % 4;
			} catch (Exception e){
				return 0;
			}
		} else {
			sum = 0;
			mult = 3;
			for (i=0 ; i<length ; i++) {
				sum += (s.charAt(i)-'0')*mult;
				if (mult == 9) mult = 3; else mult = mult * 3;
			}
			return sum % 10;
		}
	}

	protected Dimension getBarcodeSize(String text){
		int width = 2+(2*quietSize)+(9*length);
		return new Dimension(getWidth(),getHeight());
	}

	protected int getHeight() {
		int theHeight = overrideHeight==0 ? 53 : overrideHeight;
		return theHeight;
	}

	protected int getWidth() {
		return 2+(2*quietSize)+(9*length);
	}
	
	protected void renderImage(Graphics2D g, int x, int y, int h, String encodeString, String prepString){
		x += quietSize;
		int top = y;
		int bottom = top + h;
		super.renderImage(g,x,y,h,encodeString,prepString);
		g.setColor(Color.white);
		g.fillRect(x, y, (length*9)+2, 11);
		g.setFont(new Font(fontName,fontWeight,10));
		g.setColor(Color.black);
		drawStringCentred(g, prepString, x+((length==5 ? 25: 10)), y+8);
	}

	/**
	 * Left empty, so the quiet zone stays at the 10 set in the constructor.
	 */
	public void setQuietSize(int i) {
	}

	protected void setSupplementSize(int i){
		if (i==2 || i==5) length = i;
	}	
}
