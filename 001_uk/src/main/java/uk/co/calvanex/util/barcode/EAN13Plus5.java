package uk.co.calvanex.util.barcode;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * EAN 13 digits+5 Supplementary numbers barcode generator.
 *
 */

public class EAN13Plus5 extends BaseBarcode {

	private boolean upca = false;

	private EAN13 ean = new EAN13();

	private EANSupplement supplement = new EANSupplement();

	private int supplementSize = 5;

	private int eanSize = 13;

	private static String digits = "0123456789/";

	public static final int TYPE_EAN13_PLUS_5 = 1;

	public static final int TYPE_EAN13_PLUS_2 = 2;

	public static final int TYPE_UPCA_PLUS_5 = 3;

	public static final int TYPE_UPCA_PLUS_2 = 4;

	/**
	 * Instantiate a new EAN13+5 Supplement barcode
	 */
	public EAN13Plus5() {
		illegalString = "Invalid Character for EAN13Plus5";
		supplement.setHeight(ean.getBarcodeSize("X").height - 7);
		quietSize = 0;
		codeChars = digits;
	}

	/**
	 * Instantiate a new EAN13+5 Supplement barcode
	 * @param type The Type of barcode
	 */
	public EAN13Plus5(int type) {
		this();
		switch (type) {
			case TYPE_UPCA_PLUS_2 :
				setSupplementSize(2);
				setUPCA(true);
				break;
			case TYPE_UPCA_PLUS_5 :
				setUPCA(true);
				break;
			case TYPE_EAN13_PLUS_2 :
				setSupplementSize(2);
			case TYPE_EAN13_PLUS_5 :
			default :
				break;
		}
	}

	protected String prepareString(String s) {
		if (s.length() == eanSize + supplementSize && s.indexOf('/') == -1) {
			return s;
		} else {
			String eanBit = "";
			String supBit = "";
			if (s.indexOf('/') != -1) {
				eanBit = ean.prepareString(s.substring(0, s.indexOf('/')));
				supBit = supplement.prepareString(s.substring(s.indexOf('/') + 1));
				s = eanBit + supBit;
			} else {
				// Without a '/' the whole text is the main code, with an empty supplement, as for "text/".
				s = ean.prepareString(s) + supplement.prepareString("");
			}
			return s;
		}
	}

	protected String encode(String stringToCode){return stringToCode;}
	
	protected Dimension getBarcodeSize(String text) {
		Dimension eanSize = ean.getBarcodeSize("X");
		Dimension suppSize = supplement.getBarcodeSize("X");
		return new Dimension(eanSize.width + suppSize.width - supplement.getQuietSize(), eanSize.height);
	}

	protected void renderImage(Graphics2D g, int x, int y, int h, String encodeString, String prepString) {
		int split = prepString.length() - supplementSize;
		supplement.render(g, prepString.substring(split), x + ean.getWidth() - ean.getQuietSize(), y);
		// A 12-digit UPC-A is drawn as the EAN-13 with a leading zero, as ean.prepareString gives it.
		ean.render(g, (split == 12 ? "0" : "") + prepString.substring(0, split), x, y);
	}

	public void setQuietSize(int i) {
	}
	
	public void setHeight(int h){
		super.setHeight(h);
		ean.setHeight(h);
		supplement.setHeight(ean.getBarcodeSize("X").height-7);
	}

	/**
	 * Convert the barcode to UPC-A format
	 * @param t True or False
	 */
	public void setUPCA(boolean t) {
		upca = t;
		ean.setUPCA(t);
		if (t)
			eanSize = 12;
		else
			eanSize = 13;
	}

	/**
	 * Is the barcode in UPC-A format
	 * @return True or False
	 */
	public boolean getUPCA() {
		return upca;
	}

	/**
	 * Get the size of the Supplement portion of the barcode
	 * @return The size
	 */
	public int getSupplementSize() {
		return supplementSize;
	}

	/**
	 * Set the Supplement Size
	 * @param i The size
	 */
	public void setSupplementSize(int i) {
		if (i == 5 || i == 2) {
			supplement.setSupplementSize(i);
			supplementSize = i;
		}
	}
}
