package uk.co.calvanex.system.base;

/**
 * Information about PrinterErrorHandler for introspection by builders.
 */
public class PrinterErrorHandlerBeanInfo extends BaseBeanInfo {
}
