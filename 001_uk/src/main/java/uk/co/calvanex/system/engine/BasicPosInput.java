package uk.co.calvanex.system.engine;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface.IPosInputComponent;
import uk.co.calvanex.system.iface.IPosInputEx;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FocusStack;

/** This class provides the common functionality for POS device
 * focus and event management. This class will register
 * with the {@link uk.co.calvanex.system.iface.IDisplayInterface}
 * using the {@link uk.co.calvanex.system.iface.IDisplayInterface#addPosInput} during the {@link #start start} method
 * and will remove the registration in the {@link #stop stop} method.
 * It is essential that the descendant class calls
 * the {@link #preprocessKeyEvent preprocessKeyEvent} method 
 * which has the effect of routing the input to the display interface.
*/
public abstract class BasicPosInput extends BasicComponent
        implements IPosInputEx, ILangInfoListener {

    /**Key Event time [msec]. Tune to get the optimum time between key events  */
    private final static int TIMEOUT = 700;

    // Definition of focus-based input and display indicators
    protected boolean focusDefault = false;
    protected boolean autoRepeat = true;
    private String sound = null;
    private AudioClip audioClip = null;
    private FocusAdapter focusListener = null;

    // Table of previous key states to provide an autorepeat by discarding 
    // 'repeat' key events at a rate of less than '1/TIMEOUT'
    private static Hashtable keyStates = new Hashtable();

 /**
  * Gets the value of this POS input's default focus flag
  * @return true if this POS input will be the default focus on the display
  */
    public boolean isFocusDefault() {
        return focusDefault;
    }

 /**
  * Sets this POS input's default focus flag
  * @param value true if this POS input will be the default focus on the display
  */
    public void setFocusDefault(boolean value) {
        focusDefault = value;
    }

 /**
  * Gets the auto repeat flag for this key. If key auto-repeat is
  * turned on by setting this flag to true key events can occur
  * as rapidly as they are pressed, otherwise the {@link #preprocessKeyEvent preprocessKeyEvent}
  * method will filter out rapidly repeated events.
  * @return true if autorepeat is enabled
  */
    public boolean getAutoRepeat() {
        return autoRepeat;
    }

 /**
  * Sets the auto repeat flag for this key. If key auto-repeat is
  * turned on by setting this flag to true key events can occur
  * as rapidly as they are pressed, otherwise the {@link #preprocessKeyEvent preprocessKeyEvent}
  * method will filter out rapidly repeated events.
  * @param value true if autorepeat is enabled
  */
    public void setAutoRepeat(boolean value) {
        autoRepeat = value;
    }

 /**
  * Gets the value of the sound file that will be used in association
  * with this POS input. This string is handled by
  * the {@link uk.co.calvanex.system.util.ConfigFile ConfigFile} class.
  * @return A pathname for the sound to be played when this
  * POS input is selected.
  */
    public String getSound() {
        return sound;
    }

 /**
  * Sets the value of the sound file that will be used in association
  * with this POS input. This string is handled by
  * the {@link uk.co.calvanex.system.util.ConfigFile ConfigFile} class.
  * @param value A pathname for the sound to be played when this
  * POS input is selected.
  */
    public void setSound(String value) {
        sound = value;
        audioClip = sound == null ? 
          null : new ConfigFile(sound).getAudioClip();
    }

 /**
  * Returns a wrapper around the underlying text component, or null
  * if the component is not a text component.
  */
    public IPosInputComponent getComponent() {
        return component instanceof TextComponent ?
            new TextComponentWrapper((TextComponent)component) : null;
    }

 /**
  * Returns the current language information of this POS input.
  */
    public ILangInfo getLangInfo() {
        return this.langInfo;
    }

 /**
  * Intended to define a length contraint on the input thus preventing
  * any input beyond this limit. This method has not yet been implemented.
  * @param length the maximum number of characters that can be entered
  */
    public void setLength(int length) {

        // Not yet implemented
    }

    public void unused() {

        if (audioClip != null)
            audioClip.play();
    }

 /**
  * Called when the applet is first started.
  */
    public void start() {
        super.start();
        this.setEnabled(true);
        displayInterface.addLangInfoListener(this);
        this.langInfo = displayInterface.getLangInfo(langID);
        // Request connect to interface in case a new active window has appeared
        displayInterface.addPosInput(this);
        // Register a listener with the component associated with this POS input so that 
        // it is possible to connect to this instance when it is re-focused
        focusListener = new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                displayInterface.addPosInput(BasicPosInput.this);
            }
        };
        component.addFocusListener(focusListener);
        // Set focus at the end to give the above time to become connected
        if (focusDefault)
            FocusStack.requestFocus(component);
    }

 /**
  * When the applet is discarded this method is called to release any resources used
  */
    public void stop() {
        super.stop();
        displayInterface.removeLangInfoListener(this);
        this.displayInterface.removePosInput(this);
        if (focusListener != null) {
            component.removeFocusListener(focusListener);
            focusListener = null;
        }
        this.setEnabled(false);
    }

 /**
  * Implements {@link ILangInfoListener#langNotification ILangInfoListener.langNotification}
  * to receive notification of changes to the current language information.
  * The language information is then fetched again from the display interface.
  * @param evt The language information event that has just occurred
  */
    public void langNotification(LanguageEvent evt) {

        langInfo = displayInterface.getLangInfo(langID);
    }

 /**
  * Filters rapidly repeated key events when auto-repeat is off and
  * forwards the event to the display interface.
  * @param e the key event to process
  * @return true if the event was consumed as a repeat
  */
    public boolean preprocessKeyEvent(KeyEvent e) {
      
      if (e.getKeyChar() == '\u0000' || e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
        e.setKeyChar(KeyEvent.CHAR_UNDEFINED);

      if (!autoRepeat) {
        char keyChar = e.getKeyChar();
        KeyIdent keyIdent = new KeyIdent(e);
        KeyIdent saved = (KeyIdent)keyStates.get(keyIdent);
        int state = KeyEvent.KEY_RELEASED;
        long when = Long.MAX_VALUE;
        if (saved != null) {
          state = saved.getState();
          when = e.getWhen() - saved.getWhen();
        }
        if (saved == null) {
          saved = keyIdent;
          keyStates.put(keyIdent, saved);
        }
        saved.setState(e.getID(), e.getWhen());
        switch (e.getID()) {
          case KeyEvent.KEY_TYPED:
            if (state == KeyEvent.KEY_TYPED && when < TIMEOUT) {
                e.setKeyChar(KeyEvent.CHAR_UNDEFINED);
                e.consume();
                return true;
            }
            break;
          case KeyEvent.KEY_PRESSED:
            if (state != KeyEvent.KEY_RELEASED && when < TIMEOUT) {
                e.setKeyChar(KeyEvent.CHAR_UNDEFINED);
                e.consume();
                return true;
            }
            break;
          case KeyEvent.KEY_RELEASED:
            if (state == KeyEvent.KEY_RELEASED) {
              Enumeration e2 = keyStates.elements();
              while (e2.hasMoreElements()) 
                ((KeyIdent)e2.nextElement()).
                  setState(KeyEvent.KEY_RELEASED, e.getWhen());
            }
            break;
        }
      }
      displayInterface.preprocessKeyEvent(e);
      return false;
    }

    protected IDeviceManager deviceManager() {
        return DeviceManagerFactory.findDeviceManager(
                (IInstanceComponent)displayInterface);
    }
    
    public static class KeyIdent {
        
      private static final int MASK = 15;
    
      private char keyChar;
      private int keyCode;
      private int state;
      private long when;
      
      public KeyIdent(KeyEvent e) {
          
        this.keyChar = e.getKeyChar();
        this.keyCode = keyChar == KeyEvent.CHAR_UNDEFINED ? e.getKeyCode() : 0;
      }
      
      public int hashCode() {
          
        return keyCode ^ keyChar;
      }
      
      public boolean equals(Object obj) {
        
          return obj instanceof KeyIdent &&
                 ((KeyIdent)obj).keyChar == keyChar &&
                 ((KeyIdent)obj).keyCode == keyCode;
      }
      
      public int getState() {
        
        return state;
      }
          
      public long getWhen() {
        
        return when;
      }
  
      public void setState(int state, long when) {

        // A press does not overwrite a previous typed state
        if (state != KeyEvent.KEY_PRESSED || 
            this.state != KeyEvent.KEY_TYPED) {
          this.state = state;
          this.when = when;
        }
      }
    }

    public static class TextComponentWrapper implements IPosInputComponent {

        private TextComponent comp;

        public TextComponentWrapper(TextComponent comp) {
            this.comp = comp;
        }

        public void addTextListener(TextListener l) {
            comp.addTextListener(l);
        }

        public void removeTextListener(TextListener l) {
            comp.removeTextListener(l);
        }

        public String getText() {
            return comp.getText();
        }

        public void setText(String t) {
            comp.setText(t);
            // If the text component is on display we need to move
            // the caret to the end of the text, otherwise it is not
            // possible to see the update as initially displayed text
            // is left justified to extend the visible field and scroll
            // instead from the right edge.
            if (comp.isDisplayable()) {
                // Calculate the caret position the
                // the number of characters in the text
                int pos = 0;
                if (t != null)
                    pos = t.length();
                // Move the caret to the end of the text
                setCaretPosition(pos);
            }
        }

        public int getCaretPosition() {
            return comp.getCaretPosition();
        }

        public void setCaretPosition(int pos) {
            comp.setCaretPosition(pos);
        }

        public void selectAll() {
            comp.selectAll();
        }

        public Component getOriginalComponent() {
            return comp;
        }
        
        public void requestFocus() {
          comp.requestFocus();
        }

    }

}
