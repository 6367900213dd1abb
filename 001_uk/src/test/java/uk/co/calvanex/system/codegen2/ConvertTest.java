package uk.co.calvanex.system.codegen2;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Convert prints an old codegen.cfg in the codegen2 form: each <interface> of <lookup> becomes a
	 * <table> holding the keys that <tables> gave its interface.
	 */
	@Test
	public void printsTheLookupsWithTheirKeys() throws Exception {
		File dir = folder.getRoot();
		Files.write(new File(dir, "codegen.cfg").toPath(), ("<package name=\"a.b\">\n"
				+ "<tables><table iface=\"a.b.IDepartment\"><key name=\"number\"></table></tables>\n"
				+ "<lookup><interface name=\"a.b.IDepartment\" table=\"DEPARTMENT\" cached=\"true\"></lookup>\n").getBytes("ISO-8859-1"));

		String output = GeneratorRun.run(dir, Collections.<String>emptyList(), Convert.class.getName());

		assertTrue(output, output.contains("<package name = a.b>\n<lookup>\n  <table name = a.b.IDepartment\n"
				+ "    cached = true>\n    <key name = number>\n  </table>\n</lookup>\n"));
	}
}
