package uk.co.calvanex.system.toy;

/**
 * IBM 4610 specific implementation of Cash Drawer
 *
 */

public class IBM4610CashDrawer extends BasicCashDrawer
{

    private static final byte[] GET_STATUS =
    {
        (byte)0x1b, (byte)0x76
    };

    /**
     * Returned whether the cash drawer is open or not (expensive operation)
     * @return boolean True if opened, false otherwise
     */
    public synchronized boolean getDrawerOpened()
    {
		boolean open = false;
		
		SharedPort.lockRead(true);
		SharedPort.write(GET_STATUS, SharedPort.PRINTER_PORT);
		int count = SharedPort.read(SharedPort.PRINTER_PORT);
		if(count >= 0) count = count*256+SharedPort.read(SharedPort.PRINTER_PORT);
		for(int i=2;i<count;i++)
		{
			int j = SharedPort.read(SharedPort.PRINTER_PORT);
			if((i == 8)&&(j >= 0)) open = ((j&8) == 0);
		}
		if(count<0) System.out.println("Timeout reading cash drawer status");
		SharedPort.lockRead(false);
		return open;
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
