package uk.co.calvanex.util.barcode;

import java.awt.Dimension;

/**
 * Code2 of 5 Interleaved Class
 *
 * Extended class to encode Code 2 of 5 Interleaved Bar codes.
 */
public class Code25Interleaved extends Code25 {
    /**
     * Code 2 of 5 interleaved start pattern
     */
    protected static String startPattern = "nnnn";

    /**
     * Code 2 of 5 interleaved stop pattern
     */
    protected static String stopPattern = "wnn";

    /**
     * Default constructor
     */
    public Code25Interleaved() {
        // The Code25 constructor has already set the digit tables; only the message changes here.
        illegalString = "Invalid Character for Code 2 of 5 Interleaved";
    }

    /**
     * Get the barcode size (Dimension(width, height)) based on a prepared string
     *
     * @param text String to be encoded
     * @return barcode size (Dimension)
     */
    protected Dimension getBarcodeSize(String text) {
        // E.g. 6 digits at ratio 3 and nbSize 1: 6 * 9 + 6 + 3 = 63, so the height of 10 is raised
        // to 18.
        int width = (((text.length() * ((2 * ratio) + 3)) + 6 + ratio) * nbSize);
        int height = width / 6;

        if (height < 18) {
            height = 18;
        }

        if (includeGuard) {
            // Matches the two guard bars, each three narrow units thick, drawn by renderImage.
            height += (6 * nbSize);
        }

        if (textUnder) {
            height += fontSize;
        }

        if (overrideHeight != 0) {
            height = overrideHeight;
        }

        return new Dimension(width, height);
    }

    /**
     * Pad out the string to a multiple of 2 for encoding.
     *
     * @param s String to be amended
     * @return string padded if required.
     */
    protected String prepareString(String s) {
        // Digits are encoded in pairs, so the final string, check digit included, must have even
        // length. A leading zero is added when needed, e.g. "123" without a check digit becomes
        // "0123". The zero adds nothing to the check sum, which is weighted from the right.
        String str = s;

        if ((str.length() % 2) == 1) {
            if (!includeCheck) {
                str = "0" + str;
            }
        } else if (includeCheck) {
            str = "0" + str;
        }

        return addCheckDigit(str);
    }

    protected String encode(String stringToCode) {
        StringBuffer encodedString;
        String s1;
        String s2;
        int k;
        int j;
        int i;
        int length;

        encodedString = new StringBuffer();
        length = stringToCode.length();

        // startPattern and stopPattern here are this class's static fields, which hide the
        // inherited fields set by the Code25 constructor.
        encodedString.append(startPattern);

        for (i = 0; i < length; i += 2) {
            s1 = codeBars[codeChars.indexOf(stringToCode.charAt(i))];
            // i + 1 is always in range because prepareString makes the length even.
            s2 = codeBars[codeChars.indexOf(stringToCode.charAt(i + 1))];
            k = s1.length();

            // Only the even positions of each pattern are used, skipping the 'i' entries. The
            // first digit's elements become bars and the second digit's become the spaces between
            // them, since renderImage alternates colours.
            for (j = 0; j < k; j += 2) {
                encodedString.append(s1.charAt(j));
                encodedString.append(s2.charAt(j));
            }
        }

        encodedString.append(stopPattern);

        return encodedString.toString();
    }
}
