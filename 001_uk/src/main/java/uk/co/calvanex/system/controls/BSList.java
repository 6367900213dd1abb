package uk.co.calvanex.system.controls;

import java.awt.Component;

/**
 * BSList is a List control
 */
public abstract class BSList extends BSBaseIndex {

  /**
   * The list control comes from ControlFactory, so replacing the factory changes what is wrapped.
   */
  public BSList() {
    component = (Component) ControlFactory.createListControl(null);
  }

}
