/*
 * Lists the read-only attributes that HerbertScale exposes through JMX once open registers it.
 * Under the standard MBean naming pattern, each getter here becomes one attribute: device name,
 * description, weight-range strings and identity strings.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;

public interface HerbertScaleMBean
{
  public String getPhysicalDeviceDescription();
  public String getPhysicalDeviceName();
  public String getMinimumWeightString() throws JposException;
  public String getMaximumWeightString() throws JposException;
  public String getWeightIntervalString() throws JposException;
  public String getDisplayMake() throws JposException;
  public String getDisplayModel() throws JposException;
  public String getManufacturer() throws JposException;
  public String getSerialNumber() throws JposException;
  public String getHardwareSerialNumber() throws JposException;
  public String getFirmwareVersion() throws JposException;
  public String getFirmwareChecksum() throws JposException;
}
