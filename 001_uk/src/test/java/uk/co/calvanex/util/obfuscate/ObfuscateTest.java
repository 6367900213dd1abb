/*
 * Compiles a one-method Callable into a temporary package directory and runs the tool's main on
 * that directory to get a .crypt file. It then deletes the .class file and loads the class through
 * a Viewer.Loader whose resources come from the temporary folder. Calling the loaded instance
 * shows that the .crypt bytes were turned back into a working class by that loader.
 */
package uk.co.calvanex.util.obfuscate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.viewer.Viewer;

/**
 * A class of ours that exists only as the .crypt file Obfuscate writes is read and defined by the
 * viewer's class loader (Viewer -classloader).
 */
public class ObfuscateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theViewersLoaderRunsAClassFromItsCryptFile() throws Exception {
		final File root = folder.getRoot();
		File dir = folder.newFolder("uk", "co", "calvanex", "util", "obfuscate");
		File source = new File(dir, "CryptSample.java");
		Files.write(source.toPath(), Arrays.asList("package uk.co.calvanex.util.obfuscate;",
			"public class CryptSample implements java.util.concurrent.Callable<String> {",
			"  public String call() { return \"decoded\"; }", "}"));
		// The system compiler returns 0 on success; getSystemJavaCompiler gives null without a
		// JDK.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File classFile = new File(dir, "CryptSample.class");

		Obfuscate.main(new String[] { dir.getPath() });
		byte[] crypt = Files.readAllBytes(new File(dir, "CryptSample.crypt").toPath());
		// Even with its first byte dropped, the .crypt content must differ from the class file, so
		// it is not the class bytes behind a one-byte prefix.
		assertFalse(Arrays.equals(Files.readAllBytes(classFile.toPath()), Arrays.copyOfRange(crypt, 1, crypt.length)));
		// With the .class gone, only the .crypt file can supply the class.
		classFile.delete();

		// Resources are those of the class path plus the temporary folder.
		Viewer.Loader loader = new Viewer.Loader() {
			public InputStream getResourceAsStream(String name) {
				try {
					// Resource names are package paths, so they resolve under the temporary root;
					// names not found there fall back to the class path.
					return new FileInputStream(new File(root, name));
				} catch (FileNotFoundException e) {
					return super.getResourceAsStream(name);
				}
			}
		};
		Class c = loader.loadClass("uk.co.calvanex.util.obfuscate.CryptSample");
		// The class must be defined by this loader, not by a parent it delegated to.
		assertSame(loader, c.getClassLoader());
		assertEquals("decoded", ((Callable) c.getDeclaredConstructor().newInstance()).call());
	}
}
