/*
 * Swing text input whose key events are preprocessed and then placed on the static InputQueue. The
 * inner PosTextField keeps the caret at the end of the text, never reports holding focus, keeps
 * the focus traversal keys and takes its opacity from the outer opaque flag. getComponent exposes
 * the field through JTextComponentWrapper, which adapts a JTextComponent to IPosInputComponent.
 */
package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import uk.co.calvanex.system.iface.IPosInputComponent;
import uk.co.calvanex.system.util.InputQueue;

public class PosInputSwing extends BasicPosInput implements KeyListener
{
    /**
     * Read by PosTextField.isOpaque, so changing it changes whether the field paints its own
     * background.
     */
    private boolean             opaque = true;

    public PosInputSwing()
    {
        // Initialize the component
        component = componentFactory();
        transparent = true;
        component.addKeyListener(this);
        ((JTextComponent)component).setEditable(true);
        focusDefault = true;
    }

    /******************************/
    /* BasicPosInput Interface */
    /******************************/

    public IPosInputComponent getComponent()
    {
        // A new wrapper is made on each call around the same field.
        return new JTextComponentWrapper((JTextComponent)component);
    }

    /*************************/
    /* KeyListener Interface */
    /*************************/

    public void keyPressed(KeyEvent e)
    {
        // Events handled by preprocessKeyEvent are not queued.
        if (preprocessKeyEvent(e)) {
            return;
        }
        InputQueue.queueKeyEvent(e);
    }

    public void keyTyped(KeyEvent e)
    {
        if (preprocessKeyEvent(e)) {
            return;
        }
        InputQueue.queueKeyEvent(e);
    }

    public void keyReleased(KeyEvent e)
    {
        if (preprocessKeyEvent(e)) {
            return;
        }
        InputQueue.queueKeyEvent(e);
    }

    /********************************/
    /* Protected Instance Methods */
    /********************************/

    protected JTextComponent componentFactory()
    {
        return new PosTextField();
    }

    public boolean getOpaque()
    {
        return opaque;
    }

    public void setOpaque(boolean newValue)
    {
        opaque = newValue;
    }

    /***************************/
    /* Inner Class: PosTextField */
    /***************************/

    public class PosTextField extends JTextField implements CaretListener, KeyListener
    {
        public PosTextField()
        {
            addCaretListener(this);
        }

        /*****************************/
        /* Component Implementation */
        /*****************************/

        public boolean hasFocus()
        {
            return false;  // Never report having the focus
        }

        public boolean isManagingFocus()
        {
            return true;  // Keep focus traversal keys in this component
        }

        public void requestFocus()
        {
            // Only take the focus while the owning input is enabled
            if (PosInputSwing.this.isEnabled()) {
                super.requestFocus();
            }
        }

        /**************************/
        /* CaretListener Interface */
        /**************************/

        public void caretUpdate(CaretEvent e)
        {
            // Every caret move is undone by putting the caret and selection back at the end. These
            // calls fire caretUpdate again, but the check then fails and the recursion stops.
            int     textLength = getText().length();

            if (getCaretPosition()!=textLength || getSelectionStart()!=textLength
            ||  getSelectionEnd()!=textLength) {
                setCaretPosition(textLength);
                setSelectionStart(textLength);
                setSelectionEnd(textLength);
                repaint();
            }
        }

        /*************************/
        /* KeyListener Interface */
        /*************************/

        public void keyPressed(KeyEvent e)
        {
            PosInputSwing.this.keyPressed(e);
        }

        public void keyTyped(KeyEvent e)
        {
            PosInputSwing.this.keyTyped(e);
        }

        public void keyReleased(KeyEvent e)
        {
            PosInputSwing.this.keyReleased(e);
        }

        /***********************/
        /* Overridden Methods */
        /***********************/

        public boolean isOpaque()
        {
            // Opacity follows the outer input's flag, so setOpaque on the input controls the
            // field.
            return PosInputSwing.this.getOpaque();
        }
    }

    /******************************/
    /* Inner Class: JTextComponentWrapper */
    /******************************/

    public static class JTextComponentWrapper implements IPosInputComponent
    {
        /**
         * The wrapped field; every call is forwarded to it.
         */
        private JTextComponent      comp;

        public JTextComponentWrapper(JTextComponent comp)
        {
            this.comp = comp;
        }

        /**********************************/
        /* IPosInputComponent Interface */
        /**********************************/

        public void addTextListener(TextListener l)
        {
        }

        /**
         * Text listeners are neither added nor removed, so text changes are not reported through
         * this wrapper.
         */
        public void removeTextListener(TextListener l)
        {
        }

        public String getText()
        {
            return comp.getText();
        }

        public void setText(String text)
        {
            comp.setText(text);
        }

        public int getCaretPosition()
        {
            return comp.getCaretPosition();
        }

        public void setCaretPosition(int caretPosition)
        {
            // Move the caret and repaint the area inside the insets
            comp.setCaretPosition(caretPosition);
            // Only the area inside the border is repainted; for example, a size of 100 by 30 with
            // insets of 2 on each side repaints 96 by 26 starting at 2,2.
            Insets      insets = comp.getInsets();
            Dimension   size = comp.getSize();
            comp.repaint(
                insets.left,insets.top,
                size.width-(insets.left+insets.right),
                size.height-(insets.top+insets.bottom));
        }

        public void selectAll()
        {
            comp.selectAll();

            // Make the selection and caret visible straight away
            String text = getText();
            // With empty or null text there is nothing to highlight, so the caret is left as it
            // is.
            if (text != null && text.length() > 0) {
                comp.getCaret().setSelectionVisible(true);
                comp.getCaret().setVisible(true);
            }
        }

        public Component getOriginalComponent()
        {
            return comp;
        }

        public void requestFocus()
        {
            // Disabled fields are not given focus.
            if (comp.isEnabled()) {
                comp.requestFocus();
            }
        }
    }
}
