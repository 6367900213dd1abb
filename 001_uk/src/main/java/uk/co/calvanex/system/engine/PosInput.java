/*
 * AWT text input whose key events pass through preprocessKeyEvent and are then queued on the
 * device manager. The constructor wraps the field from componentFactory, by default the inner
 * PosTextField. That field forwards its own key events to the outer listener methods and pins the
 * caret to the end of the text after a mouse click. setLength can resize the input to fit a new
 * length when autoResize is on, and gaining focus registers the input with the display interface.
 */
package uk.co.calvanex.system.engine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class PosInput extends BasicPosInput implements KeyListener
{
    private final static boolean useTextArea = false;

    /**
     * Off by default, in which case setLength leaves the bounds alone.
     */
    private boolean             autoResize = false;

    public PosInput()
    {
        // Initialize the component
        component = componentFactory();
        setLayout(new BorderLayout());
        add("Center",component);
        component.addKeyListener(this);
        ((TextComponent)component).setEditable(true);
        focusDefault = true;
    }

    /*****************/
    /* Beans Methods */
    /*****************/

    public boolean getAutoResize()
    {
        return autoResize;
    }

    public void setAutoResize(boolean newValue)
    {
        autoResize = newValue;
    }

    /**************************/
    /* BasicPosInput Methods */
    /**************************/

    public void setLength(int newLength)
    {
        // The right edge stays fixed: with bounds at x 100 and width 200 and a preferred width of
        // 120, the new bounds start at x 180 with width 120.
        if (autoResize) {
            Dimension   dim = ((TextField)component).getPreferredSize(newLength);
            Rectangle   rect = getBounds();
            setBounds(rect.x+rect.width-dim.width,rect.y,dim.width,rect.height);
            validate();
        }
    }

    /*************************/
    /* KeyListener Interface */
    /*************************/

    public void keyPressed(KeyEvent e)
    {
        // A true result from preprocessKeyEvent means the event is already dealt with and is not
        // queued.
        if (preprocessKeyEvent(e)) {
            return;
        }
        // Enter is consumed so the text field does not act on it, but it is still queued below.
        if (e.getKeyChar() == '\n') {
            e.consume();
        }
        deviceManager().queueKeyEvent(e);
    }

    public void keyTyped(KeyEvent e)
    {
        if (preprocessKeyEvent(e)) {
            return;
        }
        deviceManager().queueKeyEvent(e);
    }

    public void keyReleased(KeyEvent e)
    {
        if (preprocessKeyEvent(e)) {
            return;
        }
        deviceManager().queueKeyEvent(e);
    }

    /***************************/
    /* FocusListener Interface */
    /***************************/

    public void focusGained(FocusEvent e)
    {
        super.focusGained(e);
        // Registers this input with the display interface each time it gains focus.
        displayInterface.addPosInput(this);
    }

    /********************************/
    /* Protected Instance Methods */
    /********************************/

    protected TextComponent componentFactory()
    {
        return new PosTextField();
    }

    /***************************/
    /* Inner Class: PosTextField */
    /***************************/

    public class PosTextField extends TextField implements MouseListener, KeyListener
    {
        public PosTextField()
        {
            addMouseListener(this);
        }

        /******************************/
        /* MouseListener Interface */
        /******************************/

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
        }

        /**
         * After any mouse release, the caret and selection are pulled back to the end of the text,
         * so clicks cannot place the caret or select a range.
         */
        public void mouseReleased(MouseEvent e)
        {
            int     textLength = getText().length();

            if (getCaretPosition()!=textLength || getSelectionStart()!=textLength
            ||  getSelectionEnd()!=textLength) {
                setCaretPosition(textLength);
                setSelectionStart(textLength);
                setSelectionEnd(textLength);
                repaint();
            }
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        /*************************/
        /* KeyListener Interface */
        /*************************/

        public void keyPressed(KeyEvent e)
        {
            PosInput.this.keyPressed(e);
        }

        public void keyTyped(KeyEvent e)
        {
            PosInput.this.keyTyped(e);
        }

        public void keyReleased(KeyEvent e)
        {
            PosInput.this.keyReleased(e);
        }
    }

    /******************************/
    /* Inner Class: FixedTextArea */
    /******************************/

    public static class FixedTextArea extends TextArea
    {
        public FixedTextArea()
        {
            super("",1,1,TextArea.SCROLLBARS_NONE);
        }

        /**
         * Strips every trailing newline, so 12 followed by two newlines comes back as 12.
         */
        public String getText()
        {
            String      s;

            s = super.getText();
            while (s.endsWith("\n")) {
                s = s.substring(0,s.length()-1);
            }
            return s;
        }
    }
}
