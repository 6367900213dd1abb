/*
 * Stores each table's next reserved ID as a table.currentValue key inside the same Properties file
 * the generator loaded. initialize records the file paths and requires default start, end and
 * window values; getCurrentValue returns a per-table override or those defaults. updateValue only
 * changes the in-memory Properties and marks them dirty, and commit writes the whole set to a .new
 * file and swaps it in by renaming, keeping the previous file as .old. The shared StringBuffer and
 * dirty flag rely on calls being serialized, as getUniqueId's lock does.
 */
package com.cytelin.v21.databaseId;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Properties;

public class FilePersistence implements IPersistence
{

    private static final DatabaseLog log=DatabaseLog.getLog();
    private static final String OLD_EXT=".old";
    private static final String NEW_EXT=".new";

    private Properties props=null;
    /**
     * Dirty flag: set by updateValue and cleared only after both renames in commit succeed.
     */
    private boolean saveFile=false;
    private BigDecimal defaultStart=null;
    private BigDecimal defaultEnd=null;
    private BigDecimal defaultWindow=null;
    private File currentFile=null;
    private File oldFile=null;
    private File newFile=null;
    /**
     * Reused by getValue and getCurrentValue to build keys; no lock guards it inside this class.
     */
    private StringBuffer buffer=new StringBuffer(50);
    /**
     * Constructor for FilePersistence.
     */
    public FilePersistence()
    {
        super();
    }

    /**
     * @see com.cytelin.v21.databaseId.IPersistence#initialize(Properties, String)
     */
    public void initialize(Properties props,String propertiesFile) throws Exception
    {
        this.props=props;
        currentFile=new File(propertiesFile);
        oldFile=new File(propertiesFile+OLD_EXT);
        newFile=new File(propertiesFile+NEW_EXT);

        loadDefaultValues();
    }

    /**
     * @see com.cytelin.v21.databaseId.IPersistence#commit()
     */
    public void commit() throws Exception
    {
        // Nothing changed since the last commit, so the file is left untouched.
        if(saveFile==false)
            return;

        // No old file
        oldFile.delete();

        // Properties.store rewrites every key, including idgen settings and defaults, and does not
        // keep comments from the original file.
        BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(newFile));
        props.store(out,"Database ID generator command file. DO NOT CHANGE UNLESS YOU ARE AWARE OF THE CONSEQUENCES");
        out.flush();
        out.close();

        // rename current to old
        boolean rename=currentFile.renameTo(oldFile);
            // On failure the current file is unchanged and the new values sit only in the .new
            // file; the exception reaches getUniqueId, which disables allocation.
            if(!rename)
                throw new Exception("Failed to rename current properties file!!. Stopping");

        // now rename new to current
        rename=newFile.renameTo(currentFile);
            // If this rename fails, the previous file is already at .old and the current path has
            // no file until the .new file is moved into place.
            if(!rename)
                throw new Exception("Failed to rename new properties file!!. Stopping");


        saveFile=false;
    }

    /**
     * @see com.cytelin.v21.databaseId.IPersistence#updateValue(String, BigDecimal)
     */
    public void updateValue(String table, BigDecimal value) throws Exception
    {
        // Only the in-memory value changes; nothing reaches disk until commit.
        props.setProperty(table+".currentValue",value.toString());
        saveFile=true;
    }

    /**
     * @see com.cytelin.v21.databaseId.IPersistence#getValue(String)
     */
    public BigDecimal getValue(String table)
    {
        buffer.setLength(0);
        buffer.append(table).append(".currentValue");
        // Null when the table has no stored value or it fails to parse; the generator then starts
        // at startSequence.
        return validate(buffer.toString(),false);
    }

    /**
     * @see com.cytelin.v21.databaseId.IPersistence#getCurrentValue(String, int)
     */
    public BigDecimal getCurrentValue(String table, int type)
    {
        String key="";
        BigDecimal defaultValue=null;
        BigDecimal def=null;
        // An unknown type leaves key empty, so the lookup uses the bare table name and the
        // fallback is null.
        switch(type)
        {
            case IPersistence.START_SEQUENCE:
                key=".startSequence";
                defaultValue=defaultStart;
                break;

            case IPersistence.END_SEQUENCE:
                key=".endSequence";
                defaultValue=defaultEnd;
                break;

            case IPersistence.WINDOW_SEQUENCE:
                key=".windowSequence";
                defaultValue=defaultWindow;
                break;
        }
        buffer.setLength(0);
        // Example: table ORDERS with END_SEQUENCE looks up ORDERS.endSequence and falls back to
        // default.endSequence when that key is absent or invalid.
        buffer.append(table).append(key);

        // 1st check for a property
        def=validate(buffer.toString(),false);
        // None found - use default
        if(def==null)
            def=defaultValue;

        return def;
    }

    /**
     * Any missing or unparsable default throws, which makes initialize fail and the generator
     * refuse IDs.
     */
    protected void loadDefaultValues() throws Exception
    {
        BigDecimal def=null;
        def=validate("default.startSequence",true);
        // Must have a value!!!
        if(def!=null)
            defaultStart=def;
        else
            throw new Exception("Invalid or missing default startSequence supplied.");

        def=validate("default.endSequence",true);
        // Must have a value!!!
        if(def!=null)
            defaultEnd=def;
        else
            throw new Exception("Invalid or missing default endSequence supplied. ");

        def=validate("default.windowSequence",true);
        // Must have a value!!!
        if(def!=null)
            defaultWindow=def;
        else
            throw new Exception("Invalid or missing default windowSequence supplied. ");

    }

    /**
     * Reads the named property as a number, or null if missing or invalid.
     */
    private BigDecimal validate(String prop,boolean warn)
    {
        if(prop==null)
            return null;

        String param=props.getProperty(prop);

        if(param==null)
        {
            if(warn)
                log.warn("Property "+prop+" not found in properties file");
            return null;
        }

        BigDecimal value=null;
        try
        {
            // Surrounding whitespace is trimmed first; an unparsable value logs a warning even
            // when warn is false and yields null.
            value=new BigDecimal(param.trim());
        }catch(NumberFormatException nfe)
            {log.warn("Invalid value "+param+" specified for "+prop);}

        return value;
    }




}
