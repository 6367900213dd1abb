package uk.co.calvanex.system.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * bin/server as a user runs it, in a copy of the project's layout (bin/server, target/lib with the
 * test's jars and the main classes as a jar, the shipped schema): the first start creates the
 * tables, a change committed by the server part stays when the script ends, and the next start
 * neither loses it nor loads the schema again.
 */
public class ServerScriptTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aRestartKeepsACommittedChange() throws Exception {
		File root = folder.newFolder("root");
		File lib = new File(root, "target/lib");
		lib.mkdirs();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			if (entry.endsWith(".jar"))
				Files.createSymbolicLink(new File(lib, new File(entry).getName()).toPath(), Path.of(entry));
		assertEquals(0, run(root, System.getProperty("java.home") + "/bin/jar", "cf",
			new File(lib, "uk.jar").getPath(), "-C", new File("target/classes").getAbsolutePath(), ".").waitFor());
		new File(root, "bin").mkdir();
		Files.copy(Path.of("../bin/server"), root.toPath().resolve("bin/server"), StandardCopyOption.COPY_ATTRIBUTES);
		new File(root, "001_uk/src/main/resources").mkdirs();
		Files.createSymbolicLink(root.toPath().resolve("001_uk/src/main/resources/schema"),
			Path.of("src/main/resources/schema").toAbsolutePath());

		File work = folder.newFolder("work");
		sql(root, work, "UPDATE DEPARTMENT SET MAX_VALUE=12.34 WHERE NUMBER=1; COMMIT;");
		String out = sql(root, work, "SELECT NUMBER, MAX_VALUE FROM DEPARTMENT ORDER BY NUMBER;");
		assertTrue(out, out.matches("(?s).*1 +12.34\\s+2 +20.00\\s+Fetched 2 rows.*"));
	}

	/** bin/server with SqlTool as its server part: runs the statement, then the script ends. */
	private static String sql(File root, File work, String statement) throws Exception {
		Process p = run(work, new File(root, "bin/server").getPath(), "org.hsqldb.util.SqlTool",
			"--noAutoFile", "--inlineRc", "url=jdbc:hsqldb:hsql://127.0.0.1:9001/beanstore,user=sa,password=",
			"--sql", statement);
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	private static Process run(File dir, String... command) throws Exception {
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
	}
}
