/*
 * Adapts a JavaPOS line display to the terminal-driver interface. Opening the device claims and
 * enables it, reads its row and column counts, and registers this object as the driver, so later
 * terminal writes go to the display. Text is written with normal attributes, and cursor moves do
 * nothing.
 */
package uk.co.calvanex.system.engine.dumb;

import jpos.BaseControl;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.LineDisplayControl12;

import uk.co.calvanex.system.device.BasicDevice;

/**
 * A simple implementation of the dumb terminal interface using a jpos line display.
 */
public class OperatorDisplay extends BasicDevice implements IDumbTerm
{
  //------------------------------------------------------------------------- 
  
  protected String deviceName() { return "LineDisplay"; }

  protected BaseControl openJpos() throws JposException
  {
    lineDisplayDriver = (LineDisplayControl12)controlLoader.openControl(getLogicalName(), "LineDisplay");
    // claim waits up to 1000 ms for exclusive access; if it fails, a JposException leaves openJpos
    // before registration.
    lineDisplayDriver.claim(1000);
    lineDisplayDriver.setDeviceEnabled(true);
    // Rows and columns must be read before registerDriver, which copies them into DumbTerm through
    // the getters.
    rows = lineDisplayDriver.getDeviceRows();
    columns = lineDisplayDriver.getDeviceColumns();
    DumbTerm.registerDriver(this);
    return lineDisplayDriver;
  }

  //------------------------------------------------------------------------- 

  protected LineDisplayControl12 lineDisplayDriver;
  
  protected int rows;
  protected int columns;
  
  //------------------------------------------------------------------------- 
  
  public int getRows() { return rows; }
  public int getColumns() { return columns; }
  
  //------------------------------------------------------------------------- 
  
  public void textAt(int row, int column, String text)
  {
    try
    {
      // Any JposException from the display is caught here, so callers get no signal that a write
      // did not happen.
      lineDisplayDriver.displayTextAt(row, column, text, LineDisplayConst.DISP_DT_NORMAL);
    }
    catch (JposException e)
    {}
  }
  
  //------------------------------------------------------------------------- 
  
  // the cursor is not positioned on line displays; text is placed
  // explicitly with each call.
  public void setCursor(int row, int column) {}
  
  //------------------------------------------------------------------------- 
}
