/*
 * Inherits all bean metadata from BeansAppletBeanInfo without adding or overriding anything.
 */
package uk.co.calvanex.system.base;

public class BasicAppletBeanInfo extends BeansAppletBeanInfo {
}
