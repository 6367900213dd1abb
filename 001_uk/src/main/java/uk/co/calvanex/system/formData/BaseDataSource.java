package uk.co.calvanex.system.formData;

import java.util.Vector;

/**
 * This is the base class for all DataSources and provides default listener
 * capabilities as well as the naming convention. Equally this class provides
 * default implemntations of the DataSource interface.
 */
public abstract class BaseDataSource implements IDataSource {
	/**
	 * Listeners are kept in registration order. The vector starts with room for one and grows by
	 * one.
	 */
	protected Vector listeners = new Vector(1, 1);
	private String name;


	// accessor methods
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	/**
	 * These defaults do nothing, so subclasses override only the hooks they need.
	 */
	public void prepareBind(String dataProperty) throws Exception {
	}


	public void activate() {
	}


	public void deactivate() {
	}


	// Record Manager Methods
	public boolean moveFirst() throws Exception {
		// False means no move was made. Subclasses with records override this.
		return false;
	}


	public boolean moveFirst(String table) throws Exception {
		// The table name is ignored here, and the call falls back to the unnamed form.
		return moveFirst();
	}


	public boolean moveNext() throws Exception {
		return false;
	}


	public boolean moveNext(String table) throws Exception {
		return moveNext();
	}


	public boolean movePrev() throws Exception {
		return false;
	}


	public boolean movePrev(String table) throws Exception {
		return movePrev();
	}


	public boolean moveLast() throws Exception {
		return false;
	}


	public boolean moveLast(String table) throws Exception {
		return moveLast();
	}


	public void moveNew() throws Exception {
	}


	public boolean fetch() throws Exception {
		return false;
	}


	public boolean fetch(String table) throws Exception {
		return fetch();
	}


	public void delete() throws Exception {
	}


	// Event Handler Methods
	public void activateListeners(int type) {
		// traverse list and notify the listeners
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners are called in the order they were added. Size is read on every pass, so
			// one added during notification is also called. A listener's exception stops the rest.
			DataSourceListener listener = (DataSourceListener) listeners.elementAt(i);
			listener.dataSourceChange(type);
		}
	}


	public void addDataSourceListener(DataSourceListener dataListener) {
		// Duplicates are not checked, so a listener added twice is notified twice.
		listeners.addElement(dataListener);
	}


	public void removeDataSourceListener(DataSourceListener dataListener) {
		// Only the first matching entry is removed.
		listeners.removeElement(dataListener);
	}

}
