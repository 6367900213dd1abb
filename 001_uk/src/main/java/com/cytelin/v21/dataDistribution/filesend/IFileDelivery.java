package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.ILetter;

import java.io.IOException;

/**
 * Holds the file additions and removals that IFileSender.sendTo delivers.
 */
public interface IFileDelivery {
    /*
     * Delete a file.
     */
    public void remove(String deleteFileName) throws IOException;

    /**
     * Add a file.
     * @param fileName
     * @param in
     * @throws IOException
     */
    public void add(String fileName, ILetter in) throws IOException;

}
