/*
 * Pushes each record of a till update into the load caches that handle its server class.
 * Subclasses hand out records through nextRecord until it returns null. On first use, updateTill
 * groups the engine's ILoadCache objects by class name and then dispatches every record to its
 * group.
 */
package uk.co.calvanex.system.till.base;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.till.iface.ITillData;

public abstract class BasicTillData implements ITillData
{
    @Override
    public boolean requestAsyncUpdate() {
        return(false);
    }

    static final long serialVersionUID = 2654783813240249714L;
    
    /**
     * Static, so the map from class name to caches is built once, from the first engine passed to
     * updateTill, and all instances share it afterwards.
     */
    private static Hashtable hash;
    
    @Override
    public void updateTill(final IPosEngine posEngine) throws PosException {
        if (hash == null) {
            final Object[] caches = posEngine.getSupportObjectByClass(ILoadCache.class);
            hash = new Hashtable();
        
            for (int iCount=0; iCount<caches.length; iCount++) {
            	final String className = ((ILoadCache)caches[iCount]).getClassName();
            	Vector vector = (Vector)hash.get(className);
            	if (vector == null) {
	                vector = new Vector();
	                hash.put(className,vector);
            	}
                vector.addElement(caches[iCount]);
            }
        }
               
        IFlattened f;
    	while ((f = nextRecord()) != null) {
	        // Each record is wrapped in its own one-element Vector, so caches receive updates one
	        // record at a time.
	        final Vector updates = new Vector();
	        updates.addElement(f);
	        
	    	final Vector vector = (Vector)hash.get(f.serverClass());
	    	// A record whose server class no cache claims is skipped.
	    	if (vector == null) {
	   		    continue;
	    	}
	    	for (int i=0; i<vector.size(); i++) {
		        final ILoadCache iLoadCache = (ILoadCache)vector.elementAt(i);
		        iLoadCache.updateAvailable(updates);
	    	}
        }
    }

    
    
    
    /**
     * Must return records in order and null once they run out; updateTill loops until that null.
     */
    protected abstract IFlattened nextRecord() throws PosException;

 
}
