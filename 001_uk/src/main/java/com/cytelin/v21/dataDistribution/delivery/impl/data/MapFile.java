/*
 * Returns one shared map per name from the file system's component registry, creating a
 * LarsonMapFile on first request and registering it for automatic persistence and as a component.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;

public abstract class MapFile
    implements ITAutoPersist, IMapFile
{
    public static MapFile makeMapFile
                             (String name,
                              TFileSystem fileSystem)
        throws IOException
    {
        MapFile mf = (MapFile) fileSystem.getComponent("MapFile", name);
        if (mf != null) {
            return mf;
        }
        mf = new LarsonMapFile(name, fileSystem);
        fileSystem.addAutoPersist(mf);
        fileSystem.putComponent("MapFile", name, mf);
        return mf;
    }
}
