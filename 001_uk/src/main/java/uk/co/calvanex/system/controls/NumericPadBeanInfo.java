/*
 * Declares an empty subclass, so all behaviour comes unchanged from BaseBeanInfo.
 */
package uk.co.calvanex.system.controls;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class NumericPadBeanInfo extends BaseBeanInfo {
}
