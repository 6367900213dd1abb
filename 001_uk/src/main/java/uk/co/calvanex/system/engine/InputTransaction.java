package uk.co.calvanex.system.engine;

import java.util.Vector;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IInputTransaction;

/**
 * Representation of incoming transaction events.
 * 
 */

public abstract class InputTransaction extends Input implements
		IInputTransaction
{
	/**
	 * Elements are read as IFlatten. The vector must be non-null because every accessor calls
	 * size().
	 */
	private Vector records;

	protected InputTransaction(String sourceName, Object data, Vector records,
			boolean changed, boolean visible)
	{
		super(sourceName, data, changed, visible);
		this.records = records;
	}

	/**
	 * Return the data for a specific index into the input's record array.
	 * 
	 * @param index
	 * @return data for the specified record
	 */
	public IData getRecord(int index)
	{
		// An index at or beyond size() yields null. A negative index still reaches elementAt() and
		// throws.
		return (index < records.size() ? ((IFlatten)records.elementAt(index))
				.data()
				: null);
	}

	/**
	 * Return records.
	 * 
	 * @return IData[]
	 */
	public IData[] getRecord()
	{
		// Builds a new array on each call, in record order.
		IData[] dataArray = new IData[records.size()];
		for (int i = 0; i < records.size(); i++)
		{
			dataArray[i] = ((IFlatten)records.elementAt(i)).data();
		}
		return dataArray;
	}

	/**
	 * Return the action for a specific index into the input's record array.
	 * 
	 * @param index
	 * @return int
	 */
	public int getAction(int index)
	{
		// An out-of-range index gives 0, which cannot be told apart from a real action of 0.
		return (index < records.size() ? ((IFlatten)records.elementAt(index))
				.action()
				: 0);
	}

	/**
	 * Return action array.
	 * 
	 * @return int[]
	 */
	public int[] getAction()
	{
		int[] intArray = new int[records.size()];
		for (int i = 0; i < records.size(); i++)
		{
			intArray[i] = ((IFlatten)records.elementAt(i)).action();
		}
		return intArray;
	}
}
