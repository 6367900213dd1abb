package uk.co.calvanex.system.formData;

/**
 * The interface that any communication client must implement if it is to
 * provide a data source. A data source is a mechansim for instantiation data
 * in a form.
 */
public interface IDataSource {

	public String getName();
	public void setName(String name);
	public void activate();
	public void deactivate();

	/**
	 * Called once per binding before the component is resolved. sourceName is the field the
	 * binding reads and writes.
	 */
	public void prepareBind(String sourceName) throws Exception;

	public Object getBindData(String sourceName) throws Exception;
	public void setBindData(String sourceName, Object value) throws Exception;
	/**
	 * Gives the class that display values are converted into before setBindData.
	 */
	public Class bindDataType(String sourceName);

	public boolean moveFirst() throws Exception;
	public boolean moveNext() throws Exception;
	public boolean movePrev() throws Exception;
	public boolean moveLast() throws Exception;
	public void moveNew() throws Exception;
	public boolean fetch() throws Exception;
	public void post() throws Exception;
	public void delete() throws Exception;

	public void addDataSourceListener(DataSourceListener listener);
	public void removeDataSourceListener(DataSourceListener listener);
	/**
	 * type is one of the DataSourceListener constants.
	 */
	public void activateListeners(int type);

	public void connect(IDataSource dataSource);
	public void onConnectData(IDataSource dataSource, int type) throws Exception;
}
