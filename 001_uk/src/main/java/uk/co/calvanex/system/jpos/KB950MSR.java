/*
 * Configures the MSR base for a reader whose data ends with a line feed, with a 9000 maximum
 * timeout and the same lead-in character as ICL133PQMSR.
 */
package uk.co.calvanex.system.jpos;

public class KB950MSR
    extends MSR
{
    protected String deviceName()
    {
        return "KB950.MSR";
    }

    protected int deviceVersion()
    {
        return 1;
    }

    protected char leadinChar()
    {
        return '\uffff';
    }

    protected char leadoutChar()
    {
        return '\n';
    }

    protected int maxTimeout()
    {
        return 9000;
    }
}
