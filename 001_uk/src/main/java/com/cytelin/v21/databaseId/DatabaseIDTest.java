/*
 * Stress-tests the shared ID generator from many threads and reports any ID issued twice for the
 * same table. main starts the threads, then polls each one's exit flag every second and ends the
 * JVM once all are done. Each thread asks for 99 IDs from each of nine tables and records every
 * result in one static Hashtable keyed by table name plus ID.
 */
package com.cytelin.v21.databaseId;

import java.math.BigDecimal;
import java.util.Hashtable;

import uk.co.calvanex.system.util.StopwatchEx;

public class DatabaseIDTest implements Runnable
{

    private String name=null;
    /**
     * Shared by all threads; Hashtable serializes puts, so two threads recording the same key see
     * each other's entry.
     */
    private static Hashtable hash=new Hashtable();
    /**
     * volatile so the polling main thread sees the flag set at the end of run.
     */
    private volatile boolean exit=false;


    public static void main(String[] args) throws Exception
    {

        int threads=15;
        if(args.length==1)
        {
            try
            {
                // A non-numeric argument is ignored and the default of 15 threads stays.
                threads=Integer.valueOf(args[0]).intValue();
            }catch(NumberFormatException nfe){}
        }

        System.err.println("Starting "+threads +" threads");

        ThreadGroup testGroup=new ThreadGroup("Test");
        DatabaseIDTest[] test=new DatabaseIDTest[threads];
        for(int x=0;x<threads;x++)
        {
            // Zero-pads to two digits: x 3 gives Thread-03, x 12 gives Thread-12.
            String name="Thread-"+(x<10?"0"+x:""+x);
            test[x]=new DatabaseIDTest(name);
            new Thread(testGroup,test[x],name).start();
        }

        boolean end=false;
        while(!end)
        {
            end=true;
            for(int x=0;x<threads;x++)
            {
                if(test[x].getExit()==false)
                    end=false;
            }
            try{Thread.sleep(1000);}catch(InterruptedException ie){}
        }
        System.err.println("Finished!");
        System.exit(0);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Constructor for DatabaseIDTest.
     */
    public DatabaseIDTest(String name)
    {
        super();
        this.name=name;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        IDatabaseIDGenerator idGen=DatabaseIDGeneratorFactory.getInstance();
        for(int x=1;x<10;x++)
        {
            for(int y=1;y<100;y++)
            {
                 try
                {
                    // The value from StopwatchEx.start is passed back to StopwatchEx.stop with the
                    // label gen around each allocation.
                    long l= StopwatchEx.start();
                    String table="TABLE_"+x;
                    BigDecimal id=idGen.getUniqueId(table);
                    log(id,table);
                    StopwatchEx.stop(l,"gen");
                    System.out.println("Table: "+table+" value = "+id);
                }catch(Exception e){e.printStackTrace();}
            }
        }
        exit=true;
    }

    public boolean getExit()
    {
        return exit;
    }

    /**
     * Records the id and reports it if it was already handed out.
     * @param id
     * @param table
     */
    private void log(BigDecimal id,String table)
    {
        // put returns the name of the thread that recorded the key before; tables run TABLE_1 to
        // TABLE_9, so a key such as TABLE_111 can only come from TABLE_1 with ID 11.
        Object o=hash.put(table+id,name);

        if(o!=null)
        {
            System.err.println("ERROR: "+name+" table "+table+ "id = " + id+"  ret="+o);
        }
    }

}
