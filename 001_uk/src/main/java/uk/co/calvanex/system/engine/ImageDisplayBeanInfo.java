package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * The bean info for the display of images.
 * 
 */

public class ImageDisplayBeanInfo extends BaseBeanInfo
{
}
