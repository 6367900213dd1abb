/*
 * Runs five source and class file tools on files made in a temporary folder. PreProcess and
 * ClassFileDeleter run in this JVM; the others go through run. run starts a JVM with this test's
 * class path in the folder and fails on a non-zero exit or on any "Exception" in the output. For
 * the keyboard test, keyboardFile builds a layout file that MakeKeyboardLayout turns into Java
 * source; the test compiles that source, loads it beside this test's classes and queries the
 * layout.
 */
package uk.co.calvanex.util.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.device.POSKeyboard;

/**
 * The source and class file tools of util.programs, each on files made here. MakeBeanInfo,
 * MakeKeyboardLayout and ZipClasses write relative to the working directory or end the JVM, so
 * they run in their own JVM in a temporary directory; ZipClasses needs Debian's zip.
 */
public class CodeToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void preProcessUncommentsTheJdk12BlockAndCommentsOutTheElseBlock() throws Exception {
		File source = folder.newFile("A.java");
		write(source, "class A {", "/*if[JDK1.2]*/", "/*", "int now;", "*/", "/*else[JDK1.2]*/", "int old;",
			"/*end[JDK1.2]*/", "}");
		// Edits the file in place: the JDK1.2 block loses its comment markers and the else block
		// gains them.
		PreProcess.main(new String[] { source.getPath() });
		assertEquals(Arrays.asList("class A {", "/*if[JDK1.2]*/", "int now;", "/*else[JDK1.2]*/", "/*", "int old;",
			"*/", "/*end[JDK1.2]*/", "}"), Files.readAllLines(source.toPath()));
	}

	@Test
	public void makeBeanInfoWritesAndCompilesABaseBeanInfo() throws Exception {
		File dir = folder.getRoot();
		new File(dir, "demo").mkdir();
		// demo/Gadget.java is never created; only the generated GadgetBeanInfo source and its
		// compiled class are checked.
		run(dir, "uk.co.calvanex.util.programs.MakeBeanInfo", "demo/Gadget.java");
		assertTrue(new String(Files.readAllBytes(new File(dir, "demo/GadgetBeanInfo.java").toPath()))
			.contains("public class GadgetBeanInfo extends BaseBeanInfo"));
		assertTrue(new File(dir, "demo/GadgetBeanInfo.class").exists());
	}

	@Test
	public void makeKeyboardLayoutGivesAPosKeyboardLayoutThatCompiles() throws Exception {
		File dir = folder.getRoot();
		// The generated UKKeyboardLayout.java is expected in this package directory, relative to
		// the working directory.
		File res = new File(dir, "uk/co/calvanex/system/device/res");
		res.mkdirs();
		Files.write(new File(dir, "uk.kbd").toPath(), keyboardFile());
		run(dir, "uk.co.calvanex.util.programs.MakeKeyboardLayout", "UK", "uk.kbd", "Cp1252");

		File classes = folder.newFolder("classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp",
			System.getProperty("java.class.path"), new File(res, "UKKeyboardLayout.java").getPath()));
		// The parent loader supplies POSKeyboard, so the cast to POSKeyboard.Layout holds across
		// the two loaders.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader())) {
			POSKeyboard.Layout layout = (POSKeyboard.Layout)
				loader.loadClass("uk.co.calvanex.system.device.res.UKKeyboardLayout").getDeclaredConstructor().newInstance();
			assertEquals('q', layout.getKeyChar(0x10, 0));
			assertEquals('Q', layout.getKeyChar(0x10, 1));
			// Scan 0x05 is the file's first key, whose third table holds the euro.
			assertEquals('\u20ac', layout.getKeyChar(0x05, 8));
			// 0x1c is not in the file's scan list, yet the layout gives it a newline.
			assertEquals('\n', layout.getKeyChar(0x1c, 0));
			assertTrue(layout.isDeadKey('`'));
			// The dead key ` followed by e gives è, from the file's dead key table.
			assertEquals('\u00e8', layout.compose('`', 'e'));
		}
	}

	@Test
	public void zipClassesZipsAClassWithItsInnerClassesOnly() throws Exception {
		File dir = folder.getRoot();
		new File(dir, "p").mkdir();
		for (String name : new String[] { "Foo.class", "Foo$Bar.class", "Other.class" })
			new File(dir, "p/" + name).createNewFile();
		// Debian's zip expands a wildcard itself only when recursing (-R).
		run(dir, "uk.co.calvanex.util.programs.ZipClasses", "-R", "out.zip", "p/Foo.class");
		Set<String> names = new HashSet<String>();
		try (ZipFile zip = new ZipFile(new File(dir, "out.zip"))) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		// Other.class is left out: only the named class and its inner classes go in.
		assertEquals(new HashSet<String>(Arrays.asList("p/Foo.class", "p/Foo$Bar.class")), names);
	}

	@Test
	public void classFileDeleterDeletesTheClassesOfASourceFile() throws Exception {
		File classes = folder.newFolder("classes", "p");
		for (String name : new String[] { "Foo.class", "Foo$1.class", "FooBar.class" })
			new File(classes, name).createNewFile();
		File src = folder.newFolder("src");
		// -d is the classes root (the parent of p) and -s the source root with a trailing
		// separator, so p/Foo.java maps to p/Foo's class files there.
		ClassFileDeleter.main(new String[] { "-d", classes.getParent(), "-s", src.getPath() + File.separator,
			src.getPath() + File.separator + "p" + File.separator + "Foo.java" });
		// Foo.class and Foo$1.class go; FooBar.class stays even though it starts with the same
		// name.
		assertEquals(Arrays.asList("FooBar.class"), Arrays.asList(classes.list()));
	}

	/**
	 * A Windows keyboard layout file as MakeKeyboardLayout reads it: normal, shift and ctrl-alt
	 * (AltGr) tables, and one dead key (`) that makes è and à.
	 */
	private static byte[] keyboardFile() throws Exception {
		int[] scans = { 0x05, 0x10, 0x12, 0x1e, 0x29 };
		String[] chars = { "4$\u20ac", "qQ\0", "eE\0", "aA\0", "`\u00ac\0" };
		// Offsets stored in the file are relative to k, where the header of 20 shorts starts; the
		// tables follow at k + 40.
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'D').put((byte) 'S').putInt(0).putShort((short) 0).putInt(16).putShort((short) 0);
		int k = 16;
		b.position(k + 40);
		int states = b.position() - k;
		b.put(new byte[] { 0, 2, 5 });
		int[] vkeys = new int[3], table = new int[3], lengths = new int[3];
		// Each state lists only the keys that have a character in it: states 0 and 1 list all five
		// keys and state 2 only scan 0x05 with the euro, giving lengths 5, 5 and 1.
		for (int s = 0; s < 3; s++) {
			List<Integer> keys = new ArrayList<Integer>();
			for (int j = 0; j < scans.length; j++)
				if (chars[j].charAt(s) != 0)
					keys.add(j);
			vkeys[s] = b.position() - k;
			for (int j : keys)
				b.put((byte) (0x30 + j));
			table[s] = b.position() - k;
			for (int j : keys)
				b.put(String.valueOf(chars[j].charAt(s)).getBytes("Cp1252"));
			lengths[s] = keys.size();
		}
		int vkeyList = b.position() - k;
		for (int s = 0; s < 3; s++)
			b.putShort((short) vkeys[s]);
		int tableList = b.position() - k;
		for (int s = 0; s < 3; s++)
			b.putShort((short) table[s]);
		int lengthList = b.position() - k;
		for (int s = 0; s < 3; s++)
			b.put((byte) lengths[s]);
		int scanList = b.position() - k;
		for (int scan : scans)
			b.put((byte) scan);
		int vkeyOfScan = b.position() - k;
		for (int j = 0; j < scans.length; j++)
			b.put((byte) (0x30 + j));
		int dead = b.position() - k;
		// A count of two, the two key pairs "`e" and "`a", then their results è and à in the same
		// order.
		b.putShort((short) 2).put("`e`a".getBytes("Cp1252")).put("\u00e8\u00e0".getBytes("Cp1252"));
		int end = b.position();
		// The state types are read from one byte before the offset given.
		int[] header = { 0, 0, 2, 1, 0, 0, states + 1, tableList, vkeyList, lengthList, 0, scanList, vkeyOfScan,
			scans.length, 0, 0, dead, 0, 0, 0 };
		// The header is written last, once every table offset is known.
		b.position(k);
		for (int h : header)
			b.putShort((short) h);
		// Trims the buffer to the bytes written.
		return Arrays.copyOf(b.array(), end);
	}

	private static void write(File file, String... lines) throws Exception {
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	private static String run(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Errors are merged into out, which becomes the assertion message on failure.
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe cannot block the child.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertFalse(out, out.contains("Exception"));
		return out;
	}
}
