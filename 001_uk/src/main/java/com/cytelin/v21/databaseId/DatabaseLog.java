/*
 * Minimal process-wide file logger writing level, timestamp and message lines to idGenerator.out
 * in the working directory. The first getLog call deletes any previous file, and each write
 * reopens the file in append mode, prints and closes it again, so every entry is flushed before
 * write returns.
 */
package com.cytelin.v21.databaseId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class DatabaseLog
{
    private static DatabaseLog instance=null;
    private PrintWriter out=null;
    private static final String LOG_FILE="idGenerator.out";

    /**
     * Constructor for DatabaseLog.
     */
    private DatabaseLog()
    {
        super();
        new File(LOG_FILE).delete();
    }

    public static synchronized DatabaseLog getLog()
    {
        if(instance==null)
            instance=new DatabaseLog();
        return instance;
    }

    public void error(String text)
    {
        write("ERROR",text,null);
    }

    public void error(String text, Exception e)
    {
        write("ERROR",text,e);
    }

    public void info(String text)
    {
        write("INFO",text,null);
    }

    public void debug(String text)
    {
        write("DEBUG",text,null);
    }

    public void warn(String text)
    {
        write("WARN",text,null);
    }


    /**
     * Synchronized so lines from concurrent callers do not interleave; a failure to open or write
     * drops the entry silently.
     */
    private synchronized void write(String type,String text,Exception e)
    {
        try
        {
            if(out==null)
                out=new PrintWriter(new FileOutputStream(LOG_FILE,true/*append*/));

            out.println(type+": "+new Date()+" - "+text);

            if(e!=null)
                e.printStackTrace(out);

        }catch(Exception ee)
        {
            return;
        }
        finally
        {
            try{if(out!=null)out.close();}catch(Exception oe){}
            out=null;
        }
    }
}
