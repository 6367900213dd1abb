package uk.co.calvanex.system.engine;

/**
 * Input device that also reports when its input was produced, so that input
 * from several devices can be ordered.
 */
public interface IInpDeviceEx extends IInpDevice {
  
  /**
   * Get the time at which the input was produced.
   * @return the time of production of this input
   */
  public long inputTimestamp();
}
