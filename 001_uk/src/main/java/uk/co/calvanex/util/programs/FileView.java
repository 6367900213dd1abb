/*
 * Opens one text window per file named on the command line, per file matched by a simple name.ext
 * wildcard pattern, or per file picked in a load dialog when no argument is given. Each window
 * reads every line into a Vector through UnicodeReader and paints the lines in a monospaced font
 * on a canvas inside a scroll pane. The static count tracks open frames. While main is still
 * creating windows, the loading flag stops terminate from exiting, so a file that fails to load
 * does not end the run before later arguments are tried.
 */
package uk.co.calvanex.util.programs;

import java.awt.Canvas;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import uk.co.calvanex.util.config.UnicodeReader;

public class FileView extends Frame {
    private static int    count = 0;
    private static String wildPrefix;
    private static String wildSuffix;
    private static volatile boolean loading = false;
    
    public static void main ( String[] args ) {
        if (args.length == 0) new FileView(null).display();
        else {
            loading = true;
            for (int i=0; i<args.length; i++)
                if ((new File(args[i])).exists())
                    new FileView(args[i]).display();
                else if (args[i].indexOf('*')>=0) {
                    String[] list = expand(args[i]);
                    for (int j=0; j<list.length; j++)
                        new FileView(list[j]).display();
                }
            loading = false;
            // Failed windows never exit while loading is set, so if none stayed open the process
            // ends here.
            if (count==0) System.exit(0);
        }
    }
    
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
                            // A pattern with no dot, such as "*", matches only names that have no
                            // extension either.
                            return suffix == null;
                        } else if (suffix == null) {
                            // Reached only when wildSuffix is non-null, so a name without an
                            // extension is rejected here.
                            return wildSuffix == null;
                        } else if (wildSuffix.equals("*") || wildSuffix.equalsIgnoreCase(suffix)) {
                            return true;
                        }
                    }
                    return false;
                }
            } );
            // Listed names are bare, so each is joined to the directory to give a path that main
            // can open.
            for (i=0; i<list.length; i++)
                list[i] = (new File(dir,list[i])).getPath();
            return list;
        } catch (Exception e) {
            String[] list = new String[0];
            return list;
        }
    }
    
    private String filename;
    
    FileView ( String filename ) {
        this.filename = filename;
    }
    
    void display ( ) {
        final Vector text = new Vector();
        // Counted before anything can fail, so each early terminate balances this increment.
        count++;
        
        MenuBar  menubar  = new MenuBar();
        setMenuBar(menubar);
        Menu     menu     = new Menu("File");
        menubar.add(menu);
        MenuItem newitem  = new MenuItem("New");
        menu.add(newitem);
        MenuItem closeitem = new MenuItem("Close");
        menu.add(closeitem);
        
        newitem.addActionListener ( new ActionListener ( ) {
            public void actionPerformed ( ActionEvent ev ) {
                new FileView(null).display();
            }
        });
        closeitem.addActionListener ( new ActionListener ( ) {
            public void actionPerformed ( ActionEvent ev ) {
                setVisible(false);
                dispose();
                // Same closing steps as terminate: once loading is clear, closing the last frame
                // ends the process.
                if (--count==0 && !loading) System.exit(0);
            }
        });
        
        // The dialog is modal, so show blocks until it closes; a null file name means the user
        // cancelled, and the frame is torn down without ever being shown.
        if (filename == null) {
            FileDialog fd = new FileDialog(this, "FileView", FileDialog.LOAD);
            fd.pack();
            fd.show();
            if (null==(filename=fd.getFile())) {
                terminate();
                return;
            }
            // getFile gives only the name, so the chosen directory is prepended.
            filename = fd.getDirectory()+filename;
        }
        
        addWindowListener ( new WindowAdapter ( ) {
            public void windowClosing ( WindowEvent ev ) {
                terminate();
            }
        });
        
        BufferedReader stream = null;
        try {
            stream = new BufferedReader(new UnicodeReader(new FileInputStream(filename)));
            // readLine drops line terminators, and the whole file is held in memory for painting.
            for (String s; null != (s=stream.readLine()); ) text.addElement(s);
            stream.close();
        } catch ( IOException e ) {
            // On any read error, including a missing file, the stream is closed if it was opened
            // and the window is discarded unshown.
            if (stream != null) try { stream.close(); } catch ( IOException ce ) { }
            terminate();
            return;
        }
        
        final ScrollPane scrollPane = new ScrollPane ( ScrollPane.SCROLLBARS_AS_NEEDED );
        add("Center", scrollPane);
        
        scrollPane.add(new Canvas ( ) {
            Font font = new Font("Monospaced", Font.PLAIN, 12);
            boolean started = false;
            
            // Each line's baseline is the running total of line heights, so line n sits n font
            // heights down; the widest line and the total height are measured in the same pass.
            public void paint ( Graphics g ) {
                FontMetrics fm     = g.getFontMetrics(font);
                int         width  = 0;
                int         height = 0;
                
                g.setFont(font);
                
                for (int i=0; i<text.size(); i++) {
                    height += fm.getHeight();
                    String s = (String)text.elementAt(i);
                    g.drawString(s, 0, height);
                    int w = fm.stringWidth(s);
                    if (width<w) width=w;
                }
                
                // Scrollbar sizes and a 200 by 100 minimum are added so short or narrow files
                // still get a usable window.
                width  += scrollPane.getVScrollbarWidth ( );
                height += scrollPane.getHScrollbarHeight( );
                if (width<200) width=200;
                if (height<100) height=100;
                
                // The text extent is known only once painting has font metrics, so the first paint
                // sizes the scroll pane and re-packs the frame. The flag stops later paints from
                // resizing the window again.
                if (!started) {
                    scrollPane.setSize(width, height);
                    FileView.this.pack();
                    started = true;
                }
            }
        });
        
        setTitle(filename);
        // Windows cascade by the number currently open, so the third open window lands at (48,
        // 48).
        setLocation((count-1)*24, (count-1)*24);
        pack();
        setVisible(true);
    }
    
    void terminate ( ) {
        setVisible(false);
        dispose();
        if (--count==0 && !loading) System.exit(0);
    }
}
