/*
 * Declares the component that hands out output jobs for formatted documents, looked up by name and
 * language. It also holds settings for the format library and for caching, and can clear the
 * cache.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;

/** 
 * <p>The FormatManager is used for the output formatted documents. <p>  
 */  
public interface IFormatManager extends IInstanceComponent {
    void clearCache();
    String getFormatLibrary();
    void setFormatLibrary(String library);
    boolean getFormatCached();
    void setFormatCached(boolean cached);
    /**
     * One overload takes a PrinterEvent and the rest take a type string; the longer forms add the
     * data, a useDefault flag and a per-call cached flag.
     */
    IOutputJob getOutputJob(String name, PrinterEvent event, ILangInfo langInfo);
    IOutputJob getOutputJob(String name, String type, ILangInfo langInfo);
    IOutputJob getOutputJob(String name, String type, IData data, ILangInfo langInfo);
    IOutputJob getOutputJob(String name, String type, IData data, ILangInfo langInfo,
	boolean useDefault);
    IOutputJob getOutputJob(String name, String type, IData data, ILangInfo langInfo,
	boolean useDefault, boolean cached);
}
