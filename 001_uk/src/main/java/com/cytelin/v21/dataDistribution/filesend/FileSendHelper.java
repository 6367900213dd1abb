package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;
import com.cytelin.v21.dataDistribution.delivery.LetterFactory;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.IdGen;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to queue and send file maintenance commands.
 */
public class FileSendHelper {

    /**
     * Add a file.
     * 
     * @param fileDelivery to modify.
     * @param name of the file in the TFileSystem.
     * @param is stream of the files contents.
     * @exception IOException if there is an exception reading the stream
     * @exception InterruptedException for file access problems.
     */
    public static void addFile(String fileDelivery, String name, InputStream is)
        throws IOException, InterruptedException {
        IFileSender fs = FileSender.createFileSender();
        IFileDelivery fd = fs.getFileDelivery(fileDelivery);
        TFileSystem tfs = fs.getTFileSystem();
        ILetterIndex li = LetterIndex.makeIndex("letters/", tfs);
        IWritableLetter wl = li.createLetter("F_" + IdGen.next());
        LetterFactory.copyInputStream(wl, is);
        fd.add(name, wl);
        fs.commit();
    }

    /**
     * Remove a file.
     * 
     * @param fileDelivery to modify.
     * @param name name of the file to remove.
     * @exception IOException if there is a problem accessing the files.
     * @exception InterruptedException if there is a file access problem.
     */
    public static void removeFile(String fileDelivery, String name)
        throws IOException, InterruptedException {
        IFileSender fs = FileSender.createFileSender();
        IFileDelivery fd = fs.getFileDelivery(fileDelivery);
        fd.remove(name);
        fs.commit();
    }

    /**
     * Send a file delivery.
     * @param fileDelivery name of the file delivery.
     * @param deliveryId name of the delivery.
     * @param deliveryType type field.
     * @param routingTable route name.
     * @param target address name.
     * @exception IOException if there is a file read problem.
     * @exception InterruptedException if there is a file read problem.
     */
    public static void sendDelivery(String fileDelivery, String deliveryId,
        String deliveryType, String routingTable, String target)
        throws IOException, InterruptedException {
        IFileSender fs = FileSender.createFileSender();
        IFileDelivery fd = fs.getFileDelivery(fileDelivery);
        IPostOffice postOffice = PostOfficeFactory.getInstance();
        IAddress address = postOffice.findAddress(routingTable, target);
        fs.sendTo(address, deliveryId, deliveryType, fd);
    }

    /**
     * Delete a file delivery.
     * @param fileDelivery name of the file delivery.
     * @exception IOException if the file delivery can't be deleted.
     * @exception InterruptedException if the file delivery can't be deleted.
     */
    public static void deleteFileDelivery(String fileDelivery)
        throws IOException, InterruptedException {
        IFileSender fs = FileSender.createFileSender();
        fs.deleteFileDelivery(fileDelivery);
        fs.commit();
    }
}
