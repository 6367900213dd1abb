/*
 * Writes a small layout file, runs the panel editor's read and save through ConfigReader, then
 * reloads the file with java.util.Properties to check what reached disk. ConfigReader is pointed
 * at the file before the controller is built. ConfigReader.save runs after controller.save, so the
 * assertions see the controller's changes written out.
 */
package uk.co.calvanex.tools.workbook;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Workbook's panel editors read a layout from workbook.properties and save it back with fresh
 * ids, marking tab buttons and panel buttons with the action types that VelocityPreprocessor
 * later replaces by ISchemaConstants values.
 */
public class PanelControllerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void layoutIsSavedWithFreshIdsAndActionTypes() throws Exception {
		File file = dir.newFile("workbook.properties");
		FileWriter out = new FileWriter(file);
		// Tab Cash has id 5, and b2's panel_id of 5 refers to it, while b1's panel_id is the
		// literal text null. On save, Cash is renumbered to 1, b1 becomes button_2 and b2 becomes
		// button_3, and b2's panel_id follows its tab to 1.
		out.write("SalePanels.rows=7\n"
				+ "SalePanels.tabNames=[\"Cash\"]\n"
				+ "SalePanels.buttonNames=[\"b1\",\"b2\"]\n"
				+ "Cash.id=5\n"
				+ "b1.action_typ=${ISchemaConstants.VALC_PANEL_ACTION_TYPE_PANEL_CHANGE}\n"
				+ "b1.action=Cash\nb1.label=Cash\nb1.row=2\nb1.col=1\nb1.panel_id=null\n"
				+ "b2.action_typ=${ISchemaConstants.VALC_PANEL_ACTION_TYPE_STATE_EVENT}\n"
				+ "b2.action=addFloat\nb2.label=Float\nb2.row=3\nb2.col=0\nb2.panel_id=5\n");
		out.close();

		ConfigReader.initialize(file.getPath());
		PanelController controller = new PanelController();
		controller.initialize();
		// controller.save only hands the layout back to ConfigReader. Nothing is on disk until
		// ConfigReader.save on the next line.
		controller.save();
		ConfigReader.save();

		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(file);
		saved.load(in);
		in.close();
		assertEquals("1", saved.getProperty("Cash.id"));
		assertEquals("1", saved.getProperty("Cash.group_id"));
		assertEquals("[\"button_2\",\"button_3\"]", saved.getProperty("SalePanels.buttonNames"));
		// The input defines only SalePanels, so the other two group names are added during the
		// load or save.
		assertEquals("[\"SalePanels\",\"ManagerPanels\",\"TenderPanels\"]", saved.getProperty("groups"));
		assertEquals("${ISchemaConstants.VALC_PANEL_ACTION_TYPE_PANEL_CHANGE}", saved.getProperty("button_2.action_typ"));
		assertEquals("Cash", saved.getProperty("button_2.action"));
		assertEquals("2", saved.getProperty("button_2.row"));
		assertEquals("${ISchemaConstants.VALC_PANEL_ACTION_TYPE_STATE_EVENT}", saved.getProperty("button_3.action_typ"));
		assertEquals("addFloat", saved.getProperty("button_3.action"));
		assertEquals("Float", saved.getProperty("button_3.label"));
		assertEquals("1", saved.getProperty("button_3.panel_id"));
		assertEquals("3", saved.getProperty("button_3.row"));
	}
}
