package uk.co.calvanex.system.common;

import javax.ejb.EJBObject;

/**
 * Abstract super for an EJB remote.
 *
 * @see javax.ejb.EJBObject
 */
public interface BaseEntityRemote extends EJBObject {
}
