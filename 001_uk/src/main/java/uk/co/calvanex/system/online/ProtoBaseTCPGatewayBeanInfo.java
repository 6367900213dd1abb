package uk.co.calvanex.system.online;

import uk.co.calvanex.system.base.BaseBeanInfo;

/**
 * A ProtoBaseTCPGatewayBeanInfo class describes the customization class
 * for ProtoBaseTCPGateway.
 */
	
public class ProtoBaseTCPGatewayBeanInfo extends BaseBeanInfo {
}
