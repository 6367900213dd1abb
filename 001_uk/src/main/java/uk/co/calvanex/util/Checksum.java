package uk.co.calvanex.util;

public class Checksum
{
    /**
     * Implements the standard (for the time being) LUHN checksum method.
     * @param data  Data to check.
     * @return  True if checksum is OK.
     */

    public static boolean LUHNCheck(String data)
    {
        // Position i counts from the right, with 1 being the check digit. Every second digit is
        // doubled, and 9 is taken off if the result has two digits. For example, "79927398713"
        // sums to 70, which passes.
        int sum = 0;
        int length = data.length();

        // An empty string fails. A null argument throws.
        if (length == 0)
            return false;

        for (int i = 1; i <= length; i++)
        {
            int value = Character.digit(data.charAt(length - i), 10);
            // Any character that is not a digit fails the whole check.
            if (value == -1)
                return false;
            if ((i % 2) == 0)
            {
                value *= 2;
                if (value >= 10)
                    value -= 9;
            }
            sum += value;
        }
        return (sum % 10 == 0);
    }

    /**
     * Implements the standard (for the time being) LUHN checksum method but ignores
     * embedded spaces.
     * @param data  Data to check.
     * @return  True if checksum is OK.
     */

    public static boolean LUHNCheckIgnoreSpaces(String data)
    {
        int i;

        // Only spaces are removed. Tabs, hyphens and other separators still make the check fail.
        while ((i = data.indexOf(' ')) != -1)
            data = data.substring(0, i) + data.substring(i+1);

        return LUHNCheck(data);
    }


    /**
     * Checks whether the argument string contains a valid EAN
     * number.  The string must not be all zeros, and the final
     * digit (ie. the check digit) must be a digit 0 to 9 according
     * to the ISO modulo-10 weight-3 mod method.
     * @param data the string to check for being a valid EAN number.
     * @return true if the string contains a valid EAN number,
     * otherwise false.
     */
    public static boolean EANCheck(String data) {
        if (data != null && !data.equals("0000000000000")) {
            return modulo10Weighting3Check(data);
        } else {
            return false;
        }
    }

    /**
     * Checks whether the argument string contains a valid checksum.
     * The checksum is calculated using a modulo-10 weight-3 modulo method.
     * @param data the string to check where the checqsum digit is the last
     * one in the string.
     * @return true if the string contains a valid EAN number,
     * otherwise false.
     */
    public static boolean modulo10Weighting3Check(String data) {
        if (data == null)  return false;
        int sum = 0;
        int length = data.length();
        // Weights run from the right: 1 for the check digit, then 3, 1, 3 and so on. For example,
        // "4006381333931" sums to 90, which passes.
        for (int i = 1; i <= length; i++) {
            int value = Character.digit(data.charAt(length - i), 10);
            if (value == -1)
                return false;
            if ((i % 2) == 0) {
                value *= 3;
            }
            sum += value;
        }
        return (sum % 10 == 0);
    }

    /**
     * Creates a string ready to scan from the string argument (which is either 7 or 12 digits).
     * @param data the string that is 7 or 12 digits long;
     * @return a string ready to scan, otherwise null if the string is not 7
     * or 12 digits long.
     */
    public static String makeEANCheck(String data) {
        int length = data.length();
        // 7 digits is the EAN-8 body and 12 the EAN-13 body. Any other length gives null.
        if (length != 7 && length != 12)
            return null;
        else
            return makeModulo10Weighting3Check(data);
    }

    /**
     * Creates a string with a check digit.  Where the checksum is calculated using
     * a modulo-10 weight-3 modulo method.
     * @param data the string to append the check digit to.
     * @return the string with the check digit.
     */
    public static String makeModulo10Weighting3Check(String data) {
        int sum = 0;
        int length = data.length();
        for (int i = 1; i <= length; i++) {
            int value = Character.digit(data.charAt(length - i), 10);
            if (value == -1)
                return null;
            // There is no check digit yet, so the rightmost data digit takes weight 3. For
            // "400638133393" the sum is 89, (10 - 9) % 10 = 1, giving "4006381333931". The outer %
            // 10 turns a result of 10 into 0.
            if (((i-1) % 2) == 0) {
                value *= 3;
            }
            sum += value;
        }
        return data + Integer.toString((10 - (sum % 10)) % 10, 10);
    }


    public static void main(String args[])
    {
        // Appends each digit 0 to 9 to args[0] and prints the ones that pass Luhn. Exactly one
        // passes. args[0] must be given.
        for (int i = 0; i < 10; i++)
            if (LUHNCheck(args[0] + i))
                System.out.println(args[0] + i);
    }

    /**
     * To be used by all barcoded products which have the check digit
     * embedded e.g weight things.
     * @param barcode  The barcode to check.
     * @return boolean whether the checksum is valid.
     */
    public static boolean embeddedPriceChecksumCheck(String barcode) {
        int checksum = 0;
        // The six digits before the final one are tested together.
        for (int i = 0; i < 6; i++) {
            // Reads the six characters just before the last one. The last character itself is not
            // weighted here. A barcode shorter than 7 characters throws.
            int number = Character.getNumericValue(barcode.charAt(barcode.length() + i - 7));
            // The weighting cycles every three digits. For 7: case 0 gives 35 and 5-3=2, case 1
            // gives 5+3=8, and case 2 gives 14 and 4-1=3. The sum can be negative, and Java's %
            // still gives 0 for negative multiples of ten.
            switch (i % 3) {
                case 0:
                    checksum += (number * 5 % 10) - (number * 5 / 10);
                    break;
                case 1:
                    checksum += (number * 5 % 10) + (number * 5 / 10);
                    break;
                case 2:
                    checksum += (number * 2 % 10) - (number * 2 / 10);
                    break;
            }
        }
        if ((checksum % 10) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
