package uk.co.calvanex.system.codegen2.rmi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.GeneratorRun;

public class MakeRemoteTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * MakeRemote's wrappers for IHandle compile, and a call through them crosses RMI: HandleWrapper
	 * calls HandleWrapperEx's remote stub, which calls the IHandle it serves.
	 */
	@Test
	public void wrappersCarryACallOverRmi() throws Exception {
		File dir = folder.getRoot();
		String handle = "uk.co.calvanex.system.iface.server.IHandle";
		GeneratorRun.run(dir, Collections.<String>emptyList(), MakeRemote.class.getName(), "-d", "classes", handle);
		File out = new File(dir, "out");
		GeneratorRun.compile(new File(dir, "uk"), out);

		ClassLoader loader = GeneratorRun.loader(out);
		Class<?> iface = loader.loadClass(handle);
		Object local = Proxy.newProxyInstance(loader, new Class<?>[] {iface},
				(proxy, method, args) -> method.getName().equals("fetchNext") ? "next record" : null);
		Remote server = (Remote)loader.loadClass(handle.replace("server.I", "server.rmi.") + "WrapperEx")
				.getConstructor(iface).newInstance(local);
		try {
			Object client = loader.loadClass(handle.replace("server.I", "server.rmi.") + "Wrapper")
					.getConstructor(loader.loadClass(handle.replace("server.I", "server.rmi.I") + "Ex"))
					.newInstance(UnicastRemoteObject.toStub(server));
			assertEquals("next record", iface.getMethod("fetchNext").invoke(client));
		} finally {
			UnicastRemoteObject.unexportObject(server, true);
		}
	}
}
