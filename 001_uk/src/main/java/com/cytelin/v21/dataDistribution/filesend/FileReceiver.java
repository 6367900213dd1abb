package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.ILetterBox;
import com.cytelin.v21.dataDistribution.delivery.LetterFactory;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Receives a letter from a LetterBox, then deserialises and applies a 
 * list of commands to the file system.
 */
public class FileReceiver extends BasicApplet implements IInitialize {

    private static final ILogHandler log = IDebug.debug
        .getLogHandler(FileReceiver.class.getName());

    /**
     * Root directory for management.
     */
    private File baseDir;

    /**
     * Low level file system interface.
     */
    private FileSystem fileSystem;

    /**
     * Name of the letter box to register.
     */
    private String letterBoxName = "FileSend";

    /**
     * {@inheritDoc}
     */
    public void initialize(IPosEngine posEngine) throws Exception {
        // Create the base
        if (!baseDir.exists()) {
            if (!baseDir.mkdirs()) {
                log.logAlert("Can't create image directory");
                throw new PosException("Can't create image directory");
            }
        } else {
            if (!baseDir.isDirectory()) {
                log.logAlert("Can't create image directory, a file exists "
                    + "with that name");
                throw new PosException("Can't create image directory, "
                    + "a file exists with that name");
            }
        }

        // Init properties
        fileSystem = new FileSystem(baseDir);

        // Setup the letterbox
        PostOfficeFactory.getInstance()
            .addLetterBox(letterBoxName, new LetterBox());

    }

    /**
     * Specify base directory.
     * @param value directory as a string.
     */
    public void setBaseDir(String value) {
        baseDir = new File(value);
    }

    /**
     * get the base directory.
     * @return base directory as a string.
     */
    public String getBaseDir() {
        return baseDir.toString();
    }

    /**
     * Specify letter box extra name for file send.
     * @param name of the letter box to look for messages in.
     */
    public void setLetterBoxName(String name) {
        letterBoxName = name;
    }

    /**
     * Get the name of the letter box file send is working on.
     * @return name of the file send letter box.
     */
    public String getLetterBoxName() {
        return letterBoxName;
    }

    /**
     * Internal class to take messages from a letter box.
     */
    private class LetterBox implements ILetterBox {

        /**
         * {@inheritDoc}
         */
        public Serializable delivery(InetAddress sender, String deliveryId,
            String type, ILetter[] letters) throws VException {
            try {
                FileDelivery fileDelivery = (FileDelivery) LetterFactory
                    .deserializeLetter(letters[0]);
                fileDelivery.apply(letters, fileSystem);
                return null;
            } catch (IOException ioe) {
                throw new VException("", ioe);
            } catch (ClassNotFoundException clfe) {
                throw new VException("", clfe);
            }
        }
    }
}
