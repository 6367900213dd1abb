package uk.co.calvanex.system.till.server.mapping;

import uk.co.calvanex.system.till.server.ScratchTillUpdateData;

/**
 *	This IMappedConverter implementation converts ScratchTillUpdateData objects
 *	to and from a String array.
 *	Overrides certain ScratchTillUpdateMappedConverter methods.
 */
public class ScratchTillUpdateByTillMappedConverter
extends ScratchTillUpdateMappedConverter
{
	/* Converts String inputs to an object array	*/
	@Override
	public Object[] convertKeyParameters(String[] keys)
	{
		// The key is the till host name as a String, then the update ID as an Integer object. keys
		// needs at least two entries.
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseString(keys[i]);
		i++;
		obj[i] = parseIntegerObject(keys[i]);
		i++;

		return obj;
	}

	/* Converts String inputs to an object array	*/
	@Override
	public Object[] convertKeyParameters(String[] keys, int max)
	{
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseString(keys[i]);
		if (++i >= max) return obj;
		// For example, max 1 leaves slot 1 null, and max 2 or more fills both slots.
		obj[i] = parseIntegerObject(keys[i]);
		if (++i >= max) return obj;
		return obj;
	}

	/* Converts String keys to a ScratchTillUpdateData object	*/
	@Override
	public Object convertToServerDataFromKeys(String[] data, int action)
	{
		ScratchTillUpdateData d = new ScratchTillUpdateData();
		int i = 0;
		
		d.tillHostName = parseString(data[i++]);
		// The update ID goes in as a primitive int through parseInteger. Only the key parts are
		// set on the object.
		d.updateUpdateID = parseInteger(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts String fetchBy keys to a parameter object	*/
	@Override
	public Object convertFetchByParameters(String[] keys, String keyName)
	{
		// Both branches return a one-element-filled array. "update" puts the ID at slot 0 even
		// though it is the second key part here.
		if (keyName.equals("till"))
		{
			Object[] array = new Object[keys.length];
			int i = 0;
			array[i] = parseString(keys[i]);
			i++;
			return array;
		}
		if (keyName.equals("update"))
		{
			Object[] array = new Object[keys.length];
			int i = 0;
			array[i] = parseIntegerObject(keys[i]);
			i++;
			return array;
		}
		return null;
	}

}
