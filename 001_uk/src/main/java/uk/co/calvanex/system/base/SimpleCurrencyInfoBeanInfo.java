package uk.co.calvanex.system.base;

/**
 * Information about SimpleCurrencyInfo for introspection by builders.
 */
public class SimpleCurrencyInfoBeanInfo extends BaseBeanInfo {
}
