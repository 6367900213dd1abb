package uk.co.calvanex.system.online;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * A ProtoBaseBeanInfo class describes the customization class
 * for ProtoBase.
 */
	
public class ProtoBaseBeanInfo extends BaseBeanInfo {
}
