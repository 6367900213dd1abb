/*
 * Holds one update record with an ITillData payload and an integer ID, each with an old_ copy, so
 * callers can ask which of the two has changed. The short constructors put the same values in both
 * copies and the long one takes them separately. Conversion to XML and CSV goes to a converter
 * that is shared by all instances and created on first use. Equality and hashing use only the ID.
 */
package uk.co.calvanex.system.till.server;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServerData;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.server.mapping.ScratchUpdateMappedConverter;

public class ScratchUpdateData extends BasicServerData
{
	private static final long serialVersionUID = 2L;

	/**
	 * Created on the first conversion call from any instance and reused afterwards.
	 */
	private static IMappedConverter	 mappedConverter = null;

	public int _action;
	public Object		 _opaqueData;
	/**
	 * The payload is held by reference, so the constructors give the current and old_ fields the
	 * same object.
	 */
	public ITillData updateData = null;
	public ITillData old_updateData = null;
	public int updateID = Integer.MIN_VALUE;
	public int old_updateID = Integer.MIN_VALUE;

	/**
	 * Both copies get the same payload and ID, so isChanged reports no change for a new record.
	 */
	public ScratchUpdateData(
	ITillData updateData,int updateID,
		int action, Object opaqueData )
	{
		old_updateData = updateData;
		this.updateData = updateData;
		
		old_updateID = updateID;
		this.updateID = updateID;

		_action = action;
		_opaqueData = opaqueData;
	}

	/**
	 * Takes current and old values apart; for example, updateID 4 with old_updateID 3 makes
	 * isChanged("updateID") true.
	 */
	public ScratchUpdateData(
		ITillData updateData,ITillData old_updateData,
		int updateID,int old_updateID,
		int action, Object opaqueData )
	{
		this.updateData = updateData;
		this.old_updateData = old_updateData;
		this.updateID = updateID;
		this.old_updateID = old_updateID;

		_action = action;
		_opaqueData = opaqueData;
	}

	public ScratchUpdateData(
	ITillData updateData,int updateID,
		int action )
	{
		this(
	updateData,updateID,action, null );
	}

	public ScratchUpdateData()
	{
	}

	public int action( ) { return _action; } 

	public void updateAction( int newAction ) { _action = newAction; }

	public String serverClass( )
	{
		return( ".ScratchUpdate" );
	}

	/**
	 * Records match on updateID alone; the payload and the old_ values are not compared.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ScratchUpdateData))
			return false;
		ScratchUpdateData another = (ScratchUpdateData) obj;
			if( updateID != another.updateID)
				return false;
		return true;
	}

	/**
	 * Integer's hash is the int itself, so XOR with 0 leaves the ID; for example, ID 42 hashes to
	 * 42.
	 */
	public int hashCode()
	{
		int hash = 0;

		hash ^= new Integer(updateID).hashCode();

		return( hash );
	}

	public void toXmlEx( PrintWriter o )
	{
		toXmlEx( o,true );
	}

	public void toXmlEx( PrintWriter o,boolean old )
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchUpdateMappedConverter();
	
		mappedConverter.convertToXmlEx( this,o,old );
	}

	public void toXml3( PrintWriter o,boolean old )
	{
	}

	public void toXmlOld( PrintWriter o)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchUpdateMappedConverter();
	
		mappedConverter.convertToXmlOld( this,o );
	}

	@SuppressWarnings("unchecked")
	public void fromXmlEx( Hashtable data,int action)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchUpdateMappedConverter();
	
		mappedConverter.convertFromXmlEx( this,data,action );
	}

    	public void toCSVHeader( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchUpdateMappedConverter();
		mappedConverter.toCSVHeader( o );
    	}

    	public void toCSV( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchUpdateMappedConverter();
		mappedConverter.toCSV( this,o );
    	}

	/**
	 * The payload is printed with its own toString. Opaque data, when present, must be an
	 * OpaqueData.
	 */
	public String toString()
	{
		String s = "ScratchUpdateData"+
		":updateData="+updateData+
		":updateID="+updateID;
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
	 * The payload is compared with its own equals, while two nulls count as unchanged and a null
	 * on one side only counts as changed. The ID is compared with !=. Any other name throws
	 * VException.
	 */
	public boolean isChanged(String name ) throws VException
	{
		if( name.equals( "updateData" )) {
			if( updateData == null ) {
				if( old_updateData != null )
					return( true );
			} else {
				if( ! updateData.equals( old_updateData ))
					return( true );
			}
			return( false );
		}
		if( name.equals( "updateID" )) {
			return( updateID != old_updateID );
		}
		throw new VException( "ServerData - Name not found :"+name );
	}
	
}
