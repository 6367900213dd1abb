/*
 * Declares a support type exposing selected data and an automatic-printing flag with a getter and
 * setter.
 */
package uk.co.calvanex.system.iface;

public interface IEJ extends ISupport {
    IData getSelectedData();

    boolean getAutomaticPrinting();

    void setAutomaticPrinting(boolean automaticPrinting);
}
