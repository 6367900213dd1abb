package uk.co.calvanex.system.iface;

/**
 * Lets a caller inject an external data source and ask whether to register with it.
 */
public interface IExternalDataLookup {
    public void setExternalDataSource(IExternalDataSource externalDataSource);

    public boolean getRegisterWithDataSource();
}
