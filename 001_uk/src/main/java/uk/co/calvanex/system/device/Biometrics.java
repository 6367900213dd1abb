/*
 * Connects a native biometric capture library to the device input queue, turning each captured
 * sample into a queued input item. openJpos supplies an in-process control that only keeps
 * enabled, claimed and open flags, and capture loops stop when its enabled flag is cleared.
 * initialize loads the native library, starts the background thread (run) and loads the GUI
 * message texts. setEnabled(true) calls beginCapture, whose thread repeats the native capture
 * under `lock` and then notifies; run waits on `lock` until a sample is ready and hands it to
 * postData. verifyMatch and guiCallback use the same module handle and state.
 */
package uk.co.calvanex.system.device;

import com.gs.bioapi.BIR;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IBiometricsInput;
import uk.co.calvanex.system.iface.IDevice;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.InputQueue;

public class Biometrics extends BasicInputDevice 
                        implements IInitialize, DataListener, DirectIOListener, IDevice, Runnable
{
    /**
     * A value of -1 means no module is attached; capture and verifyMatch then skip the native
     * calls, returning null and false.
     */
    public int m_moduleHandle = -1;
    
    /**
     * Created by openJpos; setEnabled does nothing while this is still null, and getEnabled reads
     * its enabled flag.
     */
    private BaseControl m_biometricsDriver = null;
    
    private boolean m_enabled = false;
    
    /**
     * Set by the capture thread and cleared by the background thread once it posts a sample, or by
     * the capture thread when it ends without one.
     * verifyMatch refuses to run while it is true.
     */
    private boolean m_captureInProgress = false;
    
    /**
     * Result of the synchronous capture, which runs on the caller's thread without taking `lock`.
     */
    private BIR m_resultBir = null;
    /**
     * Sample produced by the capture thread; run moves it into m_dataBir and clears it before
     * posting.
     */
    private BIR m_asyncBir = null;
    
    private Thread m_backgroundThread = null;
    private Thread m_captureThread = null;
    
    /**
     * Kept from initialize so guiCallback can read and update the prompt and application data.
     */
    private IPosEngine m_posEngine = null;
    
    protected String deviceName()
    {
        return "Biometrics";
    }

    protected BaseControl openJpos() throws JposException
    {
        // Only the enabled, claimed and open flags change; the other methods return fixed values
        // or do nothing.
        m_biometricsDriver = new BaseControl()
        {
            private boolean enabled = false;
            private boolean claimed = false;
            private boolean open = true;

            public String getCheckHealthText() throws JposException {return "Health check successful";}
            public boolean getClaimed() throws JposException {return claimed;}
            public String getDeviceControlDescription() {return null;}
            public int getDeviceControlVersion() {return 0;}
            public boolean getDeviceEnabled() throws JposException {return enabled;}
            public void setDeviceEnabled(boolean deviceEnabled) throws JposException {enabled = deviceEnabled;}
            public String getDeviceServiceDescription() throws JposException {return null;}
            public int getDeviceServiceVersion() throws JposException{return 0;}
            public boolean getFreezeEvents() throws JposException{return false;}
            public void setFreezeEvents(boolean freezeEvents) throws JposException{}
            public String getPhysicalDeviceDescription() throws JposException{return null;}
            public String getPhysicalDeviceName() throws JposException{return null;}
            public int getState() {return 0;}
            public void claim(int timeout) throws JposException{claimed = true;}
            public void close() throws JposException{open = false;}
            public void checkHealth(int level) throws JposException{}
            public void directIO(int command, int[] data, Object object) throws JposException{}
            public void open(String logicalDeviceName) throws JposException{open = true;}
            public void release() throws JposException{claimed = false;}
        };
        
        return m_biometricsDriver;
    }

    /**
     * If the BSP name is "NONE" (the default), nothing is loaded, no background thread runs and
     * captured samples are never posted.
     */
    public void initialize(IPosEngine posEngine) throws Exception
    {
        m_posEngine = posEngine;
        // A BSP name of "NONE" means no biometric library is loaded
        if(!"NONE".equalsIgnoreCase(m_bspName))
        {
            try
            {
                System.loadLibrary("PCMSBioAPI");
                log.logTrace("Loaded PCMSBioAPI library");

                // Started only after the library loads, so a link failure leaves no poster thread.
                // It is started before the properties are read, so a missing properties file is
                // logged while the thread keeps running.
                m_backgroundThread = new Thread(this);
                m_backgroundThread.start();

                // The stream is closed in the finally block even when load throws.
                InputStream messageStream = new ConfigFile(m_messagePropertiesFile).getBufferedInputStream();
                try
                {
                    m_messageProperties.load(messageStream);
                }
                finally
                {
                    messageStream.close();
                }
            }
            catch(UnsatisfiedLinkError e)
            {
                log.logError("Unable to load PCMSBioAPI dll.  Unsatisfied link error.  Please install BIOAPI");
            }
            catch(SecurityException e)
            {
                log.logError("Unable to load PCMSBioAPI dll.  Security exception");
            }
            catch(FileNotFoundException e)
            {
                log.logError("Could not load BioAPI message properties file: " + m_messagePropertiesFile);
            }
            catch(Exception e)
            {
                log.logError("Loading PCMSBioAPI failed");
            }
        }
    }
    
    
    /**
     * Shared monitor for the capture thread, the verify thread and the background thread. The
     * capture thread holds it for its whole retry loop, so a verify thread blocks until that
     * capture ends.
     */
    public static final Object lock = new Object();
    
    
    /**
     * Returns null when no module handle is set. This path always passes true as the native GUI
     * flag.
     */
    public BIR capture()
    {
        m_resultBir = null;
        if(getModuleHandle() != -1)
        {
            m_resultBir = BioAPICapture(m_moduleHandle, true);
        }
        
        return m_resultBir;
    }
    

    /**
     * Synchronized, and a new thread is created only when none is alive, so at most one capture
     * loop runs at a time. A call made during a capture does nothing.
     */
    public synchronized void beginCapture() 
    {
        log.logTrace("Begin Capture...");
        
        if(m_captureThread == null || !m_captureThread.isAlive())
        {
            log.logTrace("New capture thread...");
            m_captureThread = new Thread(new Runnable()
            {
                public void run() 
                {
                    synchronized(lock)
                    {
                        log.logTrace("Inside capture thread lock...");
                        try
                        {
                            // Clears samples from an earlier round so a stale one is not posted or
                            // picked up by Data.
                            m_asyncBir = null;
                            m_dataBir = null;

                            m_captureInProgress = true;
                            if(getModuleHandle() != -1)
                            {
                                // A null result is retried for as long as the device is enabled,
                                // so disabling the control is what ends a capture that never
                                // yields a sample.
                                while(m_asyncBir == null && getEnabled())
                                {
                                    log.logTrace("calling BioAPICapture...");
                                    // The native flag is the inverse of m_useJavaGuiCallbacks, so
                                    // with the default true the native call receives false.
                                    m_asyncBir = BioAPICapture(m_moduleHandle, !m_useJavaGuiCallbacks);
                                }
                                log.logTrace("got bir: " + m_asyncBir);
                            }
                        }
                        finally
                        {
                            // Without a sample the flag is cleared here so verifyMatch is not
                            // refused afterwards. The notify wakes run, which is the only waiter
                            // on `lock`, and run rechecks its condition once this block releases
                            // the lock.
                            if(m_asyncBir == null)
                            {
                                m_captureInProgress = false;
                            }
                            log.logTrace("Begin Capture, notifying...");
                            lock.notify();
                        }
                    }
                }
            });
            
            m_captureThread.start();
        }
    }  
    
    private void beginEnrollCapture(BIR referenceBIR, String payload)
    {
        
    }
    
    private void beginVerifyCapture()
    {
        
    }
    
    private void endCapture()
    {
    }
    
    private void identify(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, BIR[] referenceBIRPopulation, byte[] inOutCandidateRanking, int timeout)
    {
        
    }
    
    private void identifyMatch(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, BIR sampleBIR, BIR[] referenceBIRPopulation, byte[] inOutCandidateRanking)
    {
        
    }
    
    private void processPrematchData(BIR capturedBIR, BIR prematchDataBIR, BIR inOutProcessedBIR)
    {
        
    }
    
    private void verify(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, BIR referenceBIR, BIR inOutAdaptedBIR, boolean inOutResult, int inOutFARAchieved, int inOutFRRAchieved, byte[] inOutPayload, int timeout)
    {
        
    }
    
    private void verifyMatch(int maxFARRequested, int maxFRRRequested, boolean FARPrecedence, BIR sampleBIR, BIR referenceBIR, BIR inOutAdaptedBIR, boolean inOutResult, int inOutFARAchieved, int inOutFRRAchieved, byte[] inOutPayload)
    {
        
    }
    
    private Boolean m_bioResult = null;
    
    /**
     * Refused with BiometricsTimeoutException while a capture is pending. Otherwise the native
     * match runs on a separate thread and the caller waits at most m_timeoutSeconds for it.
     */
    public boolean verifyMatch(BIR sampleBir, BIR templateBir) throws Exception
    {
        if(m_captureInProgress)
        {
            log.logError("verifyMatch while a capture is in progress!!!  Throwing BiometricsTimeoutException");
            throw new BiometricsTimeoutException();
        }
        
        // Reset so a result left from an earlier call is not returned if this call skips the
        // native match.
        m_bioResult = null;
        
        if(getModuleHandle() != -1)
        {
            final BIR fSampleBir = sampleBir;
            final BIR fTemplateBir = templateBir;
            
            // Starting a new thread here so that we can abort the verify
            // in case the driver never returns.
            Thread verifyThread = new Thread(new Runnable()
            {
                public void run()
                {
                    log.logEntryExit("verify thread starting...");
                    synchronized (lock)
                    {
                        log.logEntryExit("verify thread, in lock, doing BioAPIVerifyMatch...");
                        // Runs only after `lock` is free, so the time spent waiting for the lock
                        // counts against the join timeout.
                        m_bioResult = new Boolean(BioAPIVerifyMatch(m_moduleHandle, fSampleBir, fTemplateBir));
                    }            
                }            
            });

            verifyThread.start();
            
            try
            {
                log.logEntryExit("verifyMatch joining thread...");
                // With the default of 5 seconds this waits up to 5000 ms; a setting of 0 makes
                // Thread.join wait with no limit.
                verifyThread.join(m_timeoutSeconds * 1000);
            }
            catch(InterruptedException e)
            {
            }

            // Reached both after a normal join and after the caller was interrupted, since that
            // interruption is swallowed above. A still-running match is interrupted, and a
            // BiometricsTimeoutException is thrown instead of a result.
            if(verifyThread.isAlive())
            {
                log.logError("verifyMatch, thread is still alive, sending interrupt...");
                verifyThread.interrupt();
                throw new BiometricsTimeoutException();
            }

            log.logEntryExit("verifyMatch, exiting...");
        }
        
        return m_bioResult == null ? false : m_bioResult.booleanValue();
    }

    /**
     * Loops forever, posting one input for each sample. The inner wait repeats until a capture is
     * pending, a sample exists and the device is enabled, so a sample captured while disabled
     * stays held.
     */
    public void run()
    {
        while(true)
        {
            log.logTrace("background thread, star of while loop");
            synchronized(lock)
            {
                log.logTrace("background thread, in lock");
                while(!m_captureInProgress || m_asyncBir == null || !getEnabled())
                {                    
                    log.logTrace("background thread, in while");
                    try
                    {
                        log.logTrace("background thread, waiting");
                        lock.wait();
                    }
                    catch(InterruptedException ex)
                    {
                        log.logTrace("Background thread interrupted");
                    }
                }
                // The order matters: the sample moves into m_dataBir and m_asyncBir is cleared
                // before postData, whose Data constructor takes m_dataBir and clears it.
                m_captureInProgress = false;
                m_dataBir = m_asyncBir;
                m_asyncBir = null;
                log.logTrace("background thread, posting");
                postData();
            }
        }
    }

    /**
     * Enabling also starts a capture thread. Disabling only clears the control flag, which a
     * running capture loop sees on its next pass.
     */
    public void setEnabled(boolean enabled) 
    {
        log.logTrace("Setting enabled to " + enabled);
        if(m_biometricsDriver == null) return;
        try 
        {
            m_biometricsDriver.setDeviceEnabled(enabled);
            m_enabled = enabled;
            if(enabled)
            {
                if(log.isLogInfoEnabled())
                {
                    log.logInfo(getName() + ":  beginCapture()");
                }
                beginCapture();
            }
        } 
        catch(JposException e) 
        {
            queueError(e);
        }
    }

    /**
     * Reports false and queues the error if the control throws.
     */
    public boolean getEnabled() 
    {
        try 
        {
            return m_biometricsDriver.getDeviceEnabled();
        } 
        catch(JposException e) 
        {
            queueError(e);
            return false;
        }
    }

    public int getModuleHandle() {
        return m_moduleHandle;
    }

    public void setModuleHandle(int moduleHandle) 
    {
        this.m_moduleHandle = moduleHandle;
    }
    
    /**
     * Posts a Data item after the base handling; its sample is whatever m_dataBir holds at that
     * moment, which may be null.
     */
    public void dataOccurred(DataEvent e)
    {
        super.dataOccurred(e);
        postData();
    }
    
    public void directIOOccurred(DirectIOEvent e)
    {
        super.directIOOccurred(e);
        debug(DEBUG_NORMAL, "queue input: " + getName() + "DirectIO" + e.toString());
        // The source name is the device name with "DirectIO" appended, so these items can be told
        // apart from sample inputs.
        Input data = new SignatureCapture.DirectIOData(getName() + "DirectIO", false, e);
        fifo.push(data);
        InputQueue.tellListener();        
    }

    /**
     * Pushes to the shared fifo, then wakes the input listener. A JposException from building the
     * item is queued as an error.
     */
    private void postData()
    {
        try
        {
            debug(DEBUG_NORMAL, "queue input: " + getName());
            Data data = new Data(getName(), getInputVisible(), m_biometricsDriver);
            fifo.push(data);
            InputQueue.tellListener();
        }
        catch(JposException ex)
        {
            queueError(ex);
        }
    }
    
    /**
     * Single-slot hand-off between run and the Data constructor; Data takes and clears it, so each
     * sample is posted once.
     */
    private BIR m_dataBir = null;
    
    /**
     * Queued input item that carries the captured sample; result is never set in this class and so
     * stays null.
     */
    public class Data extends Input implements Cloneable, IBiometricsInput
    {
        private BIR bir = null;
        private Boolean result = null;

        public Data(String sourceName, boolean visible, BaseControl biometricsDriver) throws JposException
        {
            super(sourceName, m_asyncBir, true, visible);
            this.bir = m_dataBir;
            m_dataBir = null;
            this.result = null;
        }
        
        public Object clone()
        {
            try 
            {
                return (Data)super.clone();
            } 
            catch (CloneNotSupportedException e) 
            {
                throw new FatalError(e);
            }
        }
        
        /**
         * Decodes the sample bytes with the platform default charset; stringValue below produces
         * the same text.
         */
        public String toString()
        {
            return new String(bir.toBytes());
        }
        
        public String stringValue()
        {
            return new String(bir.toBytes());
        }
        
        public BIR getBIR()
        {
            return bir;
        }
        
        public Boolean getResult()
        {
            return result;
        } 
    }
    
    /**
     * Thrown by verifyMatch both when a capture is pending and when the match outlives the
     * timeout.
     */
    public class BiometricsTimeoutException extends Exception
    {
    }
    
    
    /**
     * Maps message IDs, written as decimal strings, to display text; it is filled by initialize.
     */
    private Properties m_messageProperties = new Properties();
    
    private String m_messagePropertiesFile = "BioAPI-GUI-Messages.properties";
    
    /**
     * These two fields hold the values seen by the previous guiCallback, so prompt and message are
     * only pushed when something changes.
     */
    private String m_lastMessage = "";
    private String m_lastPrompt = "";
    
    /**
     * Example: ID 12 looks up key "12", and a missing key gives "". If the prompt reads "Scan",
     * the first call sets BioMessage and the prompt to "ScanBio", and stores "Scan" as the last
     * prompt. The next call reads "ScanBio", which differs, so it sets " " and then "ScanBio"
     * again, and stores it. A third call with the same message changes nothing.
     */
    public void guiCallback(int messageID)
    {
        if(getEnabled())
        {
            if(log.isLogValuesEnabled())
            {
                log.logValues(getName() + ": MessageID = " + messageID);
            }
            String message = m_messageProperties.getProperty(String.valueOf(messageID), "");
            String prompt = m_posEngine.getSystemData().getPrompt() == null ? "" : m_posEngine.getSystemData().getPrompt().toString();
            if((!message.equals("") && !message.equals(m_lastMessage)) || !prompt.equals(m_lastPrompt))
            {
                m_posEngine.getAppData().setValue("BioMessage", message);
                // A prompt already ending in "Bio" is set to " " and then back, so the prompt
                // setter sees a change although the final value is the same.
                if(!prompt.endsWith("Bio"))
                {
                    m_posEngine.getSystemData().setPrompt(prompt + "Bio");
                }
                else
                {
                    m_posEngine.getSystemData().setPrompt(" ");
                    m_posEngine.getSystemData().setPrompt(prompt);
                }            
            }
            m_lastMessage = message;
            m_lastPrompt = prompt;
        }
    }
    
    /**
     * Implemented by the native library loaded in initialize; calling either method before that
     * library loads throws UnsatisfiedLinkError.
     */
    private native BIR BioAPICapture(int moduleHandle, boolean useGuiCallbacks);
    
    private native boolean BioAPIVerifyMatch(int moduleHandle, BIR sampleBir, BIR templateBir);

    public String getMessagePropertiesFile()
    {
        return m_messagePropertiesFile;
    }

    public void setMessagePropertiesFile(String messagePropertiesFile)
    {
        m_messagePropertiesFile = messagePropertiesFile;
    }
    
    private String m_bspName = "NONE";

    public String getBspName()
    {
        return m_bspName;
    }

    public void setBspName(String bspName)
    {
        m_bspName = bspName;
    }
    
    /**
     * Used by verifyMatch, which converts it to milliseconds for the join.
     */
    private long m_timeoutSeconds = 5;

    public long getTimeoutSeconds()
    {
        return m_timeoutSeconds;
    }

    public void setTimeoutSeconds(long timeoutSeconds)
    {
        m_timeoutSeconds = timeoutSeconds;
    }
    
    /**
     * Affects only the threaded capture; the synchronous capture always passes true.
     */
    private boolean m_useJavaGuiCallbacks = true;

    public boolean getUseJavaGuiCallbacks()
    {
        return m_useJavaGuiCallbacks;
    }

    public void setUseJavaGuiCallbacks(boolean useJavaGuiCallbacks)
    {
        m_useJavaGuiCallbacks = useJavaGuiCallbacks;
    }
}
