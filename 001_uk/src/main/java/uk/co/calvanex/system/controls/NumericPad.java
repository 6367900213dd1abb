/*
 * A numeric keypad that draws a grid of digit buttons plus Back, Clear and Enter buttons, and
 * turns clicks on them into synthetic key events for an input component. paint computes the layout
 * lazily into topPoint, and setBounds clears topPoint so the layout is computed again.
 * getButtonSize maps a button index to its rectangle, and both drawing and mouse hit-testing use
 * it. A press records the hit button in CurrIndex and draws it pushed; the release redraws it and
 * calls postEvent. start must run before clicks are seen, because it attaches the mouse listener
 * that stop removes.
 */
package uk.co.calvanex.system.controls;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import uk.co.calvanex.system.engine.BasicComponent;
import uk.co.calvanex.system.engine.BasicPosInput;
import uk.co.calvanex.system.engine.DisplayComponent;
import uk.co.calvanex.system.iface.Configuration;

/************************************************************************
* Numeric Keypad
************************************************************************/
public class NumericPad extends DisplayComponent
{
/**
 * Static, so all keypads share it; every constructor sets it to 15, which is 4 × 3 grid slots plus
 * 3 extra buttons.
 */
private static int nrButtons;
private int verticle_gap = 8;
private int horizontal_gap = 5;
private int BoundaryWidth = 8;
private int NumButtonHeight = 32;
private int NumButtonWidth = 32;
/**
 * Stays false until the first release after start; that release posts one extra empty (-1) event
 * first.
 */
private boolean Started = false;
/**
 * Component that receives the synthetic key events; when null, postEvent searches the applet
 * context for one.
 */
private Component InputSource;
private Color digitColor;
private Color specialColor;
/**
 * Top-left of the digit grid; null means the layout must be recomputed at the next paint.
 */
private Point topPoint;
private int otherAlignment = OTHER_ALIGN_RIGHT;
private static int OTHER_ALIGN_TOP   = 0;
private static int OTHER_ALIGN_RIGHT = 1;
private static int OTHER_ALIGN_LEFT  = 2;
private static int ROWS = 4;
private static int COLS = 3;
private int otherButtonWidth;
private int otherButtonGap;
/**
 * Index of the button currently held down, or -1 when none is held.
 */
private int CurrIndex = -1;
/**
 * Indexed by button number, with the grid filled bottom-up so that indices 0 to 2 form the bottom
 * row; null marks a slot with no button of its own.
 */
String valList[] = { "0", null, ".", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
/**
 * Width of each grid button in columns; "0" spans two, covering the null slot 1. getButtonSize
 * only reads entries below 12.
 */
int valSize[] = { 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
private static final int nrExtraButtons = 3;
/**
 * Labels for the buttons at indices 12, 13 and 14.
 */
private String otherNames[] = { "Back", "Clear", "Enter" };
/**
 * One renderer is reused for every button, with its text and colour reset before each draw.
 */
private ImageButton imageButton = new ImageButton();
private MouseHandler theMouseHandler;


  private class MouseHandler extends MouseAdapter
  {
  public void mouseReleased(MouseEvent e)	{ onMouseReleased(e.getX(), e.getY()); }
  public void mousePressed(MouseEvent e)	{ onMousePressed(e.getX(), e.getY()); }
  }


/************************************************************************
* Constructor
************************************************************************/
public NumericPad()
{
imageButton.setBorder(1);
nrButtons = (ROWS * COLS) + nrExtraButtons;
// The inner DrawArea is the component that is painted and that receives mouse events.
component = new DrawArea();
transparent = true;
}


/************************************************************************
* Responding to a notification 
************************************************************************/
public void notification(Object changingObject, boolean fromDB)
{
}


// Properties //////////////////////////////////////////////////////
public void setScaling(boolean scaling) { imageButton.setScaling(scaling); }
public boolean getScaling() { return imageButton.getScaling(); }
public Font getFont() { return super.getFont(); }
public void setFont(Font fnt) { super.setFont(fnt); }
public void setImageFile(String file) { imageButton.setImageFile(file); }
public String getImageFile() { return imageButton.getImageFile(); }
public void setDepressedImageFile(String file) { imageButton.setDepressedImageFile(file); }
public String getDepressedImageFile() { return imageButton.getDepressedImageFile(); }
public void setHighlightImageFile(String file) { imageButton.setHighlightImageFile(file); }
public String getHighlightImageFile() { return imageButton.getHighlightImageFile(); }
public void setTransparent(boolean transparent) { imageButton.setTransparent(transparent); }
public boolean getTransparent() { return imageButton.getTransparent(); }
public void setSource(Component source) { InputSource = source; }
public void setDigitColor (Color color) { digitColor = color; }
public Color getDigitColor() { return digitColor; }
public void setSpecialColor (Color color) { specialColor = color; }
public Color getSpecialColor() { return specialColor; }
public void setVerticalGap(int gap) { verticle_gap = gap; }
public int getVerticalGap() { return verticle_gap; }
public void setButtonWidth(int width) { NumButtonWidth = width; }
public int getButtonWidth() { return NumButtonWidth; }
public void setButtonHeight(int height) { NumButtonHeight = height; }
public int getButtonHeight() { return NumButtonHeight; }
public void setHorizontalGap(int gap) { horizontal_gap = gap; }
public int getHorizontalGap() { return horizontal_gap; }
public void setBorder(int border) { imageButton.setBorder(border); }
public int getBorder() { return imageButton.getBorder(); }
public void setBoundaryWidth(int width) { BoundaryWidth = width; }
public int getBorderWidth() { return BoundaryWidth; }
public void setSpecialAlignment(int alignment) { otherAlignment = alignment; }
public int getSpecialAlignment() { return otherAlignment; }


/*************************************************************************
* Change the bounds for this component.
* @param x int
* @param y int
* @param w int
* @param h int
*************************************************************************/
public void setBounds(int x, int y, int w, int h)
{
super.setBounds(x, y, w, h);
// Clearing topPoint makes the next paint run recalcSizes again.
topPoint = null;
}


/*************************************************************************
* Change the bounds for this component.
* @param r Rectangle
*************************************************************************/
public void setBounds(Rectangle r)
{
super.setBounds(r);
topPoint = null;
}


// Running /////////////////////////////////////////////////////////
public void start()
{
Started = false;
// The null check stops a second start from adding a duplicate listener.
if (theMouseHandler == null)
   {
	theMouseHandler = new MouseHandler();
	component.addMouseListener(theMouseHandler);
	}
}


public void stop()
{
if (theMouseHandler != null)
   {
	component.removeMouseListener(theMouseHandler);
	theMouseHandler = null;
	}
// Forgetting the target makes the next postEvent look it up again.
InputSource = null;
}


void onMousePressed(int mouseX, int MouseY)
{
Rectangle r;
int n;
Graphics agr;

// The first button whose interior strictly contains the point wins; slot 1 yields a null rectangle
// and is skipped.
for (n = 0; n < nrButtons; n++)
    {
    r = getButtonSize(n);
    if ((r != null) && (mouseX > r.x) && (MouseY > r.y) &&
      (mouseX < r.x + r.width) && (MouseY < r.y + r.height))
        {
        agr = component.getGraphics();
	    ((DrawArea)component).drawButton(n, agr, true);
	    agr.dispose();
        CurrIndex = n;
        break;
        }
	}
}


void onMouseReleased(int mouseX, int MouseY)
{
int n;
Graphics agr;

if (CurrIndex >= 0)
   {
   n = CurrIndex;
   agr = component.getGraphics();
   // CurrIndex is reset before redrawing, so a second release without a press posts nothing.
   CurrIndex = -1;
   ((DrawArea)component).drawButton(n, agr, false);
   agr.dispose();
   // The first release after start posts -1, -1 and then the button; later releases post -1 and
   // then the button.
   if (Started == false)
       {
       postEvent(-1);
       Started = true;
       }
   postEvent(-1);
   postEvent(n);
   }
}


private void postEvent(int n)
{
char charCode;
int keyCode;
Applet applet;
long eventTime;
EventQueue eventQueue;
BasicComponent compnt;

if (InputSource == null)
   {
   Configuration.getConfigInfo();
  
   AppletContext ac = getAppletContext();
   for (Enumeration e = ac.getApplets(); e.hasMoreElements(); )
       {
       applet = (Applet)e.nextElement();
       if (applet instanceof BasicPosInput)
          {
          compnt = (BasicComponent)applet;
          InputSource = compnt.component();
          break;
          }
       }
   }
if (InputSource == null) return;

keyCode = 0;
eventTime = System.currentTimeMillis();
// Posting to the system queue delivers the keys later on the event thread, in the same way as real
// keystrokes.
eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

charCode = 0;
// For n = -1, charCode stays 0. Buttons 12, 13 and 14 give 8, 127 and 10.
if (n != -1)
	{
	if (n < (ROWS * COLS))
		charCode = valList[n].charAt(0);
	else if (n == (ROWS * COLS))
		charCode = 8;
	else if (n == (ROWS * COLS) + 1)
		charCode = 127;
	else if (n == (ROWS * COLS) + 2)
		charCode = 10;
	}
// A digit such as '3' (button 5) passes the digit range test, giving keyCode 51.
if (((keyCode >= 48) && (keyCode <= 57)) || ((keyCode >= 65) && (keyCode <= 90)) || ("".indexOf(keyCode) >= 0))
	charCode = (char) keyCode;
else if (((charCode >= '0') && (charCode <= '9')) || ((charCode >= 'A') && (charCode <= 'Z')) || ("".indexOf(charCode) >= 0))
	keyCode = (int) charCode;
else if ((charCode >= 'a') && (charCode <= 'z'))
	keyCode = (int) charCode + ((int)'A' - (int)'a');
eventQueue.postEvent(new KeyEvent(InputSource, KeyEvent.KEY_PRESSED, eventTime, 0, keyCode, charCode));
// A charCode of 0 is not CHAR_UNDEFINED, so empty events also post KEY_TYPED.
if (charCode != KeyEvent.CHAR_UNDEFINED)
	{
	eventQueue.postEvent(new KeyEvent(InputSource, KeyEvent.KEY_TYPED, eventTime, 0, KeyEvent.VK_UNDEFINED, charCode));
	}
eventQueue.postEvent(new KeyEvent(InputSource, KeyEvent.KEY_RELEASED, eventTime, 0, keyCode, charCode));
}


/**
 * Needs a Graphics for its font metrics, which is why paint calls it.
 */
private void recalcSizes(Graphics agr, int cx, int cy)
{
int n, NmWidth;
FontMetrics metrics = agr.getFontMetrics();

NmWidth = 0;

for (n = 0; n < nrExtraButtons; n++)
	{
	cx = metrics.stringWidth(otherNames[n]);
	if (cx > NmWidth) NmWidth = cx;
	}
// The widest label plus 12 pixels of padding, but never narrower than a digit button; for example,
// a widest label of 30 gives 42.
NmWidth += 12;
if (NmWidth < NumButtonWidth) NmWidth = NumButtonWidth;
otherButtonWidth = NmWidth;

// TOP moves the grid down by one button height and two gaps to make room for a row of extra
// buttons. LEFT moves it right by the extra column's width and two gaps.
if (otherAlignment == OTHER_ALIGN_TOP)
	{
	topPoint = new Point(BoundaryWidth, BoundaryWidth + NumButtonHeight + 2 * verticle_gap);
	otherButtonGap = horizontal_gap;
	}
else if (otherAlignment == OTHER_ALIGN_RIGHT)
	topPoint = new Point(BoundaryWidth, BoundaryWidth);
else // LEFT
	topPoint = new Point(BoundaryWidth + otherButtonWidth + 2 * horizontal_gap, BoundaryWidth);
}



/**
 * Example with the defaults (32 × 32 buttons, gaps of 5 and 8): n = 4 gives row 1, column 1, so x
 * = top.x + 37 and y = top.y + 160 − 80 = top.y + 80. Row 3 (7, 8, 9) sits at top.y.
 */
private Rectangle getButtonSize(int n)
{
Rectangle r = new Rectangle();
int RowNm;
int ColNm;

if ((n >= 0) && (n < (ROWS * COLS)))
	{
	if (valList[n] == null) return null;
	RowNm = n / COLS;
	ColNm = n - (COLS * RowNm);
	r.x = topPoint.x +  ColNm * (NumButtonWidth + horizontal_gap);
	r.y = topPoint.y + (ROWS * NumButtonHeight) + (ROWS * verticle_gap) - ((RowNm + 1) * NumButtonHeight) - ((RowNm + 1) * verticle_gap);
	r.width = NumButtonWidth;
	// For "0": 2 × 32 + 1 × 5 = 69 pixels, so it covers slot 1 and the gap between the two slots.
	if (valSize[n] > 1)
		r.width = (NumButtonWidth * valSize[n]) + ((valSize[n] - 1) * horizontal_gap);
	r.height = NumButtonHeight;
	}
else if (n >= (ROWS * COLS))
	{
	getBounds();
	if (otherAlignment == OTHER_ALIGN_TOP)
		{
		// TOP lays the extra buttons side by side along the upper boundary.
		r.x = BoundaryWidth + (n - (ROWS * COLS)) * (otherButtonWidth + otherButtonGap);
		r.y = BoundaryWidth;
		r.width = otherButtonWidth;
		r.height = NumButtonHeight;
		}
	else if (otherAlignment == OTHER_ALIGN_RIGHT)
		{
		// RIGHT places the extra column after the three grid columns plus one gap (top.x + 116
		// with the defaults) and stacks the buttons downwards.
		r.x = (topPoint.x + horizontal_gap) + (3 * (horizontal_gap + NumButtonWidth));
		r.y = topPoint.y + (n - (ROWS * COLS)) * (NumButtonHeight + verticle_gap);
		r.width = otherButtonWidth;
		r.height = NumButtonHeight;
		}
	else // LEFT
		{
		r.x = BoundaryWidth;
		r.y = BoundaryWidth + (n - (ROWS * COLS)) * (NumButtonHeight + verticle_gap);
		r.width = otherButtonWidth;
		r.height = NumButtonHeight;
		}
	}
return r;
}


private class DrawArea extends Component
{
/**
 * Shared by paint and the mouse handlers; an index with no rectangle draws nothing.
 */
void drawButton(int n, Graphics agr, boolean pushed)
{
Rectangle r;
int state;
String text;

r = getButtonSize(n);
if (r != null)
	{
	state = ImageButton.MOUSE_STATE_NORMAL;
	if (pushed) state = ImageButton.MOUSE_STATE_DOWN;
	text = "";
	if (n < (ROWS * COLS))
		text = valList[n];
	else
		text = otherNames[n - (ROWS * COLS)];
	// Digits use digitColor or else black; extra buttons prefer specialColor, then digitColor,
	// then black.
	if (n < (ROWS * COLS))
		{
		if (digitColor != null)
			agr.setColor(digitColor);
		else
			agr.setColor(Color.black);
		}
	else if (n >= (ROWS * COLS))
		{
		if (specialColor != null)
			agr.setColor(specialColor);
		else if (digitColor != null)
			agr.setColor(digitColor);
		else
			agr.setColor(Color.black);
		}
	// The colour chosen above becomes the renderer's text colour.
	imageButton.setFgColor(agr.getColor());
	imageButton.setText(text);
	imageButton.drawButton(agr, state, r.x, r.y, r.width, r.height);
	}
}


public void paint(Graphics agr)
{
Rectangle r;
int n;

// The layout is computed here on first paint, or after a bounds change, because it needs font
// metrics.
if (topPoint == null)
	{
	r = getBounds();
	recalcSizes(agr, r.width, r.height);
	}
if (topPoint != null)
	{
	for (n = 0; n < nrButtons; n++)
	    drawButton(n, agr, false);
	}
}


}

}
