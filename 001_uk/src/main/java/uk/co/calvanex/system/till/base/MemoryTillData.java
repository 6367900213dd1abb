package uk.co.calvanex.system.till.base;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IPosEngine;

public class MemoryTillData extends BasicTillData
{
    static final long serialVersionUID = -2763116407387774437L;
    
    private Vector records;
    private transient Enumeration enumeration;

    public MemoryTillData(final Vector records)
    {
        super();
        this.records = records;
    }

    @Override
    public int getRecordCount()
    {
        return(records.size());
    }

    @Override
    public void resolveData(final IPosEngine posEngine) 
    {
        // Nothing to do in this version since no streamed data is involved
    }

    @Override
    public void removeData()
    {
        // Nothing to do in this version since data was never streamed
    }


    @Override
    protected IFlattened nextRecord()
    {
        if (enumeration == null) {
            enumeration = records.elements();
        }
        return(enumeration.hasMoreElements() ? (IFlattened)enumeration.nextElement() : null);
    }
    
}
