/*
 * A postable extended input holding records and action codes, each readable as an array or by
 * index.
 */
package uk.co.calvanex.system.iface;

public interface IInputTransaction extends IInputEx, IPostable {
    IData getRecord(int idx);
    IData[] getRecord();
    int getAction(int idx);
    int[] getAction();
}
