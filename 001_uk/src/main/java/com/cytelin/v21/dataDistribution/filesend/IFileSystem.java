/*
 * Declares deleting a named file and adding one whose content comes from an ILetter, both able to
 * fail with IOException.
 */
package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.ILetter;

import java.io.IOException;

public interface IFileSystem {

    /**
     * Delete a file.
     */
    public void delete(String deleteFileName) throws IOException;

    /**
     * Adds a file.
     *
     */
    public void add(String fileName, ILetter in) throws IOException;

}
