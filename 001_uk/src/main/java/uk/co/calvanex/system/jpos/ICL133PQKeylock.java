/*
 * Supplies the Keylock base with this device's name, version 1 and a fixed table of four two-value
 * key entries.
 */
package uk.co.calvanex.system.jpos;

public class ICL133PQKeylock
    extends Keylock
{
    private static final int[][] keyData = new int[][]
    {
        { 'x', 3 },
        { 'y', 3 },
        { 'z', 3 },
        { '{', 3 }
    };

    protected String deviceName()
    {
        return "ICL133PQ.Keylock";
    }

    protected int deviceVersion()
    {
        return 1;
    }

    protected int[][] keyData()
    {
        return keyData;
    }
}
