/*
 * Before each test, starts an HTTPServer on a free port in its own thread and waits until a folder
 * URL answers; after each test, it destroys the server and joins the thread. The first test runs
 * Bootstrap in this JVM, loading only the compiled classes served over HTTP. The other two launch
 * V21Bootstrap in a child JVM that reads startup.properties from the server, and check its exit
 * code and output. Checksum.main is the program started, as its output for 7992739871 is known:
 * 79927398713.
 */
package uk.co.calvanex.util.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.util.Checksum;
import uk.co.calvanex.util.tcpip.HTTPServer;

/**
 * The boot loaders take their classes and startup.properties from the project's HTTPServer on
 * loopback, which serves the files under its working directory by their absolute path, so the
 * temporary folder is made there. HTTPServer is an Applet: this needs a display.
 */
public class BootstrapTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target").getAbsoluteFile());
	private HTTPServer http;
	private Thread thread;

	@Before
	public void startServer() throws Exception {
		http = new HTTPServer();
		http.setPort(StoreServerFixture.freePort());
		thread = new Thread(http);
		thread.start();
		// The probe opens and closes the temporary folder's URL, which succeeds once the server is
		// answering.
		StoreServerFixture.waitFor("HTTPServer", () -> new URL(url(folder.getRoot())).openStream().close());
	}

	@After
	public void stopServer() throws InterruptedException {
		// Joining after destroy makes sure the server thread has ended before the next test starts
		// another.
		http.destroy();
		thread.join();
	}

	@Test
	public void bootstrapRunsAMainFromItsUrlsAlone() throws Exception {
		// The location of Checksum's code source is the directory of compiled classes; the server
		// serves it by its absolute path.
		File classes = new File(Checksum.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream save = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// The trailing slash marks the URL as a directory of classes, and -nolocal keeps
			// Checksum from being taken from the local class path.
			Bootstrap.main(new String[] { "-cp", url(classes) + "/", "-nolocal", Checksum.class.getName(), "7992739871" });
		} finally {
			System.setOut(save);
		}
		assertEquals("79927398713", out.toString().trim());
	}

	@Test
	public void v21BootstrapSetsThePropertiesAndStartsTheClassOfStartupProperties() throws Exception {
		File boot = folder.newFolder("boot");
		// The system.properties entry should produce the setting system property line in the
		// output, and the startup class and arguments should print the Luhn result last.
		Files.write(new File(boot, "startup.properties").toPath(), Arrays.asList("vision.classpath=./",
			"vision.startup.class=" + Checksum.class.getName(), "vision.startup.args=7992739871",
			"system.properties=till.name=T1"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-Dpcms.HttpServerURL=" + url(boot), "-cp", System.getProperty("java.class.path"),
			V21Bootstrap.class.getName()).directory(folder.getRoot()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe; the read
		// ends when the child closes its output.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("setting system property property=till.name value=T1"));
		assertTrue(out, out.trim().endsWith("79927398713"));
	}

	@Test
	public void v21BootstrapStartsWhenStartupPropertiesHaveNoSystemProperties() throws Exception {
		File boot = folder.newFolder("boot");
		// The same file without a system.properties line must still start the class.
		Files.write(new File(boot, "startup.properties").toPath(), Arrays.asList("vision.classpath=./",
			"vision.startup.class=" + Checksum.class.getName(), "vision.startup.args=7992739871"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-Dpcms.HttpServerURL=" + url(boot), "-cp", System.getProperty("java.class.path"),
			V21Bootstrap.class.getName()).directory(folder.getRoot()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.trim().endsWith("79927398713"));
	}

	private String url(File dir) {
		// The URL path is the folder's absolute file path, which is how the server finds files.
		return "http://127.0.0.1:" + http.getPort() + dir.getAbsolutePath();
	}
}
