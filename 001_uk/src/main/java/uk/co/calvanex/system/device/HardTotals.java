/*
 * Saves and restores this device's externalised state in a JavaPOS hard totals store. openJpos
 * opens a driver that all instances share through a static field, unless a separate one is
 * requested. writeCmos serialises state through writeExternal into an in-memory buffer, creating
 * the store file if it is missing, checks the size and writes the buffer to the driver. readCmos
 * finds the file, reads it whole and deserialises it through readExternal. Strings and ICurrency
 * values cross the stream as marker objects.
 */
package uk.co.calvanex.system.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jpos.BaseControl;
import jpos.HardTotalsControl12;
import jpos.JposConst;
import jpos.JposException;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IHardTotals;

/**
 * Management of Hard Totals (CMOS).
 */

public class HardTotals extends BasicDevice implements IHardTotals
{
    /**
     * Set by the first instance that opens without a separate driver; later instances reuse it.
     */
    private static HardTotalsControl12 sharedHardTotalsDriver;
    /**
     * Static, so once any instance has read while a shared driver exists, later readCmos calls on
     * every instance return true without reading.
     */
    private static boolean firstTime = true;
    HardTotalsControl12 hardTotalsDriver;
    private boolean singleFile;
    private boolean loadSeparateDriver;
    private String filename = "";
    /**
     * 32 * 1024 = 32768 bytes; it is replaced by all free storage when a single-file store is
     * created.
     */
    private int filesize = 32 * 1024;
    /**
     * Reused across writes; it is reset instead of reallocated.
     */
    private DriverOutputStream byteOut;
    /**
     * Static, so a value set through any instance overrides the logical name for all of them.
     */
    private static String logicalName = null;

    /**
     * Whether a separate HardTotals driver is loaded instead of the shared one.
     */
    public boolean getLoadSeparateDriver()
    {
        return loadSeparateDriver;
    }

    /**
     * Sets whether a separate HardTotals driver is loaded instead of the shared one.
     */
    public void setLoadSeparateDriver(boolean value)
    {
        loadSeparateDriver = value;
    }

    /**
     * Gets the filename to be used within the hard totals store.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Sets the filename to be used within the hard totals store.
     */
    public void setFilename(String value)
    {
        filename = value;
    }

    /**
     * Gets the amount of storage to be allocated when the file has to be created.
     */
    public int getFilesize()
    {
        return filesize;
    }

    /**
     * Sets the amount of storage to be allocated when the file has to be created.
     */
    public void setFilesize(int value)
    {
        filesize = value;
    }

    /**
     * Returns true or false depending if there was existing data or not.
     */
    public boolean readCmos() throws PosException
    {
        // Returns true, meaning data exists, without reading when the shared driver is open and a
        // read has already happened.
        if((sharedHardTotalsDriver != null) && !firstTime) return(true);

        firstTime = false;

        int handle[] = new int[1];
        int size[] = new int[1];

        // A store that supports only one file ignores the configured name, and the name is cleared
        // here and in the other methods.
        if(singleFile)
        {
            filename = "";
        }

        try
        {
            try
            {
                hardTotalsDriver.find(filename, handle, size);
            }
            catch(JposException e)
            {
                // A missing file means no saved data, so the method returns false instead of
                // throwing.
                if(e.getErrorCode() == JposConst.JPOS_E_NOEXIST)
                {
                    return(false);
                }

                throw e;
            }

            if(log.isLogValuesEnabled()) log.logValues("reading " + size[0] + " bytes from CMOS");

            // The buffer covers the whole file, so deserialisation starts at byte 0; bytes after
            // the object stream are never read.
            byte[] data = new byte[size[0]];
            hardTotalsDriver.read(handle[0], data, 0, data.length);

            ObjectInputStream inp = new ObjectInputStream(new ByteArrayInputStream(data));
            readExternal(inp);
            inp.close();
            return(true);
        }
        catch(JposException e)
        {
            throw new PosException("HardTotals", e);
        }
        catch(IOException e)
        {
            throw new PosException("HardTotals", e);
        }
        catch(ClassNotFoundException e)
        {
            throw new PosException("HardTotals", e);
        }
    }

    public void writeCmos() throws PosException
    {
        int handle[] = new int[1];
        int size[] = new int[1];

        if(singleFile)
        {
            filename = "";
        }

        try
        {
            try
            {
                hardTotalsDriver.find(filename, handle, size);
            }
            catch(JposException e)
            {
                if(e.getErrorCode() == JposConst.JPOS_E_NOEXIST)
                {
                    if(singleFile)
                    {
                        // For a single-file store, the file takes all remaining free storage
                        // instead of the configured size.
                        filesize = hardTotalsDriver.getFreeData(); // Use all free storage for the single file
                    }

                    hardTotalsDriver.create(filename, handle, filesize, true);
                    // Records the new file's capacity for the size check below.
                    size[0] = filesize;
                }
                else
                {
                    throw e;
                }
            }

            if(byteOut == null)
            {
                // The initial capacity is filesize, and the ByteArrayOutputStream grows beyond it
                // if more is written.
                byteOut = new DriverOutputStream(filesize);
            }
            else
            {
                byteOut.reset();
            }

            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            writeExternal(out);
            out.close();
            int bsize = byteOut.size();
            if(log.isLogValuesEnabled()) log.logValues("writing " + bsize + " bytes to CMOS");

            // Example: a 32768-byte file and 40000 serialised bytes give HardTotalsTooLarge, and
            // nothing is written to the driver.
            if(bsize > size[0])
            {
                throw new PosException("HardTotalsTooLarge"); // store is too large
            }

            byteOut.writeToDriver(handle[0]);
        }
        catch(JposException e)
        {
            throw new PosException("HardTotals", e);
        }
        catch(IOException e)
        {
            throw new PosException("HardTotals", e);
        }
    }

    /**
     * Erases the hard totals data.
     */
    public void eraseCmos() throws PosException
    {
        if(singleFile)
        {
            filename = "";
        }

        try
        {
            log.logValues("erasing CMOS");
            // Deletes the file, so the next writeCmos takes the create path again.
            hardTotalsDriver.delete(filename);
        }
        catch(JposException e)
        {
            throw new PosException("HardTotals", e);
        }
    }

    protected String deviceName()
    {
        return("HardTotals");
    }

    protected BaseControl openJpos() throws JposException
    {
        // A separate driver is opened and never stored in the shared field; otherwise the shared
        // driver is opened once and reused.
        if(loadSeparateDriver || (sharedHardTotalsDriver == null))
        {
            hardTotalsDriver = (HardTotalsControl12)controlLoader.openControl(getLogicalName(), "HardTotals");
            hardTotalsDriver.setDeviceEnabled(true);

            if(!loadSeparateDriver)
            {
                sharedHardTotalsDriver = hardTotalsDriver;
            }
        }
        else
        {
            hardTotalsDriver = sharedHardTotalsDriver;
        }

        // Read on every open, because a shared driver is assigned directly without being reopened.
        singleFile = hardTotalsDriver.getCapSingleFile();
        return(hardTotalsDriver);
    }

    /**
     * Replaces each String with a StringMarker and each ICurrency with a CurrencyMarker, and
     * passes other objects through; readExternalReplace reverses the mapping.
     */
    protected Object writeExternalReplace(Object obj)
    {
        if(obj instanceof String)
        {
            return(new StringMarker((String)obj));
        }
        else if(obj instanceof ICurrency)
        {
            return(new CurrencyMarker((ICurrency)obj));
        }

        return(obj);
    }

    protected Object readExternalReplace(Object obj)
    {
        if(obj instanceof StringMarker)
        {
            return(((StringMarker)obj).stringValue());
        }

        if(obj instanceof CurrencyMarker)
        {
            return(((CurrencyMarker)obj).currencyValue());
        }

        return(obj);
    }

    /**
     * Uses the static override when one has been set, and otherwise the base class's name.
     */
    public String getLogicalName()
    {
        if(log.isLogTraceEnabled()) log.logTrace("HardTotals.getLogicalName logicalName=" + logicalName);
        if(logicalName == null)
        {
            return(super.getLogicalName());
        }
        else
        {
            return(logicalName);
        }
    }

    public void setLogicalName(String value)
    {
        if(log.isLogTraceEnabled()) log.logTrace("HardTotals.setLogicalName value=" + value);
        logicalName = value;
    }

    /**
     * Class to save the String instances to hard totals.
     */
    public static class StringMarker implements Serializable
    {
        /**
         * The text is stored as a char array.
         */
        private char[] chars;

        public StringMarker(String string)
        {
            chars = string.toCharArray();
        }

        String stringValue()
        {
            return(new String(chars));
        }
    }

    /**
     * Class to save ICurrency instances to hard totals.
     */
    public static class CurrencyMarker implements Serializable
    {
        /**
         * The currency is kept as a double value and the currency's name, then rebuilt through the
         * configuration's newCurrency.
         */
        private double value;
        private char[] type;

        public CurrencyMarker(ICurrency currency)
        {
            value = currency.doubleValue();
            type = currency.getCurrencyInfo().getName().toCharArray();
        }

        ICurrency currencyValue()
        {
            return(Configuration.getConfigInfo().newCurrency(new String(type), value));
        }
    }

    /**
     * Class to support OutputStream used for outputting data to the hard
     * totals store.
     */
    public class DriverOutputStream extends ByteArrayOutputStream
    {
        public DriverOutputStream(int filesize)
        {
            super(filesize);
        }

        /**
         * Writes only the first count bytes of the internal buffer, taken from the
         * ByteArrayOutputStream fields without copying them.
         */
        void writeToDriver(int handle) throws JposException
        {
            hardTotalsDriver.write(handle, buf, 0, count);
        }
    }
}
