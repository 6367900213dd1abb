/*
 * Integer codes for barcode symbologies, an encoded image type and alignments of text under the
 * barcode.
 */
package uk.co.calvanex.util.barcode;

public interface IBarcodeConstants {
    /**
     * Symbology codes run from 0 to 9 with no gaps.
     */
    static final int SYMBOLOGY_EAN13 = 0;
    static final int SYMBOLOGY_EAN13_PLUS_5 = 1;
    static final int SYMBOLOGY_EAN13_PLUS_2 = 2;
    static final int SYMBOLOGY_EAN8 = 3;
    static final int SYMBOLOGY_UPCA = 4;
    static final int SYMBOLOGY_UPCA_PLUS_5 = 5;
    static final int SYMBOLOGY_UPCA_PLUS_2 = 6;
    static final int SYMBOLOGY_ITF = 7;
    static final int SYMBOLOGY_CODE25 = 8;
    static final int SYMBOLOGY_CODE39 = 9;

    /**
     * Each group restarts at 0, so IMAGE_JPEG equals SYMBOLOGY_EAN13 and TEXT_LEFT.
     */
    static final int IMAGE_JPEG = 0;
    
    static final int TEXT_LEFT = 0;
    static final int TEXT_CENTER = 1;
    static final int TEXT_RIGHT = 2;
    
    
}
