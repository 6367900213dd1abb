/*
 * Configures the MSR base for a reader whose data is introduced by a lead-in code and ended by
 * ESC, and converts its hex-encoded input into characters.
 */
package uk.co.calvanex.system.jpos;

public class ICL133PQMSR
    extends MSR
{
    private static final int[] leadin = new int[] { 'w', 3 };

    protected String deviceName()
    {
        return "ICL133PQ.MSR";
    }

    protected int deviceVersion()
    {
        return 1;
    }

    protected char leadinChar()
    {
        return '\uffff';
    }

    protected int[] leadinCode()
    {
        return leadin;
    }

    protected char leadoutChar()
    {
        return '\033';
    }

    protected int maxTimeout()
    {
        return 2000;
    }

    /**
     * Input is pairs of hex digits, and the first two pairs are skipped. Each later byte's low 4
     * bits give '0'..'?' until a '?' appears; three pairs are then skipped, and after that the low
     * 6 bits are added to a space. E.g. "4F" yields '?' and later "21" yields 'A'.
     */
    protected String cookInput(String input)
    {
        StringBuffer cooked = new StringBuffer();
        boolean track2 = false;

        for (int i = 0, skip = 2; i < input.length(); i += 2)
        {
            if (--skip < 0)
            {
                int data = Integer.parseInt(input.substring(i, i + 2), 16);

                if (track2)
                    data = (data & 0x3f) + ' ';
                else
                    data = (data & 0x0f) + '0';
                cooked.append((char)data);

                if (data == '?')
                {
                    skip = 3;
                    track2 = true;
                }
            }
        }
        return cooked.toString();
    }
}
