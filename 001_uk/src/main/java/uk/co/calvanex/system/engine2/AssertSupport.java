package uk.co.calvanex.system.engine2;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextComponent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.GridPopupList;
import uk.co.calvanex.system.engine.MessageBox;
import uk.co.calvanex.system.engine.MessageBoxDialog;
import uk.co.calvanex.system.engine.PosInputButton;
import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.engine.output.OutputJobButton;
import uk.co.calvanex.system.engine.output.OutputJobComponent;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.formdata2.BasicFormData;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.iface2.IAssertSupport;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.viewer.browser.ViewerMain;
import uk.co.calvanex.system.viewer.browser.ViewerPopup;

/**
 * The till's assert support: a bean of the till's page that, when the till is testing (the setting
 * testing), hands itself to the test input manager as the page is initialized. It answers a script
 * from what the page holds: its beans (applets and panels; a panel's buttons are the cells of its
 * GridLayout, its cards those of its CardLayout), the message box's status message, the list of
 * the grid popup, the form showing, and queries: SQL on the store database (the class named by the
 * database property), files through the test input manager's own search.
 */
public class AssertSupport extends BasicSupport implements IAssertSupport {
	private String database;

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String value) {
		database = value;
	}

	public void init() {
		super.init();
		if (NetworkConfig.getBoolean("testing", false)) {
			TestInputManagerFactory.findTestInputManager(SharedInstance.sharedInstance).setAssertSupport(this);
		}
	}

	public int fetchQuery(QQuery query, boolean throwExceptions) throws VException {
		Object parameters = query.getParameters();
		Object[] p = parameters instanceof Object[] ? (Object[]) parameters : null;
		TestInputManager manager = (TestInputManager) TestInputManagerFactory.findTestInputManager(SharedInstance.sharedInstance);
		switch (query.getQueryNumber()) {
		case QUERY_ASSERT_SQL:
			return sql((String) parameters);
		case QUERY_ASSERT_FILE:
			try {
				return manager.assertFileSearch((String) p[0], (String) p[1], ((Integer) p[2]).intValue()) ? 1 : 0;
			} catch (IOException e) {
				throw new VException("AssertSupport: " + p[0], e);
			}
		case QUERY_ASSERT_XML:
			return manager.assertXmlSearch((String) p[0], (String) p[1]) ? 1 : 0;
		case QUERY_CLEAR_FILE:
			return new File((String) parameters).delete() ? 1 : 0;
		}
		throw new VException("AssertSupport: unknown query " + query.getQueryNumber());
	}

	/** Runs one statement on the store database: the rows a SELECT returns, or those changed. */
	private int sql(String sql) throws VException {
		IDatabaseConnection db;
		try {
			db = (IDatabaseConnection) Class.forName(database).newInstance();
		} catch (Exception e) {
			throw new VException("AssertSupport: database " + database, e);
		}
		try {
			ISQLFix statement = db.getStatement(sql, true);
			int rows = 0;
			if (sql.trim().toUpperCase().startsWith("SELECT")) {
				ISQLFixResult result = statement.executeQueryEx();
				while (result.next()) {
					rows++;
				}
				result.closeResultSet();
			} else {
				rows = statement.executeUpdate();
			}
			db.commit();
			return rows;
		} catch (SQLException e) {
			throw new ServerException(e);
		} finally {
			db.terminate();
		}
	}

	public String getButtonText(String panel, int row, int col) {
		return text(cell(panel, row, col));
	}

	public boolean getButtonEnabled(String panel, int row, int col) {
		Component button = cell(panel, row, col);
		return button != null && button.isEnabled();
	}

	public boolean getPanelExists(String panelName) {
		return bean(panelName) != null;
	}

	public String[] getPanelNames() {
		Vector names = new Vector();
		for (Enumeration e = getAppletContext().getApplets(); e.hasMoreElements();) {
			names.add(((Component) e.nextElement()).getName());
		}
		return (String[]) names.toArray(new String[0]);
	}

	/** Shows the card named comment (the script's card) of the panel's CardLayout. */
	public void displayPanel(String panelname, String comment) throws PosException {
		Container cards = find(bean(panelname), CardLayout.class);
		if (cards == null) {
			throw new PosException("AssertSupport: no panel " + panelname + " with cards to show " + comment);
		}
		((CardLayout) cards.getLayout()).show(cards, comment);
	}

	public void fireNavigationCellEvent(String panelname, Integer navIdx, Integer navPos) throws PosException {
		Component cell = cell(panelname, navIdx.intValue(), navPos.intValue());
		if (cell == null) {
			throw new PosException("AssertSupport: no cell " + navIdx + "," + navPos + " on " + panelname);
		}
		cell.requestFocus();
	}

	public String getMessage() {
		MessageBoxDialog dialog = messageDialog();
		return dialog == null ? null : dialog.getMessage();
	}

	public String getMessageTitle() {
		MessageBoxDialog dialog = messageDialog();
		return dialog == null ? null : dialog.getTitle();
	}

	public String getMessageBoxButtonText(int n) {
		MessageBoxDialog dialog = messageDialog();
		return dialog == null ? null : dialog.getButtonText(n);
	}

	/** The till has no checkweigh unit, so there is nothing to stub. */
	public void setCheckweigh(boolean value) {
	}

	public IData getGridData(int index) {
		GridPopupList list = (GridPopupList) bean(GridPopupList.class, false);
		Vector entries = list == null ? null : list.getEntries();
		if (entries == null || index >= entries.size()) {
			return null;
		}
		return list.new Data(((OutputJobComponent) entries.elementAt(index)).getOutputJob().toString());
	}

	public int getGridRowCount() {
		GridPopupList list = (GridPopupList) bean(GridPopupList.class, false);
		return list == null || list.getEntries() == null ? 0 : list.getEntries().size();
	}

	public String getButtonText(String caption) {
		return text(bean(caption));
	}

	public boolean getButtonEnabled(String caption) {
		return getAppletEnabled(caption);
	}

	public void setToFrontEnabled(boolean value) {
		ViewerMain.setToFrontEnabled(value);
		ViewerPopup.setToFrontEnabled(value);
	}

	/**
	 * The field of the form showing: its form's name, whether it exists, its text (a table's cell
	 * at n, m), whether it is enabled, and the form's field names.
	 */
	public Object[] getFormData(String form, int n, int m) {
		BasicFormData showing = (BasicFormData) bean(BasicFormData.class, true);
		if (showing == null) {
			return new Object[] { null, Boolean.FALSE, null, Boolean.FALSE, "" };
		}
		Hashtable fields = showing.getFieldData();
		Component field = (Component) fields.get(form);
		String text = field instanceof JTable && n >= 0 && m >= 0 ? String.valueOf(((JTable) field).getValueAt(n, m)) : text(field);
		String names = fields.keySet().toString();
		return new Object[] { showing.getName(), Boolean.valueOf(field != null), text,
				Boolean.valueOf(field != null && field.isEnabled()), names.substring(1, names.length() - 1) };
	}

	/** The text of the showing form's TitleLabel, the label that shows a form's title. */
	public String getFormTitle() {
		BasicFormData showing = (BasicFormData) bean(BasicFormData.class, true);
		return showing == null ? null : text((Component) showing.getFieldData().get("TitleLabel"));
	}

	/** The till shows no unknown item grid, so there is nothing to remove. */
	public void removeAllUnkmownItems() {
	}

	public boolean getAppletEnabled(String name) {
		Component bean = bean(name);
		return bean != null && bean.isEnabled();
	}

	private Component bean(String name) {
		return getAppletContext().getApplet(name);
	}

	/** The first bean of the page of the given class (that is showing, if asked), or null. */
	private Component bean(Class type, boolean showing) {
		for (Enumeration e = getAppletContext().getApplets(); e.hasMoreElements();) {
			Component bean = (Component) e.nextElement();
			if (type.isInstance(bean) && (!showing || bean.isShowing())) {
				return bean;
			}
		}
		return null;
	}

	/** The status message the message box shows (without waiting), or null. */
	private MessageBoxDialog messageDialog() {
		MessageBox box = (MessageBox) bean(MessageBox.class, false);
		MessageBoxDialog dialog = box == null ? null : box.getDialog();
		return dialog != null && dialog.isVisible() ? dialog : null;
	}

	/** The cell at row, col of the GridLayout on the named panel, or null. */
	private Component cell(String panel, int row, int col) {
		Container grid = find(bean(panel), GridLayout.class);
		if (grid == null) {
			return null;
		}
		GridLayout layout = (GridLayout) grid.getLayout();
		int count = grid.getComponentCount();
		// A GridLayout with rows set works its columns out from them.
		int columns = layout.getRows() > 0 ? (count + layout.getRows() - 1) / layout.getRows() : layout.getColumns();
		int index = row * columns + col;
		return col < columns && index < count ? grid.getComponent(index) : null;
	}

	/** The first container at or under c laid out by the given class of layout, or null. */
	private static Container find(Component c, Class layout) {
		if (!(c instanceof Container)) {
			return null;
		}
		Container container = (Container) c;
		if (layout.isInstance(container.getLayout())) {
			return container;
		}
		for (int i = 0; i < container.getComponentCount(); i++) {
			Container found = find(container.getComponent(i), layout);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(Component c) {
		if (c instanceof AbstractButton) {
			return ((AbstractButton) c).getText();
		} else if (c instanceof Button) {
			return ((Button) c).getLabel();
		} else if (c instanceof PosInputButton) {
			return ((PosInputButton) c).getLabel();
		} else if (c instanceof OutputJobButton) {
			return ((OutputJobButton) c).getOutputJob().toString();
		} else if (c instanceof JTextComponent) {
			return ((JTextComponent) c).getText();
		} else if (c instanceof TextComponent) {
			return ((TextComponent) c).getText();
		} else if (c instanceof JLabel) {
			return ((JLabel) c).getText();
		} else if (c instanceof Label) {
			return ((Label) c).getText();
		}
		return null;
	}
}
