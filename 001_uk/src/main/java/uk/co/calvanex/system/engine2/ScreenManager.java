/*
 * Provides screen services: the applet context and document base from the first setInitialContext,
 * wait cursors pushed and popped on a viewer applet, sound clips from the config file manager, and
 * fatal error handling. fatalError(Throwable) passes to the configured handler, which by default
 * is this object. The two-argument fatalError logs the error, then either records a failed test
 * assertion or shows a modal error dialog, and always ends the process with Suicide.die(2).
 * initialize must run first, because error handling uses debugManager.
 */
package uk.co.calvanex.system.engine2;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.net.URL;
import java.util.Enumeration;

import javax.sound.sampled.Clip;

import uk.co.calvanex.system.engine.MessageBoxDialog;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFatalErrorHandler;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.IViewerApplet;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IScreenManager;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.system.util.DataPackager;
import uk.co.calvanex.util.Message;
import uk.co.calvanex.util.Suicide;

public class ScreenManager extends BasicManager
        implements IScreenManager, IFatalErrorHandler {
    /**
     * Passing null to setFatalErrorHandler restores this default.
     */
    private IFatalErrorHandler fatalErrorHandler = this;
    private IDebugManager debugManager;
    private AppletContext appletContext;
    private URL documentBase;
    private IViewerApplet viewer;
    private Cursor waitCursor =
            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    public void initialize() {
        debugManager = DebugManagerFactory.findDebugManager(this);
    }

    public void setInitialContext(AppletContext context, URL base) {
        // Only the first call takes effect; later calls are ignored.
        if (appletContext != null) return;
        appletContext = context;
        documentBase = base;
        Enumeration applets = appletContext.getApplets();
        while (applets.hasMoreElements()) {
            Applet applet = (Applet) applets.nextElement();
            // If several applets implement IViewerApplet, the last one enumerated is kept.
            if (applet instanceof IViewerApplet) viewer = (IViewerApplet) applet;
        }
    }

    public URL getDocument() {
        return documentBase;
    }

    public void showDocument(URL url, String frame) {
        // Needs setInitialContext to have been called first, because appletContext is dereferenced
        // here.
        appletContext.showDocument(url, frame);
    }

    public void playSound(String name) {
        Clip newSound = ConfigFileManagerFactory.findConfigFileManager(this).getSoundClip(name);
        // A name with no clip is ignored without error.
        if (newSound != null) newSound.start();
    }

    public void fatalError(Throwable throwable) {
        fatalErrorHandler.fatalError(throwable, this);
    }

    public void setFatalErrorHandler(IFatalErrorHandler handler) {
        fatalErrorHandler = (handler == null) ? this : handler;
    }

    public void setWaitCursor() {
        // Each push should be matched by a clearWaitCursor on the same viewer, or the wait cursor
        // stays on its stack.
        if (viewer != null) viewer.pushCursor(waitCursor);
    }

    public void setWaitCursor(Component component) {
        IViewerApplet v = locateViewer(component);
        if (v != null) v.pushCursor(waitCursor);
    }

    public void clearWaitCursor() {
        if (viewer != null) viewer.popCursor();
    }

    public void clearWaitCursor(Component component) {
        IViewerApplet v = locateViewer(component);
        if (v != null) v.popCursor();
    }

    public void fatalError(Throwable throwable, IFatalErrorHandler defaultHandler) {
        try {
            debugManager.debug(IDebugManager.DEBUG_EXCEPTION, getDebugName(), throwable.toString());
            // Stack traces are printed only for throwables other than PosException and FatalError.
            if (!(throwable instanceof PosException) && !(throwable instanceof FatalError)) {
                throwable.printStackTrace(debugManager.getDebugWriter());
            }
            try {
                ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(InstanceThread.currentInstance());
                // While testing, the error is recorded as a failed assertion with its first stack
                // frame appended, for example "Fatal Error: <throwable>: Foo.bar(Foo.java:10)",
                // and no dialog is shown.
                if (testInputManager != null && testInputManager.isTesting()) {
                    StackTraceElement stackTraceElements[] = throwable.getStackTrace();
                    String stackTraceString = (stackTraceElements.length > 0) ? ": " + stackTraceElements[0] : "";
                    testInputManager.assertTrue(false, "Fatal Error: " + throwable.toString() + stackTraceString, throwable);
                } else {
                    String message;
                    IData data;
                    // A PosException supplies its own source name and serves as the dialog data. A
                    // FatalError supplies its format file, and any other throwable uses
                    // "Error.Other" with its class name and message.
                    if (throwable instanceof PosException) {
                        message = ((PosException) throwable).sourceName();
                        data = (PosException) throwable;
                    } else if (throwable instanceof FatalError) {
                        message = ((FatalError) throwable).getFormatFile();
                        data = new DataPackager(throwable.getMessage());
                    } else {
                        message = "Error.Other";
                        data = new DataPackager(throwable.getClass().getName(), throwable.getMessage());
                    }
                    MessageBoxDialog dialog = new MessageBoxDialog(
                            new Frame(), "Error", true, 0, 0, message, data, "Error.Title",
                            IMessageBox.OK, null, null);
                    dialog.setAnchor("Centre");
                    // Blocks until the user dismisses the modal dialog.
                    dialog.waitFor();
                }
            } catch (Throwable e) {
                // If test reporting or the dialog throws anything, a plain message box with the
                // throwable's text is shown instead.
                Message.Box(null, throwable.toString(), "ERROR", 0);
            }
        } finally {
            // Runs in finally, so the process exits with code 2 even if logging or reporting
            // throws.
            Suicide.die(2);
        }
    }

    /**
     * Walks up the parent chain to the nearest enclosing IViewerApplet. When none is found, or
     * comp is null, the viewer found by setInitialContext is returned, which may itself be null.
     */
    private IViewerApplet locateViewer(Component comp) {
        if (comp == null) return viewer;
        for (; comp != null; comp = comp.getParent()) {
            if (comp instanceof IViewerApplet) return (IViewerApplet) comp;
        }
        return viewer;
    }
}
