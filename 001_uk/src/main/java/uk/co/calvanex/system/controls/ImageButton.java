/*
 * A lightweight AWT button that draws itself in a normal, pressed, hover or disabled look. For
 * each look it picks an image, text colour and font, and hands the actual image, text and border
 * drawing to ButtonControlSupport. The mouse handler is installed by the constructor and can be
 * removed and reinstalled with deactivate and activate. Focus and key handlers are added by
 * setAcceptFocus(true), letting Enter or Space act like a click. Press and release handlers draw
 * straight through getGraphics and share the isDown and drawFocus flags. A release inside the
 * button, or a key release after an Enter/Space press, notifies the single registered
 * ActionListener.
 */
package uk.co.calvanex.system.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import uk.co.calvanex.system.util.ConfigFile;

//===============================================================
// Class ImageButton
//===============================================================

public class ImageButton extends Component 
							implements IImageButtonControl 
{
	/**
	 * The file names are kept only for the getters; the matching Image fields hold the pictures
	 * that are loaded as each name is set.
	 */
	private String imageFile;
	private String depressedImageFile;
	private String disabledImageFile;
	private String highlightImageFile;
	/**
	 * normalImage is the fallback whenever the image for the current look is null.
	 */
	private Image normalImage;
	private Image depressedImage;
	private Image disabledImage;
	private Image highlightImage;
	/**
	 * The label split into lines by setText; null means no text is drawn.
	 */
	private String[] text;
	private boolean scaling = false;
	/**
	 * Zero turns the border off; any other value allows it, since only zero is tested.
	 */
	private int border = 1;
	private boolean transparent;
	/**
	 * Alignment codes accepted in the range 0 to 4; ButtonControlSupport interprets them.
	 */
	private int textAlignment  = 0;
	private int imageAlignment = 0;
	private Color fgColor;
	private Color highlightColor;
	/**
	 * Static padding shared by every ImageButton, passed to the image and text drawing.
	 */
	static int imageOffset = 4;
	static int textOffset = 4;
	private MouseHandler mouseHandler;
	private KeyHandler keyHandler;
	private ActionListener actionListener;
	/**
	 * Look flags that are tested with & in drawButton and drawText.
	 */
	public static final int MOUSE_STATE_NORMAL = 0x0001;
	public static final int MOUSE_STATE_DOWN   = 0x0002;
	public static final int MOUSE_STATE_IN     = 0x0004;
	private Font font;
	private Font highlightFont;
	/**
	 * acceptFocus decides focus traversal and whether the focus and key handlers exist; hasFocus
	 * tracks real focus; drawFocus decides whether the dotted rectangle is drawn.
	 */
	private boolean acceptFocus;
	private boolean hasFocus;
	private boolean drawFocus;
	private FocusListener focusListener;
	private KeyListener keyListener;
	private ButtonControlSupport buttonControl;
	/**
	 * True between a press and its release; a release without a press does nothing, and hover
	 * redraws are skipped while it is set.
	 */
	private boolean isDown;

	private class FocusHandler implements FocusListener
	{
	    public void focusGained(FocusEvent e)
    	{
    	    // The repaint happens only when focus really changes, so repeated focus events don't
    	    // redraw.
    	    boolean temp = hasFocus;
    	    hasFocus = true;
    	    drawFocus = true;
    	    if(temp == false)
    	    	repaint();
    	}

    	public void focusLost(FocusEvent e)
    	{
    	    boolean temp = hasFocus;
			hasFocus = false; 		
			drawFocus = false; 		
			if(temp == true)
		    	repaint();
    	}
	}


private class KeyHandler extends KeyAdapter
{
    /**
     * Set only by an Enter or Space press, so keyReleased completes at most one press per
     * key-down.
     */
    private boolean keyDown;
    
    public void keyPressed(KeyEvent e)
    {
		if(isEnabled() == false)
		    return;

		int keyCode = e.getKeyCode();
		if(keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_SPACE)
		{
            keyDown = true;
            // Drawing directly instead of calling repaint shows the pressed look at once; paint
            // itself always draws the normal look.
            Graphics g = getGraphics();
            isDown = true;
            Rectangle r = getBounds();
            drawFocus = true;
            drawButton(g, MOUSE_STATE_DOWN, 0, 0, r.width, r.height);
            g.dispose();
        }
    }

    public void keyReleased(KeyEvent e)
    {
        if(keyDown == false)
        	return;

		keyDown = false;

        Graphics g = getGraphics();
        isDown = false;

        Rectangle r = getBounds();
        // The dotted focus rectangle stays only if the button both accepts focus and currently
        // holds it.
        if(!(acceptFocus && hasFocus))
		    drawFocus = false;
        drawButton(g, MOUSE_STATE_NORMAL, 0, 0, r.width, r.height);
        g.dispose();	

        // The action fires after the button is redrawn in its normal look.
        activateAction();
    }
}

private class MouseHandler extends MouseAdapter
{
    public void mousePressed(MouseEvent evt)
    {
        // Mouse events are forwarded to package-level methods, which can also be called directly
        // with component-relative coordinates.
        onMousePressed(evt.getX(), evt.getY());
    }
    
    public void mouseReleased(MouseEvent evt) 
    {
		onMouseReleased(evt.getX(), evt.getY());
	}
	
	public void mouseEntered(MouseEvent evt)
	{
		onMouseEntered();
	}
	
	public void mouseExited(MouseEvent evt)
	{
		onMouseExited();
	}
}

/**
 * An empty button.
 */
public ImageButton() 
{
    // Only mouse handling is installed here; keyboard and focus handling wait for
    // setAcceptFocus(true).
    setBackground(Color.lightGray);
    buttonControl = new ButtonControlSupport();
    mouseHandler = new MouseHandler();
	addMouseListener(mouseHandler);
}

public boolean isFocusTraversable()
{
    return(acceptFocus);
}


private void activateAction()
{
    // Activate this button, if an action
    if(actionListener != null)
	{		
		// The ActionEvent has an empty action command, so listeners can tell buttons apart only by
		// the event source.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		actionListener.actionPerformed(event);
    }
}

/**
 * Set/clear the 'accept focus' flag
 */
public void setAcceptFocus(boolean acceptFocus) 
{
	// If focus not required, remove any listeners
	if(acceptFocus == false && focusListener != null) 
	{
		// The focus and key handlers are added and removed as a pair; a null focusListener marks
		// that neither is installed.
		removeFocusListener(focusListener);
        removeKeyListener(keyListener);
		focusListener = null;		
	}
	else
	if(acceptFocus == true && focusListener == null) 
	{
		// Focus required, add the focus listener
		focusListener = new FocusHandler();
        keyListener   = new KeyHandler();
		addFocusListener(focusListener);
        addKeyListener(keyListener);
    }

	// The flag is stored whichever branch ran, and calling twice with the same value adds no
	// duplicate listeners.
	this.acceptFocus = acceptFocus;
}

/**
 * Get the 'accept focus' flag
 */
public boolean getAcceptFocus() 
{
	return acceptFocus;
}

/**
 * Set/clear the transparent flag
 */
public void setTransparent(boolean transparent) 
{
	this.transparent = transparent;
}

/**
 * Get the transparent flag
 */
public boolean getTransparent() 
{
	return transparent;
}

private void loadImage(Image image)
{
	try 
	{
		// Blocks until the image has loaded or failed; any throwable, interruption included, is
		// swallowed so the setter still returns.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		tracker.waitForID(0);
	}
	catch (Throwable t) 
	{
	}
}

/**
 * Set the button's image file name.
 */
public void setImageFile(String imageFile) 
{
	this.imageFile = imageFile;
	// The image is loaded right away so that drawButton can read its size when deciding on
	// borders.
	this.normalImage = (new ConfigFile(imageFile)).getImage(getToolkit());
	loadImage(normalImage);
}

/**
 * Get the button's image file name
 */
public String getImageFile() 
{
	return imageFile;
}

public void setFont(Font font)
{
    super.setFont(font);
	// The font goes to both Component and the field; getFont reads the Component's copy, which
	// drawText uses when no highlight font applies.
	this.font = font;
}

public Font getFont()
{
	return super.getFont();
}

public void setHighlightFont(Font font)
{
    // Used for text in the hover or pressed look; when null, drawText falls back to getFont().
    highlightFont = font;
}

public Font getHighlightFont()
{
    return highlightFont;
}

/**
 * Set the button's scaling flag.
 */
public void setScaling(boolean value) 
{
	this.scaling = value;
}

/**
 * Get the button's current scaling setting.
 */
public boolean getScaling() 
{
	return scaling;
}

public void setBorder(int value) 
{
	border = value;
}

public int getBorder() 
{
	return border;
}

public void setFgColor(Color color) 
{
	// drawText colours enabled text from this field, falling back to black when it is null.
	fgColor = color;
	super.setForeground(color);
}

public Color getFgColor() 
{
	return getForeground();
}

public void setHighlightColor(Color color) 
{
	highlightColor = color;
}

public Color getHighlightColor() 
{
	return highlightColor;
}
    
public void deactivate() 
{
	// Only mouse handling is removed; focus and key handlers are unaffected, and a null
	// mouseHandler marks the button as deactivated.
	if(mouseHandler != null) 
	{
		removeMouseListener(mouseHandler);
		mouseHandler = null;
	}
}

public void activate() 
{
	// Returns early if already active, so repeated calls never add a second mouse listener.
	if(mouseHandler != null) 
	    return;

	mouseHandler = new MouseHandler();
	addMouseListener(mouseHandler);
}

void onMousePressed(int x, int y) 
{
	// If button disabled, ignore all events
	if(isEnabled() == false)
	    return;
	    
	Graphics g = getGraphics();
	isDown = true;
	Rectangle r = getBounds();
	// The focus rectangle shows while the mouse is held down even when focus is not accepted; the
	// release clears it again.
	drawFocus = true;
	drawButton(g, MOUSE_STATE_DOWN, 0, 0, r.width, r.height);
	g.dispose();
}

void onMouseReleased(int x, int y) 
{
	// If button disabled, ignore all events
	if(isDown == false || isEnabled() == false)
	    return;
	    
	isDown = false;	
    Rectangle r = getBounds();

    // See if the released position is inside the button's area
	boolean inside = false;
	// x and y are relative to the component, so the test compares them with the button's own width
	// and height.
	if(x >= 0 && x < r.width && y > 0 && y < r.height)
		inside = true;

	// Remove the focus, if not required
	if(!(acceptFocus && hasFocus))
		drawFocus = false;

	// Redraw the normal button
	Graphics g = getGraphics();	
	drawButton(g, MOUSE_STATE_NORMAL, 0, 0, r.width, r.height);
	g.dispose();	
	
	// Activate this button, if inside.
	if(actionListener != null && inside == true)
		activateAction();
}

void onMouseExited()
{
	// Re-draw the button in it's normal state, if necessary
	if(highlightImage != null && isDown == false)
	{
    	Graphics g = getGraphics();
		Rectangle r = getBounds();
		drawButton(g, MOUSE_STATE_NORMAL, 0, 0, r.width, r.height);
		g.dispose();
	}
}

void onMouseEntered()
{
	if(highlightImage != null && isDown == false)
	{
    	Graphics g = getGraphics();
		Rectangle r = getBounds();
		drawButton(g, MOUSE_STATE_IN, 0, 0, r.width, r.height);
		g.dispose();
	}
}

public void addActionListener(ActionListener actionListener)
{
    // Only one listener is kept; adding another replaces the previous one.
    this.actionListener = actionListener;
}

public void removeActionListener(ActionListener actionListener)
{
    this.actionListener = null;
}

/**
 * Set the button's Depressed image file
 */
public void setDepressedImageFile(String imageFile) 
{
	depressedImageFile = imageFile;
	depressedImage = (new ConfigFile(depressedImageFile)).getImage(getToolkit());
	loadImage(depressedImage);
}

/**
 * Get the button's Depressed image file
 */
public String getDepressedImageFile() 
{
	return depressedImageFile;
}

/**
 * Set the button's Disabled image file
 */
public void setDisabledImageFile(String imageFile) 
{
	disabledImageFile = imageFile;
	disabledImage = (new ConfigFile(disabledImageFile)).getImage(getToolkit());
	loadImage(disabledImage);
}

/**
 * Get the button's Disabled image file
 */
public String getDisabledImageFile() 
{
	return disabledImageFile;
}

/**
 * Set the button's Highlight image file
 */
public void setHighlightImageFile(String imageFile) 
{
	highlightImageFile = imageFile;
	highlightImage = (new ConfigFile(highlightImageFile)).getImage(getToolkit());
	loadImage(highlightImage);
}

/**
 * Get the button's Highlight image file
 */
public String getHighlightImageFile() 
{
	return highlightImageFile;
}
	
/**
 * Set the button's text.
 */
public void setText(String value) 
{
	// Null or an empty string clears the text.
	if(value == null || value.equals(""))
		text = null;
	else 
	{
		int index = 0;
		// Turns each two-character backslash-n sequence into a real newline, except one at the
		// very start or end, which is dropped. Example: "\nOK\nGo\n" typed literally becomes
		// "OK\nGo\n", then "OK\nGo" with one real newline.
		while((index = value.indexOf("\\n", 0)) >= 0) 
		{
			if(index == 0)
				value = value.substring(index + 2, value.length());
			else
			if(index == value.length() - 2)
				value = value.substring(0, value.length() - 2);
			else
				value = value.substring(0, index) + '\n' + value.substring(index + 2, value.length());
		}
		// Line count is one more than the number of newlines, so "OK\nGo" gives 2.
		int nrLines = 1;
		for(index = value.indexOf('\n', 0); index >= 0; index = value.indexOf('\n', index + 1))
			++nrLines;
		if(nrLines <= 0)
			;
		else 
		{
			text = new String[nrLines];
			String s = value;
			int count = 0;
			while(s != null) 
			{
			    String line = s;
				index = s.indexOf('\n');
				if(index >= 0)
					line = s.substring(0, index);
				// The split stops when no newline remains or the newline is the last character.
				if(index < 0 || index >= s.length() - 1)
					s = null;
				else
					s = s.substring(index + 1, s.length());
				text[count] = line;
				count++;
			}
		}
	}
}

/**
 * Get the button's text.
 */
public String getText() 
{
	// The lines are joined with real newline characters, not the backslash-n form that setText
	// accepts.
	if(text != null) {
		if(text.length == 1)
			return text[0];
		else {
			StringBuffer s = new StringBuffer();
			for(int i = 0; i < text.length; ++i) {
				if(i > 0)
					s.append('\n');
				s.append(text[i]);
			}
			return s.toString();
		}
	} else
		return null;
}

/**
 * Set the button's text alignment.<p>
 */
public void setTextAlignment(int alignment) 
{
	// Values outside 0 to 4 are ignored, and the previous alignment is kept.
	if(alignment >= 0 && alignment <= 4)
		this.textAlignment = alignment;
}

/**
 * Get the button's text alignment.
 */
public int getTextAlignment() 
{
	return textAlignment;
}

/**
 * Set the button's image alignment.<p>
 */
public void setImageAlignment(int alignment) 
{
	if(alignment >= 0 && alignment <= 4)
		this.imageAlignment = alignment;
}

/**
 * Get the button's image alignment.
 */
public int getImageAlignment() 
{
	return imageAlignment;
}

private void drawImage(Graphics g, Image bitmap, boolean depressed,
			   int x, int y, int width, int height)
{
    // The depressed flag is also passed a second time, combined with isEnabled, so a disabled
    // button never gets the pressed offset from that argument.
    buttonControl.drawImage(g, bitmap, scaling, imageOffset, 
    			    depressed, imageAlignment, depressed && isEnabled(),
    			    x, y, width, height);
}

private void drawText(Graphics g, String[] text, int state, int x, int y, int width, int height) 
{
    // Disabled text is gray. Otherwise the hover and pressed looks use highlightColor when set,
    // else fgColor, else black.
    if(isEnabled()) {
        Color c = fgColor;
        if((state & MOUSE_STATE_IN) != 0 || (state & MOUSE_STATE_DOWN) != 0) {
            if(highlightColor != null)
                c = highlightColor;
        }
        if(c == null)
		    c = Color.black;
		g.setColor(c);
    } else 
        g.setColor(Color.gray);

	Font f = null;
    if((state & MOUSE_STATE_IN)   != 0 ||
       (state & MOUSE_STATE_DOWN) != 0)
        f = highlightFont;

    if(f == null)
        f = getFont();
        
    g.setFont(f);

    buttonControl.drawText(g, text, (state & MOUSE_STATE_DOWN) != 0, textAlignment, textOffset, x, y, width, height);

    // Dotted focus rectangle
    if(drawFocus)
    {
        // The focus rectangle is inset 4 pixels and drawn dotted, one pixel every second position.
        g.setColor(Color.black);
        for(int i=x+4;i<x+width-4;i+=2)
            g.drawLine(i,y+4,i,y+4);
        for(int i=x+4;i<x+width-4;i+=2)
            g.drawLine(i,y+height-4,i,y+height-4);
        for(int i=y+4;i<y+height-4;i+=2)
            g.drawLine(x+4,i,x+4,i);
        for(int i=y+4;i<y+height-3;i+=2)
            g.drawLine(x+width-4,i,x+width-4,i);
    }
}

/**
 * Draw the button.<p>
 * This method draws the button at the specified
 * position and size in pixels.<p>
 */
public void drawButton(Graphics g, int state, int x, int y, int width, int height) 
{
	// The drawing order is background, border, image, then text, so each later layer paints over
	// the earlier ones.
	if(transparent == false) 
	{
		g.setColor(getBackground());
		g.fillRect(x, y, width, height);
	}
	// Borders are never drawn while scaling or when border is zero.
	boolean drawBorders = !scaling && border != 0;
	Image image = null;
	boolean enabled = isEnabled();
	boolean depressed = (state & MOUSE_STATE_DOWN) != 0;
	// Disabled uses disabledImage. Pressed uses depressedImage, then highlightImage. Hover uses
	// highlightImage. Any null choice falls back to normalImage.
	if(enabled == false)
		image = disabledImage;
	else
	if((state & MOUSE_STATE_DOWN) != 0) 
	{
		image = depressedImage;
		if(image == null)
			image = highlightImage;
	} 
	else
	if((state & MOUSE_STATE_IN) != 0)
		image = highlightImage;
	if(image == null)
		image = normalImage;
	// The border is skipped when the image covers the whole area. An unknown size (-1) keeps the
	// border, and errors leave the decision unchanged.
	if(drawBorders && image != null) 
	{
		try 
		{
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);
			if(imageWidth >= width && imageHeight >= height)
				drawBorders = false;
		}
		catch (Throwable t) 
		{
		}
	}
	if(drawBorders && !transparent) 
	{
        buttonControl.drawButtonBorder(g,depressed,x,y,width,height);
	}
	if(image != null) 
		drawImage(g, image, depressed, x, y, width, height);
	if(text != null && !text.equals("")) 
		drawText(g, text, state, x, y, width, height);
}

public void paint(Graphics g)
{
    Rectangle r = getBounds();
    // paint always draws the normal look; the pressed and hover looks appear only through the
    // handlers' direct drawing.
    drawButton(g, MOUSE_STATE_NORMAL, 0, 0, r.width, r.height);
}

public void update(Graphics g)
{
    // Skips the default clear before painting; drawButton fills the background itself unless the
    // button is transparent.
    paint(g);
}

}
