/*
 * Listener that receives a LanguageEvent through langNotification.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.event.LanguageEvent;

public interface ILangInfoListener {
    public void langNotification(LanguageEvent le);
}
