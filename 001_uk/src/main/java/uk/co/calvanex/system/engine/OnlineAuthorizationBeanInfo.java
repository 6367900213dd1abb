/*
 * Declares a bean info class that adds nothing to BaseBeanInfo.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class OnlineAuthorizationBeanInfo extends BaseBeanInfo
{
}
