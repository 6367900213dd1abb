/*
 * Adds no members, so all of its bean metadata behaviour comes from BaseBeanInfo.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class TransparentIndicatorBeanInfo extends BaseBeanInfo {
}
