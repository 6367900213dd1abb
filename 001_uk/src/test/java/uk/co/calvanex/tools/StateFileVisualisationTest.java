/*
 * Checks StateFileVisualisation on state files read from the class path. It looks at the dot text
 * for a sale that calls a tender substate, at the transitions when two state files call each
 * other, and at the GIF that main writes in a child JVM.
 */
package uk.co.calvanex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A state file and the substate it calls, read from the class path, drawn with graphviz dot
 * (Debian's graphviz).
 */
public class StateFileVisualisationTest {
	private static final String SALE = "uk/co/calvanex/tools/Sale.xml";
	private static final String TENDER = "uk/co/calvanex/tools/Tender.xml";
	private static final String REFUND = "uk/co/calvanex/tools/Refund.xml";
	private static final String MANAGER = "uk/co/calvanex/tools/Manager.xml";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theTransitionsIncludeTheSubstateAndItsReturnToTheCaller() throws Exception {
		File dot = folder.newFile("sale.dot");
		new StateFileVisualisation(SALE, null).toDot(dot.getPath());
		// Each node is quoted as the state file path, a backslash-n escape and the state name, so
		// sale and tender hold the opening quote and the path prefix.
		String sale = "\"" + SALE + "\\n";
		String tender = "\"" + TENDER + "\\n";
		// The expected order is the sale's first edge, then the call into the tender file drawn as
		// a filled light-blue box, then the tender's own states and its return to the sale's
		// start, and last the sale's remaining edges.
		assertEquals(Arrays.asList("digraph G {",
			"  " + sale + "start\" -> " + sale + "item\";",
			"  " + sale + "start\" -> \"" + TENDER + "\" [arrowtail=normal];",
			"  \"" + TENDER + "\" [shape=box,color=lightblue,style=filled];",
			"  \"" + TENDER + "\" -> " + tender + "start\";",
			"  " + tender + "start\" -> " + tender + "cash\";",
			"  " + tender + "cash\" -> " + sale + "start\";",
			"  " + sale + "start\" -> " + sale + "start\";",
			"  " + sale + "item\" -> " + sale + "item\";",
			"  " + sale + "item\" -> " + sale + "start\";",
			"}"), Files.readAllLines(dot.toPath()));
	}

	@Test
	public void twoStateFilesThatCallEachOtherAreBothDrawn() throws Exception {
		Vector transitions = new StateFileVisualisation(REFUND, null).getAllTransitions();
		// Drawing from REFUND must still include the Manager file's start calling back into
		// Refund.
		assertTrue(transitions.toString(), transitions.contains("\"" + MANAGER + "\\nstart\" -> \"" + REFUND + "\" [arrowtail=normal]"));
	}

	@Test
	public void mainDrawsTheStateFileAsAGif() throws Exception {
		File dir = folder.getRoot();
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), StateFileVisualisation.class.getName(), SALE, "sale.gif")
			.directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		// The first four bytes are decoded as ISO-8859-1 so they compare as text with the GIF
		// signature.
		assertEquals("GIF8", new String(Files.readAllBytes(new File(dir, "sale.gif").toPath()), 0, 4, "ISO-8859-1"));
		assertEquals(true, ImageIO.read(new File(dir, "sale.gif")).getWidth() > 100);
		assertFalse(new File(dir, "tmp.dot").exists());
	}
}
