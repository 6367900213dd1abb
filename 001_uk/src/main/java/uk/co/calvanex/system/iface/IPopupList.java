/*
 * A support type that shows a titled list and returns indexes. The list can be single-choice or
 * multi-choice, over plain strings or over data records labelled by a field name. Each form takes
 * default indexes and may throw PosUserAbort.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosUserAbort;

public interface IPopupList extends ISupport {
    public int showList(String[] fields, int defaultIndex, String title)
	throws PosUserAbort;
    public int[] showMultiList(String[] fields, int[] defaultIndexes,
			       String title) throws PosUserAbort;
    public int showDataList(IData[] fields, int defaultIndex, String title,
			    String fieldName) throws PosUserAbort;
    public int[] showMultiDataList(IData[] fields, int[] defaultIndexes,
				   String title, String fieldName)
	throws PosUserAbort;
}
