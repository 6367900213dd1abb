/*
 * Shows 256 consecutive char values, starting at offset, in a 16 by 16 grid. The glyphs are drawn
 * in the font named on the command line, or in "monospaced" with no arguments, with one window per
 * name. The five buttons move offset by 0x1000 or 0x100 in either direction or reset it, and the
 * corner label then shows the new offset. Symbol reads offset each time it paints, and closing any
 * one window exits the whole process.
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

import uk.co.calvanex.util.Sprint;

public class FontView extends Frame implements ActionListener {
    private Button[] buttons = {new Button("--"), new Button("-"), new Button("0"), new Button("+"), new Button("++")};
    private Label    corner  = new Label("0000");
    private Symbol   symbols = new Symbol();
    private String   name;
    /**
     * Always a multiple of 0x100 between 0x0000 and 0xff00, so the last cell, offset+0xff, never
     * passes 0xffff.
     */
    int              offset  = 0;
    
    public static void main ( String[] args ) {
        if (args.length==0)
            new FontView("monospaced").display();
        else for (int i=0; i<args.length; i++)
            new FontView(args[i]).display();
    }
    
    private FontView ( String name ) {
        this.name = name;
    }
    
    private void display ( ) {
        Panel top    = new Panel();
        Panel side   = new Panel();
        Panel bottom = new Panel();
        
        setTitle(name);
        setFont(new Font(name,Font.PLAIN,12));
        
        top.setLayout(new GridLayout(1,17));
        top.add(corner);
        for (int i=0; i<16;   i++)
            top.add(new Label(Sprint.f("%02x", new Integer(i))));
        
        side.setLayout(new GridLayout(16,1));
        for (int i=0; i<16;   i++)
            side.add(new Label(Sprint.f("  %02x", new Integer(i*16))));
        
        bottom.setLayout(new FlowLayout());
        for (int i=0; i<buttons.length; i++) {
            bottom.add(buttons[i]);
            buttons[i].addActionListener(this);
        }
        
        setLayout(new BorderLayout());
        add("North", top);
        add("West",  side);
        add("South", bottom);
        add("Center", symbols);
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
                System.exit(0);
            }
        });
        
        pack();
        setVisible(true);
    }
    
    public void actionPerformed ( ActionEvent e ) {
        Object source = e.getSource();
        // Each button is found by its index in the array, so the order of the buttons array fixes
        // which step each label performs.
        for (int i=0; i<buttons.length; i++) {
            if (source.equals(buttons[i])) {
                switch (i) {
                    // Adding 0xf000 modulo 0x10000 steps back 0x1000 with wraparound, so 0x0000
                    // becomes 0xf000; adding 0xff00 below likewise steps back 0x100.
                    case 0: offset = (offset+0xf000)%0x10000; break;
                    case 1: offset = (offset+0xff00)%0x10000; break;
                    case 2: offset = 0;                       break;
                    case 3: offset = (offset+0x0100)%0x10000; break;
                    case 4: offset = (offset+0x1000)%0x10000; break;
                }
            }
        }
        symbols.repaint();
        corner.setText(Sprint.f("%04x", new Integer(offset)));
    }
    
    public class Symbol extends Component {
        public void paint ( Graphics g ) {
            Dimension size = getSize();
            char[] c = new char[1];
            // Each cell is one sixteenth of the component, with the baseline one font height below
            // the cell top.
            int x = size.width/16;
            int y = size.height/16;
            int h = g.getFontMetrics().getHeight();
            
            for (int i=0; i<16; i++) {
                for (int j=0; j<16; j++) {
                    // Row i and column j show offset+i*16+j, so with offset 0x0100, row 2, column
                    // 3 shows char 0x0123.
                    c[0] = (char)(FontView.this.offset+i*16+j);
                    g.drawChars(c,0,1,x*j,y*i+h);
                }
            }
        }
    }
}
