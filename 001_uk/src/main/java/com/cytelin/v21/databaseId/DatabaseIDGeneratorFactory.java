/*
 * Lazily builds one shared IDatabaseIDGenerator for the process. The class named by the
 * beanstore.idgen.generator system property is instantiated by reflection when it loads and
 * implements the interface; otherwise a DatabaseIDGenerator is used. Once set, the instance is
 * never rebuilt, so a generator disabled by a failure stays in place.
 */
package com.cytelin.v21.databaseId;

public class DatabaseIDGeneratorFactory
{
    private static IDatabaseIDGenerator instance=null;
    private static String className=null;
    private static final DatabaseLog log =DatabaseLog.getLog();

    /**
     * Constructor for DatabaseIDGeneratorFactory.
     */
    private DatabaseIDGeneratorFactory()
    {
        super();
    }

    /**
     * Synchronized on the class, so concurrent first callers create only one instance.
     */
    public static synchronized IDatabaseIDGenerator getInstance()
    {
        if(instance==null)
            createInstance();
        return instance;
    }


    /**
     * Runs under getInstance's lock; any reflection failure leaves instance null so the default
     * below is created.
     */
    protected static void createInstance()
    {
        // Check if we are overriding the default id generator
        String className=System.getProperty("beanstore.idgen.generator");
        if(className!=null)
        {
            Object o=null;
            Class c=null;
            try
            {
                c=Class.forName(className);
                o=c.newInstance();

                if(o instanceof IDatabaseIDGenerator)
                    instance=(IDatabaseIDGenerator)o;
                else
                    log.error(className+", does not implement IDatabaseIDGenerator, reverting to default implementation");
                log.info("Using "+className+" implementation for ID generation");
            }
            catch (ClassNotFoundException cnfe)
            {
                log.error("ClassNotFound "+className+", reverting to default implementation");
            }
            catch (InstantiationException cnfe)
            {
                log.error("InstantiationException "+className+", reverting to default implementation");
            }
            catch (IllegalAccessException cnfe)
            {
                log.error("IllegalAccessException "+className+", reverting to default implementation");
            }
        }
        // If we havent created anything yet, create the default
        if(instance==null)
        {
            instance=new DatabaseIDGenerator();
        }

    }
}
