package uk.co.calvanex.system.iface;

/**
* Interface for support services.
 */
public interface ISupport {
  /**
  * Return ISupport name
  *
  * @return name of support object
  */
  String getName();
}
