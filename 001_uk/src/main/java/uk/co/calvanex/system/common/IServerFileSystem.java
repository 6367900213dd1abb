package uk.co.calvanex.system.common;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IRemoteSupportServices;

public interface IServerFileSystem extends IRemoteSupportServices
{

    public abstract String getFilePath(String s)
        throws VException;

    public abstract void writeFile(String as[])
        throws VException;

    public abstract String readFile(String s)
        throws VException;

    public abstract boolean deleteFile(String s)
        throws VException;

    public abstract String[] dir(String as[])
        throws VException;

}
