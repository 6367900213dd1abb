package uk.co.calvanex.system.jpos;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * DeviceService class with support for keyboard wedged input devices
 * <P>
 * This is the base device service for all keyboard wedged input devices.
 * This class handles all the the details of listening for keyboard events,
 * marking and decoding the wedged inputs.
 *
 */

public abstract class WedgeService extends BasicService implements KeyListener
{

    
	/**
	 * A key character equal to either value counts as "no character".
	 */
	private static final int OLD_CHAR_UNDEFINED = 0x0000;
	private static final int NEW_CHAR_UNDEFINED = 0xffff;
	    

	// State of character gathering
	private boolean inputInProgress = false;
	private StringBuffer inputBuffer = new StringBuffer();
	private Vector inputEvents = new Vector();
	private long inputStart;
    
	/**
	 * These field initializers call subclass overrides during construction, before subclass fields
	 * are set. Overrides must therefore return constants.
	 */
	private char linChar = leadinChar();
	private int[] linCode = leadinCode();
	private char loutChar = leadoutChar();
	private int timeout = maxTimeout();
	
	/**
	 * If there is no lead-in character, start detection falls back to leadinCode() and then to
	 * isStartOfInput().
	 */
	private boolean linCharExists = linChar != OLD_CHAR_UNDEFINED && linChar != NEW_CHAR_UNDEFINED;
	private boolean loutCharExists = loutChar != OLD_CHAR_UNDEFINED && loutChar != NEW_CHAR_UNDEFINED;
	    
	    

	// Hook into the keyboard as a KeyListener
	public void open(java.lang.String name, EventCallbacks cb) throws JposException {	
		super.open(name, cb);
		hookInput();
	}

     
     // Unhook the service as a KeyListener before closing
	public void close() throws JposException 
	{
		unhookInput();
	    super.close();
	}
    

    // Subclasses should override hookInput() and unhookInput() to
    // support other keyboard hooking mechanisms.
    protected void hookInput()
    {
		KeyboardHook.addKeyListener(this);
    }


    protected void unhookInput()
    {
		KeyboardHook.removeKeyListener(this);
    }


    // Replace keyboard input characters so the application can see them.
    protected void redispatchEvent(KeyEvent e)
    {
    	KeyboardHook.dispatchEvent(e);
    }


    // Listen for keyboard events and build device input
    public void keyPressed(KeyEvent e) 
    {
    	// The event that starts input is itself processed below, so it is buffered and consumed.
    	if (!inputInProgress) 
    	{
    		// Look for the lead-in character
    		char ch = e.getKeyChar();
    		if (linCharExists) 
    		{
    			inputInProgress = ch == linChar;
    		}
    		else if (linCode != null)
    		{
    			// leadinCode() holds {keyCode, modifiers}, and both must match exactly.
    			inputInProgress = e.getKeyCode() == linCode[0] && e.getModifiers() == linCode[1];
    		}
    		else 
    		{
    			inputInProgress = isStartOfInput(ch);
    		}
    		if (inputInProgress) 
    		{
    			// Initialize state
    			inputEvents.removeAllElements();
    			inputBuffer = new StringBuffer();
    			// The timeout is counted in milliseconds from this first event.
    			inputStart = e.getWhen();
    			markStartOfInput(ch);
    		}
    	}
    	if (inputInProgress) processKeyEvent(e);
    }
    
    
    public void keyTyped(KeyEvent e)
    {
    	if (inputInProgress) processKeyEvent(e);
    }
    
    
    public void keyReleased(KeyEvent e) 
    {
    	if (inputInProgress) processKeyEvent(e);
    }
    
    
    // Subclasses should override these as required
    protected abstract void markStartOfInput(char ch);
    protected abstract boolean isStartOfInput(char ch);
    protected abstract boolean isEndOfInput(char ch);
    protected abstract char leadinChar();
	/**
	 * Used only when leadinChar() returns no character.
	 */
	protected int[] leadinCode() { return null; }
    protected abstract char leadoutChar();
    protected abstract int maxTimeout();
    protected String cookInput(String s) { return s; }
    
    
    protected boolean useTyped() { return false; }
    
    
    // Subclasses must override this method to handle
    // event queuing for their specific event classes.
    abstract protected void queueInput(String data) throws DecodingException;
    
    
    // Process a keyboard event
    private void processKeyEvent(KeyEvent e) 
    {
    	char ch = e.getKeyChar();
    	int id = e.getID();
    	// The event that arrives past the timeout is neither buffered nor consumed. With a lead-in
    	// marker the captured keys stay swallowed, and an error event is queued if the device is
    	// enabled and no health dialog is open. Without a marker the keys are handed back to the
    	// application.
    	if (e.getWhen() - inputStart > timeout) 
    	{
    		// Take too long to capture complete input
    		if (linCharExists || linCode != null) 
    		{
    			if (getDeviceEnabled() && healthDialog == null) 
    				queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JposConst.JPOS_E_FAILURE, 0));
    		}
    		else 
    		{
    			// Let application process buffered events
    			for (int i = 0; i < inputEvents.size(); i++) 
    			{
					// Fresh copies are dispatched because the buffered originals were consumed.
					e = (KeyEvent)(inputEvents.elementAt(i));
					redispatchEvent(new KeyEvent((Component)e.getSource(), e.getID(), e.getWhen(), 
										e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
				}
			}
			inputInProgress = false;
    	}
    	else 
    	{
    		// Add this event to the event buffer and consume it
    		inputEvents.addElement(e);
    		e.consume();
    
    		// Every event is consumed, but only one event kind per keystroke adds a character.
    		// That kind is KEY_TYPED when useTyped() is true, otherwise KEY_RELEASED.
    		int wantId = useTyped() ? KeyEvent.KEY_TYPED : KeyEvent.KEY_RELEASED;
    		
    		if (id == wantId && ch != OLD_CHAR_UNDEFINED && ch != NEW_CHAR_UNDEFINED) 
    		{
    			// Build device response data
    			inputBuffer.append(ch);
    			// For example, with lead-in '%' and lead-out '?', a buffer of "%B12?" reaches
    			// cookInput as "B12".
    			if ((loutCharExists && ch == loutChar) || (!loutCharExists && isEndOfInput(ch))) 
    			{
    				// When the device is disabled the completed input is swallowed and dropped.
    				if (getDeviceEnabled()) 
    				{
    					// Have complete data event to process...
    					String s = inputBuffer.toString();
    					// Strip off start and end characters if required
						if (linCharExists) s = s.substring(1);
						if (loutCharExists) s = s.substring(0, s.length() - 1);
						// Cook the input as necessary
						s = cookInput(s);
    					// Queue the data
						try 
						{
							queueInput(s);
						}
						catch (DecodingException ex)
						{
							// Decoding failures raise no error event while a health dialog is
							// open.
							if (healthDialog == null) 
								queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JposConst.JPOS_E_FAILURE, 0));
						}
    				}
					inputInProgress = false;
    			}
    		}
    	}
    }
    
}
