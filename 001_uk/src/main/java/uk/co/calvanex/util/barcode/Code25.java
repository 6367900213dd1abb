package uk.co.calvanex.util.barcode;

import java.awt.Dimension;

/**
 * Code 25 Class
 *
 * Extended class to encode all 25 bar code types.
 */
public class Code25 extends BaseBarcode {
    /**
     * Code 2 of 5 bar codes
     */
    protected static String[] codeBars25 = {
        "niniwiwini", "winininiwi", "niwininiwi", "wiwininini", "niniwiniwi",
        "winiwinini", "niwiwinini", "nininiwiwi", "wininiwini", "niwiniwini"
    };

    /**
     * Code 2 of 5 start pattern
     */
    protected static String startPattern25 = "wiwini";

    /**
     * Code 2 of 5 stop pattern
     */
    protected static String stopPattern25 = "winiw";

    /**
     * Numbers that can be used
     */
    protected static String codeChars25 = "0123456789";

    /**
     * Default constructor
     */
    public Code25() {
        // codeBars25 entries are indexed by digit value, matching the order of codeChars25.
        startPattern = startPattern25;
        stopPattern = stopPattern25;
        codeBars = codeBars25;
        codeChars = codeChars25;
        illegalString = "Invalid Character for Code25";
    }

    /**
     * Get the barcode size (Dimension(width, height)) based on a prepared string
     *
     * @param text String to be encoded
     * @return barcode size (Dimension)
     */
    protected Dimension getBarcodeSize(String text) {
        // Width in pixels, e.g. 4 digits at ratio 3 and nbSize 1: 4 * 14 + 7 + 12 = 75.
        int width = (((text.length() * ((2 * ratio) + 8)) + 7 + (4 * ratio)) * nbSize);
        // Default height is a sixth of the width, never below 18; a width of 75 gives 12, so 18 is
        // used.
        int height = width / 6;

        if (height < 18) {
            height = 18;
        }

        if (textUnder) {
            height += fontSize;
        }

        // A non-zero override replaces the whole height, including the text band.
        if (overrideHeight != 0) {
            height = overrideHeight;
        }

        return new Dimension(width, height);
    }

    /**
     * Set whether top and bottom guard bars are drawn.
     *
     * @param includeGuard <code>true</code> if top and bottom bars to be drawn
     */
    public void setIncludeGuard(boolean includeGuard) {
        this.includeGuard = includeGuard;
    }

    /**
     *
     * @param s String to be altered.
     * @return String
     */
    protected String prepareString(String s) {
        return addCheckDigit(s);
    }

    /**
     * Add check digit if <code>includeCheck</code> is true.
     *
     * @param s String to be checksummed
     * @return The string with the added checkdigit if included.
     */
    protected String addCheckDigit(String s) {
        // Digits are weighted 3 and 1 alternately from the rightmost, so the rightmost digit
        // weighs 3; e.g. "123" sums to 9 + 2 + 3 = 14 and gets check digit 6.
        if (includeCheck) {
            int i;
            int j;
            int length = s.length();
            boolean odd = false;
            int checkSum = 0;

            for (i = length - 1; i > -1; i--) {
                if (odd) {
                    checkSum += codeChars.indexOf(s.charAt(i));
                } else {
                    checkSum += (3 * codeChars.indexOf(s.charAt(i)));
                }

                odd = !odd;
            }

            // The outer modulo turns a remainder of 0 into check digit 0 rather than 10.
            j = (10 - (checkSum % 10)) % 10;

            return (s + codeChars.charAt(j));
        } else {
            return s;
        }
    }

    protected String encode(String stringToCode) {
        return defaultEncode(stringToCode);
    }

    /**
     * Set whether top and bottom bearer bars are drawn.
     *
     * @param includeBearerBar <code>true</code> if top and bottom bars to be drawn
     */
    public void setIncludeBearerBar(boolean includeBearerBar) {
        // Bearer bars and guards share the includeGuard flag, so both setters have the same
        // effect.
        this.includeGuard = includeBearerBar;
    }
}
