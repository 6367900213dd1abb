package uk.co.calvanex.system.jpos.herbert;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import jpos.JposException;

/**
 * Handles POS key and mouse input for the scale, and can send it zero and test requests.
 */
public interface IKeyboardHandler {
    
    // Like Component methods
    public void start() throws JposException;
    public void stop() throws JposException;
    
    public boolean processPOSKeyEvent(int keyCode, int keyState);
    
    // SOME UTIL methods
    public boolean mouseInArea(MouseEvent me, Rectangle rect);
    /**
     * Parses a rectangle from text for use with mouseInArea.
     */
    public Rectangle parseMouseArea(String recStr);
    
    // TO COMMUNICATE IN VARIOUS WAYS WITH THE SCALE / HANDLER
    public void doZero();
    public void doTest();
    
}
