/*
 * Supplies till update records from a file of Java-serialized IFlattened objects. resolveData can
 * first copy the whole file into a byte array. nextRecord then reads objects from that array, or
 * straight from the file if it was never resolved, until the stream ends. The record count is
 * whatever the constructor was given and is not counted from the file.
 */
package uk.co.calvanex.system.till.base;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IPosEngine;

public class FileTillData extends BasicTillData
{
    static final long serialVersionUID = -7260209348661418545L;
    
    private String filename;
    private int count;
    /**
     * Not transient, so once loaded the bytes are serialized with this object, while the open
     * stream is not.
     */
    private byte[] data=null;
    private transient ObjectInputStream inp;
    
    public FileTillData(final String filename, final int count)
    {
        super();
        this.filename = filename;
        this.count = count;
    }

    public FileTillData(final File file, final int count)
    {
        this(file.getPath(), count);
    }

    @Override
    public int getRecordCount()
    {
        return(count);
    }

    @Override
    public void resolveData(final IPosEngine posEngine) throws PosException
    {
        try {
            final FileInputStream inp = new FileInputStream(filename);
            try {
                data = new byte[inp.available()];
                inp.read(data);
            }
            finally {
            	inp.close();
            }
        }
        catch (final IOException e) {
            throw new PosException("TillUpdateNoFile",e);
        }
    }

    @Override
    public void removeData() 
    {
        // Deletes only the file; bytes already loaded into data stay usable.
        new File(filename).delete();
    }

    @Override
    protected IFlattened nextRecord() throws PosException
    {
        try {
            if (inp == null) {
                final InputStream in =
                    (data == null) ? new FileInputStream(filename) : new ByteArrayInputStream(data);
                try {
                    inp = new ObjectInputStream(in);
                }
                catch (final IOException e) {
                    // Closes the raw stream when the object stream header cannot be read, then
                    // rethrows so the IOException handler below wraps it.
                    in.close();
                    throw e;
                }
            }
            return((IFlattened)inp.readObject());
        }
        catch (final EOFException e) {
            // End of stream is the normal finish: the stream is closed and null ends updateTill's
            // loop. Because inp is reset, a further call starts again from the first record.
            closeInput();
            return(null);
        }
        catch (final IOException e) {
            closeInput();
            throw new PosException("CacheError",e);
        }
        catch (final ClassNotFoundException e) {
            closeInput();
            throw new PosException("CacheError",e);
        }
    }

    private void closeInput()
    {
        if (inp != null) {
            try {
                inp.close();
            }
            catch (final IOException e) {
                // ignore
            }
            inp = null;
        }
    }

	
}
