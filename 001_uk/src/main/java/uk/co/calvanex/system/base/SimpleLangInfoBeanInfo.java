package uk.co.calvanex.system.base;

/**
 * Information about SimpleLangInfo for introspection by builders.
 */
public class SimpleLangInfoBeanInfo extends BaseBeanInfo {
}
