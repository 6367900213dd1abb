package uk.co.calvanex.system.engine;

import uk.co.calvanex.util.EmptyFifoException;

/**
 * Common base for custom input devices.
 * <p>
 * When there are multiple input devices implementing this interface, there has to be 
 * a consistent way of turning them on and off so that just one device is active at any one time and all
 * the rest are quiescent.
 */
public interface IInpDevice {
  /**
   * Get the name of the device via which the input was created
   * @return the input name as an identifier
   */
  public String sourceName ();

  /**
   *  Ask for an input from the input device.
   *  @return the input object.
   */
  public Object getInput () throws EmptyFifoException;

  /**
   * Turns on and off buffering and translation of input events, so that only one device at a time
   * gets attention.
   * @param enable true to enable the device, and false to ignore input for the time being
   */
  public void setEnabled (boolean enable) ;

  /**
   * Clear input.
   */
  public void clearAhead ();
}
