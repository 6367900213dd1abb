/*
 * Static helpers that turn a loosely typed value into a Java primitive, giving zero or false for
 * null or any value of an unusable type instead of throwing.
 */
package uk.co.calvanex.system.base.server;

import uk.co.calvanex.system.iface.ICurrency;

public class FlattenHelper {

    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private FlattenHelper () {
    }

    public static boolean unwrapBoolean (Object obj) {
        // Any Number counts as true when its long value is nonzero, so 0.5 truncates to 0 and
        // yields false.
        return (obj instanceof Boolean) ? ((Boolean)obj).booleanValue() :
               (obj instanceof Number) ? ((Number)obj).longValue() != 0
               : false;
    }

    public static byte unwrapByte (Object obj) {
        // Narrowing follows Number.byteValue, so an Integer 300 becomes 44.
        return (obj instanceof Number) ? ((Number)obj).byteValue() : 0;
    }

    public static short unwrapShort (Object obj) {
        return (obj instanceof Number) ? ((Number)obj).shortValue() : 0;
    }

    public static int unwrapInteger (Object obj) {
        return (obj instanceof Number) ? ((Number)obj).intValue() : 0;
    }

    public static long unwrapLong (Object obj) {
        return (obj instanceof Number) ? ((Number)obj).longValue() : 0;
    }

    public static float unwrapFloat (Object obj) {
        return (obj instanceof Number) ? ((Number)obj).floatValue()
               : 0.0f;
    }

    public static double unwrapDouble (Object obj) {
        // ICurrency is tested first, so currency values convert through their own doubleValue even
        // if they are also Numbers.
        return (obj instanceof ICurrency) ? ((ICurrency)obj).doubleValue()
               : (obj instanceof Number) ? ((Number)obj).doubleValue()
               : 0.0d;
    }

}
