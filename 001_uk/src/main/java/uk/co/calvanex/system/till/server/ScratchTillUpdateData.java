/*
 * Holds one record that links a till host name to an update ID, with an old_ copy of each so
 * callers can detect changes. The short constructors start both copies equal and the long one
 * takes them separately. Conversion goes through a converter that is shared by all instances and
 * created on first use. Equality needs both fields to match, and isChanged knows the names "till"
 * and "update".
 */
package uk.co.calvanex.system.till.server;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServerData;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.server.mapping.ScratchTillUpdateMappedConverter;

public class ScratchTillUpdateData extends BasicServerData
{
	private static final long serialVersionUID = 2L;

	/**
	 * Shared by all instances and created by whichever conversion method runs first.
	 */
	private static IMappedConverter	 mappedConverter = null;

	public int _action;
	public Object		 _opaqueData;
	public String tillHostName = null;
	public String old_tillHostName = null;
	/**
	 * Integer.MIN_VALUE marks an unset ID; the no-argument constructor leaves the current and old_
	 * values both at it.
	 */
	public int updateUpdateID = Integer.MIN_VALUE;
	public int old_updateUpdateID = Integer.MIN_VALUE;

	/**
	 * The old_ copies take the given values, so nothing reads as changed until a current field is
	 * reassigned.
	 */
	public ScratchTillUpdateData(
	String tillHostName,int updateUpdateID,
		int action, Object opaqueData )
	{
		old_tillHostName = tillHostName;
		this.tillHostName = tillHostName;
		
		old_updateUpdateID = updateUpdateID;
		this.updateUpdateID = updateUpdateID;

		_action = action;
		_opaqueData = opaqueData;
	}

	/**
	 * Takes old and new values apart; for example, updateUpdateID 7 with old_updateUpdateID 6
	 * makes isChanged("update") true.
	 */
	public ScratchTillUpdateData(
		String tillHostName,String old_tillHostName,
		int updateUpdateID,int old_updateUpdateID,
		int action, Object opaqueData )
	{
		this.tillHostName = tillHostName;
		this.old_tillHostName = old_tillHostName;
		this.updateUpdateID = updateUpdateID;
		this.old_updateUpdateID = old_updateUpdateID;

		_action = action;
		_opaqueData = opaqueData;
	}

	public ScratchTillUpdateData(
	String tillHostName,int updateUpdateID,
		int action )
	{
		this(
	tillHostName,updateUpdateID,action, null );
	}

	public ScratchTillUpdateData()
	{
	}

	public int action( ) { return _action; } 

	public void updateAction( int newAction ) { _action = newAction; }

	public String serverClass( )
	{
		return( ".ScratchTillUpdate" );
	}

	/**
	 * Both the update ID and the till host name must match, with two null host names counting as
	 * equal; old_ values are ignored.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ScratchTillUpdateData))
			return false;
		ScratchTillUpdateData another = (ScratchTillUpdateData) obj;
			if( updateUpdateID != another.updateUpdateID)
				return false;
			if (tillHostName == null) {
				if (another.tillHostName != null)
					return false;
			} else
			if (!tillHostName.equals(another.tillHostName))
				return false;
		return true;
	}

	/**
	 * Returns 0 whatever the fields hold, so any two equal records hash alike.
	 */
	public int hashCode()
	{
		int hash = 0;

		return( hash );
	}

	public void toXmlEx( PrintWriter o )
	{
		toXmlEx( o,true );
	}

	public void toXmlEx( PrintWriter o,boolean old )
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillUpdateMappedConverter();
	
		mappedConverter.convertToXmlEx( this,o,old );
	}

	public void toXml3( PrintWriter o,boolean old )
	{
	}

	public void toXmlOld( PrintWriter o)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillUpdateMappedConverter();
	
		mappedConverter.convertToXmlOld( this,o );
	}

	@SuppressWarnings("unchecked")
	public void fromXmlEx( Hashtable data,int action)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillUpdateMappedConverter();
	
		mappedConverter.convertFromXmlEx( this,data,action );
	}

    	public void toCSVHeader( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillUpdateMappedConverter();
		mappedConverter.toCSVHeader( o );
    	}

    	public void toCSV( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillUpdateMappedConverter();
		mappedConverter.toCSV( this,o );
    	}

	/**
	 * Opaque data, when present, must be an OpaqueData because its lcount is read here.
	 */
	public String toString()
	{
		String s = "ScratchTillUpdateData"+
		":tillHostName="+tillHostName+
		":updateUpdateID="+updateUpdateID;
		if(_opaqueData != null )
			s += ":lcount="+((OpaqueData)_opaqueData).lcount;
		return( s );
	}

	public Object getOpaque()
	{
		return( _opaqueData );
	}

	/**
	 * Returns true at the first changed name and false for an empty list; each element must be a
	 * String.
	 */
	public boolean isChanged(Vector names) throws VException
	{
		boolean v=false;
		int size = names.size();
		for(int i=0;i<size;i++) {
			if(isChanged((String)(names.elementAt(i)))) {
				v=true;
				break;
			}
		}
		return(v);
	}

	/**
	 * "till" checks tillHostName: two nulls count as unchanged and a null on one side only counts
	 * as changed. "update" checks updateUpdateID, so 7 against 7 gives false. Any other name
	 * throws VException.
	 */
	public boolean isChanged(String name ) throws VException
	{
		if( name.equals( "till" )) {
			if( tillHostName == null ) {
				if( old_tillHostName != null )
					return( true );
			} else {
				if( ! tillHostName.equals( old_tillHostName ))
					return( true );
			}
			return( false );
		}
		if( name.equals( "update" )) {
			if( updateUpdateID != old_updateUpdateID )
				return( true );
			return( false );
		}
		throw new VException( "ServerData - Name not found :"+name );
	}
	
}
