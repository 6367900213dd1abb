package uk.co.calvanex.system.till.server.mapping;

import uk.co.calvanex.system.till.server.ScratchTillUpdateData;

/**
 *	This IMappedConverter implementation converts ScratchTillUpdateData objects
 *	to and from a String array.
 *	Overrides certain ScratchTillUpdateMappedConverter methods.
 */
public class ScratchTillUpdateByUpdateMappedConverter
extends ScratchTillUpdateMappedConverter
{
	/* Converts String inputs to an object array	*/
	@Override
	public Object[] convertKeyParameters(String[] keys)
	{
		Object[] obj = new Object[keys.length];
		int i = 0;

		// The order is reversed from the by-till converter: the update ID is first as an Integer
		// object, then the host name. keys needs at least two entries.
		obj[i] = parseIntegerObject(keys[i]);
		i++;
		obj[i] = parseString(keys[i]);
		i++;

		return obj;
	}

	/* Converts String inputs to an object array	*/
	@Override
	public Object[] convertKeyParameters(String[] keys, int max)
	{
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseIntegerObject(keys[i]);
		if (++i >= max) return obj;
		// For example, max 1 gives [updateID, null], and max 2 or more also fills the host name.
		obj[i] = parseString(keys[i]);
		if (++i >= max) return obj;
		return obj;
	}

	/* Converts String keys to a ScratchTillUpdateData object	*/
	@Override
	public Object convertToServerDataFromKeys(String[] data, int action)
	{
		ScratchTillUpdateData d = new ScratchTillUpdateData();
		int i = 0;
		
		// The key order here must match convertKeyParameters: ID first, host second.
		d.updateUpdateID = parseInteger(data[i++]);
		d.tillHostName = parseString(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts String fetchBy keys to a parameter object	*/
	@Override
	public Object convertFetchByParameters(String[] keys, String keyName)
	{
		// Each branch fills only slot 0 of an array sized to keys.length. An unknown keyName
		// returns null.
		if (keyName.equals("update"))
		{
			Object[] array = new Object[keys.length];
			int i = 0;
			array[i] = parseIntegerObject(keys[i]);
			i++;
			return array;
		}
		if (keyName.equals("till"))
		{
			Object[] array = new Object[keys.length];
			int i = 0;
			array[i] = parseString(keys[i]);
			i++;
			return array;
		}
		return null;
	}

}
