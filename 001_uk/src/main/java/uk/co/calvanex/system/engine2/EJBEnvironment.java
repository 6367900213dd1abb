/*
 * Holds one process-wide flag, false until set, telling callers whether they run in an EJB
 * environment.
 */
package uk.co.calvanex.system.engine2;

public class EJBEnvironment
{
    private static boolean ejbEnvironment = false;
    
    public static boolean isEJBEnvironment()
    {
        return ejbEnvironment;
    }
    
    public static void setEJBEnvironment(boolean value)
    {
        ejbEnvironment = value;
    }
}
