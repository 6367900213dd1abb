package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.InputQueue;

/**
 * Base class for all scaled indicators.
 */
public abstract class BasicIndicator extends ScaledIndicator
{
    // Property fields
    
    protected String label = null;

    protected String imageFile = null;
    
    protected int minVisibility= 0;
    
    protected int maxVisibility= 100;

    protected int factor = 0;

    protected int threshold = 50;

    protected String keyChar = null; 

    protected int keyCode = 0;
    
    protected int modifiers = 0; 

    protected String eventName = null;

    /** Property label getter. */
    public String getLabel()
    {
        return label;
    }

    /** Property label setter. */
    public void setLabel(String value)
    {
        label = value;
    }

    /** Property image file getter. */
    public String getImageFile()
    {
        return imageFile;
    }

    /** Property image file name setter. */
    public void setImageFile(String value)
    {
        imageFile = value;
    }

    /** Property minVisibility getter. */
    public int getMinVisibility()
    {
        return minVisibility;
    }

    /** Property minimum visibility setter. */
    public void setMinVisibility(int value)
    {
        minVisibility= value;
        if (minVisibility < 0)
            minVisibility= 0;
        if (minVisibility > 100)
            minVisibility= 100;
    }

    /** Property maximum visibility getter. */
    public int getMaxVisibility()
    {
        return maxVisibility;
    }

    /** Property maximum visibility setter. */
    public void setMaxVisibility(int value)
    {
        maxVisibility= value;
        if (maxVisibility < 0)
            maxVisibility= 0;
        if (maxVisibility > 100)
            maxVisibility= 100;
    }

    /** Property threshold getter. */
    public int getThreshold()
    {
        return threshold;
    }

    /** 
     * Property threshold setter.
     * Input events will be enabled only if the indicator is 
     * "on" by this percentage. 
     */
    public void setThreshold(int threshold)
    {
        this.threshold = threshold;
    }

    /** Property corresponding key character getter. */
    public String getKeyChar()
    {
        return keyChar;
    }

    /** Property corresponding key characters setter. */
    public void setKeyChar(String value)
    {
        keyChar = value;
    }

    /** Property corresponding key code getter. */
    public int getKeyCode()
    {
        return keyCode;
    }

    /** Property corresponding key code setter. */
    public void setKeyCode(int value)
    {
        keyCode = value;
    }

    /** Property corresponding key shift flag getter. */
    public boolean getKeyCodeShift()
    {
        return (modifiers & InputEvent.SHIFT_MASK) != 0;
    }

    /** Property corresponding key shift flag setter. */
    public void setKeyCodeShift(boolean value)
    {
        if(value)
            modifiers |= InputEvent.SHIFT_MASK;
        else
            modifiers &= ~InputEvent.SHIFT_MASK;
    }

    /** Property corresponding key ctrl flag getter. */
    public boolean getKeyCodeCtrl()
    {
        return (modifiers & InputEvent.CTRL_MASK) != 0;
    }

    /** Property corresponding key ctrl flag setter. */
    public void setKeyCodeCtrl(boolean value)
    {
        if(value)
            modifiers |= InputEvent.CTRL_MASK;
        else
            modifiers &= ~InputEvent.CTRL_MASK;
    }

    /** Property corresponding key alt flag getter. */
    public boolean getKeyCodeAlt()
    {
        return (modifiers & InputEvent.ALT_MASK) != 0;
    }

    /** Property corresponding key alt flag setter. */
    public void setKeyCodeAlt(boolean value)
    {
        if(value)
            modifiers |= InputEvent.ALT_MASK;
        else
            modifiers &= ~InputEvent.ALT_MASK;
    }

    /** Property corresponding key meta flag getter. */
    public boolean getKeyCodeMeta()
    {
        return (modifiers & InputEvent.META_MASK) != 0;
    }

    /** Property corresponding key meta flag setter. */
    public void setKeyCodeMeta(boolean value)
    {
        if(value)
            modifiers |= InputEvent.META_MASK;
        else
            modifiers &= ~InputEvent.META_MASK;
    }

    /** Property corresponding function key getter. */
    public int getFunctionKey()
    {
        if(eventName == null || !eventName.startsWith(""))
            return 0;
        try {
            return Integer.parseInt(eventName.substring(1)); 
        } catch(NumberFormatException ex) {
            return 0; 
        }
    }

    /** Property corresponding function key setter. */
    public void setFunctionKey(int value)
    {
        eventName = "" + value;
    }

    /** Property corresponding event name getter. */
    public String getEventName()
    {
        return eventName;        
    }

    /** Property corresponding event name setter. */
    public void setEventName(String value)
    {
        eventName = value;
    }

    protected void notification(Object fieldValue)
    {
        if (fieldName == null)
            factor = 100;
        else {
    		int n = calculateValue(fieldValue);
			factor = (n - minValue) * (maxVisibility - minVisibility) / (maxValue - minValue) + minVisibility;
        }
    }

    protected boolean mouseClickEnabled()
    {
        return factor >= threshold;
    }

    /**
     * Class used to respond to mouse clicks.
     */
    public abstract class ClickListener extends MouseAdapter
    {
        EventQueue eventQueue = null;

        protected void postEvents()
        {
            postEvents(true);
        }

        protected boolean postEvents(boolean doIt)
        {
            boolean events = false;
            Component source = FocusStack.getFocusOwner();
            if(mouseClickEnabled() && source != null) {
                long when = System.currentTimeMillis();
                
                // By key character
                   
                if(keyChar != null) {
                    events = true;
                    if(doIt) {
                        for(int i = 0; i < keyChar.length(); i++)
                            postEvent(source, when, 0, KeyEvent.VK_UNDEFINED, keyChar.charAt(i));
                    }    
                }

                // By key code
                  
                if(keyCode != 0) {
                    events = true;
                    if(doIt)
                        postEvent(source, when, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
                }

                // By user defined function key

                if(eventName != null) {
                    events = true;
                    if(doIt) {
                        KeyEvent event = displayInterface.keyEvent(eventName);
                        if(event != null) {
                            postEvent(source, when, event.getModifiers(),
                                event.getKeyCode(), event.getKeyChar());
                        } else {
                            InputQueue.queueKeyInput(new Input("" + eventName,
                                "", true, false));
                        }
                    }
                }

            }
            return events;
        }

        private void postEvent(Component source, long when, int modifiers,
            int keyCode, char keyChar)
        {
            if((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) ||
                (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) ||
                ("".indexOf(keyCode) >= 0)) {
                keyChar = (char)keyCode;
            } else if(
                (keyChar >= KeyEvent.VK_0 && keyChar <= KeyEvent.VK_9) ||
                (keyChar >= KeyEvent.VK_A && keyChar <= KeyEvent.VK_Z) ||
                ("".indexOf(keyChar) >= 0)) {
                keyCode = keyChar;
            } else if(keyChar >= 'a' && keyChar <= 'z') {
                keyCode = (keyChar + KeyEvent.VK_A - 'a');
            }
            if(eventQueue == null)
                eventQueue = getToolkit().getSystemEventQueue();
            eventQueue.postEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, when,
                modifiers, keyCode, keyChar));
            if(keyChar != KeyEvent.CHAR_UNDEFINED && keyChar != '\0' &&
               keyChar != KeyEvent.CHAR_UNDEFINED)
                eventQueue.postEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, when,
                    modifiers, KeyEvent.VK_UNDEFINED, keyChar));
            eventQueue.postEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, when,
                   modifiers, keyCode, keyChar));
        }
    }
}
