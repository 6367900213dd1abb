package uk.co.calvanex.system.jpos.Karstadt;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.BaseService;

/**
 * Base of the services in this package: claiming, enabling and the descriptive properties. Each
 * service class is its own factory, and each service keeps the jpos.xml entry it was created from
 * in jposEntry for its settings. The names come from the entry's productName and productDescription.
 */
public abstract class DeviceService implements BaseService, JposServiceInstanceFactory, JposServiceInstance
{
    /**
     * The configuration entry of this service; set by createInstance before open.
     */
    protected JposEntry jposEntry;

    private boolean used = false;
    private boolean claimed = false;
    private boolean deviceEnabled = false;
    private boolean freezeEvents = false;
    private String checkHealthText = "";

    /**
     * The loader keeps one factory object per class, so that object serves the first connection
     * and every later connection gets a new service.
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
    {
        DeviceService service = this;
        if (used)
        {
            try
            {
                service = (DeviceService) getClass().newInstance();
            }
            catch (Exception e)
            {
                throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
            }
        }
        used = true;
        service.jposEntry = entry;
        return service;
    }

    public synchronized void claim(int timeout) throws JposException
    {
        claimed = true;
    }

    public synchronized void release() throws JposException
    {
        if (!claimed)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not claimed");
        }
        claimed = false;
    }

    /**
     * Disables and releases the device if the application did not.
     */
    public void close() throws JposException
    {
        deviceEnabled = false;
        claimed = false;
    }

    /**
     * No health check is implemented.
     */
    public void checkHealth(int level) throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "checkHealth not supported");
    }

    public void directIO(int command, int[] data, Object object) throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO not supported");
    }

    public String getCheckHealthText() throws JposException
    {
        return checkHealthText;
    }

    public boolean getClaimed() throws JposException
    {
        return claimed;
    }

    public boolean getDeviceEnabled() throws JposException
    {
        return deviceEnabled;
    }

    /**
     * The device must be claimed first.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException
    {
        if (deviceEnabled && !claimed)
        {
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        }
        this.deviceEnabled = deviceEnabled;
    }

    public String getDeviceServiceDescription() throws JposException
    {
        return getClass().getName();
    }

    public boolean getFreezeEvents() throws JposException
    {
        return freezeEvents;
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException
    {
        this.freezeEvents = freezeEvents;
    }

    public String getPhysicalDeviceDescription() throws JposException
    {
        return entryValue(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME);
    }

    public String getPhysicalDeviceName() throws JposException
    {
        return entryValue(JposEntry.PRODUCT_NAME_PROP_NAME);
    }

    public int getState() throws JposException
    {
        return JposConst.JPOS_S_IDLE;
    }

    /**
     * An entry value as text; "" when there is no entry or no such property.
     */
    private String entryValue(String name)
    {
        Object value = jposEntry == null ? null : jposEntry.getPropertyValue(name);
        return value == null ? "" : value.toString();
    }
}
