/*
 * Carries a product-selection input event: an action string and numeric action type, plus a panel
 * name and a row and column.
 */
package uk.co.calvanex.system.iface;

public interface IProductSelectionInput extends IInputEx {
	public String getAction();
	public long getActionType();
	public String getPanelName();
	public int getRow();
	public int getColumn();
}
