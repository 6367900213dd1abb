/*
 * Adds nothing to BaseBeanInfo, so it behaves exactly like the inherited base class.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class PosInputButtonBeanInfo extends BaseBeanInfo
{
}
