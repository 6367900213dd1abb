/*
 * Runs the example Ant build in a child JVM inside a temporary folder and checks the output and
 * files its targets leave. Other tests call the FixTabs, Repackage, HsqldbManager and WipeDatabase
 * tasks directly. The ant helper fails unless the process exits with 0 and prints BUILD
 * SUCCESSFUL. The write and lines helpers create and read files relative to the same folder, so
 * every path in an assertion is relative to it.
 */
package uk.co.calvanex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example build file ant/build.xml, run with Ant in a temporary directory as the README says
 * (its own JVM, the project's class path, -Dbasedir=.). Each target makes its own input. The
 * database target starts HSQLDB on the ports HsqldbManager picks, 9000 and 9001.
 */
public class AntTasksTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theFileAndSourceTargetsRewriteTheirFiles() throws Exception {
		String out = ant("time", "file", "sed", "deleteline", "patternset", "rewrite", "ddconversion");
		// currentTimeMillis must print as thirteen digits ending a line; the (?s) flag lets .* run
		// across line breaks.
		assertTrue(out, out.matches("(?s).*currentTimeMillis=\\d{13}\n.*"));
		assertTrue(out, out.contains("exists=true contains=true notcontains=true basename=Notes lower=notes"));
		assertEquals(Arrays.asList("price=-- end --", ""), lines("out/Notes.TXT"));
		assertEquals(Arrays.asList("version=1.2", "build=1.2-local"), lines("out/version.out"));
		assertEquals(Arrays.asList("kept 1", "kept 2"), lines("out/log.txt"));
		// The list is sorted first, so the comparison does not depend on the order in which the
		// target writes the files.
		assertEquals(Arrays.asList("demo/Imports.java", "demo/Tabs.java"), sorted(lines("out/includes.txt")));
		assertEquals("  int a;  // a tab in a comment stays", lines("src/demo/Tabs.java").get(2));
		assertEquals(Arrays.asList("  /**", "   * Returns one.", "   * @return 1", "   */"), lines("src/demo/Doc.java").subList(2, 6));
		assertEquals(Arrays.asList("import java.util.Hashtable;", "import java.util.Vector;"), lines("src/demo/Imports.java").subList(1, 3));
		assertEquals("package org.demo;", lines("repack/org/demo/Moved.java").get(0));
		assertTrue(lines("out/convert.xml").contains("     <param name=\"dd.src\" value=\"dd/prices\"/>"));
	}

	@Test
	public void theDatabaseTargetStartsBothDatabasesAndWipesTheTablesChildrenFirst() throws Exception {
		String out = ant("database");
		assertEquals(Arrays.asList("DELETE FROM \"PUBLIC\".\"PRODUCT\";", "DELETE FROM \"PUBLIC\".\"DEPARTMENT\";", "COMMIT;"), lines("out/wipe.sql"));
		// The product count before and after the wipe.
		assertTrue(out, out.matches("(?s).*\\[sql\\] 1\n.*\\[sql\\] 0\n.*"));
		assertTrue(out, out.contains("[sql] 1,High Street"));
		assertTrue(lines("db/codegen2.properties").contains("beanstore.Corporate.dbname=hsql://localhost:9001/corporate"));
	}

	@Test
	public void fixTabsReadsAStringThatEndsWithABackslash() throws Exception {
		// The written line is a tab followed by String dir = "C:\\";, a literal ending in an
		// escaped backslash just before its closing quote. FixTabs must turn the tab into two
		// spaces and still find where the string ends.
		write("src/Dir.java", "class Dir {", "\tString dir = \"C:\\\\\";", "}");
		FixTabs task = new FixTabs();
		task.setProject(new Project());
		task.setBasedir(new File(folder.getRoot(), "src"));
		task.execute();
		assertEquals("  String dir = \"C:\\\\\";", lines("src/Dir.java").get(1));
	}

	@Test
	public void repackageLeavesTheSourceAloneWhenTheTargetExists() throws Exception {
		write("repack/Moved.java", "package old.place;", "public class Moved {", "}");
		write("repack/org/demo/Moved.java", "package org.demo;");
		Repackage task = new Repackage();
		task.setProject(new Project());
		task.setBasedir(new File(folder.getRoot(), "repack"));
		task.setTargetdir(new File(folder.getRoot(), "repack/org/demo"));
		task.setIncludes("*.java");
		try {
			// The target directory already holds a Moved.java, so execute must throw
			// BuildException, and the source must keep its old package line.
			task.execute();
			fail();
		} catch (BuildException expected) {
		}
		assertEquals("package old.place;", lines("repack/Moved.java").get(0));
	}

	@Test
	public void hsqldbManagerKeepsTheConstraintsAfterANumberColumn() throws Exception {
		write("oracle/DEPT_tables.sql", "CREATE TABLE DEPARTMENT", "( DEPT_NO NUMBER(10) NOT NULL,", "NAME VARCHAR2(30))", "/");
		HsqldbManager task = new HsqldbManager();
		task.setSrc(new File(folder.getRoot(), "oracle").getPath());
		// NUMBER(10) becomes BIGINT and VARCHAR2(30) becomes VARCHAR(30). NOT NULL stays after the
		// converted type, and the source lines are joined into one statement.
		assertEquals("CREATE TABLE DEPARTMENT ( DEPT_NO BIGINT NOT NULL, NAME VARCHAR(30))", task.createSchema("DEPT").trim());
	}

	@Test
	public void wipeDatabaseEmptiesATableWithASpaceInItsNameAndSkipsViewsAndSystemTables() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		// An in-memory HSQLDB database is shared within the JVM by URL, so this connection sees
		// the rows that WipeDatabase deletes through its own connection.
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:wipe", "sa", "");
				Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE \"TILL ROLL\" (ID INTEGER)");
			st.execute("INSERT INTO \"TILL ROLL\" VALUES (1)");
			// A view over the table, which the wipe has to skip rather than delete from.
			st.execute("CREATE VIEW ROLLS AS SELECT * FROM \"TILL ROLL\"");
			WipeDatabase task = new WipeDatabase();
			task.setDriver("org.hsqldb.jdbcDriver");
			task.setUrl("jdbc:hsqldb:mem:wipe");
			task.setUser("sa");
			task.setPassword("");
			task.execute();
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM \"TILL ROLL\"");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	private void write(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	private String ant(String... targets) throws Exception {
		// The build file is looked up as a class path resource and turned into a File, so it must
		// be a plain file there.
		File build = new File(getClass().getResource("/ant/build.xml").toURI());
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
			System.getProperty("java.class.path"), "org.apache.tools.ant.Main", "-f", build.getPath(), "-Dbasedir=."));
		command.addAll(Arrays.asList(targets));
		Process p = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
		// The whole output is read before waitFor. Platform line separators become \n so the
		// assertions can match one form.
		String out = new String(p.getInputStream().readAllBytes()).replace(System.lineSeparator(), "\n");
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("BUILD SUCCESSFUL"));
		return out;
	}

	private List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(folder.getRoot(), name).toPath());
	}

	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		java.util.Collections.sort(copy);
		return copy;
	}
}
