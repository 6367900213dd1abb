package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.LetterFactory;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IKeyIterator;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IMapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Control the sending of files.
 * <br>We keep a map file of the named file deliveries, and the letters
 * holding the file contents in a letter index.
 */
public class FileSender implements IFileSender {

    /**
     * Letter box name.
     */
    public static final String LETTER_BOX_NAME = "FileSend";

    /** ref to util log files. */
    private static final ILogHandler log = IDebug.debug
        .getLogHandler(FileSender.class.getName());

    /** ref back to the transactional file system. */
    private TFileSystem tfs;

    /** index of the letters holding file contents. */
    private ILetterIndex letterIndex;

    /** a map saving file delivery names->serialised FileDelivery instances. */
    private IMapFile fileDeliveries;

    /**
     * Map of changed file deliveries.
     */
    private Map changed;

    /**
     * Create a file sender on a new transactional file system.
     * 
     * @return the new file sender.
     * @exception IOException if something goes wrong.
     * @exception InterruptedException if the file system can't be created.
     */
    public static IFileSender createFileSender() throws IOException,
        InterruptedException {

        IPostOffice po = PostOfficeFactory.getInstance();
        TFileSystem tfs = po.getTFileSystemFactory().newFileSystem();

        return new FileSender(tfs);
    }

    /**
     * Private constructor delegated to from the factory.
     * @param tfs reference to the tfs we will use as storage.
     * @throws IOException if the index or map file can't be opened.
     */
    private FileSender(TFileSystem tfs)
        throws IOException {
        this.tfs = tfs;
        letterIndex = LetterIndex.makeIndex("letters/", tfs);
        fileDeliveries = MapFile.makeMapFile("fileSend/fileDeliveries", tfs);
        changed = new HashMap();

    }

    /**
     * Find a FileDelivery, or make one.
     * {@inheritDoc}
     */
    public IFileDelivery getFileDelivery(String fileDeliveryName)
        throws IOException {
        FileDelivery fd = (FileDelivery) changed.get(fileDeliveryName);
        if (fd == null) {
            fd = (FileDelivery) fileDeliveries.get(fileDeliveryName);
            if (fd == null) {
                fd = new FileDelivery();
            }
            changed.put(fileDeliveryName, fd);
        }
        return fd;
    }

    /**
     * Remove a file delivery.
     * {@inheritDoc}
     */
    public void deleteFileDelivery(String id) throws IOException {
        changed.remove(id);
        fileDeliveries.remove(id);
    }

    /**
     * List file deliveries currently stored into the file system.
     * {@inheritDoc}
     */
    public List getInProgressFileDeliveries() throws IOException {
        List ids = new ArrayList();
        IKeyIterator iter = fileDeliveries.keyIterator();
        while (iter.hasNext()) {
            String id = iter.next();
            ids.add(id);
        }
        return ids;
    }

    /**
     * Ref to the underlying transactional file system.
     * {@inheritDoc}
     */
    public TFileSystem getTFileSystem() {
        return tfs;
    }

    /**
     * {@inheritDoc}
     */
    public void commit() throws IOException, InterruptedException {
        Iterator iter = changed.keySet().iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            fileDeliveries.put(id, (Serializable) changed.get(id));
        }
        tfs.commit();
    }

    /**
     * {@inheritDoc}
     */
    public void rollback() throws IOException, InterruptedException {
        changed.clear();
        tfs.rollback();
    }

    /**
     * {@inheritDoc}
     */
    public void sendTo(IAddress address, String deliveryId, String deliveryType,
        IFileDelivery fileDelivery) throws IOException, InterruptedException {

        log.logTrace("Sending fileDelivery: " + address + ' ' + deliveryId 
            + ' ' + deliveryType + ' ' + fileDelivery);
        commit();

        List letters = new ArrayList();

        // Get the listed letters
        List letterIds = ((FileDelivery) fileDelivery).getAdded();
        Iterator iter = letterIds.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            ILetter letter = letterIndex.find(id);
            if (letter == null) {
                throw new IOException("File not found for: " + id);
            }
            letters.add(letter);
        }

        // Get the command block
        ILetter commandLetter = 
            LetterFactory.getLetter(deliveryId, (FileDelivery) fileDelivery);

        letters.add(0, commandLetter);

        // and send it all
        ILetter[] lettersArray = ((ILetter[]) letters.toArray(new ILetter[0]));

        address.post(deliveryId, deliveryType, lettersArray, true);

        rollback();
    }
}
