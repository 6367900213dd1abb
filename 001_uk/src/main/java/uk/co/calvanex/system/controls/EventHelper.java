package uk.co.calvanex.system.controls;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import uk.co.calvanex.system.engine.BasicComponent;
import uk.co.calvanex.system.engine.BasicPosInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.util.InputQueue;

public class EventHelper {
    Component source;
    AppletContext context;
    EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    
    public EventHelper(AppletContext context) {
        this.context = context;
    }

    public EventHelper(Component source) {
        this.source = source;
    }
    
    public Component getSource() {
        // Use the provided source, if any
        if (source != null)
            return source;
        
        // Activate the first BasicPosInput basic component that is visible.
        Component candidateSource = null;
        Enumeration applets = context.getApplets();
        while (applets.hasMoreElements()) {
            // If the applet is a Basic Input Applet
            Applet applet = (Applet)applets.nextElement();
            if (!(applet instanceof BasicPosInput))
                continue;
            
            // If the applet is visible, we will have found the current
            // input area
            BasicComponent c = (BasicComponent)applet;
            candidateSource = c.component();
            if (candidateSource.isVisible())
                break;
        }
 
        // Use the component
        source = candidateSource;
        return candidateSource;
   }
    
    // Post an event
    public void postEvent(int keyCode, String keyChar, int modifiers, String eventName) {
        getSource();
        // Ensure the component is still valid
        if (source != null) {
            long when = System.currentTimeMillis();
            if (keyChar != null) {
                // Create one key event for each character of the key-chars
                for (int i=0;i<keyChar.length();i++)
                    postEvent(source, when, 0, 0, keyChar.charAt(i));
            }
            
            if (keyCode != 0) {
                // Create our event, if keyCode <> 0
                postEvent(source, when, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
            }
            
            if (eventName != null) {
                // Post an Input event through to the underlying GUI
                IDisplayInterface displayInterface = Configuration.getDisplayInterface();
                KeyEvent e = displayInterface.keyEvent(eventName);
                if (e != null) {
                    postEvent(source, when, e.getModifiers(), e.getKeyCode(), e.getKeyChar());
                }
                else {
                    // Not a GUI event, post it to the internal input handler
                    InputQueue.queueKeyInput(new Input(""+eventName,"",true,false));
                }
            }
        }
    }
    
    public void postEvent(int keyCode, int modifiers) {
        getSource();
        // Ensure the component is still valid
        if (source != null) {
            char keyChar = KeyEvent.CHAR_UNDEFINED;
            long when = System.currentTimeMillis();
            postEvent(source, when, modifiers, keyCode, keyChar);
        }
    }
    
    private void postEvent(Component source, long when, int modifiers, int keyCode, char keyChar) {
        if ((keyCode >= '0' && keyCode <= '9') || 
            (keyCode >= 'A' && keyCode <= 'Z') ||
            "".indexOf(keyCode) >= 0) {
            keyChar = (char)keyCode;
        }
        else if ((keyChar >= '0' && keyChar <= '9') || 
                 (keyChar >= 'A' && keyChar <= 'Z') ||
                 "".indexOf(keyChar) >= 0) {
            keyCode = keyChar;
        }
        else if (keyChar >= 'a' && keyChar <= 'z') {
           keyCode = keyChar+'A'-'a';
        }

        // Post key event
        eventQueue.postEvent(new KeyEvent(source,KeyEvent.KEY_PRESSED,  when, modifiers, keyCode, keyChar));
        if (keyChar != KeyEvent.CHAR_UNDEFINED)
            eventQueue.postEvent(new KeyEvent(source,KeyEvent.KEY_TYPED,    when, modifiers, KeyEvent.VK_UNDEFINED, keyChar));
        eventQueue.postEvent(new KeyEvent(source,KeyEvent.KEY_RELEASED, when, modifiers, keyCode,   keyChar));
    }
}
