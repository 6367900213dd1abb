/*
 * Answers Class.isAssignableFrom. On Java 1.1.8, or when java.version can't be read, it first
 * loads both classes through their own class loaders.
 */
package uk.co.calvanex.util;

public class IsAssignable {
    private static boolean jdk118;
    
    static
    {
        try {
            jdk118 = System.getProperty("java.version").startsWith("1.1.8");
        }
        catch (SecurityException e) {
            jdk118 = true;
        }
    }
            
    public static boolean from(Class c1, Class c2) {
        if (jdk118) {
            ensureResolved(c1);
            ensureResolved(c2);
        }
        return c1.isAssignableFrom(c2);
    }

    private static void ensureResolved(Class c) {
        try {
            ClassLoader ldr = c.getClassLoader();
            // A null loader marks a bootstrap class, so it is looked up by name. A
            // ClassNotFoundException is ignored and the check still runs.
            if (ldr == null) {
                Class.forName(c.getName());
            }
            else {
                ldr.loadClass(c.getName());
            }
        }
        catch (ClassNotFoundException e) {
        }
    }
}
