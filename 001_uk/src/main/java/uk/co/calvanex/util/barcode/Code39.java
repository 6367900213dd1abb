package uk.co.calvanex.util.barcode;

import java.awt.Dimension;

/**
 * Code 39 Class
 *
 * Extended class to encode Code 39 bar codes.
 */
public class Code39 extends BaseBarcode {
    /**
     * One nine-element pattern per character of codeChars39, in the same order, each with three
     * wide elements.
     */
    private static String[] codeBars39 = {
        "nnnwwnwnn", "wnnwnnnnw", "nnwwnnnnw", "wnwwnnnnn", "nnnwwnnnw",
        "wnnwwnnnn", "nnwwwnnnn", "nnnwnnwnw", "wnnwnnwnn", "nnwwnnwnn",
        "wnnnnwnnw", "nnwnnwnnw", "wnwnnwnnn", "nnnnwwnnw", "wnnnwwnnn",
        "nnwnwwnnn", "nnnnnwwnw", "wnnnnwwnn", "nnwnnwwnn", "nnnnwwwnn",
        "wnnnnnnww", "nnwnnnnww", "wnwnnnnwn", "nnnnwnnww", "wnnnwnnwn",
        "nnwnwnnwn", "nnnnnnwww", "wnnnnnwwn", "nnwnnnwwn", "nnnnwnwwn",
        "wwnnnnnnw", "nwwnnnnnw", "wwwnnnnnn", "nwnnwnnnw", "wwnnwnnnn",
        "nwwnwnnnn", "nwnnnnwnw", "wwnnnnwnn", "nwwnnnwnn", "nwnwnwnnn",
        "nwnwnnnwn", "nwnnnwnwn", "nnnwnwnwn", "nwnnwnwnn"
    };

    /**
     * Characters that can be used
     */
    protected static String codeChars39 =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";

    /**
     * Code 39 start pattern
     */
    protected static String startPattern39 = "nwnnwnwnni";

    /**
     * Code 39 stop pattern
     */
    protected static String stopPattern39 = "inwnnwnwnn";

    /**
     * Default constructor
     */
    public Code39() {
        codeBars = codeBars39;
        startPattern = startPattern39;
        stopPattern = stopPattern39;
        codeChars = codeChars39;
        illegalString = "Invalid Character for Code39";
    }

    /**
     * Get the barcode size (Dimension(width, height)) based on a prepared string
     *
     * @param text String to be encoded
     * @return barcode size (Dimension)
     */
    protected Dimension getBarcodeSize(String text) {
        int width;
        int height;
        int length;

        length = text.length();

        // Each character takes 3 wide and 6 narrow units, plus one unit between characters; e.g. a
        // 4-character text at ratio 3, with no check digit and quietSize 0, gives 4 * 15 + 3 = 63.
        width = (length * ((3 * ratio) + 6) + length - 1 + (2 * quietSize));
        height = width / 6;

        if (height < 18) {
            height = 18;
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
     * Check characters allowed are valid.
     *
     * @param inputString String to be analysed
     *
     * @throws java.lang.IllegalArgumentException if invalid characters are found
     */
    protected void validateSring(String inputString)
            throws IllegalArgumentException {
        int i;
        int length = inputString.length();

        for (i = 0; i < length; i++) {
            if ((codeChars.indexOf(inputString.charAt(i)) == -1)
                    || (inputString.indexOf("*") != -1)) {
                throw new IllegalArgumentException(illegalString);
            }
        }
    }

    /**
     * Obtain the checkdigit if <code>includeCheck</code> is true.
     *
     * @param s String to be checksummed.
     * @return The checkdigit as a string.
     */
    protected String checkDigit(String s) {
        // The check is the sum of the characters' table positions modulo 43; e.g. "AB" gives 10 +
        // 11 = 21, check character 'L'. The result is at most 42, so it is never '*'.
        if (includeCheck) {
            int i;
            int j;
            int length = s.length();
            int checkSum = 0;

            for (i = 0; i < length; i++) {
                checkSum += codeChars.indexOf(s.charAt(i));
            }

            j = checkSum % 43;

            return ("" + codeChars.charAt(j));
        } else {
            return "";
        }
    }

    protected String prepareString(String s) {
        // The check character is computed on the raw text, then '*' is placed at both ends as
        // start and stop character.
        return ("*" + s + checkDigit(s) + "*");
    }

    protected String encode(String stringToCode) {
        StringBuffer encodedString;
        int length;
        int i;

        encodedString = new StringBuffer();
        length = stringToCode.length();

        for (i = 0; i < length; i++) {
            encodedString.append(codeBars[codeChars.indexOf(stringToCode.charAt(
                                         i))]);
            // Each pattern begins and ends with a bar, so this narrow 'i' becomes the space
            // separating characters.
            encodedString.append("i");
        }

        return encodedString.toString();
    }
}
