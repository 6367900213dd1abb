package uk.co.calvanex.system.till.server.mapping;

import uk.co.calvanex.system.till.server.ScratchTillData;

/**
 *	This IMappedConverter implementation converts ScratchTillData objects
 *	to and from a String array.
 *	Overrides certain ScratchTillMappedConverter methods.
 */
public class ScratchTillByGroupMappedConverter
extends ScratchTillMappedConverter
{
	/* Converts String inputs to an object array	*/
	@Override
	public Object[] convertKeyParameters(String[] keys)
	{
		// The composite key is group name, then host name. keys must hold at least two entries,
		// and any slots past the second stay null.
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseString(keys[i]);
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

		// For example, max 1 gives [group, null] and max 2 or more gives [group, host]. The group
		// is always parsed.
		obj[i] = parseString(keys[i]);
		if (++i >= max) return obj;
		obj[i] = parseString(keys[i]);
		if (++i >= max) return obj;
		return obj;
	}

	/* Converts String keys to a ScratchTillData object	*/
	@Override
	public Object convertToServerDataFromKeys(String[] data, int action)
	{
		ScratchTillData d = new ScratchTillData();
		int i = 0;
		
		d.groupGroupName = parseString(data[i++]);
		d.hostName = parseString(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts String fetchBy keys to a parameter object	*/
	@Override
	public Object convertFetchByParameters(String[] keys, String keyName)
	{
		// "group" returns an array holding only the group name. "hostName" returns a bare value,
		// not an array.
		if (keyName.equals("group"))
		{
			Object[] array = new Object[keys.length];
			int i = 0;
			array[i] = parseString(keys[i]);
			i++;
			return array;
		}
		if (keyName.equals("hostName"))
		{
			return parseString(keys[0]);
		}
		return null;
	}

}
