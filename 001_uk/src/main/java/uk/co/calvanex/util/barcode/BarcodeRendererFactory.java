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
            case 0:
                r = new EAN13();
                break;
            case 1:
                r = new EAN13Plus5();
                break;
            case 2:
                r = new EAN13Plus5(2);
                break;
            case 3:
                // EAN-8 and UPC-A reuse the EAN13 class, which switches mode through setEAN8 or
                // setUPCA.
                r = new EAN13(EAN13.TYPE_EAN8);
                break;
            case 4:
                r = new EAN13(EAN13.TYPE_UPCA);
                break;
            case 5:
                r = new EAN13Plus5(3);
                break;
            case 6:
                r = new EAN13Plus5(4);
                break;
            case 7:
                r = new Code25Interleaved();
                break;
            case 8:
                r = new Code25();
                break;
            case 9:
                r = new Code39();
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported barcode type - " + symbology);
        }
        return r;
    }
}
