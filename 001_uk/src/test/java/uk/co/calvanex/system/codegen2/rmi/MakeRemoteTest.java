/*
 * Each test runs MakeRemote in a child JVM on one or more interfaces, compiles what it wrote under
 * uk into out, and loads the result through a class loader that looks in out first. The first test
 * wires the generated wrappers around a local proxy by hand. The other two use the -serverFactory
 * output: before the server is built they set a fresh port in beanstore.server.registrySocket and
 * make the new loader the thread's context loader. Each test unexports the server in finally,
 * forcing it even with calls in progress, so its RMI export does not outlive the test.
 */
package uk.co.calvanex.system.codegen2.rmi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.GeneratorRun;
import uk.co.calvanex.system.codegen2.rmi.test.CounterListener;
import uk.co.calvanex.system.codegen2.rmi.test.ICounter;
import uk.co.calvanex.system.codegen2.rmi.test.ICounterListener;
import uk.co.calvanex.system.common.StoreServerFixture;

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
		// The proxy answers fetchNext with a fixed string and every other method with null, so the
		// value checked below can only have come from this object.
		Object local = Proxy.newProxyInstance(loader, new Class<?>[] {iface},
				(proxy, method, args) -> method.getName().equals("fetchNext") ? "next record" : null);
		// The names come from string replacement: ...iface.server.IHandle gives
		// ...iface.server.rmi.HandleWrapperEx here, ...server.rmi.HandleWrapper for the client,
		// and ...server.rmi.IHandleEx as the client constructor's parameter type.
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

	/**
	 * With -serverFactory, IBase64's generated Base64Server serves the local Base64 over RMI (no
	 * static stub: Java makes it at run time), and Base64Factory reaches it by host name.
	 */
	@Test
	public void serverFactoryServesTheLocalClassByHostName() throws Exception {
		File dir = folder.getRoot();
		String base64 = "uk.co.calvanex.system.util.IBase64";
		GeneratorRun.run(dir, Collections.<String>emptyList(), MakeRemote.class.getName(), "-d", "classes", "-serverFactory", base64);
		File out = new File(dir, "out");
		GeneratorRun.compile(new File(dir, "uk"), out);

		// freePort never hands out the same port twice in this JVM, so the two factory tests get
		// different registries.
		System.setProperty("beanstore.server.registrySocket", Integer.toString(StoreServerFixture.freePort()));
		ClassLoader loader = GeneratorRun.loader(out);
		Thread.currentThread().setContextClassLoader(loader);
		Remote server = (Remote)loader.loadClass("uk.co.calvanex.system.util.rmi.Base64Server").getConstructor().newInstance();
		try {
			Object client = loader.loadClass("uk.co.calvanex.system.util.rmi.Base64Factory")
					.getMethod("newBase64", String.class).invoke(null, "localhost");
			assertEquals("c2FsZQ==", loader.loadClass(base64).getMethod("encode", byte[].class).invoke(client, "sale".getBytes()));
		} finally {
			UnicastRemoteObject.unexportObject(server, true);
		}
	}

	/**
	 * A listener added through the generated factory hears each event once and none after its
	 * removal, though the factory's first call to the server re-adds the listeners it holds.
	 */
	@Test
	public void serverFactoryListenerHearsEachEventOnce() throws Exception {
		File dir = folder.getRoot();
		GeneratorRun.run(dir, Collections.<String>emptyList(), MakeRemote.class.getName(), "-d", "classes", "-serverFactory",
				ICounter.class.getName(), ICounterListener.class.getName());
		File out = new File(dir, "out");
		GeneratorRun.compile(new File(dir, "uk"), out);

		System.setProperty("beanstore.server.registrySocket", Integer.toString(StoreServerFixture.freePort()));
		// Delegation is parent-first, so ICounter and CounterListener come from the test's own
		// loader. This lets the casts and the local listener object work, while the generated
		// classes, found only in out, load from here.
		ClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		String rmi = ICounter.class.getPackage().getName() + ".rmi.";
		Remote server = (Remote)loader.loadClass(rmi + "CounterServer").getConstructor().newInstance();
		try {
			ICounter client = (ICounter)loader.loadClass(rmi + "CounterFactory").getMethod("newCounter", String.class).invoke(null, "localhost");
			CounterListener listener = new CounterListener();
			client.addCounterListener(listener);
			client.add(5);
			client.add(7);
			client.removeCounterListener(listener);
			client.add(1);
			// add(5) is heard as 5 and add(7) as 12; add(1), which brings the total to 13, comes
			// after the removal and is not heard. If the listener had been added twice, each total
			// would appear twice.
			assertEquals(Arrays.asList(5, 12), listener.totals);
		} finally {
			UnicastRemoteObject.unexportObject(server, true);
		}
	}
}
