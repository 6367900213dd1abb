package uk.co.calvanex.system.engine.server;

/**<b>Server input processing engine plugin information</b>

 @see uk.co.calvanex.system.engine.server.ServerApplet
 */

public class ServerAppletBeanInfo extends uk.co.calvanex.system.base.BaseBeanInfo {
	}
