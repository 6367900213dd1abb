/*
 * Draws a 16 by 16 table of the values 0x00 to 0xff under one character encoding: the one named on
 * the command line, or the platform default shown by the file.encoding property. In byte-to-char
 * mode each cell lists the hex char codes that one byte decodes to. In char-to-byte mode each cell
 * lists the hex bytes that one char encodes to. The button flips the byteToChar flag, which the
 * center component reads on every paint, and a static counter shared by all frames ends the
 * process only when the last one closes.
 */
package uk.co.calvanex.util.programs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;

import uk.co.calvanex.util.Sprint;

public class EncodingView extends Frame implements ActionListener {
    Button   button   = new Button ("CharToByte");
    private Label    corner   = new Label  ("BToC");
    boolean  byteToChar = true;
    String   enc;
    private static int openWindows = 0;
    
    public static void main ( String[] args ) {
        // With no arguments one window uses the default encoding; otherwise one window opens per
        // encoding name.
        if (args.length==0)
            new EncodingView().display();
        else for (int i=0; i<args.length; i++)
            new EncodingView(args[i]).display();
    }
    
    private EncodingView ( ) {}
    private EncodingView ( String enc ) {
        this.enc = enc;
    }
    
    private void display ( ) {
        Panel top    = new Panel();
        Panel side   = new Panel();
        Panel bottom = new Panel();
        
        setTitle(enc==null?System.getProperty("file.encoding"):enc);
        setFont(new Font("monospaced",Font.PLAIN,12));
        
        top.setLayout(new GridLayout(1,17));
        top.add(corner);
        for (int i=0; i<16;   i++)
            top.add(new Label(Sprint.f("%02x", new Integer(i))));
        
        side.setLayout(new GridLayout(16,1));
        for (int i=0; i<16;   i++)
            side.add(new Label(Sprint.f("  %02x", new Integer(i*16))));
        
        bottom.setLayout(new FlowLayout());
        bottom.add(button);
        button.addActionListener(this);
        
        setLayout(new BorderLayout());
        add("North", top);
        add("West",  side);
        add("South", bottom);
        
        add("Center", new Component ( ) {
            public void paint ( Graphics g ) {
                try {
                    Dimension size = getSize();
                    // Each cell is one sixteenth of the component, and the baseline sits one font
                    // height below the cell top so the text falls inside the cell.
                    int x = size.width/16;
                    int y = size.height/16;
                    int h = g.getFontMetrics().getHeight();
                    
                    for (int i=0; i<16; i++) {
                        for (int j=0; j<16; j++) {
                            String s1 = new String();
                            if (byteToChar) {
                                byte[] b0 = new byte[1];
                                // Row i and column j give the value i*16+j, so row 4, column 1 is
                                // 0x41.
                                b0[0] = (byte)(i*16+j);
                                // A null enc decodes with the platform default charset; an unknown
                                // name throws, and the catch below draws only an error line
                                // instead of the grid.
                                String s0 = (enc==null) ? (new String(b0)) : new String(b0,enc);
                                for (int k=0; k<s0.length(); k++)
                                    s1 += Sprint.f("%04x ", new Integer(s0.charAt(k)));
                                g.drawString(s1, x*j, y*i+h);
                            } else {
                                char[] c0 = new char[1];
                                c0[0] = (char)(i*16+j);
                                String s0 = new String(c0);
                                byte[] b0 = (enc==null) ? s0.getBytes() : s0.getBytes(enc);
                                for (int k=0; k<b0.length; k++)
                                    s1 += Sprint.f("%02x ", new Integer(b0[k]&0xff));
                            }
                            g.drawString(s1, x*j, y*i+h);
                        }
                    }
                } catch ( UnsupportedEncodingException e ) {
                    g.drawString("Unsupported encoding: " + enc, 0, g.getFontMetrics().getHeight());
                }
            }
        });
        
        // The counter is static and is also decremented from the window-closing handler, so both
        // changes lock on the class object.
        synchronized (EncodingView.class) {
            openWindows++;
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
                synchronized (EncodingView.class) {
                    // With three encodings open, the first two closings leave the count at 2 and
                    // then 1, and only the third reaches 0 and exits.
                    if (--openWindows > 0)
                        return;
                }
                System.exit(0);
            }
        });
        
        pack();
        setVisible(true);
    }
    
    /**
     * The button label names the mode a press will switch to, while the corner label names the
     * current mode; repainting the frame redraws the grid from the new flag.
     */
    public void actionPerformed ( ActionEvent e ) {
        if (byteToChar) {
            button.setLabel("ByteToChar");
            corner.setText("CToB");
            byteToChar = false;
        } else {
            button.setLabel("CharToByte");
            corner.setText("BToC");
            byteToChar = true;
        }
        repaint();
    }
}
