package uk.co.calvanex.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;

/**
 * An exact decimal number: an unscaled integer and a count of decimal places. For example,
 * unscaled 1234 with scale 2 is 12.34. Instances do not change; every operation returns a new
 * one. Conversions to long and int truncate toward zero.
 */
public class ScaledNumber extends Number implements Externalizable {
    static final long serialVersionUID = 1L;

    public static final ScaledNumber ZERO = new ScaledNumber();
    /** The most negative unscaled value at scale 0, like Long.MIN_VALUE. */
    public static final ScaledNumber MIN_VALUE = new ScaledNumber(Long.MIN_VALUE, 0);

    private BigDecimal value;

    /** Zero. Also the starting point for readExternal. */
    public ScaledNumber() {
        value = BigDecimal.ZERO;
    }

    /**
     * Parses decimal text such as "12.34", "-0.5" or "1", keeping the decimals as written.
     * @throws NumberFormatException if the text is not a number
     */
    public ScaledNumber(String s) {
        if (s == null)
            throw new NumberFormatException("null");
        value = plain(new BigDecimal(s.trim()));
    }

    /**
     * Takes the shortest decimal text of the double, so 12.34 stays exactly 12.34.
     * @throws NumberFormatException if d is NaN or infinite
     */
    public ScaledNumber(double d) {
        value = plain(BigDecimal.valueOf(d));
    }

    /** For example, (1234, 2) is 12.34 and (5, 1) is 0.5. */
    public ScaledNumber(long unscaled, int scale) {
        value = plain(BigDecimal.valueOf(unscaled, scale));
    }

    private ScaledNumber(BigDecimal value) {
        this.value = plain(value);
    }

    // A negative scale (from an exponent, as in "1E+3") becomes 0, so scale() always counts
    // decimal places and toString() never uses an exponent.
    private static BigDecimal plain(BigDecimal d) {
        return d.scale() < 0 ? d.setScale(0) : d;
    }

    /** The number of decimal places. */
    public int scale() {
        return value.scale();
    }

    /** This value times 10 to the power n. */
    public ScaledNumber movePointRight(int n) {
        return new ScaledNumber(value.movePointRight(n));
    }

    public ScaledNumber abs() {
        return new ScaledNumber(value.abs());
    }

    public ScaledNumber add(ScaledNumber another) {
        return new ScaledNumber(value.add(another.value));
    }

    /** The exact product; its scale is the sum of the two scales. */
    public ScaledNumber multiply(ScaledNumber another) {
        return new ScaledNumber(value.multiply(another.value));
    }

    /** -1, 0 or 1 as the value is negative, zero or positive. */
    public int signum() {
        return value.signum();
    }

    /** Numeric order; 1.5 and 1.50 compare equal. */
    public int compareTo(ScaledNumber another) {
        return value.compareTo(another.value);
    }

    /** Truncates toward zero, so -1.9 gives -1. */
    public long longValue() {
        return value.longValue();
    }

    /** Truncates toward zero, so -1.9 gives -1. */
    public int intValue() {
        return value.intValue();
    }

    public float floatValue() {
        return value.floatValue();
    }

    public double doubleValue() {
        return value.doubleValue();
    }

    /** Equal by numeric value, whatever the scale. */
    public boolean equals(Object obj) {
        return obj instanceof ScaledNumber && compareTo((ScaledNumber) obj) == 0;
    }

    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }

    /** Plain decimal text with all the decimals, for example "-12.30". */
    public String toString() {
        return value.toPlainString();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(toString());
    }

    public void readExternal(ObjectInput in) throws IOException {
        value = plain(new BigDecimal(in.readUTF()));
    }
}
