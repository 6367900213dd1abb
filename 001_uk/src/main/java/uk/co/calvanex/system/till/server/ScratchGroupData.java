/*
 * Holds one group record in which every field has a current value and an old_ copy, so callers can
 * ask which fields have changed. The short constructors put the same value in both copies, so a
 * new record shows no change. The long constructor takes the two sets separately. XML and CSV
 * conversion goes to one converter that is shared by all instances and created on first use.
 * Equality and hashing look only at groupName. isChanged compares each current field with its old_
 * copy under the names "completeUpdate", "groupName" and "outOfDateCount".
 */
package uk.co.calvanex.system.till.server;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServerData;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.server.mapping.ScratchGroupMappedConverter;

public class ScratchGroupData extends BasicServerData
{
	private static final long serialVersionUID = 2L;

	/**
	 * Shared by every instance of this class and created by whichever conversion method runs
	 * first; each method that uses it checks for null before the call.
	 */
	private static IMappedConverter	 mappedConverter = null;

	public int _action;
	public Object		 _opaqueData;
	/**
	 * Integer.MIN_VALUE marks an int that no constructor set; the no-argument constructor leaves
	 * the current and old_ values both at it, so isChanged reports no change.
	 */
	public int completeUpdateUpdateID = Integer.MIN_VALUE;
	public int old_completeUpdateUpdateID = Integer.MIN_VALUE;
	public String groupName = null;
	public String old_groupName = null;
	public int outOfDateCount = Integer.MIN_VALUE;
	public int old_outOfDateCount = Integer.MIN_VALUE;

	/**
	 * The old_ copies get the given values, so isChanged stays false for every field until a
	 * current field is reassigned.
	 */
	public ScratchGroupData(
	int completeUpdateUpdateID,String groupName,int outOfDateCount,
		int action, Object opaqueData )
	{
		old_completeUpdateUpdateID = completeUpdateUpdateID;
		this.completeUpdateUpdateID = completeUpdateUpdateID;
		
		old_groupName = groupName;
		this.groupName = groupName;
		
		old_outOfDateCount = outOfDateCount;
		this.outOfDateCount = outOfDateCount;

		_action = action;
		_opaqueData = opaqueData;
	}

	/**
	 * Current and old_ values arrive separately, so the record can start out changed; for example,
	 * outOfDateCount 5 with old_outOfDateCount 3 makes isChanged("outOfDateCount") true.
	 */
	public ScratchGroupData(
		int completeUpdateUpdateID,int old_completeUpdateUpdateID,
		String groupName,String old_groupName,
		int outOfDateCount,int old_outOfDateCount,
		int action, Object opaqueData )
	{
		this.completeUpdateUpdateID = completeUpdateUpdateID;
		this.old_completeUpdateUpdateID = old_completeUpdateUpdateID;
		this.groupName = groupName;
		this.old_groupName = old_groupName;
		this.outOfDateCount = outOfDateCount;
		this.old_outOfDateCount = old_outOfDateCount;

		_action = action;
		_opaqueData = opaqueData;
	}

	/**
	 * Same as the five-argument form with no opaque data, so toString adds no lcount part.
	 */
	public ScratchGroupData(
	int completeUpdateUpdateID,String groupName,int outOfDateCount,
		int action )
	{
		this(
	completeUpdateUpdateID,groupName,outOfDateCount,action, null );
	}

	public ScratchGroupData()
	{
	}

	public int action( ) { return _action; } 

	public void updateAction( int newAction ) { _action = newAction; }

	public String serverClass( )
	{
		return( ".ScratchGroup" );
	}

	/**
	 * Records are equal when their group names are equal or both null; the other fields and all
	 * old_ values play no part.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ScratchGroupData))
			return false;
		ScratchGroupData another = (ScratchGroupData) obj;
			if (groupName == null) {
				if (another.groupName != null)
					return false;
			} else
			if (!groupName.equals(another.groupName))
				return false;
		return true;
	}

	/**
	 * 0 for a null name, otherwise the name's own hash, which keeps records that equals matches
	 * hashing alike.
	 */
	public int hashCode()
	{
		int hash = 0;

		if( groupName != null )
			hash ^= groupName.hashCode(); 

		return( hash );
	}

	public void toXmlEx( PrintWriter o )
	{
		toXmlEx( o,true );
	}

	public void toXmlEx( PrintWriter o,boolean old )
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchGroupMappedConverter();
	
		mappedConverter.convertToXmlEx( this,o,old );
	}

	public void toXmlOld( PrintWriter o)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchGroupMappedConverter();
	
		mappedConverter.convertToXmlOld( this,o );
	}

	public void toXml3( PrintWriter o,boolean old )
	{
	}

	@SuppressWarnings("unchecked")
	public void fromXmlEx( Hashtable data,int action)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchGroupMappedConverter();
	
		mappedConverter.convertFromXmlEx( this,data,action );
	}

    	public void toCSVHeader( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchGroupMappedConverter();
		mappedConverter.toCSVHeader( o );
    	}

    	public void toCSV( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchGroupMappedConverter();
		mappedConverter.toCSV( this,o );
    	}

	/**
	 * When opaque data is present it must be an OpaqueData, since it is cast here to read lcount.
	 */
	public String toString()
	{
		String s = "ScratchGroupData"+
		":completeUpdateUpdateID="+completeUpdateUpdateID+
		":groupName="+groupName+
		":outOfDateCount="+outOfDateCount;
		if(_opaqueData != null )
			s += ":lcount="+((OpaqueData)_opaqueData).lcount;
		return( s );
	}

	public Object getOpaque()
	{
		return( _opaqueData );
	}

	/**
	 * Stops at the first changed name and returns true, and an empty list returns false. Every
	 * element must be a String. An unknown name throws VException unless an earlier name has
	 * already returned true.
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
	 * "completeUpdate" checks completeUpdateUpdateID. Two null group names count as unchanged and
	 * a null on one side only counts as changed; for example, groupName null with old_groupName
	 * "A" gives true. Any name not listed here throws VException.
	 */
	public boolean isChanged(String name ) throws VException
	{
		if( name.equals( "completeUpdate" )) {
			if( completeUpdateUpdateID != old_completeUpdateUpdateID )
				return( true );
			return( false );
		}
		if( name.equals( "groupName" )) {
			if( groupName == null ) {
				if( old_groupName != null )
					return( true );
			} else {
				if( ! groupName.equals( old_groupName ))
					return( true );
			}
			return( false );
		}
		if( name.equals( "outOfDateCount" )) {
			return( outOfDateCount != old_outOfDateCount );
		}
		throw new VException( "ServerData - Name not found :"+name );
	}
	
}
