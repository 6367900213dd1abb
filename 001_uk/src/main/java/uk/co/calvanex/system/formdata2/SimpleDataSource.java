/*
 * Runs a record-at-a-time data source on a support object obtained from the display interface,
 * calling its fetchEmpty, fetchRecord, insert, update, post and delete methods by reflection. At
 * construction it resolves those methods by name and, from an empty record's bean properties,
 * builds a table of field names to types. Navigation goes through fetchCommon, which asks
 * fetchRecord for a record relative to the current one and makes any result current. Bound values
 * are converted to the recorded field type on the way in, and fields one dot deep are resolved by
 * introspecting the sub-record.
 */
package uk.co.calvanex.system.formdata2;

import java.applet.AppletContext;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

public class SimpleDataSource extends BasicDataSource implements IFetchRecord {

    private ISupport lookup;
    private ITypeConversion typeConversion;
    private Method createMethod;
    private Method fetchMethod;
    private Method insertMethod;
    private Method updateMethod;
    private Method postMethod;
    private Method deleteMethod;

    /**
     * Maps field name to property type; dotted names are added lazily by setBindData.
     */
    private Hashtable hash = new Hashtable();

    public SimpleDataSource(String name, String lookupName, ITypeConversion typeConversion, AppletContext context) {
    
	super(name);
	this.typeConversion = typeConversion;
	try { lookup = Configuration.getDisplayInterface().getSupport(lookupName, context); }
	catch (PosException e) { throw new FatalError(e); }
	// Matching is by name only, except that fetchEmpty must take no arguments; if a name is
	// overloaded, whichever match getMethods lists last is kept.
	Method[] methods = lookup.getClass().getMethods();
	for (int i=0; i<methods.length; i++)
	   if (methods[i].getName().equals("fetchEmpty") && methods[i].getParameterTypes().length == 0)
	        createMethod = methods[i];
	   else if (methods[i].getName().equals("fetchRecord"))
	        fetchMethod = methods[i];
	   else if (methods[i].getName().equals("insert"))
	        insertMethod = methods[i];
	   else if (methods[i].getName().equals("update"))
	        updateMethod = methods[i];
	   else if (methods[i].getName().equals("post"))
	        postMethod = methods[i];
	   else if (methods[i].getName().equals("delete"))
	        deleteMethod = methods[i];

	try {
	    // Calls fetchEmpty once here, so the support object must provide it and answer during
	    // construction.
	    PropertyDescriptor[] properties = Introspector.getBeanInfo(createMethod.invoke(lookup).getClass()).getPropertyDescriptors();
	    if (properties != null)
		for (int i=0; i<properties.length; i++)
		    hash.put(properties[i].getName(), properties[i].getPropertyType());
	}
	catch (IntrospectionException e) { throw new FatalError(e); }
	catch (IllegalAccessException e) { throw new FatalError(e); }
	catch (InvocationTargetException e) { throw new FatalError(e); }
    }

    public SimpleDataSource(String name, String lookupName, AppletContext context) {
    
	this(name, lookupName, defaultTypeConversion, context);
    }

    public SimpleDataSource(String name, ITypeConversion typeConversion, AppletContext context) {
    
	// Example: a source named "orders" uses the support object "ordersLookup".
	this(name, name+"Lookup", typeConversion, context);
    }

    public SimpleDataSource(String name, AppletContext context) {
    
	this(name, defaultTypeConversion, context);
    }

    public Object getBindData(String name) {
        return getValue(name);
    }

    public void setBindData(String name, Object value) {
	Class type = (Class)hash.get(name);
	// Known fields are converted to their recorded type before being stored.
	if (type != null)
	    setValue(name, typeConversion.convertToData(value, type));
	else {
	    int i = name.indexOf('.');
	    // An unknown name without a dot is dropped silently.
	    if (i < 0)
		return;
	    // Only the first segment is resolved on this object: for "customer.name" the value of
	    // "customer" must be IData, and "name" must be one of its bean properties.
	    Object obj = getValue(name.substring(0,i));
	    if (!(obj instanceof IData))
		return;
	    String suffix = name.substring(i+1);
	    // If no property matches or introspection fails, the value is dropped without error.
	    try {
		PropertyDescriptor[] p = Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors();
		for (i=0; i<p.length; i++)
		    if (p[i].getName().equals(suffix)) {
			type = p[i].getPropertyType();
			// Caching the type under the full dotted name means the next write of that name takes
			// the first branch and goes through this object's setValue.
			hash.put(name, type);
			((IData)obj).setValue(suffix, typeConversion.convertToData(value, type));
		    }
	    } catch (IntrospectionException e) { }
	}
    }

    public Class bindDataType(String name) {
	// Null for unknown fields and for dotted names not yet written.
	return (Class)hash.get(name);
    }

    public boolean moveFirst() throws NetworkException {
    	return fetchCommon(FIRST);
    }

    public boolean moveNext() throws NetworkException {
    	// With no current record, stepping forward starts at the first record and stepping back at
    	// the last.
    	return fetchCommon(getRecord() == null ? FIRST : NEXT);
    }

    public boolean movePrev() throws NetworkException {
    	return fetchCommon(getRecord() == null ? LAST : PREV);
    }

    public boolean moveLast() throws NetworkException {
    	return fetchCommon(LAST);
    }

    public void moveNew() {
    	setRecord(emptyRecord());
    }

    public void moveTo(Object record) {
        // The argument must implement IData, or the cast throws ClassCastException.
        setRecord((IData)record);
    }

    public boolean fetch() throws NetworkException {
       	return fetchCommon(EQUAL);
    }

    public void insert() throws PosException {
    	// The current record is the only argument; a PosException from the support object is
    	// printed and rethrown, and anything else becomes a FatalError, as in update, post and
    	// delete below.
    	try { insertMethod.invoke(lookup, new Object[] { getRecord() }); }
 	catch (IllegalAccessException e) { throw new FatalError(e); }
 	catch (InvocationTargetException e) {
 	    if (e.getTargetException() instanceof PosException) {
		e.getTargetException().printStackTrace();
		throw (PosException)e.getTargetException();
 	    } else
 	        throw new FatalError(e);
	}
    }

    public void update() throws PosException {
    	try { updateMethod.invoke(lookup, new Object[] { getRecord() }); }
 	catch (IllegalAccessException e) { throw new FatalError(e); }
 	catch (InvocationTargetException e) {
 	    if (e.getTargetException() instanceof PosException) {
		e.getTargetException().printStackTrace();
		throw (PosException)e.getTargetException();
 	    } else
 	        throw new FatalError(e);
	}
    }

    public void post() throws PosException {
    	try { postMethod.invoke(lookup, new Object[] { getRecord() }); }
 	catch (IllegalAccessException e) { throw new FatalError(e); }
 	catch (InvocationTargetException e) {
 	    if (e.getTargetException() instanceof PosException) {
		e.getTargetException().printStackTrace();
		throw (PosException)e.getTargetException();
 	    } else
 	        throw new FatalError(e);
	}
    }

    public void delete() throws PosException {
    	try { deleteMethod.invoke(lookup, new Object[] { getRecord() }); }
 	catch (IllegalAccessException e) { throw new FatalError(e); }
 	catch (InvocationTargetException e) {
 	    if (e.getTargetException() instanceof PosException) {
		e.getTargetException().printStackTrace();
		throw (PosException)e.getTargetException();
 	    } else
 	        throw new FatalError(e);
	}
    }

    @Override
    protected IData emptyRecord() {
 	// Any failure, including a missing fetchEmpty, becomes a FatalError.
 	try { return (IData)createMethod.invoke(lookup, new Object[0]); }
	catch (Exception e) { throw new FatalError(e); }
    }

    private boolean fetchCommon(int flags) throws NetworkException {
    	try {
	    // fetchRecord receives the direction flag, the current record as reference point and the
	    // integer 0 as third argument.
	    IData data = (IData)fetchMethod.invoke(lookup, new Object[] { new Integer(flags), getRecord(), new Integer(0) });
	    // A null result leaves the current record unchanged and reports false.
	    if (data != null) {
		setRecord(data);
		return true;
	    } else
		return false;
	}
 	catch (IllegalAccessException e) { throw new FatalError(e); }
 	catch (InvocationTargetException e) {
 	    // Network failures reach the caller; any other PosException is printed and treated as no
 	    // record, so navigation reports false instead of failing.
 	    if (e.getTargetException() instanceof NetworkException)
 	        throw (NetworkException)e.getTargetException();
 	    if (e.getTargetException() instanceof PosException) {
		e.getTargetException().printStackTrace();
		return false;
 	    } else
 	        throw new FatalError(e);
	}
    }

    /**
     * One shared converter instance serves every source built without its own.
     */
    public static final ITypeConversion defaultTypeConversion = new SimpleTypeConversion();

}
