package uk.co.calvanex.util.barcode;

/**
 * Barcode renderer factory.
 * <p>
 * Example to get Code39 renderer:
 * <pre><code>IBarcodeRenderer r =
 *     BarcodeRendererFactory.getRenderer(9);</code></pre>
 */
public class BarcodeRendererFactory {
    /**
     * Private default constructor can never be called.
     */
    private BarcodeRendererFactory() {
        // Do nothing - this constructor can never actually be called.
    }

    /**
     * Barcode renderer creator.
     * 
     * @param symbology The barcode type.
     *
     * @return A Barcode renderer instance.
     */
    public static IBarcodeRenderer getRenderer(int symbology) {
        IBarcodeRenderer r = null;

        // Each code from 0 to 9 maps to one fixed renderer setup. Any other value throws, so the
        // returned renderer is never null.
        switch (symbology) {
            case IBarcodeConstants.SYMBOLOGY_EAN13:
                r = new EAN13();
                break;
            case IBarcodeConstants.SYMBOLOGY_EAN13_PLUS_5:
                r = new EAN13Plus5();
                break;
            case IBarcodeConstants.SYMBOLOGY_EAN13_PLUS_2:
                r = new EAN13Plus5(EAN13Plus5.TYPE_EAN13_PLUS_2);
                break;
            case IBarcodeConstants.SYMBOLOGY_EAN8:
                // EAN-8 and UPC-A reuse the EAN13 class, which switches mode through setEAN8 or
                // setUPCA.
                r = new EAN13(EAN13.TYPE_EAN8);
                break;
            case IBarcodeConstants.SYMBOLOGY_UPCA:
                r = new EAN13(EAN13.TYPE_UPCA);
                break;
            case IBarcodeConstants.SYMBOLOGY_UPCA_PLUS_5:
                r = new EAN13Plus5(EAN13Plus5.TYPE_UPCA_PLUS_5);
                break;
            case IBarcodeConstants.SYMBOLOGY_UPCA_PLUS_2:
                r = new EAN13Plus5(EAN13Plus5.TYPE_UPCA_PLUS_2);
                break;
            case IBarcodeConstants.SYMBOLOGY_ITF:
                r = new Code25Interleaved();
                break;
            case IBarcodeConstants.SYMBOLOGY_CODE25:
                r = new Code25();
                break;
            case IBarcodeConstants.SYMBOLOGY_CODE39:
                r = new Code39();
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported barcode type - " + symbology);
        }
        return r;
    }
}
