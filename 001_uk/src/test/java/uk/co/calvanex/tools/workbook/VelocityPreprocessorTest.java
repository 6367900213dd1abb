/*
 * Builds a settings file and a template in a temporary folder, then runs the preprocessor in a
 * child java process with this test's class path and the folder as working directory. Afterwards
 * it compares the file that was generated. The argument "." therefore names the temporary folder.
 */
package uk.co.calvanex.tools.workbook;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VelocityPreprocessor writes each X.in as X, filled from workbook.properties and the constants of
 * ISchemaConstants, expanding again until nothing changes. It ends with System.exit, so it runs in
 * its own JVM.
 */
public class VelocityPreprocessorTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void templateIsFilledFromSettingsAndSchemaConstants() throws Exception {
		write("workbook.properties", "till.number=7\nbuttonNames=[\"button_2\"]\n"
				+ "button_2.action_typ=${ISchemaConstants.VALC_PANEL_ACTION_TYPE_STATE_EVENT}\nbutton_2.label=Float\n");
		// $d holds a dollar sign, so ${d}{${name}.label} first emits the text ${button_2.label},
		// which only a later pass resolves. The action type needs one more pass, through
		// ISchemaConstants, and ends as the 2 in the expected output.
		write("buttons.txt.in", "#set ($d = '$')\ntill $till.number\n"
				+ "#foreach ($name in $buttonNames)\n${name} ${d}{${name}.label} ${d}{${name}.action_typ}\n#end\n");

		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), VelocityPreprocessor.class.getName(), ".")
				.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "run.log")).start();
		// If the timeout passes, waitFor returns false, and exitValue on the next line then throws
		// IllegalThreadStateException instead of reporting a code.
		process.waitFor(60, TimeUnit.SECONDS);
		// The child's combined output is the failure message, so a non-zero exit shows why the run
		// failed.
		assertEquals(read("run.log"), 0, process.exitValue());

		assertEquals("till 7\nbutton_2 Float 2\n", read("buttons.txt"));
	}

	private void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(new File(dir.getRoot(), name));
		out.write(text);
		out.close();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir.getRoot(), name).toPath()), "UTF-8");
	}
}
