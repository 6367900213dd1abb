package uk.co.calvanex.util.config;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import uk.co.calvanex.util.DebugThread;

/**
* An image that is guaranteed to be loaded and ready for use. Also an 
* image that can be read from a serialised config file.
*/
public class Bitmap implements Runnable, Serializable {
    /**
     * Written ahead of the pixel data. readObject rejects any stream where this value differs.
     */
    private static final int SERIAL_VERSION = 1;

    /**
     * Transient because the image itself is not written. writeObject stores its pixels instead,
     * and readObject rebuilds the image from them.
     */
    private transient Image image;
    /**
     * Serialised with the default fields because readObject needs it to create the rebuilt image.
     */
    private Component comp;
    private transient MediaTracker tracker;
    private boolean error;

    /**
    * Constructor.
    * @param image Image to place into a Bitmap.
    * @param comp Component on which to display the image.
    */
    public Bitmap(Image image, Component comp) {
        this.image = image;
        this.comp = comp;
        tracker = new MediaTracker(comp);
        tracker.addImage(image, 0);

        // The tracker lock is taken before the thread starts, so the thread's notify cannot run
        // until wait has released the lock. The wake-up is therefore not missed.
        synchronized (tracker) {
            new DebugThread(this).start();

            try {
                tracker.wait();
            } catch (InterruptedException doNothing) {
            }
        }
    }

    /**
    * Get the image in the bitmap.
    * @return Image in the bitmap.
    */
    public Image getImage() {
        // This method is not synchronized, so unlike the other accessors it does not wait for
        // loading to finish.
        return image;
    }

    /**
    * Were any errors detected loading the image?
    * @return True if errors detected.
    */
    public synchronized boolean isError() {
        return error;
    }

    /**
    * Get the image width.
    * @return Image width.
    */
    public synchronized int getWidth() {
        return image.getWidth(comp);
    }

    /**
    * Get the image height.
    * @return Image height.
    */
    public synchronized int getHeight() {
        return image.getHeight(comp);
    }

    /**
    * Draw image.
    * @param g Graphics context to draw into
    * @param x X coordinate of top-left hand corner
    * @param y Y coordinate of top-left hand corner
    * @param width Width of displayed image.
    * @param height Height of displayed image.
    * @param observer An object that is notified of any changes in the image.
    */
    public synchronized void drawImage(Graphics g, int x, int y,
                                       int width, int height,
                                       ImageObserver observer) {

        g.drawImage(image, x, y, width, height, observer);
    }

    /**
    * Draw an image.
    * @param g Graphics context to draw into
    * @param x X coordinate of top-left hand corner
    * @param y Y coordinate of top-left hand corner
    * @param observer An object that is notified of any changes in the image.
    */
    public synchronized void drawImage(Graphics g, int x, int y,
                                       ImageObserver observer) {
        g.drawImage(image, x, y, observer);
    }

    /**
    * Thread loads an image.
    */
    public synchronized void run() {
        // The whole method holds this object's lock, so every synchronized accessor blocks until
        // loading ends. The constructor waits on the tracker, so it is released first.
        synchronized (tracker) {
            tracker.notify();
        }

        try {
            tracker.waitForAll();
            // error is also set when the load is interrupted.
            error = tracker.isErrorAny();
        } catch (InterruptedException e) {
            error = true;
        }

        // Dropped once loading is over, because the tracker is only used here.
        tracker = null;
        notify();
    }

    /**
    * Write image data to a serialised file. Since java has no way of saving
    * an image 'all' we can do is save the pixel data.
    * @param out ObjectOutputStream to write to
    */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        try {
            // Forcing default RGB makes each int one ARGB pixel, which matches MemoryImageSource's
            // default colour model on read.
            PixelGrabber pg = new PixelGrabber(image,
                                               0, 0, getWidth(), getHeight(),
                                               true);
            pg.grabPixels();
            // These writes must stay in the same order as the reads in readObject.
            out.writeInt(SERIAL_VERSION);
            out.writeInt(pg.getWidth());
            out.writeInt(pg.getHeight());
            out.writeObject(pg.getPixels());
        } catch (InterruptedException e) {
            // Interrupted: no pixel data is written, so the stream is failed.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while grabbing"
                                             + " Bitmap pixels");
        }
    }

    /**
    * Read image data from a serialised file.
    * @param in ObjectInputStream to read from
    */
    private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        int version = in.readInt();
        if (version != SERIAL_VERSION)
            throw new InvalidObjectException("Serial file contains wrong"
                                             + " version of Bitmap");
        int width = in.readInt();
        int height = in.readInt();
        int[] pixels = (int[]) in.readObject();
        // The scan width equals the image width, so rows are packed back to back. For example, a
        // 4x3 image is 12 ints and row 2 starts at index 8.
        MemoryImageSource mis
            = new MemoryImageSource(width, height, pixels, 0, width);
        image = comp.createImage(mis);
    }
}
