/*
 * Per-type constants standing for null in primitive fields: each integer type's minimum value,
 * negative infinity for float and double, and false for boolean.
 */
package uk.co.calvanex.system.iface;

public interface INull {
    /**
     * False is also an ordinary boolean value, so a real false cannot be told apart from this
     * constant.
     */
    public static final boolean NULL_Boolean = false;
    public static final byte    NULL_Byte    = Byte.MIN_VALUE;
    public static final short   NULL_Short   = Short.MIN_VALUE;
    public static final int     NULL_Int     = Integer.MIN_VALUE;
    /**
     * Same value as NULL_Int; both are Integer.MIN_VALUE.
     */
    public static final int     NULL_Integer = Integer.MIN_VALUE;
    public static final long    NULL_Long    = Long.MIN_VALUE;
    /**
     * Negative infinity compares equal to itself with ==, unlike NaN, so plain equality tests
     * work.
     */
    public static final float   NULL_Float   = Float.NEGATIVE_INFINITY;
    public static final double  NULL_Double  = Double.NEGATIVE_INFINITY;
}
