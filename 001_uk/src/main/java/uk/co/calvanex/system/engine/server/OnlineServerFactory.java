/*
 * Builds and caches one online server: the first configured host that is reported alive, or a
 * default server when no names are configured; if no host is alive, null is returned and the next
 * call tries again.
 */
package uk.co.calvanex.system.engine.server;

import java.util.StringTokenizer;

import uk.co.calvanex.system.iface.server.IOnlineServer;
import uk.co.calvanex.system.iface.server.IOnlineServerFactory;

public class OnlineServerFactory extends BasicServerFactory implements IOnlineServerFactory
{
	private static String[] serverNames = null;
	private IOnlineServer server = null;

	static
	{
		// Hosts may be separated by commas, semicolons or colons, and are tried in the order
		// listed.
		String name = NetworkConfig.getString("beanstore.onlineServer", null);
		if (name != null)
		{
			StringTokenizer tok = new StringTokenizer(name, ",;:");
			serverNames = new String[tok.countTokens()];
			for (int i = 0; i < serverNames.length; ++i)
				serverNames[i] = tok.nextToken();
		}
	}

	public IOnlineServer getServer()
	{
		if (server == null)
		{
			if (serverNames != null)
			{
				for (int i = 0; i < serverNames.length; ++i)
				{
					if (isHostAlive(serverNames[i]))
					{
						server = (IOnlineServer)newServer(serverNames[i]);
						break;
					}
				}
			}
			else
			{
				server = (IOnlineServer)newServer(null);
			}
		}
		return server;
	}
}
