package uk.co.calvanex.system.formData;

/**
 * The interface the any events listeners on a data source must implement.
 * These the receiving end of the data event message that have been
 * activated by the data source.
 */
public interface DataSourceListener {

    // the type of event that caused a the change
	int CHANGE_TYPE_RECORDMOVE = 0;
	/**
	 * These values are compared with ==, so each constant must stay distinct.
	 */
	int CHANGE_TYPE_RECORDFETCH = 1;
	int CHANGE_TYPE_NEWRECORD = 2;
	int CONNECT_FAILURE = 3;
	int CHANGE_TYPE_RECORD_FETCH_FAILURE = 4;

    public void dataSourceChange(int type);
}
