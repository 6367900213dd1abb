/*
 * Inherits all of its behaviour from BaseBeanInfo and declares no fields, methods or constructors
 * of its own.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class MessageBoxBeanInfo extends BaseBeanInfo {}
