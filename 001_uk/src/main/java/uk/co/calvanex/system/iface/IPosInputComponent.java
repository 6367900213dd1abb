/*
 * A text-entry contract over an AWT component. It covers adding and removing text listeners,
 * getting and setting the text and caret position, selecting all and requesting focus, and
 * getOriginalComponent returns the underlying Component.
 */
package uk.co.calvanex.system.iface;

import java.awt.Component;
import java.awt.event.TextListener;

public interface IPosInputComponent {
    public void addTextListener(TextListener listener);
    public void removeTextListener(TextListener listener);
    public String getText();
    public void setText(String text);
    public int getCaretPosition();
    public void setCaretPosition(int position);
    public void selectAll();
    public Component getOriginalComponent();
    public void requestFocus();
}
