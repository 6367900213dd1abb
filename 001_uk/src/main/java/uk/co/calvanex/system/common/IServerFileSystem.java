/*
 * Declares remote file operations on the server: resolving a path from a file type, writing,
 * reading, deleting and listing files. Each operation can fail with VException.
 */
package uk.co.calvanex.system.common;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IRemoteSupportServices;

public interface IServerFileSystem extends IRemoteSupportServices
{

    public abstract String getFilePath(String fileType)
        throws VException;

    public abstract void writeFile(String filePathNameData[])
        throws VException;

    public abstract String readFile(String filePathName)
        throws VException;

    public abstract boolean deleteFile(String filePathName)
        throws VException;

    public abstract String[] dir(String pathMask[])
        throws VException;

}
