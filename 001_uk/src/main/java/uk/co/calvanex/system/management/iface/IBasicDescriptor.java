/*
 * Common descriptor accessors: the owning management system, and description and status messages,
 * each returned as a DOM element.
 */
package uk.co.calvanex.system.management.iface;

import org.w3c.dom.Element;

/**
 * Base interface for descriptors.
 */
public interface IBasicDescriptor {
	IManagement getManagement();
	Element getDescription();
	Element getOKMessage();
	Element getErrorMessage();
	Element getOfflineMessage();
}
