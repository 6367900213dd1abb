package uk.co.calvanex.system.toy;

/**
 * A receipt-only printer. The empty ESC_ sequences produce no bytes for styling, slip insert or
 * eject, while init and cut keep their own codes.
 */
public class TTP5000POSPrinter extends BasicPOSPrinter {

    public boolean getCapSlpPresent() {

        // No slip station

        return false;

    }

    public int getRecLinesToPaperCut() {

        // Get the number of line feeds to perform to position the receipt so that it may be cut.

        return 6;

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //
    // These functions are called when constructing escape sequences to send to the printer
    //

    protected byte[] ESC_INIT() {
        final byte[] code = {
            0x1b, 0x40,         // Initialise
            0x1b, 0x21, 0x50
        };
        return code;
    }

    protected byte[] ESC_CUT() {
        final byte[] code = { 0x1e };
        return code;
    }

    protected byte[] ESC_BOLD() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_ITALIC() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_ULINE() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_DBLE_WIDTH() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_DBLE_HEIGHT() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_DBLE_WIDTH_HEIGHT() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_NORMAL_WIDTH_HEIGHT() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_NORMAL() {
        final byte[] code = { };
        return code;
     }

    protected byte[] ESC_INSERT() {
        final byte[] code = { };
        return code;
    }

    protected byte[] ESC_EJECT() {
        final byte[] code = { };
        return code;
    }

}
