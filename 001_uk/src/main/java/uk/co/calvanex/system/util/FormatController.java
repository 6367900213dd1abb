/*
 * Exposes formatting services as static methods that forward their arguments unchanged to one
 * IFormatManager, which FormatManagerFactory looks up once from SharedInstance.sharedInstance when
 * the class is initialised. Every method uses that same manager, so a library or cache setting
 * made through the setters here applies to the same object that later getOutputJob calls use.
 */
package uk.co.calvanex.system.util;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IFormatManager;

/**
*   Controller class for formatting framework
*/
public class FormatController {

    /*
  * Data Members
  */
  private static IFormatManager formatManager = FormatManagerFactory.findFormatManager(SharedInstance.sharedInstance);
  
  /*
  * Public Functions
  */
  
  public static String getFormatLibrary(){
    return formatManager.getFormatLibrary();
  }

    /**
     * Changes the shared static manager, not a per-caller copy, so it affects every user of this
     * class.
     */
    public static void setFormatLibrary(String _value){
    formatManager.setFormatLibrary(_value);
  }
  
  public static boolean getFormatCached(){
    return formatManager.getFormatCached();
  }

    public static void setFormatCached(boolean _value){
      formatManager.setFormatCached(_value);
  }
  
  /**
   * The overloads add no checks or defaults of their own, so null arguments reach the manager as
   * given.
   */
  public static IOutputJob getOutputJob(String fmt, PrinterEvent printerEvent, ILangInfo langInfo){
    return formatManager.getOutputJob(fmt, printerEvent, langInfo);
  }
  
   public static IOutputJob getOutputJob(String fmt, String formatName, ILangInfo langInfo){
    return formatManager.getOutputJob(fmt, formatName, langInfo);
  }
  
   public static IOutputJob getOutputJob(String fmt, String formatName, IData data, ILangInfo langInfo){
    return formatManager.getOutputJob(fmt, formatName, data, langInfo);
  }
  
  /**
   * defaultLiteral is passed through untouched, and its effect is decided by the manager.
   */
  public static IOutputJob getOutputJob(String fmt, String formatName, IData data, ILangInfo langInfo, boolean defaultLiteral){
    return formatManager.getOutputJob(fmt, formatName, data, langInfo, defaultLiteral);
  }
  
}
