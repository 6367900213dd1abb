/*
 * Builds an output job for a device and format by delegating to a format manager, falling back to
 * the managers found for the current thread's instance when the caller passes none.
 */
package uk.co.calvanex.system.engine.output;

import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.ILanguageManager;

public class OutputJobUtils {

  public static IOutputJob getOutputJob(IFormatManager formatManager, ILanguageManager languageManager, String device, String format, IData data) {
    // Returns null without consulting any manager when format or device is missing.
    if (format == null) return null;
    if (device == null) return null;
    // A null manager is looked up from the instance bound to the current thread; if either lookup
    // still gives null, no job is produced.
    if (formatManager == null) formatManager = FormatManagerFactory.findFormatManager(InstanceThread.currentInstance());
    if (languageManager == null) languageManager = LanguageManagerFactory.findLanguageManager(InstanceThread.currentInstance());
    if (formatManager == null || languageManager == null) return null;
    // The language info comes from getLangInfo(null), and both boolean flags are always passed as
    // true.
    return (data != null) ? formatManager.getOutputJob(device, format, data, languageManager.getLangInfo(null), true, true) : formatManager.getOutputJob(device, format, null, languageManager.getLangInfo(null), true, true);
  }

}
