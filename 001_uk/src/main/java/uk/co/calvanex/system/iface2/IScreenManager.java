/*
 * Declares applet-style screen services: document navigation from an AppletContext and base URL,
 * sound playback, routing of fatal errors to a settable handler, and a wait cursor.
 */
package uk.co.calvanex.system.iface2;

import java.applet.AppletContext;
import java.awt.Component;
import java.net.URL;

import uk.co.calvanex.system.iface.IFatalErrorHandler;

public interface IScreenManager extends IInstanceComponent {

    void setInitialContext(AppletContext context, URL documentBase);
    URL getDocument();
    void showDocument(URL url, String target);
    void playSound(String name);
    void fatalError(Throwable throwable);
    void setFatalErrorHandler(IFatalErrorHandler handler);
    /**
     * Wait cursor set and clear calls exist in two forms, one global and one for a given
     * Component.
     */
    void setWaitCursor();
    void setWaitCursor(Component component);
    void clearWaitCursor();
    void clearWaitCursor(Component component);
}
