package uk.co.calvanex.util;

import java.math.BigDecimal;

/**
 * Holds two BigDecimal values as one value with equality and hashing.
 */
public class TwinBigDecimal {

    /**
     * java.math.BigDecimal object of the first number
     */
    private BigDecimal first = null;

    /**
     * java.math.BigDecimal object of the second number
     */
    private BigDecimal second = null;

    // =================================================================
    //
    // CONSTRUCTORS
    //
    // =================================================================

    /**
     * Constructor to store two java.math.BigDecimal
     */
    public TwinBigDecimal(BigDecimal first, BigDecimal second) {
        this.first = first;
        this.second = second;

    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object another) {
        if (!(another instanceof TwinBigDecimal)) {
            return false;
        }
        TwinBigDecimal anotherTwin = (TwinBigDecimal) another;
        // BigDecimal.equals also compares scale, so 1.0 and 1.00 are not equal here.
        return first.equals(anotherTwin.first) && second.equals(anotherTwin.second);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Equal pairs have equal sums, so the hash agrees with equals. intValue drops the
        // fraction: 1.5 + 2.25 = 3.75 hashes to 3.
        return first.add(second).intValue();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "TwinBigDecimal " + first + " " + second;
    }

}
