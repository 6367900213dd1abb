package uk.co.calvanex.system.engine;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.util.ConfigFile;

/** A base class for the tasks performed by simple temporary Windows
 * such as message boxes, entry boxes or confirmation boxes. 
 * This class provides many of the mundane functions associated with display
 * dialogs allowing the descendant class to concentrate on the interface and 
 * user interaction.
 * <p>This class implements {@link ISupport} allowing derived
 * classes to override any of the interface's methods.</p>
 */
public abstract class BasicPopup extends BeansApplet implements ISupport {

  // The interface to the main display
  protected final IDisplayInterface displayInterface = Configuration.getDisplayInterface();
  protected String title = null;
  protected boolean autoSize = false;
  protected int width = 0;
  protected int height = 0;
  protected String langID = "";
  protected String sound = null;
  protected AudioClip audioClip = null;
  private Rectangle bounds;

  // Public property access methods

  public String getTitle() {

    return title;
  }

  public void setTitle(String value) {

    // An empty title is stored as null, so getTitle never returns an empty string. The argument
    // itself must not be null.
    title = value.length() == 0 ? null : value;
  }

  public boolean getAutoSize() {

    return autoSize;
  }

  public void setAutoSize(boolean value) {

    autoSize = value;
  }

  public int getWidth() {

    return width;
  }

  public void setWidth(int value) {

    width = value;
  }

  public int getHeight() {

    return height;
  }

  public void setHeight(int value) {

    height = value;
  }

  public String getLangID() {

    return langID;
  }

  public void setLangID(String value) {

    langID = value;
  }

  public String getSound() {

    return sound;
  }

  public void setSound(String value) {

    sound = value;
    // The clip is loaded once, here, rather than each time it is played. A null sound clears it.
    audioClip = sound == null ? null : new ConfigFile(sound).getAudioClip();
  }

  public Color getFgColor() {

    return super.getForeground();
  }

  public void setFgColor(Color value) {

    super.setForeground(value);
  }

  public Color getBgColor() {

    return super.getBackground();
  }

  public void setBgColor(Color value) {

    super.setBackground(value);
  }
  
  public Font getFont() {
    return super.getFont();
  }

  public void setFont(Font value) {
    super.setFont(value);
  }

  public void start() {

    super.start();
    // Registration lasts only while the applet is running; stop removes the same object again.
    Configuration.getDisplayInterface().addSupportObject(this);
  }

  public void stop() {

    super.stop();
    Configuration.getDisplayInterface().removeSupportObject(this);
  }

  // Implement the KeyListener interface

  public void keyTyped(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }

  public void setBounds(int x, int y, int width, int height) {
    
    // Both overloads go through the Rectangle form, so the stored bounds are always set.
    setBounds(new Rectangle(x, y, width, height));
  }
  
  public void setBounds(Rectangle rect) {
    
    // Remember the requested bounds but keep the applet itself hidden
    bounds = rect;
    // The requested size is only remembered. The applet is given zero size and hidden, so it never
    // takes screen space itself.
    super.setBounds(rect.x, rect.y, 0, 0);
    super.setVisible(false);
  }
  
  public Rectangle getBounds() {
    
    // Until setBounds has been called, the real component bounds are returned.
    return bounds == null ? super.getBounds() : bounds;
  }
}
