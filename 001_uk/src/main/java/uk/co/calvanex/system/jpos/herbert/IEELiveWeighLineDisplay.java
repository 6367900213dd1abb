/*
 * Line display service that forwards each standard call to a real LineDisplay, opened by the
 * logical name given to the constructor, and adds a 120 by 36 pixel graphics area. displayGraphics
 * packs each row of pixels into bytes of 8 and sends one directIO call per byte to the real
 * display. open must run first: it creates the real device, stores the callbacks and subscribes to
 * the real device's direct I/O and status events, which are fired again through those callbacks.
 * The first setDeviceEnabled after open also blanks the whole graphics area.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.EventCallbacks;

public class IEELiveWeighLineDisplay implements LiveWeighLineDisplayService, 
  DirectIOListener, StatusUpdateListener, JposConst
{
  /**
   * Logical name of the device actually driven, taken from the constructor.
   */
  private String realLineDisplayName;
  private LineDisplay realLineDisplay;
  private EventCallbacks callbacks;
  /**
   * True from open until the first setDeviceEnabled, which uses it to blank the graphics area
   * once.
   */
  private boolean firstTime;
  
  public IEELiveWeighLineDisplay(String realLineDisplayName)
  {
    this.realLineDisplayName = realLineDisplayName;
  }

  public int getDeviceServiceVersion() throws JposException
  {
    // Fixed service version reported to callers, independent of the real device.
    return 1005001;
  }

  public void open(String logicalName, EventCallbacks cb) throws JposException
  {
    // Stored before the listeners are added, so a forwarded event always finds the callbacks set.
    callbacks = cb;
    realLineDisplay = new LineDisplay();
    realLineDisplay.open(realLineDisplayName);
    realLineDisplay.addDirectIOListener(this);
    realLineDisplay.addStatusUpdateListener(this);
    firstTime = true;
  }

  public boolean getCapGraphics()
  {
    return true;
  }

  public int getPixelRows()
  {
    // Fixed graphics height; displayGraphics checks against the same 36.
    return 36;
  }

  public int getPixelColumns() throws JposException
  {
    // Fixed graphics width, which is 15 bytes of 8 pixels.
    return 120;
  }

  public void displayGraphics(int row, int column, boolean[][] data)
    throws JposException
  {
    // Payload reused for every directIO call: a fixed first value, a 1-based byte column, a
    // 1-based pixel row, and the 8 packed pixels.
    int[] esc = new int[4];
    
    // The rectangle must fit in 36 rows and 120 columns; only the first row's width is checked.
    if (row<0 || row+data.length>36)
      throw new JposException(JPOS_E_ILLEGAL);
    if (column<0 || column+data[0].length>120)
      throw new JposException(JPOS_E_ILLEGAL);
    for (int r=0; r<data.length; r++)
    {
      int length = data[r].length;
      int start;
      boolean[] pixels;
      
      // Aligned rows are sent unchanged; otherwise the row is widened to whole bytes.
      if (column % 8 == 0 && length % 8 == 0)
      {
        start = column;
        pixels = data[r];
      }
      else
      {
        // Pad the row out to whole bytes
        start = column / 8 * 8;
        // Example: column 5 and width 10 give start 0 and end 16, so a 16-pixel buffer holding the
        // data at offsets 5 to 14 is sent as two bytes. Padding pixels are false, so the other
        // pixels sharing those bytes are written as off.
        int end = (column + length + 7) / 8 * 8;
        pixels = new boolean[end-start];
        System.arraycopy(data[r], 0, pixels, column-start, length);
        length = end - start;
      }
      for (int c=0; c<length; )
      {
        int p = 0;
        for (int j=0; j<8; j++)
        {
          // Packs 8 pixels with the leftmost in the high bit; on, six offs, on gives 0x81.
          p = (p << 1) | (pixels[c++] ? 1 : 0);
        }
        esc[0] = 5;
        // c has already moved past this byte, so (start + c) / 8 is the 1-based byte index. With
        // start 8, the first byte gives (8 + 8) / 8 = 2.
        esc[1] = (start + c) / 8;
        // Display rows count from 1, so pixel row 0 is sent as 1.
        esc[2] = row + r + 1;
        esc[3] = p;
        
        // One call per 8 pixels: a full 120 by 36 area takes 15 × 36 = 540 calls.
        realLineDisplay.directIO(0, esc, null);
      }
    }
  }

  public void displayFirmwareVersion() throws JposException
  {
    // Delegates to the real device's external health check.
    realLineDisplay.checkHealth(JPOS_CH_EXTERNAL);
  }

  public void close() throws JposException
  {
    realLineDisplay.close();
  }

  /**
   * Nothing to free here; the real device is closed only by close.
   */
  public void deleteInstance() throws JposException
  {
  }

  public String getCheckHealthText() throws JposException
  {
    return realLineDisplay.getCheckHealthText();
  }

  public boolean getClaimed() throws JposException
  {
    return realLineDisplay.getClaimed();
  }

  public boolean getDeviceEnabled() throws JposException
  {
    return realLineDisplay.getDeviceEnabled();
  }

  public void setDeviceEnabled(boolean deviceEnabled) throws JposException
  {
    realLineDisplay.setDeviceEnabled(deviceEnabled);
    // The real device is enabled first, then an all-false 36 by 120 array is written once per
    // open. This happens on the first call after open whatever the argument, and firstTime is
    // cleared either way.
    if (firstTime) displayGraphics(0, 0, 
      new boolean[getPixelRows()][getPixelColumns()]);
    firstTime = false;
  }

  public String getDeviceServiceDescription() throws JposException
  {
    return realLineDisplay.getDeviceServiceDescription();
  }

  public boolean getFreezeEvents() throws JposException
  {
    return realLineDisplay.getFreezeEvents();
  }

  public void setFreezeEvents(boolean freezeEvents) throws JposException
  {
    realLineDisplay.setFreezeEvents(freezeEvents);
  }

  public String getPhysicalDeviceDescription() throws JposException
  {
    return realLineDisplay.getPhysicalDeviceDescription();
  }

  public String getPhysicalDeviceName() throws JposException
  {
    return realLineDisplay.getPhysicalDeviceName();
  }

  public int getState() throws JposException
  {
    return realLineDisplay.getState();
  }

  public void claim(int timeout) throws JposException
  {
    realLineDisplay.claim(timeout);
  }

  public void checkHealth(int level) throws JposException
  {
    realLineDisplay.checkHealth(level);
  }

  public void directIO(int command, int[] data, Object object)
    throws JposException
  {
    // Passes straight through; displayGraphics uses this same channel with command 0.
    realLineDisplay.directIO(command, data, object);
  }

  public void release() throws JposException
  {
    realLineDisplay.release();
  }

  public int getCapBlink() throws JposException
  {
    return realLineDisplay.getCapBlink();
  }

  public boolean getCapBrightness() throws JposException
  {
    return realLineDisplay.getCapBrightness();
  }

  public int getCapCharacterSet() throws JposException
  {
    return realLineDisplay.getCapCharacterSet();
  }

  public boolean getCapDescriptors() throws JposException
  {
    return realLineDisplay.getCapDescriptors();
  }

  public boolean getCapHMarquee() throws JposException
  {
    return realLineDisplay.getCapHMarquee();
  }

  public boolean getCapICharWait() throws JposException
  {
    return realLineDisplay.getCapICharWait();
  }

  public boolean getCapVMarquee() throws JposException
  {
    return realLineDisplay.getCapVMarquee();
  }

  public int getCharacterSet() throws JposException
  {
    return realLineDisplay.getCharacterSet();
  }

  public void setCharacterSet(int characterSet) throws JposException
  {
    realLineDisplay.setCharacterSet(characterSet);
  }

  public String getCharacterSetList() throws JposException
  {
    return realLineDisplay.getCharacterSetList();
  }

  public int getColumns() throws JposException
  {
    return realLineDisplay.getColumns();
  }

  public int getCurrentWindow() throws JposException
  {
    return realLineDisplay.getCurrentWindow();
  }

  public void setCurrentWindow(int currentWindow) throws JposException
  {
    realLineDisplay.setCurrentWindow(currentWindow);
  }

  public int getCursorColumn() throws JposException
  {
    return realLineDisplay.getCursorColumn();
  }

  public void setCursorColumn(int cursorColumn) throws JposException
  {
    realLineDisplay.setCursorColumn(cursorColumn);
  }

  public int getCursorRow() throws JposException
  {
    return realLineDisplay.getCursorRow();
  }

  public void setCursorRow(int cursorRow) throws JposException
  {
    realLineDisplay.setCursorRow(cursorRow);
  }

  public boolean getCursorUpdate() throws JposException
  {
    return realLineDisplay.getCursorUpdate();
  }

  public void setCursorUpdate(boolean cursorUpdate) throws JposException
  {
    realLineDisplay.setCursorUpdate(cursorUpdate);
  }

  public int getDeviceBrightness() throws JposException
  {
    return realLineDisplay.getDeviceBrightness();
  }

  public void setDeviceBrightness(int deviceBrightness) throws JposException
  {
    realLineDisplay.setDeviceBrightness(deviceBrightness);
  }

  public int getDeviceColumns() throws JposException
  {
    return realLineDisplay.getDeviceColumns();
  }

  public int getDeviceDescriptors() throws JposException
  {
    return realLineDisplay.getDeviceDescriptors();
  }

  public int getDeviceRows() throws JposException
  {
    return realLineDisplay.getDeviceRows();
  }

  public int getDeviceWindows() throws JposException
  {
    return realLineDisplay.getDeviceWindows();
  }

  public int getInterCharacterWait() throws JposException
  {
    return realLineDisplay.getInterCharacterWait();
  }

  public void setInterCharacterWait(int interCharacterWait)
    throws JposException
  {
    realLineDisplay.setInterCharacterWait(interCharacterWait);
  }

  public int getMarqueeFormat() throws JposException
  {
    return realLineDisplay.getMarqueeFormat();
  }

  public void setMarqueeFormat(int marqueeFormat) throws JposException
  {
    realLineDisplay.setMarqueeFormat(marqueeFormat);
  }

  public int getMarqueeRepeatWait() throws JposException
  {
    return realLineDisplay.getMarqueeRepeatWait();
  }

  public void setMarqueeRepeatWait(int marqueeRepeatWait)
    throws JposException
  {
    realLineDisplay.setMarqueeRepeatWait(marqueeRepeatWait);
  }

  public int getMarqueeType() throws JposException
  {
    return realLineDisplay.getMarqueeType();
  }

  public void setMarqueeType(int marqueeType) throws JposException
  {
    realLineDisplay.setMarqueeType(marqueeType);
  }

  public int getMarqueeUnitWait() throws JposException
  {
    return realLineDisplay.getMarqueeUnitWait();
  }

  public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException
  {
    realLineDisplay.setMarqueeUnitWait(marqueeUnitWait);
  }

  public int getRows() throws JposException
  {
    return realLineDisplay.getRows();
  }

  public void clearDescriptors() throws JposException
  {
    realLineDisplay.clearDescriptors();
  }

  public void clearText() throws JposException
  {
    realLineDisplay.clearText();
  }

  public void createWindow(int viewportRow, int viewportColumn,
    int viewportHeight, int viewportWidth, int windowHeight, int windowWidth)
    throws JposException
  {
    realLineDisplay.createWindow(viewportRow, viewportColumn, viewportHeight,
      viewportWidth, windowHeight, windowWidth);
  }

  public void destroyWindow() throws JposException
  {
    realLineDisplay.destroyWindow();
  }

  public void displayText(String data, int attribute) throws JposException
  {
    realLineDisplay.displayText(data, attribute);
  }

  public void displayTextAt(int row, int column, String data, int attribute)
    throws JposException
  {
    realLineDisplay.displayTextAt(row, column, data, attribute);
  }

  public void refreshWindow(int window) throws JposException
  {
    realLineDisplay.refreshWindow(window);
  }

  public void scrollText(int direction, int units) throws JposException
  {
    realLineDisplay.scrollText(direction, units);
  }

  public void setDescriptor(int descriptor, int attribute)
    throws JposException
  {
    realLineDisplay.setDescriptor(descriptor, attribute);
  }

  public int getCapPowerReporting() throws JposException
  {
    return realLineDisplay.getCapPowerReporting();
  }

  public int getPowerNotify() throws JposException
  {
    return realLineDisplay.getPowerNotify();
  }

  public void setPowerNotify(int powerNotify) throws JposException
  {
    realLineDisplay.setPowerNotify(powerNotify);
  }

  public int getPowerState() throws JposException
  {
    return realLineDisplay.getPowerState();
  }

  public void directIOOccurred(DirectIOEvent e)
  {
    // Direct I/O events from the real device reach this service's callbacks unchanged, as status
    // updates do below.
    callbacks.fireDirectIOEvent(e);
  }

  public void statusUpdateOccurred(StatusUpdateEvent e)
  {
    callbacks.fireStatusUpdateEvent(e);
  }
}
