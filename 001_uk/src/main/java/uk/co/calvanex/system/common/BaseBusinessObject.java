/*
 * Abstract base for business data objects that carries version and schema version numbers and
 * declares fetch, update, insert and post operations for subclasses. Other service objects are
 * resolved by name through the service manager for the instance bound to the current thread. The
 * raw* methods expose the same operations through IData-typed signatures. They forward to the
 * abstract methods, and their record arguments are cast to BaseBusinessObject.
 */
package uk.co.calvanex.system.common;

import java.math.BigDecimal;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IBaseBusinessObject;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlattened;

public abstract class BaseBusinessObject  extends BasicData implements IBaseBusinessObject {

	BigDecimal versionNr;
	BigDecimal schemaVersionNr;


	public java.math.BigDecimal getVersionNr() { return versionNr;}


	public void setVersionNr( java.math.BigDecimal versionNr) { this.versionNr = versionNr;}


	public java.math.BigDecimal getSchemaVersionNr() { return schemaVersionNr;}


	public void setSchemaVersionNr( java.math.BigDecimal schemaVersionNr) { this.schemaVersionNr = schemaVersionNr;}

    // Object interface
    
    public Object clone() {
        // super.clone gives a shallow copy, so the clone shares the same BigDecimal version
        // objects.
        try {
            // Clone all shallow members
            return (BaseBusinessObject) super.clone();
        }
        catch( CloneNotSupportedException e) {
            // The checked exception is rethrown as an InternalError so clone needs no throws
            // clause.
            throw new InternalError( e.toString());
        }
    }


	// IBaseBusinessObject interface
	
	public IFlattened toServerData( int action) { return null;}


	public IBaseBusinessObject getBusinessObject( String /*iBaseBusinessObject*/ ifaceName) throws 
	VException {
	    // Throws ClassCastException if the object registered under ifaceName is not an
	    // IBaseBusinessObject.
	    return (IBaseBusinessObject) getServiceObject( ifaceName);
	}


	public Object getServiceObject( String name) throws VException {
	    // Resolution depends on InstanceThread.currentInstance, so the result varies with the
	    // calling thread. A null result becomes a VException, so callers never receive null.
	    Object o = ServiceManagerFactory.findServiceManager( InstanceThread.currentInstance()).getServiceObject( name);
	    if( o == null)
	        throw new VException( "BaseBusinessObject.getServiceObject no definition for "+ name);
	    return o;
	}


	public abstract /*iBaseBusinessObject*/   IBaseBusinessObject fetchEmpty();


	public abstract /*iBaseBusinessObject[]*/ IBaseBusinessObject[] fetchAll() throws VException;


	/**
	 * Cursor-style access: the int handle returned here is passed to fetchNext and then
	 * fetchClose.
	 */
	public abstract int                    fetchOpen( boolean reverse) throws VException;


	public abstract /*iData*/              IData fetchNext( int handle) throws VException;


	public abstract void                   fetchClose( int handle) throws VException;


	/**
	 * Default does nothing; only subclasses that override it delete anything.
	 */
	public                                 void deleteAll() throws VException {}


	public abstract void                   update() throws VException;


	public abstract void                   insert() throws VException;


	public abstract void                   post() throws VException;
	
    // Utility method
    
    
    protected Vector vector( Object[] objects) {
        // Copies the array elements in order into a new Vector; a null array throws
        // NullPointerException.
        Vector v = new Vector();
        for(int i=0; i<objects.length; i++)
            v.add( objects[ i]);
        return v;
    }
	
	
	// Delegated to interface function	
	
	public IData 		rawFetchEmpty() 					 				{ return fetchEmpty();}

	
	public IData []		rawFetchAll()   					 		throws VException 	{ return fetchAll();}

	
	public int 			rawFetchOpen( boolean reverse) 					throws VException 	{ return fetchOpen( reverse);}

	
	public IData 		rawFetchNext( int handle) 		 				throws VException 	{ return fetchNext( handle);}

	
	public void 		rawFetchClose( int handle) 						throws VException 	{ fetchClose( handle);}

	
	/**
	 * Acts on the record passed in, not on this object, and calls its destroy method. A record
	 * that is not a BaseBusinessObject causes a ClassCastException.
	 */
	public void 		rawDelete( IData record)  						throws VException 	{ ((BaseBusinessObject)record).destroy();}

	
	public void 		rawUpdate( IData record)  						throws VException 	{ ((BaseBusinessObject)record).update();}

	
	public void 		rawInsert( IData record)  						throws VException 	{ ((BaseBusinessObject)record).insert();}

	
	public void 		rawPost( IData record)   						throws VException 	{ ((BaseBusinessObject)record).post();}

}
