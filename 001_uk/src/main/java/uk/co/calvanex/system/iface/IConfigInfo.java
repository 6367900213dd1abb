package uk.co.calvanex.system.iface;

import java.applet.AppletContext;
import java.net.URL;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.util.ScaledNumber;

/**
 * IConfigInfo.java handles configuration information so that changes can be made
 * dynamically.
 *
 */
public interface IConfigInfo extends IDisplayInterface, ITransManager,
    IRootData, IDebug {

  //**************************************************************************
  // printer controls
  public static final int START = 101;
  /**
   * START, END and DISCARD are the printBuffer control codes. They have the same values, 101 to
   * 103, as IDisplay START_BUFFER, END_BUFFER and DISCARD_BUFFER.
   */
  public static final int END = 102;
  public static final int DISCARD = 103;

  //============================================================================
  // add language information
  //
  // return:  none
  //============================================================================
  public void addLangUser(ILangInfo langInfo, boolean makeLast);

  //============================================================================
  // get language information
  //
  // return the language information for the identified language
  //============================================================================
  public ILangInfo getLangUser(String langName);

  //============================================================================
  // get all language information
  //
  // return the array language information for all languages
  //============================================================================
  public ILangInfo[] getAllLangUsers();

  //============================================================================
  // set language information
  //
  // return:  none
  //============================================================================
  public void setLangInfo(String langName, String charRef);

  //============================================================================
  // get language information
  //
  // return the language information for the identified language
  //============================================================================
  public ILangInfo getLangInfo(String langName);

  //----------------------------------------------------------------------------
  // add language info listener
  //
  // return:  none
  //----------------------------------------------------------------------------
  public void addLangInfoListener(ILangInfoListener langInfoListener);

  //----------------------------------------------------------------------------
  // remove language info listener
  //
  // return:  none
  //----------------------------------------------------------------------------
  public void removeLangInfoListener(ILangInfoListener langInfoListener);

  //----------------------------------------------------------------------------
  // add print listener
  //
  // return:  none
  //----------------------------------------------------------------------------
  public void addPrintListener(IPrintListener printListener);

  //----------------------------------------------------------------------------
  // remove print listener
  //
  // return:  none
  //----------------------------------------------------------------------------
  public void removePrintListener(IPrintListener printListener);

  //============================================================================
  // set printer form
  //
  // return:  none
  //============================================================================
  public void printForm(String formName);

  //============================================================================
  // print the identified form with the identified data object.
  //
  // return:  none
  //============================================================================
  public void printData(String formName, IData data, boolean async);

  //============================================================================
  // print the identified form with the identified data object and the selected
  // devices to be used.
  //
  // return:  none
  //============================================================================
  public void printSelectedDevices(String formName, IData data, boolean async,
                                   String deviceString);

  //============================================================================
  // print form buffers
  //
  // control  - START = start buffer
  //            END = end buffer
  //            DISCARD = abandon buffer (delete)
  //
  // return:  none
  //============================================================================
  public void printBuffer(int control);

  //============================================================================
  // generic notification event
  //
  // return: none
  //============================================================================
  public void notification(int event);

  //============================================================================
  // new currency object for the identified currency info.
  //============================================================================
  public ICurrency newCurrencyByType(ICurrencyInfo currencyInfo,
                                     ScaledNumber value);

  //============================================================================
  // new currency object for the identified currency info.
  //============================================================================
  public ICurrency newCurrencyByType(ICurrencyInfo currencyInfo, double value);

  //============================================================================
  // new currency object for the identified currency name.
  //============================================================================
  public ICurrency newCurrency(String name, ScaledNumber value);

  //============================================================================
  // new currency object for the identified currency name.
  //============================================================================
  public ICurrency newCurrency(String name, double value);

  //============================================================================
  // add currency information
  //
  // return:  none
  //============================================================================
  public void addCurrencyInfo(ICurrencyInfo currencyInfo, boolean makeLast);

  //============================================================================
  // get currency information
  //
  // return the currency information for the identified currency
  //============================================================================
  public ICurrencyInfo getCurrencyInfo(String currencyName);

  //============================================================================
  // get all currency information
  //
  // return the currency information for all currencies
  //============================================================================
  public ICurrencyInfo[] getAllCurrencyInfo();

  //============================================================================
  // get required (applet) support.
  //
  // return consumer applet support
  //============================================================================
  public ISupport getSupport(String supportName, AppletContext
                             appletContext) throws PosException;

  //============================================================================
  // get support for the indicated support class.
  //============================================================================
  public ISupport[] getSupportByClass(java.lang.Class cls, AppletContext
                                      appletContext);

  //----------------------------------------------------------------------------
  // show a URL document in the specified (or new) target window
  //
  // return:  none
  //----------------------------------------------------------------------------
  public void showDocument(URL url, String target,
                           AppletContext applet);

  //----------------------------------------------------------------------------
  // show a URL document in the specified (or new) target window
  //
  // return:  none
  //----------------------------------------------------------------------------
  public void showDocument(String documentString, String target,
                           AppletContext applet);

  //============================================================================
  // get (allocate) the current state of play.
  //
  // return: current state
  //============================================================================
  public IState getCurrentState();

  //============================================================================
  // get the identified (allocated) state for the state language text.
  //============================================================================
  public IState getState(String langText);

  //============================================================================
  // add state listener
  //
  // return:  none
  //============================================================================
  public void addStateListener(IStateListener stateListener);

  //============================================================================
  // remove state listener
  //
  // return:  none
  //============================================================================
  public void removeStateListener(IStateListener stateListener);

}
