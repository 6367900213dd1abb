package uk.co.calvanex.system.boss;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.PosEngine;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.factory2.JposControlManagerFactory;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.system.viewer.browser.Loader;

/**
 * Beanstore implementation.
 */
public class BeanstoreBoss implements IBeanstoreBoss
{
    /** Tag for storing beanstore in session */
    private static final String TAG = "~Beanstore";

    /** Filename for beanstore configuration */
    private static String filename;

    /** Interface into pos engine */
    private PosEngine posEngine = new PosEngine(false);

    /**
     * Create a new beanstore using the test configuration.
     */
    public BeanstoreBoss()
    {
        this("uk/co/calvanex/system/boss/test/test.phtm");
    }

    /**
     * Create a new beanstore using the specified configuration.
     *
     * @param filename configuration filename
     * @param client remote server name
     */
    public BeanstoreBoss(String filename, String client)
    {
        // The engine is registered only while construction runs; the finally block unregisters it
        // whether or not the configuration loads.
        PosThread.registerPosEngine(posEngine);

        JposControlManagerFactory.findJposControlManager(posEngine).
            setRemoteServerName(client);

        try
        {
            Loader loader = new Loader(filename);
            loader.start();

            InputQueue.selectDevices(posEngine, new Vector());
            // Queued after device selection, once the loader has been started.
            InputQueue.queueInput(new TaggedInput("Dummy", ""), posEngine);
        }
        catch(Exception e)
        {
            // A load failure is only logged, so the constructor still returns a beanstore with
            // whatever state the loader reached.
            System.out.println("Unable to read " + filename);
            e.printStackTrace(System.out);
        }
        finally
        {
            PosThread.unregisterPosEngine();
        }
    }

    /**
     * Create a new beanstore using the specified configuration.
     *
     * @param filename configuration filename
     */
    public BeanstoreBoss(String filename)
    {
       this(filename, null);
    }

    /**
     * Input device value.
     *
     * @param name device.operation
     * @param value value of input
     */
    public void input(String name, String value)
    {
        InputQueue.queueInput(new TaggedInput(name, value), posEngine);
    }

    /**
     * Return value from beanstore.
     *
     * @param name parameter name
     */
    public Object getValue(String name)
    {
        return posEngine.getValue(name);
    }

    /**
     * Return data value from beanstore.
     *
     * @param name parameter name
     */
    public String getDataValue(String name)
    {
        Object value = posEngine.getValue(name);

        // Null comes back as an empty string, so callers can print the result without a null
        // check.
        return value == null ? "" : value.toString();
    }

    /**
     * Set beanstore configuration.
     *
     * @param filename configuration filename
     */
    public static void setBeanstoreConfig(String filename)
    {
        // Static, so it applies to every beanstore that getBeanstore creates afterwards; ones
        // already stored in sessions keep their configuration.
        BeanstoreBoss.filename = filename;
    }

    /**
     * Return beanstore from session.
     *
     * @param session session with stored beanstore
     * @param client remote server name
     * @return beanstore
     */
    public static IBeanstoreBoss getBeanstore(HttpSession session, String client)
    {
        // One beanstore is kept per session under TAG and built on the first request; client is
        // used only then, and later calls ignore it.
        IBeanstoreBoss beanstore = (IBeanstoreBoss)session.getValue(TAG);

        if(beanstore == null)
        {
            beanstore = new BeanstoreBoss(filename, client);
            session.putValue(TAG, beanstore);
        }

        return beanstore;
    }

    /**
     * Class for tagging input.
     */
    public static class TaggedInput extends Input implements ITaggedInput
    {
        /**
         * Create a tagged input.
         *
         * @param sourceName source of input
         * @param value input
         */
        public TaggedInput(String sourceName, Object value)
        {
            super(sourceName, value, true, true);
        }
    }
}
