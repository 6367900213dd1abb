/*
 * Fixes the simulated line display at two rows of twenty columns by overriding the size getters
 * and resetting ROWS and COLS.
 */
package uk.co.calvanex.system.devsim;

public class LineDisplay2x20 extends LineDisplay {
    public LineDisplay2x20() {
        ROWS = getDeviceRows();
        COLS = getDeviceColumns();
    }

    public int getDeviceColumns() {
        return 20;
    }

    public int getDeviceRows() {
        return 2;
    }
}
