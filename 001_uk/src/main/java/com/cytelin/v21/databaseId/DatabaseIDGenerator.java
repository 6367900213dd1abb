/*
 * Hands out increasing BigDecimal IDs per table name, backed by a pluggable IPersistence that
 * stores each table's next reserved value. initialize reads the properties file (path from the
 * beanstore.idgen.properties system property, else idgen.properties), loads the persistence class
 * named by idgen.persistence and hands it the same Properties. getUniqueId reserves blocks of
 * windowSequence IDs in persistence and serves the rest of each block from memory, so persistence
 * is written once per block. A failure in setup or allocation clears distribute, after which every
 * call throws until initialize succeeds again.
 */
package com.cytelin.v21.databaseId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DatabaseIDGenerator implements IDatabaseIDGenerator
{
    private static final DatabaseLog log =DatabaseLog.getLog();
    private static final String DEFAULT_PERISTENCE="com.cytelin.v21.databaseId.FilePersistence";
    private static final BigDecimal ONE=new BigDecimal("1");
    private static final BigDecimal ZERO=new BigDecimal("0");


    private IPersistence persistence=null;
    /**
     * Set true only when initialize completes every step; any later allocation failure sets it
     * back to false.
     */
    private boolean distribute=false;
    /**
     * Last setup or allocation exception, included in the message thrown while distribute is
     * false.
     */
    private Exception failure=null;
    private String  propertiesFile="idgen.properties";
    private Properties props=new Properties();
    /**
     * Last ID handed out per table in this process; a table missing here must start from its
     * persisted value.
     */
    private Hashtable ids=new Hashtable();
    /**
     * Working values for one getUniqueId call, kept as fields and guarded by that method's lock.
     */
    private BigDecimal currentStart=null;
    private BigDecimal currentEnd=null;
    private BigDecimal currentWindow=null;
    private BigDecimal currentId=null;
    private BigDecimal newId=null;
    /**
     * Tables already warned about nearing their end value, so each warning is logged once per
     * process.
     */
    private Vector max=new Vector();


    /**
     * Constructor for DatabaseIDGenerator.
     */
    public DatabaseIDGenerator()
    {
        initialize();
    }

    /**
     * Do our initialization...
     *
     */
    public void initialize()
    {
        String properties=System.getProperty("beanstore.idgen.properties");
        if(properties!=null)
            propertiesFile=properties;

        // Step 1 : Load properties file
        try
        {
            // Checked first so a missing file gives a message naming the path being used.
            File pFile=new File(propertiesFile);
            if(!pFile.exists())
                throw new IOException("idgen.properties file not found :"+propertiesFile);

            BufferedInputStream in=new BufferedInputStream(new FileInputStream(propertiesFile));
            props.load(in);
            in.close();
        }catch(IOException io)
        {
            log.error("NO PROPERTIES FILE FOUND!!",io);
            failure=io;
            distribute=false;
            return;
        }
        String persistenceClass=props.getProperty("idgen.persistence");
        if(persistenceClass==null)
        {
            log.warn("Missing idgen.persistence property, defaulting to File persistence");
            persistenceClass=DEFAULT_PERISTENCE;
        }

        // Step 2: Set up the persistence implementation
        try
        {
            Class c=Class.forName(persistenceClass);
            Object o=c.newInstance();

            if(o instanceof IPersistence==false)
                throw new Exception("Defined persistence class does not implement IPersistence");

            persistence=(IPersistence)o;

        }catch(Exception e)
        {
            log.error("Failed to load "+persistenceClass,e);
            distribute=false;
            return;
        }

        try
        {
            // Passes the same Properties object, so the persistence layer reads and updates the
            // loaded values directly.
            persistence.initialize(props,propertiesFile);
        }catch(Exception e)
        {
            failure=e;
            distribute=false;
            return;
        }
        distribute=true;
    }

    /**
     * @see com.cytelin.v21.databaseId.IDatabaseIDGenerator#getUniqueId(String)
     */
    public synchronized BigDecimal getUniqueId(String table) throws Exception
    {
        if(!distribute)
            throw new Exception("Can not distribute ID's, Check idGenerator.out for more detail : "+failure);

        try
        {
        // Step 3: Get the current values for this table and ID
        currentStart=persistence.getCurrentValue(table,IPersistence.START_SEQUENCE);
        currentEnd=persistence.getCurrentValue(table,IPersistence.END_SEQUENCE);
        currentWindow=persistence.getCurrentValue(table,IPersistence.WINDOW_SEQUENCE);
        currentId=persistence.getValue(table);
        // No stored currentValue means the table has never allocated, so it starts at its
        // startSequence.
        if(currentId==null)
            currentId=currentStart;


            // Step 4: Check if we have already allocated an id for this table
            if(ids.containsKey(table))  // just allocate the next one
            {
                // This process already holds a block for the table, so the next ID is the last one
                // plus 1.
                newId=(BigDecimal)ids.get(table);
                newId=newId.add(ONE);
            }else
            {
                // New table!!, start from the persisted value and reserve a window.
                newId=currentId;
                // Example: start 1, window 10, nothing stored: newId is 1 and 11 is persisted as
                // the start of the next block, so a restart resumes at 11 and does not reuse 1 to
                // 10.
                currentId=currentId.add(currentWindow);
                persistence.updateValue(table,currentId);
            }


            // An endSequence of 0 means no upper limit; otherwise an ID beyond it fails and, via
            // the catch below, disables the generator.
            if(!currentEnd.equals(ZERO)&&currentEnd.compareTo(newId)<0)
                throw new Exception("Table "+table+" has reached its maximum value of "+currentEnd+". Can not allocate ID");


            if(currentEnd.compareTo(ZERO)!=0)
            {
                try
                {
                    long end=currentEnd.longValue();
                    // Example: end 1000 gives working 900; the warning fires once currentId, the
                    // persisted reservation rather than newId, passes 900.
                    long working=end-((end*10)/100);
                    if(currentId.longValue()>working&&!max.contains(table))
                    {
                        log.warn("Within 10% of maximum value ("+currentEnd+") for table "+table+", currentID="+newId);
                        max.add(table);
                    }
                }catch(Exception e){}
            }

            ids.put(table,newId);

            // Reaching the persisted value means the reserved block is used up: with window 10,
            // newId 11 equals currentId 11, so 21 is persisted and 11 is returned as the first ID
            // of the new block.
            if(newId.compareTo(currentId)==0)
            {
                currentId=currentId.add(currentWindow);
                persistence.updateValue(table,currentId);
            }

            // Important - commit this change
            persistence.commit();

        }catch(Exception e)
        {
            // Any failure, including the end limit of one table, stops allocation for every table.
            log.error("Failure allocating unique ID for table "+table,e);
            failure=e;
            distribute=false;
            throw e;
        }

    return newId;
    }
}
