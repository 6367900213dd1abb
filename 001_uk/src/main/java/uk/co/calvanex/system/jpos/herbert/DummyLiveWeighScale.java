/*
 * Simulated scale for running without hardware: it returns fixed capability, weight-range and
 * identity strings, and takes live readings from the inherited simulator's readWeight.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.JposConst;
import jpos.JposException;

import uk.co.calvanex.system.devsim.Scale;

public class DummyLiveWeighScale extends Scale implements LiveWeighScaleService
{
  public boolean getCapLiveWeight() throws JposException
  {
    return true;
  }

  public boolean getCapDetectOverweight() throws JposException
  {
    return true;
  }

  public String getMinimumWeightString() throws JposException
  {
    return "10g";
  }

  public String getMaximumWeightString() throws JposException
  {
    return "12kg";
  }

  public String getWeightIntervalString() throws JposException
  {
    return "5g";
  }

  public String getDisplayMake() throws JposException
  {
    return "Herbert";
  }

  public String getDisplayModel() throws JposException
  {
    return "CS510";
  }

  public String getManufacturer() throws JposException
  {
    return "Example Systems Ltd.";
  }

  public String getSerialNumber() throws JposException
  {
    return "12345";
  }

  public String getHardwareSerialNumber() throws JposException
  {
    return "67890";
  }

  public String getFirmwareVersion() throws JposException
  {
    return "DUMMY";
  }

  public String getFirmwareChecksum() throws JposException
  {
    return "DUMMY";
  }

  /**
   * Takes one reading with timeout 0. A JPOS_E_TIMEOUT becomes duplicate[0] = true instead of an
   * error, any other failure is rethrown, and ack is not used.
   */
  public void readLiveWeight(boolean ack, int[] weightData, boolean[] stable,
    boolean[] duplicate) throws JposException
  {
    try
    {
      readWeight(weightData, 0);
      duplicate[0] = false;
    }
    catch (JposException e)
    {
      if (e.getErrorCode() == JposConst.JPOS_E_TIMEOUT)
        duplicate[0] = true;
      else
        throw e;
    }
    // Only reached when no exception escaped, so every returned reading, duplicate or not, is
    // marked stable.
    stable[0] = true;
  }
}
