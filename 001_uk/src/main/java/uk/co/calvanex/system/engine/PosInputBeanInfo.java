/*
 * Declares no members of its own, so all behaviour is inherited unchanged from BaseBeanInfo.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class PosInputBeanInfo extends BaseBeanInfo
{
}
