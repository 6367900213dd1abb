/*
 * Holds one till record with seven fields, each kept as a current value and an old_ copy, so
 * callers can ask which fields have changed. The short constructors put the same value in both
 * copies and the long one takes them apart. XML and CSV work goes to one converter that is shared
 * by all instances and created on first use. Equality and hashing depend only on hostName.
 * isChanged maps names to fields and compares each field with its old_ copy.
 */
package uk.co.calvanex.system.till.server;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServerData;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.server.mapping.ScratchTillMappedConverter;

public class ScratchTillData extends BasicServerData
{
	private static final long serialVersionUID = 2L;

	/**
	 * Created by the first conversion call on any instance, then reused by all of them.
	 */
	private static IMappedConverter	 mappedConverter = null;

	public int _action;
	public Object		 _opaqueData;
	/**
	 * The boolean fields and their old_ copies start false, and the ints start at
	 * Integer.MIN_VALUE, so a record built with no arguments reports no change for any field.
	 */
	public boolean cacheOk = false;
	public boolean old_cacheOk = false;
	public String groupGroupName = null;
	public String old_groupGroupName = null;
	public String hostName = null;
	public String old_hostName = null;
	public boolean online = false;
	public boolean old_online = false;
	public int recordCount = Integer.MIN_VALUE;
	public int old_recordCount = Integer.MIN_VALUE;
	public int resendRequest = Integer.MIN_VALUE;
	public int old_resendRequest = Integer.MIN_VALUE;
	public boolean upToDate = false;
	public boolean old_upToDate = false;

	/**
	 * Every old_ copy takes the same value as its current field, so a freshly built record reports
	 * nothing changed.
	 */
	public ScratchTillData(
	boolean cacheOk,String groupGroupName,String hostName,boolean online,int recordCount,int resendRequest,boolean upToDate,
		int action, Object opaqueData )
	{
		old_cacheOk = cacheOk;
		this.cacheOk = cacheOk;
		
		old_groupGroupName = groupGroupName;
		this.groupGroupName = groupGroupName;
		
		old_hostName = hostName;
		this.hostName = hostName;
		
		old_online = online;
		this.online = online;
		
		old_recordCount = recordCount;
		this.recordCount = recordCount;
		
		old_resendRequest = resendRequest;
		this.resendRequest = resendRequest;
		
		old_upToDate = upToDate;
		this.upToDate = upToDate;

		_action = action;
		_opaqueData = opaqueData;
	}

	/**
	 * Takes each current value with its old_ value; for example, online true with old_online false
	 * makes isChanged("online") true from the start.
	 */
	public ScratchTillData(
		boolean cacheOk,boolean old_cacheOk,
		String groupGroupName,String old_groupGroupName,
		String hostName,String old_hostName,
		boolean online,boolean old_online,
		int recordCount,int old_recordCount,
		int resendRequest,int old_resendRequest,
		boolean upToDate,boolean old_upToDate,
		int action, Object opaqueData )
	{
		this.cacheOk = cacheOk;
		this.old_cacheOk = old_cacheOk;
		this.groupGroupName = groupGroupName;
		this.old_groupGroupName = old_groupGroupName;
		this.hostName = hostName;
		this.old_hostName = old_hostName;
		this.online = online;
		this.old_online = old_online;
		this.recordCount = recordCount;
		this.old_recordCount = old_recordCount;
		this.resendRequest = resendRequest;
		this.old_resendRequest = old_resendRequest;
		this.upToDate = upToDate;
		this.old_upToDate = old_upToDate;

		_action = action;
		_opaqueData = opaqueData;
	}

	/**
	 * Same as the nine-argument form with no opaque data.
	 */
	public ScratchTillData(
	boolean cacheOk,String groupGroupName,String hostName,boolean online,int recordCount,int resendRequest,boolean upToDate,
		int action )
	{
		this(
	cacheOk,groupGroupName,hostName,online,recordCount,resendRequest,upToDate,action, null );
	}

	public ScratchTillData()
	{
	}

	public int action( ) { return _action; } 

	public void updateAction( int newAction ) { _action = newAction; }

	public String serverClass( )
	{
		return( ".ScratchTill" );
	}

	/**
	 * Records match on hostName alone, with two nulls counting as equal; group, counts and flags
	 * are not compared.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ScratchTillData))
			return false;
		ScratchTillData another = (ScratchTillData) obj;
			if (hostName == null) {
				if (another.hostName != null)
					return false;
			} else
			if (!hostName.equals(another.hostName))
				return false;
		return true;
	}

	/**
	 * 0 when hostName is null, otherwise the host name's hash, which matches equals.
	 */
	public int hashCode()
	{
		int hash = 0;

		if( hostName != null )
			hash ^= hostName.hashCode(); 

		return( hash );
	}

	public void toXmlEx( PrintWriter o )
	{
		toXmlEx( o,true );
	}

	public void toXmlEx( PrintWriter o,boolean old )
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillMappedConverter();
	
		mappedConverter.convertToXmlEx( this,o,old );
	}

	public void toXml3( PrintWriter o,boolean old )
	{
	}

	public void toXmlOld( PrintWriter o)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillMappedConverter();
	
		mappedConverter.convertToXmlOld( this,o );
	}

	@SuppressWarnings("unchecked")
	public void fromXmlEx( Hashtable data,int action)
	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillMappedConverter();
	
		mappedConverter.convertFromXmlEx( this,data,action );
	}

    	public void toCSVHeader( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillMappedConverter();
		mappedConverter.toCSVHeader( o );
    	}

    	public void toCSV( PrintWriter o )
    	{
		if( mappedConverter == null )
			mappedConverter = new ScratchTillMappedConverter();
		mappedConverter.toCSV( this,o );
    	}

	/**
	 * Opaque data, when present, must be an OpaqueData because its lcount is appended here.
	 */
	public String toString()
	{
		String s = "ScratchTillData"+
		":cacheOk="+cacheOk+
		":groupGroupName="+groupGroupName+
		":hostName="+hostName+
		":online="+online+
		":recordCount="+recordCount+
		":resendRequest="+resendRequest+
		":upToDate="+upToDate;
		if(_opaqueData != null )
			s += ":lcount="+((OpaqueData)_opaqueData).lcount;
		return( s );
	}

	public Object getOpaque()
	{
		return( _opaqueData );
	}

	/**
	 * Returns true at the first changed name and false for an empty list. Every element must be a
	 * String, and an unknown name throws VException unless an earlier name has already returned
	 * true.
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
	 * The name "group" checks groupGroupName, and every other name matches its field. Strings
	 * count as unchanged when both are null or equal. For example, hostName "t1" with old_hostName
	 * null gives true. The booleans and ints compare with !=, so recordCount 10 against 10 gives
	 * false. Unknown names throw VException.
	 */
	public boolean isChanged(String name ) throws VException
	{
		if( name.equals( "cacheOk" )) {
			return( cacheOk != old_cacheOk );
		}
		if( name.equals( "group" )) {
			if( groupGroupName == null ) {
				if( old_groupGroupName != null )
					return( true );
			} else {
				if( ! groupGroupName.equals( old_groupGroupName ))
					return( true );
			}
			return( false );
		}
		if( name.equals( "hostName" )) {
			if( hostName == null ) {
				if( old_hostName != null )
					return( true );
			} else {
				if( ! hostName.equals( old_hostName ))
					return( true );
			}
			return( false );
		}
		if( name.equals( "online" )) {
			return( online != old_online );
		}
		if( name.equals( "recordCount" )) {
			return( recordCount != old_recordCount );
		}
		if( name.equals( "resendRequest" )) {
			return( resendRequest != old_resendRequest );
		}
		if( name.equals( "upToDate" )) {
			return( upToDate != old_upToDate );
		}
		throw new VException( "ServerData - Name not found :"+name );
	}
	
}
