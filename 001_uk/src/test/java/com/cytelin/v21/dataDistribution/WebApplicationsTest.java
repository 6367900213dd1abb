/*
 * Starts the web applications by running bin/webapps as a child process in a temporary folder,
 * waits until they answer, and then drives them from outside the container. One test sends a file
 * change request with SendFileChangeRequest, another posts straight to FileChangeRequestServlet
 * with names and directories outside storepay, and the last runs DeliverySystemCLI against the
 * delivery MBean. One container serves all tests and is killed after them.
 */
package com.cytelin.v21.dataDistribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.util.SendFileChangeRequest;
import uk.co.calvanex.util.DeliverySystemCLI;

/**
 * The web applications as bin/webapps starts them (in a temporary working directory), with this
 * build's classes in place of target/lib, which the build fills only after the tests.
 */
public class WebApplicationsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static Process container;
	@Rule
	public TemporaryFolder outside = new TemporaryFolder();

	@BeforeClass
	public static void startContainer() throws Exception {
		// Joins the test classpath with commas, leaving out servlet-api entries; for
		// "a.jar:servlet-api.jar:b.jar" this builds ",a.jar,b.jar", and substring(1) then drops
		// the leading comma to give "a.jar,b.jar".
		String classpath = "";
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.contains("servlet-api"))
				classpath += "," + entry;
		}
		// The storepay directory must exist before the request test, which expects account.csv to
		// land in it.
		new File(folder.getRoot(), "storepay").mkdir();
		ProcessBuilder pb = new ProcessBuilder(new File("../bin/webapps").getAbsolutePath());
		pb.environment().put("JAVA_OPTS", "-Dwebapps.classpath=" + classpath.substring(1));
		container = pb.directory(folder.getRoot()).redirectErrorStream(true)
				.redirectOutput(new File(folder.getRoot(), "webapps.out")).start();
		// Polls up to 600 times at 100 ms, about a minute; if it never answers, the tests still
		// run and fail on their own requests.
		for (int i = 0; i < 600 && !answers(); i++)
			Thread.sleep(100);
	}

	/**
	 * True only when port 8082 accepts a connection and TfsIndex returns 200; any exception, such
	 * as a refused connection, counts as not ready yet.
	 */
	private static boolean answers() {
		try {
			new Socket("localhost", 8082).close();
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/DataDistribution/TfsIndex").openConnection();
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterClass
	public static void stopContainer() throws Exception {
		// destroyForcibly followed by waitFor ensures the container has exited before the class
		// rule deletes its folder.
		container.destroyForcibly().waitFor();
	}

	@Test
	public void fileChangeRequestLandsInTheDirectoryItsParameterNames() throws Exception {
		File file = folder.newFile("account.csv");
		Files.write(file.toPath(), "1,2,3\n".getBytes());
		// Sends the file to host localhost; the assertion then expects its exact bytes under
		// storepay in the container's working directory.
		SendFileChangeRequest.main(new String[] { file.getPath(), "localhost" });
		assertEquals("1,2,3\n", new String(Files.readAllBytes(new File(folder.getRoot(), "storepay/account.csv").toPath())));
	}

	@Test
	public void fileChangeRequestWritesNothingOutsideItsDirectory() throws Exception {
		// Two attempts: a name that climbs out of the directory the parameter names, and an
		// absolute directory given directly; neither file may appear.
		post("../escaped.csv", "targetdirparam", "ibmStorePayDataDir");
		post("chosen.csv", "targetdir", outside.getRoot().getPath());
		assertFalse(new File(folder.getRoot(), "escaped.csv").exists());
		assertFalse(new File(outside.getRoot(), "chosen.csv").exists());
	}

	private static void post(String filename, String header, String value) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/data/FileChangeRequestServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("filename", filename);
		c.setRequestProperty(header, value);
		c.getOutputStream().write("1,2,3\n".getBytes());
		// getResponseCode sends the request and waits for the answer; the status itself is
		// ignored, since only the files on disk are checked.
		c.getResponseCode();
	}

	@Test
	public void deliverySystemCLIReachesTheNodeOfTheWebApplication() throws Exception {
		// System.out is swapped to capture what the CLI prints, and restored in finally so a
		// failure leaves standard output working for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(answer, true));
		try {
			DeliverySystemCLI.main(new String[] { "-server", "localhost", "-action", "start", "-debug" });
		} finally {
			System.setOut(out);
		}
		assertTrue(answer.toString(), answer.toString().contains(
				"The operation [startDeliverySystem] was successfully invoked for the MBean [DeliverySystem:instance=Delivery,container=DataDistribution]"));
	}
}
