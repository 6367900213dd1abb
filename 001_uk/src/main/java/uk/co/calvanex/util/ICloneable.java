package uk.co.calvanex.util;

/**
 * This interface better supports the use of Cloneable interfaces.
 */
public interface ICloneable extends Cloneable
{
    /**
     * Create a copy of this object. Equivalent to java.lang.Cloneable 
     * except the compiler enforces the declaration of the clone method.
     */
     public Object clone();
}
