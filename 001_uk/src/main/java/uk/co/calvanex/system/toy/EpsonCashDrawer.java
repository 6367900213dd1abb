package uk.co.calvanex.system.toy;

/**
 * Epson specific implementation of Cash Drawer
 *
 */

public class EpsonCashDrawer extends BasicCashDrawer
{

    private static final byte[] GET_STATUS =
    {
        (byte)0x1d, (byte)0x72, (byte)0x02
    };

    /**
     * Returned whether the cash drawer is open or not (expensive operation)
     * @return boolean True if opened, false otherwise
     */
    public synchronized boolean getDrawerOpened()
    {
        SharedPort.lockRead(true);
        SharedPort.write(GET_STATUS, SharedPort.PRINTER_PORT);
        int c = SharedPort.read(SharedPort.PRINTER_PORT);
        SharedPort.lockRead(false);

        if(c<0)
            System.out.println("Timeout reading cash drawer status");
        return (c >= 0) && ((c & 0x01) == 0);
    }

    /**
     * Method called to get the command for opening the cash drawer
     * @return Escape sequence for the device
     */
    protected byte[] ESC_OPEN()
    {
        byte[] b = { (byte)0x1b, (byte)0x70, (byte)0x00, (byte)0x19, (byte)0xfa };
        return b;
    }
    
}
