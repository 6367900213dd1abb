package uk.co.calvanex.system.device;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.engine.server.BasicServerApplet;

/**
 * Remote control device applet. Used to "glue" the output from JPOS controls to
 * the "Refresh" input of remote control devices
 *
 */
public class RemoteDeviceApplet
    extends BasicServerApplet
    implements IControlLoadListener,
    DataListener
{
    private String refreshURL;
    private String refreshFrame = "_self";
    private int refreshDelay = 2;

    private URL documentBase;
    private Vector controls = new Vector();

    /**
     * Return URL to refresh
     *
     */
    public String getRefreshURL()
    {
        return refreshURL;
    }

    /**
     * Set URL to refresh
     *
     */
    public void setRefreshURL(String value)
    {
        refreshURL = value;
    }

    /**
     * Return name of frame to refresh
     *
     */
    public String getRefreshFrame()
    {
        return refreshFrame;
    }

    /**
     * Set name of frame to refresh
     *
     */
    public void setRefreshFrame(String value)
    {
        refreshFrame = value;
    }

    /**
     * Return seconds to delay before refreshing
     *
     */
    public int getRefreshDelay()
    {
        return refreshDelay;
    }

    /**
     * Set seconds to delay before refreshing
     *
     */
    public void setRefreshDelay(int value)
    {
        refreshDelay = value;
    }

    /**
     * Init applet. Gets the document base and adds the applet as a control load
     * listener
     *
     */
    public void init()
    {
        super.init();
        documentBase = getDocumentBase();
        RemoteDevice.addControlLoadListener(this);
    }

    /**
     * Destroy applet. Removes the applet as a control load listener and as a
     * data listener of all appropriate controls
     *
     */
    public void destroy()
    {
        RemoteDevice.removeControlLoadListener(this);
        for (int cx = 0; cx < controls.size(); cx++)
        {
            try
            {
                BaseControl control = (BaseControl)controls.elementAt(cx);
                Method method = control.getClass().getMethod(
                    "removeDataListener", new Class[] { DataListener.class });
                if (method != null)
                {
                    method.invoke(control, new Object[] { this });
                }
            }
            catch (Exception ex)
            {
            }
        }
        super.destroy();
    }

// IControlLoadListener implementation

    /**
     * Add listener
     *
     */
    public void controlLoaded(BaseControl control)
    {
        try
        {
            Method method = control.getClass().getMethod("addDataListener",
                new Class[] { DataListener.class });
            if (method != null)
            {
                method.invoke(control, new Object[] { this });
                controls.addElement(control);
            }
        }
        catch (Exception ex)
        {
        }
    }

// DataListener implementation

    /**
     * Refresh window
     *
     */
    public void dataOccurred(DataEvent event)
    {
        refresh();
    }

// helpers

    /**
     * Refresh after delay
     *
     */
    private void refresh()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(refreshDelay * 1000L);
                    getAppletContext().showDocument(new URL(documentBase,
                        refreshURL), refreshFrame);
                }
                catch (Exception ex)
                {
                }
            }
        }).start();

    }
}
