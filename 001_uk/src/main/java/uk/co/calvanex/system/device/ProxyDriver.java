package uk.co.calvanex.system.device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jpos.BaseControl;
import jpos.JposException;

/**
 * Dynamic proxy POS driver. This provides an InvocationHandler that wraps a
 * JPOS driver and produces a dynamic proxy that exports the JPOS control
 * interface and remembers the last JposException thrown by the driver
 *
 */
public class ProxyDriver
    implements InvocationHandler
{
    private Object driver;
    private Object proxy;
    private Object exception;
    private boolean working;

    /**
     * Create with supplied JPOS control. Analyzes control to find the interface
     * it implements and then creates a dynamic proxy
     *
     */
    public ProxyDriver(BaseControl control)
    {
        driver = control;
        Class intf = null;
        Class[] intfs = control.getClass().getInterfaces();
        Class baseControl = BaseControl.class;
        for (int cx = 0; cx < intfs.length; cx++)
        {
            if (baseControl.isAssignableFrom(intfs[cx]) &&
                (! baseControl.equals(intfs[cx])))
            {
                intf = intfs[cx];
            }
        }
        if (intf == null)
        {
            proxy = driver;
        }
        else
        {
            proxy = Proxy.newProxyInstance(control.getClass().getClassLoader(),
                new Class[] { intf }, this);
        }
    }

    /**
     * Return the proxy created in the constructor
     *
     */
    public BaseControl getProxyDriver()
    {
        return (BaseControl)proxy;
    }

// InvocationHandler implementation

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        try
        {
            Object retval = method.invoke(driver, args);
            exception = working ? "0" : null;
            return retval;
        }
        catch (Throwable t)
        {
            // look for a JposException in the cause chain
            Throwable cause = t;
            while ((cause != null) && (! (cause instanceof JposException)))
            {
                cause = cause.getCause();
            }
            exception = cause;
            throw (cause == null) ? t : cause;
        }
    }

// callbacks

    /**
     * Marks the device as working, so that successful calls report "0"
     *
     */
    public void startedWorking()
    {
        working = true;
    }

    /**
     * Return last exception thrown, or "0" if OK, or null if not known
     *
     */
    public Object lastException()
    {
        return exception;
    }
}
