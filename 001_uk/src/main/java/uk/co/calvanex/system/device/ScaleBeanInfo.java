/*
 * Adds no members, so all behaviour of this class is inherited unchanged from BaseBeanInfo.
 */
package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BaseBeanInfo;

public
class ScaleBeanInfo extends BaseBeanInfo
{
}
