/*
 * Adds nothing of its own, so all its behaviour comes from BaseBeanInfo unchanged.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.base.BaseBeanInfo;

public class ErrorBoxBeanInfo extends BaseBeanInfo {
}
