package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.query.QQuery;

/**
 * Applications can hook their assert facilities through this interface if
 * they wish, to enable certain actions to be kicked off interactively.
 * This is particularly useful during slow down when the system needs to
 * advance manually. It is also called when special actions such as reindex etc
 * are requested.
 */

public interface IAssertSupport
{

	/** Query action for SQL */
	static final int QUERY_ASSERT_SQL=1;
	/** Query action for file read */
	static final int QUERY_ASSERT_FILE=2;
	/** Query action for XML input */
	static final int QUERY_ASSERT_XML=3;
	/** Query action for file clear */
	static final int QUERY_CLEAR_FILE=4;

  /**
	 * Query regarding pending input from a source other than the operator
	 */

  public int fetchQuery (QQuery query, boolean throw_exceptions)
  throws VException;

  /**
   * Get the button text from the current screen
   */

  public String getButtonText (String panel,int row, int col);
 
  /**
   * Return true if the current screen button is enabled
   */

  public boolean getButtonEnabled (String panel,int row, int col);

  /**
   * Return true if the named panel exists
   */

  public boolean getPanelExists (String panelName);

  /**
   * Get the names of the current set of panels
   */

  public String[] getPanelNames();

  /**
   * Display the named panel following action.
   * Throws PosException and aborts input cycle if unable to display panel.
   * @param comment Explain what was supposed to have happened in case there is a problem
   */

  public void displayPanel (String panelname, String comment)
  throws PosException;

  /**
   * Instruct a navigation cell to gain focus
   * @param panelname Panel containing the navigation grid
   * @param navIdx Index of the grid
   * @param navPos Position to go to in the grid
   * @throws PosException Thrown if the request fails
   */

  public void fireNavigationCellEvent (String panelname,Integer navIdx, Integer navPos)
  throws PosException;

  /**
   * Return the current status message displayed to the operator
   */

  public String getMessage();

  /**
   * Return the title of the current status message displayed to the operator
   */

  public String getMessageTitle();

  /**
   * Get the text caption on the N'th button of the current message box
   */

  public String getMessageBoxButtonText (int n);

  /**
   * Stub the checkweigh unit
   */

  public void setCheckweigh (boolean value);

  /**
   * Get the grid data object with the current set of grid data
   */

  public IData getGridData (int index);

  /**
   * Get the number of rows in the numbered grid
   */

  public int getGridRowCount();

  /**
   * Get the text caption on the named button of the current screen
   */

  public String getButtonText (String caption);
 
  /**
   * Return true if the named button on the current screen is enabled
   */

  public boolean getButtonEnabled (String caption);

  /**
   * Enable 'to front' requests. If enabled, automatically brings up the window
   * to front whenever a key is pressed, for the purpose of capturing void
   * input and sending it to the test driver
   */

  public void setToFrontEnabled (boolean value);

  /**
   * Get the displayed form data Vector, if available, otherwise return null.
   * @param n First index to get from
   * @param m Number of items to fetch
   * @returns null if no entries or n out of range. Only n..m entries provided if present.
   */

  public Object[] getFormData (String form,int n,int m);

  /**
   * Get the title of the currently displayed form
   * @returns null if no form or no title on form
   */

  public String getFormTitle();

  /**
   * Get rid of the unknown item grid window, if present.
   */

  public void removeAllUnkmownItems();

  /**
   * Return true if the named NavigationPanelApplet is enabled
   */
	public boolean getAppletEnabled (String name);
}
