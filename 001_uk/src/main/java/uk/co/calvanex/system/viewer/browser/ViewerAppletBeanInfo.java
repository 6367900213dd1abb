/*
 * Declares an empty subclass that inherits all its behavior from BaseBeanInfo.
 */
package uk.co.calvanex.system.viewer.browser;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class ViewerAppletBeanInfo extends BaseBeanInfo {
}
