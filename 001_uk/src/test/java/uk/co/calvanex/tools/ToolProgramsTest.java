/*
 * Runs each command-line tool of the package on small files made in a temporary folder:
 * CheckDuplicates, StateCheck, SplitCodegen, DeleteLine and Sed. The tools that print are run
 * through capture, which swaps System.out for a buffer and restores it even when the tool throws.
 * Their text is then compared with line breaks normalised to \n.
 */
package uk.co.calvanex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tools of this package, each on files made here.
 */
public class ToolProgramsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void checkDuplicatesReportsAnAppletNameUsedTwiceIgnoringCase() throws Exception {
		File a = write("a.phtm", "<applet code=\"x.Total\" name=\"Total\"></applet>", "<applet code=\"x.Clock\" name=\"clock\"></applet>");
		File b = write("b.html", "<applet code=\"x.Sum\" name=\"total\"></applet>");
		// Total and total differ only by case across two files, so they are reported together
		// under the first spelling. clock appears only once and must not be reported.
		String out = capture(() -> new CheckDuplicates(new String[] { a.getPath(), b.getPath() }).doCheck());
		assertTrue(out, out.contains("Applet Total\n Names differ by case\n  File: " + a.getPath() + " Code: x.Total\n  File: "
			+ b.getPath() + " Code: x.Sum"));
		assertFalse(out, out.contains("clock"));
	}

	@Test
	public void stateCheckReportsNextStatesAndPpisThatDoNotExist() throws Exception {
		File page = write("till.phtm", "<applet code=\"x.Total\" name=\"TotalPPI\"></applet>");
		File states = write("main.state", "<state name=\"start\">", "<event name=\"Keyboard.F1\" ppi=\"TotalPPI\" next=\"item\">",
			"<event name=\"Keyboard.F2\" ppi=\"VoidPPI\" next=\"item,nowhere\">", "</state>", "<state name=\"item\" like=\"Start\">",
			"</state>");
		// The page names only TotalPPI, so VoidPPI is invalid. Of item and nowhere, only nowhere
		// is undefined. The like of item names Start, which matches start only when case is
		// ignored.
		String out = capture(() -> new StateCheck(new String[] { states.getPath(), page.getPath() }).doCheck());
		assertEquals(Arrays.asList("", "Valid HTML files for PPIS:", "  File: " + page.getPath(), "", "Checking state table "
			+ states.getPath(), "next state nowhere for state start event Keyboard.F2 is invalid",
			"ppi VoidPPI for state start ,event Keyboard.F2 is invalid",
			"like for state item differs by case from valid state start"), Arrays.asList(out.split("\n")));
	}

	@Test
	public void splitCodegenPutsThePostBlockInTheFirstFileAndTheRestInTheSecond() throws Exception {
		File codegen = write("Codegen.cfg", "<package name=\"demo\"/>", "<post>", "<posting name=\"Sale\"/>", "</post>",
			"<table name=\"demo.IDepartment\"/>");
		File posts = new File(folder.getRoot(), "posts.cfg");
		File tables = new File(folder.getRoot(), "tables.cfg");
		// The post block goes to the first output file. Everything else goes to the second, with a
		// Dummy tables comment after the package line.
		new SplitCodegen().process(new String[] { codegen.getPath(), posts.getPath(), tables.getPath() });
		assertEquals(Arrays.asList("<post>", "<posting name=\"Sale\"/>", "</post>"), lines(posts));
		assertEquals(Arrays.asList("<package name=\"demo\"/>", "<!-- Dummy tables -->", "<table name=\"demo.IDepartment\"/>"),
			lines(tables));
	}

	@Test
	public void deleteLineAndSedRewriteAFile() throws Exception {
		File log = write("log.txt", "kept 1", "DEBUG dropped", "kept 2");
		// The line with DEBUG is dropped, and the others keep their order.
		DeleteLine.main(new String[] { "DEBUG", log.getPath() });
		assertEquals(Arrays.asList("kept 1", "kept 2"), lines(log));

		File version = write("version.txt", "version=@V@ build @V@-local");
		File out = new File(folder.getRoot(), "version.out");
		// Both occurrences of @V@ on the line are replaced.
		Sed.main(new String[] { "@V@", "1.2", version.getPath(), out.getPath() });
		assertEquals(Arrays.asList("version=1.2 build 1.2-local"), lines(out));
	}

	@Test
	public void sedTurnsABackslashNInTheReplacementIntoALineBreak() throws Exception {
		File version = write("version.txt", "version=@V@");
		File out = new File(folder.getRoot(), "version.out");
		// The replacement holds a backslash and an n, which Sed writes as a line break, so the
		// output has two lines.
		Sed.main(new String[] { "@V@", "1.2\\nbuild=7", version.getPath(), out.getPath() });
		assertEquals(Arrays.asList("version=1.2", "build=7"), lines(out));
	}

	private File write(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	private static String capture(Runnable r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream save = System.out;
		// Autoflush is on, so everything printed is in the buffer when the tool returns.
		System.setOut(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setOut(save);
		}
		return out.toString().replace(System.lineSeparator(), "\n");
	}
}
