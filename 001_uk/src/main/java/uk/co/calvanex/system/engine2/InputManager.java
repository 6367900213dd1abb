package uk.co.calvanex.system.engine2;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.EmptyStackException;
import java.util.Vector;

import javax.swing.KeyStroke;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.InvalidDateException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.factory2.ScreenManagerFactory;
import uk.co.calvanex.system.factory2.StateManagerFactory;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputComponent;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IPosInputComponent;
import uk.co.calvanex.system.iface.IPosInputEx;
import uk.co.calvanex.system.iface.IReplayRecording;
import uk.co.calvanex.system.iface.IViewerApplet;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.IInputManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IScreenManager;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.Suicide;

/**
Input Manager Encapsulates the interface to the pos and ipos components
enabling the input queue objects to send and receive
input information without knowing how the implementation of the pos or
ipos components.
A specialised inner class FakeKeyEvent extends the KeyEvent class to provide
a Key Event with the keyChar parameter specified rather than undefined.
This class is used when generating fake key presses.<br>
All supplied components do not need to be set at this point but can be if known
as class attributes.  The input may supply a certain component though, as pos
inputs can be dynamic.
*/

public class InputManager extends BasicManager implements IInputManager,TextListener,Runnable {
    /**
    Special keyboard event 10000 value (means enter and flush input queue)
    note non ascii character
    */
    public static final String TEN_K_YEN        = "10000";
    /**
    Special event generating two keyboard events (00 so two zeros)
    */
    public static final String DOUBLE_ZERO      = "00";
    /**
    Special backspace for string inputs - makes for much quicker deletes than via pos
    */
    public static final String BACKSPACE		= "BackSpace";
    // Constants
    /**
    Old char value when not defined
    */
    private static final int OLD_CHAR_UNDEFINED = 0;
    /**
    New char value when not defined
    */
    private static final int NEW_CHAR_UNDEFINED = 0xFFFF;

    // Variables
    /**
    Current applet Pos Input
    */
    private IPosInputEx posInput;
    /**
    Text component bound to posInput
    */
    private IPosInputComponent component;
    /**
    Picture representing valid input and formatting
    */
    private Picture thePicture;
    /**
    Display string
    */
    private String displayString;
    /**
    Whether the field is a string or not
    */
    private boolean isString;
    /**
    Value changed
    */
    private boolean changed;
    
    // Manager Attributes
    /**
    Debug Manager
    */
    private IDebugManager debugManager;
    /**
    Device Manager
    */
    private IDeviceManager deviceManager;
    /**
    Screen Manager
    */
    private IScreenManager screenManager;
    /**
    TestInput Manager
    */
    private ITestInputManager testInputManager;
    private Vector keyboardOnly;
    private IConfigManager.BooleanConfig hourglassWhenBusy;

    // Hourglass Thread Attributes
    private Thread hourglassThread;
    private Component busyComponent = null;
    private boolean busy = true;
    private Component lastComponent = null;
    private ILogHandler log = IDebug.debug.getLogHandler(getClass().getName());
    
    /**
    Initialisation
    */
    public void initialize() {
        // Get the Managers we need
        debugManager 	  	  = DebugManagerFactory.findDebugManager(this);
        deviceManager     	  = DeviceManagerFactory.findDeviceManager(this);
        screenManager     	  = ScreenManagerFactory.findScreenManager(this);
        testInputManager  	  = TestInputManagerFactory.findTestInputManager(this);
        this.keyboardOnly		= deviceManager.getInputQueues("Keyboard");
        hourglassWhenBusy = ConfigManagerFactory.findConfigManager(this)
        				.getDynamicBoolean("beanstore.client.hourglassWhenBusy");

        hourglassThread   = new DebugThread(this, getDebugName());
        hourglassThread.setDaemon(true);
        hourglassThread.start();
    }

    /**
    Add a PosInput object
    @param posInput	    an component
    */
    public void addPosInput(IPosInputEx posInput) {
        if (this.posInput != posInput) {
            if (this.posInput != null)
                removePosInput(this.posInput);

            this.posInput = posInput;
            this.component = posInput.getComponent();
            if (component != null)
                component.addTextListener(this);
        }
    }

    /**
    Remove a pos input object
    @param posInput	the posinput to remove
    */
    public void removePosInput(IPosInputEx posInput) {
        if (this.posInput == posInput) {
            if (component != null)
                component.removeTextListener(this);

            this.posInput = null;
            this.component = null;
        }
    }

    /**
    Fetch the pos input
    @return pos input belonging to InputManager
    */
    public IPosInputEx fetchPosInput() {
        return posInput;
    }

    /**
    Preprocess Key Event
    Default consume the keyevent unless it is a string
    @param ke key event
    */
    public void preprocessKeyEvent(KeyEvent ke) {
        if (isString) {
            if (ke.getID() == KeyEvent.KEY_RELEASED && component != null)
                displayString = component.getText();
        }
        else
            ke.consume();
    }

    /**
    Get the current input value
    @return	current input value
    */
    public String getCurrentInputValue() {
        String currentText = null;

        if (posInput != null && posInput.getComponent() != null)
            currentText = posInput.getComponent().getText();

        return currentText;
    }

    /**
    Get an input from the device queue containing a pos of this type.
    If the pos is in use, use the other types of input.
    If not in use then attach it and edit any key presses now regardless of other input types.
    The calling client is blocked until input is available.

    This involves formatting values according to their contents.  As no validation
    is performed on startup input values this will all be performed when processing
    the key's.  Obviously if the pos windows is left or the enter key pressed then the
    character will not be sent to aspecapi / pos.
    @param	deviceNames         Names of viable devices
    @param	includeErrors       Whether errors are detected or not
    @param	picture             Picture to edit against
    @param	endWhenFull         Return true as soon as the field is filled to size
    @param	defaultValue        Default object value
    @param	currencyInfo        Currency information
    @param	keepPreviousInput   Whether to keep the previous input
    @return Input found on Device
    */
    public IInput getInput(Vector deviceNames, boolean includeErrors, String picture, boolean endWhenFull, Object defaultValue, ICurrencyInfo currencyInfo, boolean keepPreviousInput) {
        Component component = null;
        try {
        	synchronized (this) {
        		busyComponent = null;
        		busy = false;
        		notify();
        	}
            IInput input = getInputImpl(deviceNames, includeErrors, picture, endWhenFull, defaultValue, currencyInfo, keepPreviousInput);

            if (input instanceof IInputComponent) {
                Component c = ((IInputComponent)input).getScreenComponent();
                if (c == null) {
                	if (this.lastComponent instanceof IReplayRecording) {
                		((IReplayRecording)this.lastComponent).replay(input);
                	}
                    ((IInputComponent)input).setScreenComponent(this.lastComponent);
                }
                else {
                	component = c;
                	this.lastComponent = c;
                }
            }
            
            return input;
        } finally {
        	synchronized (this) {
        		busyComponent = component;
        		busy = true;
        		notify();
        	}
        }
    }
    
    public boolean getHourglassWhenBusy() {
    	return hourglassWhenBusy.value;
    }
    
    public synchronized void setHourglassWhenBusy(boolean value) {
    	hourglassWhenBusy.value = value;
    }

    /**
    Text Value Changed
    @param ae AWT Event
    */
    public void textValueChanged(TextEvent ae) {
        if (!isString && component != null) {
            String s = component.getText();

            // Null compare needed as defaultValue could be undefined
            if (s != null && displayString != null && !s.equals(displayString)) {
                component.setText(displayString);
                if (thePicture != null)
                    component.setCaretPosition(thePicture.getCaretPosition());
            }
        }
    }

    /**
    Kill off the manager
    Need to check that this is a suitable implementation and thread safe.
    */
    public void terminate() {
        Suicide.stop(hourglassThread);
    }

    /**
    Internal method for getting an input from the device queue(s).
    If the pos is in use, use the other types of input.
    If not in use then attach it and edit any key presses now regardless of other input types.
    The calling client is blocked until input is available.

    This involves formatting values according to their contents.  As no validation
    is performed on startup input values this will all be performed when processing
    the key's.  Obviously if the pos windows is left or the enter key pressed then the
    character will not be sent to aspecapi / pos.
    @param	deviceNames         Names of viable devices
    @param	includeErrors       Whether errors are detected or not
    @param	picture             Picture to edit against
    @param	endWhenFull         Return true as soon as the field is filled to size
    @param	defaultValue        Default object value
    @param	currencyInfo        Currency information
    @param	keepPreviousInput   Whether to keep the previous input
    @return Input found on Device
    */
    private IInput getInputImpl(Vector deviceNames, boolean includeErrors, String picture, boolean endWhenFull, Object defaultValue, ICurrencyInfo currencyInfo, boolean keepPreviousInput) {
        boolean			ready		  = false;
        IInput			input		  = null;
        String			sourceName    = null;
        Vector 			originalSources = deviceManager.getInputQueues(deviceNames.elements());
        Vector			sources       = originalSources;
        boolean			originalIncludeErrors = includeErrors;
        
        // Try getting an input
        debugManager.debug(IDebug.DEBUG_PERFORMANCE, getDebugName(), "request input event");

        if (defaultValue instanceof ICurrency)
            currencyInfo = ((ICurrency)defaultValue).getCurrencyInfo();

        ILangInfo langInfo = (posInput == null) ? null : posInput.getLangInfo();
        if (langInfo == null)
            langInfo = LanguageManagerFactory.findLanguageManager(this).getLangInfo(null);

        if (!keepPreviousInput) {
            try {
                thePicture = new Picture(picture, langInfo, currencyInfo);
            }
            catch (PosException poe) {
                try {
                    thePicture = new Picture("%s", langInfo, null);
                }
                catch (PosException iimpe) {
                    // Shouldnt happen
                    throw new FatalError(iimpe);
                }
            }

            component = (posInput == null) ? null : posInput.getComponent();
            // Picture types: -3 string, -4 currency, -6 integer
            isString = (component != null) && (thePicture.getType() == Picture.STRING);
            boolean isCurrency = (component != null) && ((thePicture.getType() == Picture.CURRENCY));
            boolean isInteger = (component != null) && (thePicture.getType() == Picture.INTEGER);
            changed = false;

            if (posInput != null) {
                posInput.setLength(thePicture.getLength());
            }
            
            if (defaultValue == null)
                displayString = "";
            else
                displayString = thePicture.format(defaultValue);

            if (component != null) {
                component.setText(displayString);

                try {
                    component.requestFocus();
                }
                catch (EmptyStackException ese) {
                    debugManager.debug(IDebug.DEBUG_EXCEPTION, getDebugName(), "Error occurred requesting focus on pos input: " + ese.toString());
                    ese.printStackTrace(debugManager.getDebugWriter());
                }
                
                if (!isString && !isCurrency && !isInteger)
                    component.setCaretPosition(displayString.length());
                else
                    component.selectAll();
            }
        }

        deviceManager.selectDevices(sources);

        do {
            Object obj = deviceManager.requestInput(sources, thePicture, includeErrors);
            input = null;

            if (obj instanceof IInput) {
                input = (IInput)obj;
                if (component != null && !input.keepPreviousInput()) {
                    // Valid inputs must not set keepPreviousInput to true
                    // so that only invalid inputs that indicate that the same value
                    // should stay in the field can be used
                    displayString = (input.isVisible()) ? input.stringValue() : "";
                    component.setText(displayString);
                }
            }
            else {
                // Key event
                KeyEvent keyEvent = (KeyEvent)obj;
                boolean reset = false;
                boolean used = false;
                input = null;

                switch (keyEvent.getID()) {
                    case KeyEvent.KEY_PRESSED :
                       // Faked key presses do not want to be run through State Manager
                       if(keyEvent instanceof FakeKeyEvent)
                         sourceName = null;
                       else
                         sourceName = StateManagerFactory.findStateManager(this).keyEventName(keyEvent);

                       // Process this information if it contains "Map:" keyword
                       if (sourceName != null &&
                           sourceName.startsWith("Map:") &&
                           KeyStroke.getKeyStroke(sourceName.substring(4).trim()) != null) {

                         KeyStroke ks = KeyStroke.getKeyStroke(sourceName.substring(4).trim());

                         // Adjust the inbound KeyEvent to match the remapped values
                         // Ensure usage of keyChar at all times except for arrow keys

                         char ksKeyChar = ks.getKeyChar();
                         switch(ks.getKeyCode()) {
                           case KeyEvent.VK_DELETE : ksKeyChar = KeyEvent.VK_DELETE; break;
                           case KeyEvent.VK_UP :
                           case KeyEvent.VK_DOWN : break;
                           default : if (ksKeyChar == KeyEvent.CHAR_UNDEFINED || ksKeyChar == KeyEvent.VK_UNDEFINED)
                                       ksKeyChar = (char)ks.getKeyCode();
                         }

                         // Now reissue this as a mapped keyevent

                         FakeKeyEvent ke = new FakeKeyEvent(
                             keyEvent.getComponent(),
                             keyEvent.getID(),
                             keyEvent.getWhen(),
                             ks.getModifiers(),
                             ks.getKeyCode(),
                             ksKeyChar);


                         if (log.isLogTraceEnabled())
                           log.logTrace("INPUTMANAGER: Found mapped key: original KeyEvent was: '" + keyEvent + "' sourceName is '" + sourceName + "'");

                         // Post the new event.

                         EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                         queue.postEvent(ke);
                         break;
                       }

                        // Hack to convert 10000 to enter and flush field
                        if (sourceName != null && sourceName.equals(TEN_K_YEN)) {
                            keyEvent.setKeyChar(Picture.TenKYenChar);
                            keyEvent.setModifiers(0);
                            sourceName = null;
                        }

                        if (sourceName == null || sourceName.equals(BACKSPACE)) {
                            // Check modifiers
                            char ch = (sourceName == null) ? keyEvent.getKeyChar() : '\b';

                            if (sourceName != null)
                                sourceName = null;

                            // Undefined characters (pos breaks) are skipped unless they come
                            // from the input method (key code 229) of a string field
                            if (!((ch == OLD_CHAR_UNDEFINED ||
                                   ch == NEW_CHAR_UNDEFINED) &&
                                  !(keyEvent.getKeyCode() == 229 && isString)
                                 )
                            ) {
                               if (!(keyEvent.isAltDown() || keyEvent.isMetaDown())) {
                                    if (!changed && (ch == KeyEvent.VK_BACK_SPACE || ch == KeyEvent.VK_DELETE) &&
                                        displayString.length() <= 0) {
                                    }
                                    else
                                        used = thePicture.processKey(ch);

                                    // Need to get display string now
                                    if (isString) {
                                        if (ch == KeyEvent.VK_DELETE) {
                                            displayString = "";
                                            if (component != null) {
                                                component.setText(displayString);
                                                component.setCaretPosition(0);
                                            }
                                        }

                                        reset = changed && component.getText().length() == 0;
                                    }
                                    else {
                                        if (used)
                                            displayString = thePicture.getDisplayString();

                                        Thread.yield();

                                        if (used && component != null) {
                                            component.setText(displayString);
                                            component.setCaretPosition(thePicture.getCaretPosition());
                                        }

                                        reset = changed && thePicture.isEmpty();
                                    }


                                    if (used)
                                        changed = true;
                                    else if (posInput != null && ch != KeyEvent.CHAR_UNDEFINED && ch != KeyEvent.VK_UNDEFINED) {
                                        posInput.unused();
                                    }
                                    break;
                                }
                            }
                        }
                        break;

                    case KeyEvent.KEY_RELEASED :
                        if (sourceName != null) {
                            if (sourceName.equals(DOUBLE_ZERO)) {
                                // Set event into queue twice - hoping its short delay does no harm
                                EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                                Component source = keyEvent.getComponent();
                                long when = keyEvent.getWhen();

                                for (int count = 0; count < 2; count++) {
                                    queue.postEvent(new FakeKeyEvent(source, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_0, '0'));
                                    queue.postEvent(new FakeKeyEvent(source, KeyEvent.KEY_TYPED, when, 0, 0, '0'));
                                    queue.postEvent(new FakeKeyEvent(source, KeyEvent.KEY_RELEASED, when, 0, KeyEvent.VK_0, '0'));
                                }
                            }
                            else {
                                // Append prefix
                                sourceName = "Keyboard." + sourceName;
                                ready = true;
                            }
                        }
                }

                // If a digit has changed and is now full then store value
                // (or is full when changing format)
                if (changed && endWhenFull && displayString.length() >= thePicture.getLength()) {
                    sourceName = "Keyboard.Full";
                    ready = true;
                }

                if (ready) {
                    if (changed) {
                        if (isString)
                            input = new Input(sourceName, component.getText(), true, true);
                        else {
                            try {
                                // Hack for the case of dates which can return exceptions which do not consume
                                // the input value.  Feature as I am unable to see how to implement validator
                                // within picture without for loop removing and re-adding character until its valid.
                                input = new Input(sourceName, thePicture.getValue(), true, true);
                            }
                            catch (InvalidDateException pe) {
                                input = pe;
                            }
                        }
                    }
                    else
                        input = new Input(sourceName, defaultValue == null ? "" : defaultValue, false, true);

                    // Very slight duplication but nec to guarentee that this value is always set
                    if (input instanceof IInputComponent && component != null)
                        ((IInputComponent)input).setScreenComponent(component.getOriginalComponent());
                }

                if (sourceName != null) {
                    // Clear input field if enter is pressed setting the enter flag
                    if (sourceName.equals("Keyboard.Enter") && component != null) {
                    	debugManager.debug(IDebug.DEBUG_PERFORMANCE,getDebugName(),"Input Manager blanking the input component.");
                        component.setText("");
                    }
                }

                if (reset) {
                    // Pos field emptied now start rolling input from alternative devices
                    sources = originalSources;
                    includeErrors = originalIncludeErrors;
                    deviceManager.selectDevices(sources);
                }
                else if (used) {
                    // Should not be reading input from client if it has been used
                    // on the server.
                    if (sources != keyboardOnly) {
                        sources = keyboardOnly;
                        deviceManager.selectDevices(sources);
                    }
                    includeErrors = false;
                }
             }

        } while (input == null);

        // Tell the testrecording manager about this input event
        testInputManager.writeOutputFile(input);

        debugManager.debug(IDebug.DEBUG_PERFORMANCE, getDebugName(), "input event \"" + input.sourceName() + "\" value \"" + input.stringValue() + "\"");
        return input;
    }
    
    public Component getLastComponent() {
    	return this.lastComponent;
    }
    
	public synchronized void run() {
		boolean hourglassIsSet = false;
		Component component = null;

		while(true) {
			try {
				// force running every 256ms just in case somebody missed a notify
				wait(256);
				
				// handle the hourglass
				if (this.busy) {
					// look for the nearest parent component which is a viewerapplet
					component = this.busyComponent;
					while ((component != null) && !(component instanceof IViewerApplet))
						component = component.getParent();			
					if (this.hourglassWhenBusy.value) {
						hourglassIsSet = true;
						screenManager.setWaitCursor(component);
					}
					while (this.busy)
						wait(10000);

					if (hourglassIsSet) {
						hourglassIsSet = false;
						screenManager.clearWaitCursor(component);
					}					
				}
				while(!this.busy)
					wait(10000);
			}
			catch(ThreadDeath threadDeath) {
				throw threadDeath;
			}
			catch(Throwable t) {
				// don't let these things kill this thread
			} finally {
				if (hourglassIsSet) {
					hourglassIsSet = false;
					screenManager.clearWaitCursor(component);
				}
			}
		}
	}

    /**
    Inner class representing the synthesised KeyEvent
    */
    private final class FakeKeyEvent extends KeyEvent {
        /**
        Constructor
        */
        public FakeKeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
          super(source,id,when,modifiers,keyCode,keyChar);
        }
        
        /**
        Constructor
        */
        public FakeKeyEvent(Component source, int id, long when, int modifiers, int keyCode) {
          super(source,id,when,modifiers,keyCode);
        }
    }
}
