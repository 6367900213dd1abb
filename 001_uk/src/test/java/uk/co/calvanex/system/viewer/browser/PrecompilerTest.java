package uk.co.calvanex.system.viewer.browser;

import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.engine.TransparentIndicator;

/**
 * A page compiled by Precompiler is what the viewer shows for that page: ViewerFile tries the class
 * compiled.&lt;path&gt; before it reads the page, and the page file itself is not there. The
 * generated class is compiled beside this test's classes, where the viewer's Class.forName finds
 * it, and removed afterwards. Needs a display (Xvfb).
 */
public class PrecompilerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theViewerShowsThePrecompiledPage() throws Exception {
		File dir = folder.getRoot();
		File page = new File(folder.newFolder("pages"), "precompiled.phtm");
		Files.write(page.toPath(), Arrays.asList("<html><head><title>Compiled</title></head>",
			"<body bgcolor=\"green\" width=\"400\" height=\"300\">",
			"<applet code=\"uk.co.calvanex.system.engine.TransparentIndicator\" name=\"box\" x=\"20\" y=\"30\" width=\"200\" height=\"60\"></applet>",
			"</body></html>"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), Precompiler.class.getName(), "pages/precompiled.phtm")
			.directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		page.delete();

		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		File compiled = new File(classes, "compiled/pages_precompiled.class");
		try {
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp",
				System.getProperty("java.class.path"), new File(dir, "compiled/pages_precompiled.java").getPath()));
			ViewerApplet viewer = new ViewerApplet();
			viewer.setSize(400, 300);
			viewer.setStub(ViewerFileTest.stub(null, "pages/precompiled.phtm"));
			viewer.init();

			Applet box = viewer.getTopFrame().getApplet("box");
			assertEquals(TransparentIndicator.class, box.getClass());
			assertEquals(new Rectangle(20, 30, 200, 60), box.getBounds());
			ViewerPanel shown = (ViewerPanel) viewer.getTopFrame().getPanels().nextElement();
			assertEquals("compiled.pages_precompiled", shown.getClass().getName());
			assertEquals(new Color(0, 128, 0), shown.container().getBackground());
		} finally {
			compiled.delete();
			compiled.getParentFile().delete();
		}
	}
}
