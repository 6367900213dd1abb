/*
 * Renders EAN-13, EAN-8 and UPC-A symbols from digit strings. prepareString left-pads with zeros
 * to minLength and appends a modulo-10 check digit; encode turns each digit into a four-element
 * width pattern between guard patterns; renderImage draws the bars through the base class, then
 * blanks strips near the bottom and prints the digits there. The ean8 and upca flags, with
 * minLength and quietSize, are shared state set by setEAN8 and setUPCA. They must be set before
 * rendering, because size, check weighting, encoding and text layout all read them.
 */
package uk.co.calvanex.util.barcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * EAN13 class
 *
 * Extended class to encode EAN13, EAN8 and UPCA bar codes.
 */
public class EAN13 extends BaseBarcode {
    /**
     * Each pattern is four bar/space widths in modules that sum to 7; the base renderer turns '1'
     * to '4' into multiples of nbSize. The even set holds the odd set's patterns reversed, for
     * example "3211" and "1123".
     */
    private static String[] leftBarsOdd = {
        "3211", "2221", "2122", "1411", "1132", "1231", "1114", "1312", "1213",
        "3112"
    };
    private static String[] leftBarsEven = {
        "1123", "1222", "2212", "1141", "2311", "1321", "4111", "2131", "3121",
        "2113"
    };
    private static String[] rightBars = {
        "3211", "2221", "2122", "1411", "1132", "1231", "1114", "1312", "1213",
        "3112"
    };
    private static String guardBars = "111";
    private static String centreGuard = "11111";
    public static final int TYPE_EAN13 = 1;
    public static final int TYPE_EAN8 = 2;
    public static final int TYPE_UPCA = 3;
    /**
     * Indexed by the leading system digit; entry k picks odd (0) or even (1) patterns for the
     * digit at position k + 2. Row 0 is all odd, which is how a UPC-A code with its leading zero
     * is drawn.
     */
    private static int[][] leftParity = {
        {0, 0, 0, 0, 0}, {0, 1, 0, 1, 1}, {0, 1, 1, 0, 1}, {0, 1, 1, 1, 0},
        {1, 0, 0, 1, 1}, {1, 1, 0, 0, 1}, {1, 1, 1, 0, 0}, {1, 0, 1, 0, 1},
        {1, 0, 1, 1, 0}, {1, 1, 0, 1, 0}
    };
    private static String digitsEAN13 = "0123456789";
    private boolean upca = false;
    private boolean ean8 = false;
    /**
     * Number of data digits before the check digit: 12 for EAN-13 and UPC-A, 7 for EAN-8.
     */
    private int minLength = 12;

    /**
     * Default constructor
     */
    public EAN13() {
        codeChars = digitsEAN13;
        textUnder = false;
        textPosition = TEXT_CENTER;
        illegalString = "Invalid Character for EAN13";
        quietSize = 10;
    }

    /**
     * Default constructor setting the barcode symbology.
     *
     * @param type symbology required
     */
    public EAN13(int type) {
        // Runs the defaults first so the mode setters can override quietSize and minLength; an
        // unknown type leaves EAN-13.
        this();

        if (type == TYPE_EAN8) {
            setEAN8(true);
        } else if (type == TYPE_UPCA) {
            setUPCA(true);
        }

        // TYPE_EAN13 is default
    }

    @Override
    protected String prepareString(String s) {
        String str;

        str = s;

        while (str.length() < minLength) {
            str = "0" + str;
        }

        // A string already longer than minLength is returned as given, with no check digit added
        // or verified.
        if (str.length() == minLength) {
            return addCheckDigit(str);
        } else {
            return str;
        }
    }

    @Override
    protected String encode(String stringToCode) {
        if (!ean8) {
            return encodeEAN13(stringToCode);
        } else {
            return encodeEAN8(stringToCode);
        }
    }

    /**
     * Encode EAN8 bar code
     *
     * @param stringToCode String to be barcoded.
     * @return string representing the barcode.
     */
    protected String encodeEAN8(String stringToCode) {
        StringBuffer encodedString;
        int i;

        encodedString = new StringBuffer();
        encodedString.append(guardBars);

        for (i = 0; i < 4; i++) {
            // Subtracting 48 maps the characters '0' to '9' to array indexes 0 to 9.
            encodedString.append(leftBarsOdd[stringToCode.charAt(i) - 48]);
        }

        encodedString.append(centreGuard);

        for (i = 4; i < 8; i++) {
            encodedString.append(rightBars[stringToCode.charAt(i) - 48]);
        }

        encodedString.append(guardBars);

        return encodedString.toString();
    }

    /**
     * Encode EAN13 bar code
     *
     * @param stringToCode String to be barcoded.
     * @return string representing the barcode
     */
    protected String encodeEAN13(String stringToCode) {
        StringBuffer encodedString;
        int i;
        int systemDigit;

        encodedString = new StringBuffer();
        encodedString.append(guardBars);

        // The system digit gets no bars of its own; it only chooses the parity row for the next
        // five digits.
        systemDigit = stringToCode.charAt(0) - 48;

        // the second digit always uses odd parity
        encodedString.append(leftBarsOdd[stringToCode.charAt(1) - 48]);

        for (i = 2; i < 7; i++) {
            if (leftParity[systemDigit][i - 2] == 0) {
                encodedString.append(leftBarsOdd[stringToCode.charAt(i) - 48]);
            } else {
                encodedString.append(leftBarsEven[stringToCode.charAt(i) - 48]);
            }
        }

        encodedString.append(centreGuard);

        for (i = 7; i < 13; i++) {
            encodedString.append(rightBars[stringToCode.charAt(i) - 48]);
        }

        encodedString.append(guardBars);

        return encodedString.toString();
    }

    /**
     * Add modulo 10 weighted checkdigit to string.
     *
     * @param s String to be checksummed.
     * @return String with check digit.
     */
    protected String addCheckDigit(String s) {
        int checkSum = 0;
        int length = s.length();
        int oddFactor = 1;
        int i;

        // Weights alternate 1,3 from the left over 12 digits and 3,1 over EAN-8's 7, so the digit
        // next to the check digit always weighs 3. Example: "1234567" sums 3+2+9+4+15+6+21 = 60,
        // giving check 0.
        if (ean8) {
            oddFactor = 3;
        }

        for (i = 0; i < length; i++) {
            checkSum += ((s.charAt(i) - 48) * oddFactor);
            oddFactor = (oddFactor == 1) ? 3 : 1;
        }

        checkSum %= 10;
        // The outer % 10 turns a remainder of 0 into check digit 0 instead of 10.
        checkSum = (10 - checkSum) % 10;

        return (s + codeChars.charAt(checkSum));
    }

    /**
     * Get the barcode size (Dimension(width, height)) based on a prepared string
     *
     * @param text String to be encoded
     * @return barcode size (Dimension)
     */
    @Override
    protected Dimension getBarcodeSize(String text) {
        // The EAN-13 width of 115 is the 95 modules of 3+42+5+42+3 plus the default 10-pixel quiet
        // zone on each side; only EAN-8 width reacts to quietSize.
        return new Dimension(getWidth(),
                (overrideHeight == 0) ? (ean8 ? 45 : 60) : overrideHeight);
    }

    /**
     * Ascertain the required width
     *
     * @return width
     */
    protected int getWidth() {
        return !ean8 ? 115 : (67 + (2 * quietSize));
    }

    @Override
    protected void renderImage(Graphics2D g, int x1, int y1, int height,
            String encodedString, String preparedString) {
        int x = x1 + quietSize;
        int y = y1;
        int z = y1 + height;

        // The base textUnder stays false here, so the bars use the full height and the base class
        // draws no text of its own.
        super.renderImage(g, x, y, height, encodedString, preparedString);

        // paint the white background of the numbers
        Color saveColor = g.getColor();
        g.setColor(Color.white);

        // The white boxes cover the data bars below the guards, leaving the guard bars longer. The
        // offsets are fixed pixels, so they line up with the modules only while nbSize is 1.
        if (ean8) {
            g.fillRect(x, z - 7, 67, 7);
            g.fillRect(x + 3, z - 12, 28, 10);
            g.fillRect(x + 35, z - 12, 28, 10);
        } else {
            g.fillRect(x, z - 7, 95, 7);
            g.fillRect(x + 3, z - 12, 42, 10);
            g.fillRect(x + 49, z - 12, 42, 10);
        }

        g.setFont(new Font(fontName, fontWeight, 10));
        g.setColor(Color.black);

        // UPC-A skips the padded leading zero at index 0, printing the number-system digit and
        // check digit outside the bars on either side.
        if (upca) {
            g.drawString(preparedString.charAt(1) + "", x - 7, z - 10);
            drawStringCentred(g, preparedString.substring(2, 7), x + 25, z - 3);
            drawStringCentred(g, preparedString.substring(7, 12), x + 70, z - 3);
            g.drawString(preparedString.charAt(12) + "", x + 97, z - 10);
        } else if (!ean8) {
            g.drawString(preparedString.charAt(0) + "", x - 7, z - 10);
            drawStringCentred(g, preparedString.substring(1, 7), x + 25, z - 3);
            drawStringCentred(g, preparedString.substring(7), x + 70, z - 3);
        } else {
            drawStringCentred(g, preparedString.substring(0, 4), x + 18, z - 3);
            drawStringCentred(g, preparedString.substring(4), x + 49, z - 3);
        }

        g.setColor(saveColor);
    }

    @Override
    public void setQuietSize(int i) {
        // Ignored outside EAN-8 mode, because the EAN-13 and UPC-A widths are fixed.
        if (ean8) {
            super.setQuietSize(i);
        }
    }

    /**
     * Set this if drawing UPCA symbology.
     *
     * @param UpcA the upca to set
     */
    public void setUPCA(boolean UpcA) {
        upca = UpcA;

        // Clearing the flag restores nothing; the current quietSize and minLength stay as they
        // are.
        if (upca) {
            ean8 = false;
            quietSize = 10;
            minLength = 12;
        }
    }

    public boolean getUPCA() {
        return upca;
    }

    /**
     * Set this if drawing EAN8 symbology.
     *
     * @param ean8 the ean8 to set
     */
    public void setEAN8(boolean ean8) {
        this.ean8 = ean8;

        if (ean8) {
            quietSize = 0;
            minLength = 7;
            upca = false;
        } else {
            quietSize = 10;
            minLength = 12;
        }
    }

    public boolean getEAN8() {
        return ean8;
    }

    @Override
    public boolean getTextUnder() {
        // Always true, because this class prints its digits itself; the textUnder field is left
        // false.
        return true;
    }

    @Override
    public int getTextPosition() {
        return TEXT_CENTER;
    }
}
