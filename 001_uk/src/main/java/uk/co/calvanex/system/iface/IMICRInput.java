/*
 * An extended device input that exposes its raw data string and separate accessors for individual
 * fields.
 */
package uk.co.calvanex.system.iface;

public interface IMICRInput extends IInputEx, IDeviceInput {
    public String getRawData();

    public String getAccountNumber();
    public String getAmount();
    public String getBankNumber();
    /**
     * Check type and country code come back as ints; all the other fields are strings.
     */
    public int getCheckType();
    public int getCountryCode();
    public String getEPC();
    public String getSerialNumber();
    public String getTransitNumber();
}
