package uk.co.calvanex.system.toy;

import jpos.JposException;

/************************************************************************
 *
 * JavaPOS Printer service for Toy Companies
 *
 ************************************************************************/

public class IBM4610POSPrinter extends EpsonPOSPrinter {

    /**
     * Written around the symbol data by printBarCode.
     */
    private static final byte[] BARCODE_LEADIN  = { 0x1d, 0x6b, 0x07 };
    private static final byte[] BARCODE_LEADOUT = { 0x00 };

    /**
     * The reply to this request is parsed in printBitmap.
     */
    private static final byte[] GET_STATUS = {
        0x1b, 0x76                         // Printer status
    };

    /**
     *  The name of the bitmap that was printed most recently.
     */

    private String bitmapName;

    /**
     *  This method constructor for this class.
     */

    public IBM4610POSPrinter() {

        super();

        // Null here means the first printBitmap call always waits for a ready status, because no
        // file name equals null.
        bitmapName = null;

    }

    /**
     *  This method returns the number of line feeds that are required to position
     *  a receipt to be cut.
     *
     *  @return  Number of line feeds to paper cut
     */

    public int getRecLinesToPaperCut() {

        return 4;

    }

    /**
     *  This method is called to find out if the printer can print bar-code in the
     *  receipt station.
     *
     *  @return Boolean representing the printer's bar-code capability.
     */

    public boolean getCapRecBarCode() {

        return true;

    }

    /**
     *  Print a bar code on the receipt.
     *  @param[in] station     Print to receipt station
     *  @param[in] data        Symbol data
     *  @param[in] symbology   Bar code symbology
     *  @param[in] height      Bar code height
     *  @param[in] width       Bar code width
     *  @param[in] alignment   Text alignment of bar code
     *  @param[in] textPos     Text position
     */

    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPos) throws JposException {

        // Only station 2 is accepted. Any other value throws before a byte is written.
        if (station != PTR_S_RECEIPT) {
            throw new JposException(JPOS_E_ILLEGAL);
        }

        // Push the bar code out

        synchronized(SharedPort.lockObject()) {
            // The held lock keeps lead-in, data and lead-out together on port 0 even if other
            // threads write. write() takes the same lock again, which Java's reentrant locks
            // allow. data.getBytes() uses the platform default charset.
            SharedPort.write(BARCODE_LEADIN,  SharedPort.PRINTER_PORT);
            SharedPort.write(data.getBytes(), SharedPort.PRINTER_PORT);
            SharedPort.write(BARCODE_LEADOUT, SharedPort.PRINTER_PORT);
        }

        // TODO Throw an exception for unsupported bar code types
        // TODO Check the symbology and alignment parameters are ok and fill in the height and width

    }

    /**
     *  Print either a supplied bitmap or a bitmap, stored on the printer, on the receipt.
     *  @param[in] station   Print to receipt station
     *  @param[in] fileName  Bitmap file name
     *  @param[in] width     Bitmap width
     *  @param[in] alignment Alignment of bitmap
     */

    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {

        // When the bitmap changes, wait for the printer to report that it is ready first.

        if (!fileName.equals(bitmapName)) {

            // fileName must not be null, since equals is called on it. If a reply's first length
            // byte reads as -1, nothing is parsed and ready keeps its value: true on the first
            // pass, false after a not-ready reply.
            boolean ready = true;

            do {

                // The escape sequence "^[v" gets the printer status.
                //
                // The first two bytes give the message length; bit 0x40 of the
                // byte at index 3 is set once the printer is ready.

                SharedPort.lockRead(true);

                // With the read lock held, other threads' shared-port reads get -1, so this thread
                // receives the whole reply.
                SharedPort.write(GET_STATUS, SharedPort.PRINTER_PORT);

                int len;

                len = SharedPort.read(SharedPort.PRINTER_PORT);
                if (len >= 0) {
                    // The length is big-endian and counts its own two bytes. For example, 0x00,
                    // 0x08 gives 8, so bytes 2 to 7 are read next.
                    len = len * 256 + SharedPort.read(SharedPort.PRINTER_PORT);
                }

                for (int i=2; i<len; ++i) {
                    int chr;
                    chr = SharedPort.read(SharedPort.PRINTER_PORT);
                    if (i == 3) {
                        ready = (chr & 0x40)!=0;
                    }
                }

                // This must run on every pass. While the lock is set, reads by other threads on a
                // shared port return -1.
                SharedPort.lockRead(false);

                try {
                    // This paces the status requests. It also runs after a ready reply, so a
                    // bitmap change costs at least 300 ms.
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    // Ignore these errors
                }

            }
            while (!ready);

            // The name is recorded only once the printer is ready, so repeat calls with the same
            // name skip the status poll.
            bitmapName = fileName;
        }

        super.printBitmap(station, fileName, width, alignment);

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //
    // These functions are called when constructing escape sequences to send to the printer
    //

    protected byte[] ESC_INIT() {
        // Each ESC_ method builds a new array per call, so a caller may change the result without
        // affecting later calls.
        final byte[] code = { 0x1b, 0x40 };
        return code;
    }

    protected byte[] ESC_CUT() {
        final byte[] code = { 0x1b, 0x6d };
        return code;
    }

    protected byte[] ESC_BOLD() {
        final byte[] code = { 0x1b, 0x47, 0x01 };
        return code;
    }

    protected byte[] ESC_ITALIC() {
        // Empty, so no bytes are produced for italics on this printer.
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_ULINE() {
        final byte[] code = { 0x1b, 0x2d, 0x01 };
        return code;
    }

    protected byte[] ESC_DBLE_WIDTH() {
        final byte[] code = { 0x1b, 0x57, 0x01 };
        return code;
    }

    protected byte[] ESC_DBLE_HEIGHT() {
        final byte[] code = { 0x1b, 0x68, 0x01 };
        return code;
    }

    protected byte[] ESC_DBLE_WIDTH_HEIGHT() {
        // This is ESC_DBLE_HEIGHT followed by ESC_DBLE_WIDTH. Keep it in step with those two.
        final byte[] code = { 0x1b, 0x68, 0x01, 0x1b, 0x57, 0x01 };
        return code;
    }

    protected byte[] ESC_NORMAL_WIDTH_HEIGHT() {
        // These are the ESC_DBLE_WIDTH and ESC_DBLE_HEIGHT sequences with their last byte set to
        // 0x00.
        final byte[] code = { 0x1b, 0x57, 0x00, 0x1b, 0x68, 0x00 };
        return code;
    }

    protected byte[] ESC_NORMAL() {
        // This is ESC_NORMAL_WIDTH_HEIGHT followed by ESC_ULINE and ESC_BOLD, each with its last
        // byte 0x00. Change it together with those.
        final byte[] code = {
            0x1b, 0x57, 0x00, 0x1b, 0x68, 0x00,
            0x1b, 0x2d, 0x00, 0x1b, 0x47, 0x00,
        };
        return code;
    }

    protected byte[] ESC_INSERT() {
        final byte[] code = { 0x1b, 0x63, 0x30, 0x04 };
        return code;
    }

    protected byte[] ESC_EJECT() {
        final byte[] code = { 0x0c, 0x1b, 0x63, 0x30, 0x02 };
        return code;
    }

    ////////////////////////////////////////////////////////////
    //
    // The following methods define the escape sequences to use
    // when printing a bitmap
    //

    protected byte[] ESC_BITMAP_LEADIN() {
        final byte[] code = { 0x1d, 0x2a, 0x01 };
        return code;
    }

    protected byte[] ESC_BITMAP_PRINT() {
        final byte[] code = { 0x1d, 0x2f, 0x00, 0x01 };
        return code;
    }

}
