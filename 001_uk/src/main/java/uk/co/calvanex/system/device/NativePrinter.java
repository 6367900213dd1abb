/*
 * Implements the printer output device by passing text, tab, bitmap, barcode and colour calls to a
 * native library that is loaded in the constructor. process runs a real print job and calls the
 * owner once per page after moving to the top of the page. printJobSize runs a job in sizing mode
 * and returns the value from endPrintJob. A Java Font plus the underline flag is mapped to a
 * native font handle through a ten-entry Lru of FontData, and setOutputFont and setUnderlined both
 * select the matching handle again. dispose frees the native printer and then every cached font.
 */
package uk.co.calvanex.system.device;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;

import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.Removable;
import uk.co.calvanex.util.config.Bitmap;

class NativePrinter extends Printer.BasicPrinterHelper
        implements
            IOutputDevice {
    private String printerName;
    private int handle;
    /**
     * Holds native font handles, keyed by FontData equality. FontData.remove disposes the handle
     * when an entry is removed through the Removable callback.
     */
    private Lru fonts = new Lru(10);
    private Font currentFont;
    private boolean underlined;
    private static final Font defaultFont = new Font("monospaced", Font.PLAIN,
            12);
    private static final Color defaultColor = Color.black;

    /**
     * The library must be loaded before initialize, which is the first native call. A null name is
     * passed as an empty string. Setting the defaults here means a native font is selected before
     * any drawing.
     */
    NativePrinter(String printerName) {
        this.printerName = printerName;
        Runtime.getRuntime().loadLibrary("NativePrinter");
        initialize(printerName == null ? "" : printerName);
        setOutputFont(defaultFont);
        setOutputColor(defaultColor);
    }

    private native void initialize(String printerName);

    /**
     * Synchronized together with printJobSize, so a sizing run and a print run never share the
     * native job at the same time. endPrintJob runs in finally even if doPrinting throws; with
     * pages of 0 or less, an empty job is started and ended.
     */
    public synchronized void process(Printer owner, int pages)
            throws DeviceException {
        startPrintJob(false);
        try {
            for (int i = 0; i < pages; i++) {
                topOfPage();
                owner.doPrinting(this, i);
            }
        } finally {
            endPrintJob();
        }
    }

    private native void startPrintJob(boolean sizing);

    private native int endPrintJob();

    private native void topOfPage();

    public void dispose() {
        disposeImpl();
        Enumeration elements = fonts.elements();
        while (elements.hasMoreElements()) {
            ((FontData) elements.nextElement()).dispose();
        }
    }

    private native void disposeImpl();

    /**
     * A PrinterException from the job is swallowed and the value from endPrintJob is still
     * returned. Any other throwable ends the native job first and is then rethrown.
     */
    public synchronized int printJobSize(IOutputJob job, Frame frame) {
        int r = 0;
        startPrintJob(true);
        try {
            topOfPage();
            job.execute(this);
        } catch (PrinterException e) {
            r = endPrintJob();
            return r;
        } catch (Throwable e) {
            r = endPrintJob();
            throw e;
        }
        r = endPrintJob();
        return r;
    }

    public native int pageSize();

    public native void drawString(String text, int x, int y,
            boolean endOfLine);

    public native void tab(int gap);

    public native void endOfLine();

    public void setOutputFont(Font font) {
        currentFont = font == null ? defaultFont : font;
        selectFont();
    }

    /**
     * A null colour recurses once with black, so the native call always receives concrete RGB
     * values.
     */
    public void setOutputColor(Color color) {
        if (color == null) {
            setOutputColor(defaultColor);
        } else {
            setOutputColorImpl(color.getRed(), color.getGreen(), color.getBlue());
        }
    }

    private native void setOutputColorImpl(int red, int green, int blue);

    public void setUnderlined(boolean value) {
        underlined = value;
        selectFont();
    }

    /**
     * Frame creation can fail, for example without a display, so Bitmap may get null. A width or
     * height of 0 means the image's own size. For example, a 200 by 50 image with both set to 0
     * fills 10000 ints with a row stride of 200. An error bitmap or an interrupted grab prints
     * nothing.
     */
    public void bitmap(String filename, int width, int height, int align) {
        Frame frame = null;
        try {
            frame = new Frame();
        } catch (Exception e) {
        }
        ConfigFile config = new ConfigFile(filename);
        Bitmap bitmap = new Bitmap(config.getImage(Toolkit.getDefaultToolkit()),
                frame);
        if (frame != null) {
            frame.dispose();
        }
        if (bitmap.isError()) {
            return;
        }
        if (width == 0) {
            width = bitmap.getWidth();
        }
        if (height == 0) {
            height = bitmap.getHeight();
        }
        // Pre-filled so that any pixel the grab does not write is printed as white.
        int[] pixels = new int[width * height];
        for (int i = 0; i < width * height; i++) {
            pixels[i] = -1; // white
        }
        PixelGrabber pg = new PixelGrabber(bitmap.getImage(), 0, 0, width, height,
                pixels, 0, width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            return;
        }
        bitmapImpl(pixels, width, height, align);
    }

    private native void bitmapImpl(int[] bits, int width, int height, int align);

    public native void barcode(String data, int type, int width, int height,
            String text);

    public native void endOfJob();

    public native void command(String cmd);

    native int createFont(String name, int style, int height, boolean underline);

    native void selectFont(int font);

    native void disposeFont(int font);

    /**
     * Builds a key from the current font and underline flag. An equal cached key reuses its native
     * handle; otherwise the key itself gets a new handle and is stored. For example, turning on
     * underline for 12-point monospaced adds a second entry next to the plain one.
     */
    private void selectFont() {
        FontData key = new FontData(currentFont.getName(),
                currentFont.getStyle(), currentFont.getSize(), underlined);
        FontData font = (FontData) fonts.get(key);
        if (font == null) {
            font = key;
            font.initialize();
            fonts.put(key, font);
        }
        font.select();
    }

    /**
     * An inner class, because createFont, selectFont and disposeFont are native methods of the
     * enclosing printer. equals and hashCode leave out the handle, so a new, uninitialised key
     * matches a cached entry.
     */
    public class FontData implements Removable {
        private String name;
        private int style;
        private int size;
        private boolean underlined;
        private int handle;

        public FontData(String name, int style, int size, boolean underlined) {
            this.name = name;
            this.style = style;
            this.size = size;
            this.underlined = underlined;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof FontData)) {
                return false;
            }
            FontData another = (FontData) obj;
            return name.equals(another.name) && style == another.style
                    && size == another.size
                    && underlined == another.underlined;
        }

        public int hashCode() {
            // The two different underline constants make the flag change the hash, and equal
            // objects always give equal hashes.
            return name.hashCode() ^ style ^ size
                    ^ (underlined ? 0x1234 : 0x4321);
        }

        public void remove(Object key) {
            dispose();
        }

        void initialize() {
            handle = createFont(name, style, size, underlined);
        }

        void select() {
            selectFont(handle);
        }

        void dispose() {
            disposeFont(handle);
        }
    }
}
