/*
 * Opens one image window per file named on the command line, per file matched by a simple name.ext
 * wildcard, or per file chosen in a load dialog. Files ending in ".bmp" are decoded by
 * WindowsBitmap, and others go through the AWT toolkit. A MediaTracker waits for the full image
 * before its size is read and the frame is built. A canvas draws the image either stretched to
 * fill or fitted with its aspect ratio kept, and a popup menu offers New, Print, Close and a
 * Scaled toggle. The static count and the loading flag decide when closing a window ends the
 * process.
 */
package uk.co.calvanex.util.programs;

import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;

import uk.co.calvanex.util.config.WindowsBitmap;

public class ImagView extends Frame {
    private static int     count = 0;
    private static String  wildPrefix;
    private static String  wildSuffix;
    private static volatile boolean loading = false;
    
    public static void main ( String[] args ) {
        if (args.length == 0) new ImagView(null).display();
        else {
            loading = true;
            for (int i=0; i<args.length; i++)
                if ((new File(args[i])).exists())
                    new ImagView(args[i]).display();
                else if (args[i].indexOf('*')>=0) {
                    String[] list = expand(args[i]);
                    for (int j=0; j<list.length; j++)
                        new ImagView(list[j]).display();
                }
            loading = false;
            // Failed windows never exit while loading is set, so if none stayed open the process
            // ends here.
            if (count==0) System.exit(0);
        }
    }
    
    /**
     * The pattern is split at its last dot into wildPrefix and wildSuffix, which the filter reads.
     * Each part matches only when it is "*" or equals the name's part ignoring case, so "*.gif"
     * keeps "logo.GIF", while "a*.gif" matches only the literal name.
     */
    private static String[] expand ( String name ) {
        try {
            File   file = new File(name);
            String n    = file.getName();
            String d    = file.getParent();
            int  i = n.lastIndexOf('.');
            if (i == -1) {
                wildPrefix = n;
                wildSuffix = null;
            } else {
                wildPrefix = n.substring(0,i);
                wildSuffix = n.substring(i+1);
            }
            // A pattern with no directory part has no parent, so the current directory is listed.
            File dir = new File(d==null?".":d);
            String[] list = dir.list ( new FilenameFilter ( ) {
                public boolean accept ( File dir, String name ) {
                    String prefix;
                    String suffix;
                    int i = name.lastIndexOf('.');
                    if (i == -1) {
                        prefix = name;
                        suffix = null;
                    } else {
                        prefix = name.substring(0,i);
                        suffix = name.substring(i+1);
                    }
                    if (wildPrefix.equals("*") || wildPrefix.equalsIgnoreCase(prefix)) {
                        if (wildSuffix == null) {
                            return suffix == null;
                        } else if (suffix == null) {
                            return wildSuffix == null;
                        } else if (wildSuffix.equals("*") || wildSuffix.equalsIgnoreCase(suffix)) {
                            return true;
                        }
                    }
                    return false;
                }
            } );
            for (i=0; i<list.length; i++)
                list[i] = (new File(dir,list[i])).getPath();
            return list;
        } catch (Exception e) {
            String[] list = new String[0];
            return list;
        }
    }
    
    private String   filename;
    private PopupMenu popupMenu;
    /**
     * Starts true so the first update clears the background; it is set again whenever the drawn
     * area may shrink.
     */
    boolean          clear  = true;
    int              iwidth;
    int              iheight;
    /**
     * True stretches the image to the whole canvas; false keeps its aspect ratio.
     */
    boolean          scaled;
    Canvas           canvas;
    Image            image;
    
    ImagView ( String filename ) {
        this.filename = filename;
    }
    
    void display ( ) {
        // Counted first, so every early terminate balances this increment.
        count++;
        
        popupMenu = new PopupMenu ( );
        MenuItem       newitem    = new MenuItem("New");
        popupMenu.add(newitem);
        MenuItem       printitem  = new MenuItem("Print");
        popupMenu.add(printitem);
        MenuItem       closeitem  = new MenuItem("Close");
        popupMenu.add(closeitem);
        popupMenu.addSeparator();
        CheckboxMenuItem stretchitem = new CheckboxMenuItem("Scaled");
        popupMenu.add(stretchitem);
        
        newitem.addActionListener ( new ActionListener ( ) {
            public void actionPerformed ( ActionEvent e ) {
                new ImagView(null).display();
            }
        });
        printitem.addActionListener ( new ActionListener ( ) {
            public void actionPerformed ( ActionEvent e ) {
                ImagView.this.print();
            }
        });
        closeitem.addActionListener ( new ActionListener ( ) {
            public void actionPerformed ( ActionEvent e ) {
                setVisible(false);
                dispose();
                if (--count==0 && !loading) System.exit(0);
            }
        });
        stretchitem.addItemListener ( new ItemListener ( ) {
            public void itemStateChanged ( ItemEvent e ) {
                // Switching modes can leave pixels from a larger earlier drawing, so the next
                // update is told to clear first.
                scaled = e.getStateChange() == ItemEvent.SELECTED;
                clear  = true;
                canvas.repaint();
            }
        });
        
        if (filename == null) {
            FileDialog fd = new FileDialog(this, "ImagView", FileDialog.LOAD);
            fd.pack();
            fd.show();
            // A null name means the dialog was cancelled, so the frame is discarded unshown.
            if (null==(filename=fd.getFile())) {
                terminate();
                return;
            }
            filename = fd.getDirectory()+filename;
        }
        
        addWindowListener ( new WindowAdapter ( ) {
            public void windowClosing ( WindowEvent e ) {
                terminate();
            }
        });
        
        // The test is case-sensitive, so "PHOTO.BMP" goes through the toolkit path instead.
        if (filename.endsWith(".bmp"))
            try {
                image = WindowsBitmap.getBmpImage(getToolkit(),filename);
            } catch ( FileNotFoundException e ) {
                terminate();
                return;
            }
        else
            image = getToolkit().getImage(filename);
        
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image,0);
        try {
            // Blocks until the image finishes loading or fails; an interrupt only stops the wait
            // early.
            tracker.waitForAll();
        } catch (InterruptedException e) {}
        if (tracker.isErrorAny()) {
            terminate();
            return;
        }
        
        // Read only after the tracker finished without error, so the image's real size is used for
        // layout and printing.
        iwidth  = image.getWidth (this);
        iheight = image.getHeight(this);
        
        canvas = new Canvas ( ) {
            // The preferred size is the image's natural size, so pack opens the window at full
            // scale.
            public Dimension getPreferredSize ( ) {
                return new Dimension(iwidth, iheight);
            }
            
            // Skipping super.update avoids an extra background clear on ordinary repaints. clear
            // is reset after every update, so only the first update after a mode or layout change
            // erases first.
            public void update ( Graphics g ) {
                if (clear)
                    super.update(g);
                else
                    paint(g);
                clear = false;
            }
            
            public void paint ( Graphics g ) {
                Dimension size = getSize();
                if (scaled) {
                    g.drawImage(image, 0, 0, size.width, size.height, Color.white, this);
                } else {
                    // Fit mode uses the smaller of the two ratios so the whole image shows: a 400
                    // by 200 image in a 300 by 300 canvas gives 0.75 and 1.5, and is drawn 300 by
                    // 150.
                    double wp = (double)size.width/iwidth;
                    double hp = (double)size.height/iheight;
                    double p  = Math.min(wp,hp);
                    g.drawImage(image, 0, 0, (int)(iwidth*p), (int)(iheight*p), Color.white, this);
                }
            }
            
            // Layout changes such as a resize come through here, marking the next update to clear
            // and asking for a repaint.
            public void invalidate ( ) {
                clear  = true;
                repaint();
            }
            
            protected void processMouseEvent ( MouseEvent e ) {
                // Depending on the platform, the popup trigger may arrive on press or on release,
                // so every mouse event is checked before normal handling.
                if (e.isPopupTrigger())
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                super.processMouseEvent(e);
            }
        };
        add("Center", canvas);
        setTitle(filename);
        setIconImage(image.getScaledInstance(32,32,Image.SCALE_FAST));
        
        // x keeps growing by 24 while y wraps every five windows, so the sixth open window sits at
        // (120, 0).
        setLocation((count-1)*24, (count-1)*24 % 120);
        
        // The popup is attached to the canvas so that show can place it over the canvas.
        canvas.add(popupMenu);
        // An empty listener enables mouse events so the popup trigger is seen.
        canvas.addMouseListener(new MouseAdapter ( ) {
        });
        
        pack();
        setVisible(true);
    }
    
    /**
     * Works in sixteenths with integer arithmetic to fit the page without distortion, then centres
     * the image. A 300 by 100 image on a 600 by 800 page gives scales 32 and 128; the smaller, 32,
     * draws it at 600 by 200 at (0, 300). A null job means the print dialog was cancelled.
     */
    void print ( ) {
        PrintJob printJob = getToolkit().getPrintJob(this,filename,null);
        if (printJob != null) {
            Dimension dim = printJob.getPageDimension();
            int width     = image.getWidth(this);
            int height    = image.getHeight(this);
            int wScale    = dim.width  * 16 / width;
            int hScale    = dim.height * 16 / height;
            int scale     = wScale < hScale ? wScale : hScale;
            width         = width  * scale / 16;
            height        = height * scale / 16;
            Graphics g    = printJob.getGraphics();
            g.drawImage(image, (dim.width-width)/2, (dim.height-height)/2, width, height, this);
            g.dispose();
            printJob.end();
        }
    }
    
    /**
     * Shared by window closing and every failure path in display; exits only when the count
     * reaches zero and main has finished loading.
     */
    void terminate ( ) {
        setVisible(false);
        dispose();
        if (--count==0 && !loading) System.exit(0);
    }
}
