package uk.co.calvanex.system.engine2;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface2.IAssertSupport;
import uk.co.calvanex.system.query.QQuery;

/**
 * Stand-in for the application's assert support (IAssertSupport), which no project class
 * implements: a bean that registers itself with the test input manager when the page is loaded.
 * The till page has no checkweigh unit, panels, grids or forms, so it answers that there are none.
 */
public class AssertSupportStandIn extends BasicSupport implements IAssertSupport {
	public void init() {
		super.init();
		TestInputManagerFactory.findTestInputManager(SharedInstance.sharedInstance).setAssertSupport(this);
	}

	public int fetchQuery(QQuery query, boolean throwExceptions) {
		return 0;
	}

	public String getButtonText(String panel, int row, int col) {
		return null;
	}

	public boolean getButtonEnabled(String panel, int row, int col) {
		return false;
	}

	public boolean getPanelExists(String panelName) {
		return false;
	}

	public String[] getPanelNames() {
		return new String[0];
	}

	public void displayPanel(String panelname, String comment) {
	}

	public void fireNavigationCellEvent(String panelname, Integer navIdx, Integer navPos) {
	}

	public String getMessage() {
		return null;
	}

	public String getMessageTitle() {
		return null;
	}

	public String getMessageBoxButtonText(int n) {
		return null;
	}

	public void setCheckweigh(boolean value) {
	}

	public IData getGridData(int index) {
		return null;
	}

	public int getGridRowCount() {
		return 0;
	}

	public String getButtonText(String caption) {
		return null;
	}

	public boolean getButtonEnabled(String caption) {
		return false;
	}

	public void setToFrontEnabled(boolean value) {
	}

	public Object[] getFormData(String form, int n, int m) {
		return null;
	}

	public String getFormTitle() {
		return null;
	}

	public void removeAllUnkmownItems() {
	}

	public boolean getAppletEnabled(String name) {
		return false;
	}
}
