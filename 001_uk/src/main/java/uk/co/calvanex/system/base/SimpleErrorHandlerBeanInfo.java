package uk.co.calvanex.system.base;

/**
 * Information about SimpleErrorHandler for introspection by builders.
 */
public class SimpleErrorHandlerBeanInfo extends BaseBeanInfo {
}
