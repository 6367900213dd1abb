/*
 * A scanner service that never has a scan: the data and label getters return null and the data
 * type 0, while the decode flag is only stored and read back.
 */
package uk.co.calvanex.system.devsim;

import jpos.services.ScannerService14;

public class NullScanner extends BasicSimulator implements ScannerService14 {
    
    protected boolean decodeData;
    
    public byte[] getScanData() {
        return null;
    }
 
    public boolean getDecodeData() {
        return decodeData;
    }

    public void setDecodeData(boolean decode) {
        decodeData = decode;
    }

    public byte[] getScanDataLabel() {
        return null;
    }
    
    public int getScanDataType() {
        return 0;
    }
}
