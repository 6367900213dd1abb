package uk.co.calvanex.tools;

/**
 * The TransLineWatcher interface is implemented by classes that want to
 * be told as lines are added.
 */
public interface ITransLineWatcher {

  /**
   * Causes this TransLineWatcher's internal line counter to reset.
   */
  public void resetCount();

  /**
   * Informs this TransLineWatcher that another line has been added.
   */
  public void lineAdded();
}
