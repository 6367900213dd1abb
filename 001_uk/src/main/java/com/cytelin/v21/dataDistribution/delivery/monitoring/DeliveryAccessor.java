/*
 * Maps a delivery id to an integer status code by reading the deliveryManager map file. The first
 * lookup opens a file system, reads every key and builds an index from each key's shortened form
 * to the full key. Later lookups reuse that index and the same open map file. close() rolls the
 * file system back once lookups are done.
 */
package com.cytelin.v21.dataDistribution.delivery.monitoring;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IKeyIterator;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeliveryAccessor {
    private Map index = null;
    private MapFile mapFile;
    private TFileSystem tfs;


    /**
     * The id gets the DELTA_ prefix so it can match an indexed shortened key; for example, "42" is
     * looked up as "DELTA_42".
     */
    public int  getDeltaStatus(String id) throws IOException, InterruptedException {
        return getStatus("DELTA_"+id);

    }

    public int  getCacheStatus(String id) throws IOException, InterruptedException {
        return getStatus("CACHE_"+id);

    }

    /**
     * Returns -4 for a waiting delivery and -5 for a sent one. It returns 4 when the id is not
     * indexed, when the map file holds no delivery for it, or when the delivery is in any other
     * state.
     */
    private int getStatus(String id) throws IOException, InterruptedException {
        if (index==null) {
            Map newIndex = new HashMap();

            IPostOffice po = PostOfficeFactory.getInstance();

            tfs = po.getTFileSystemFactory().newFileSystem();
            mapFile = MapFile.makeMapFile("deliveryManager",tfs);
            IKeyIterator keyIter = mapFile.keyIterator();

            try {
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    // When several keys shorten to the same form, each one overwrites the last, so
                    // only the last key iterated stays reachable.
                    newIndex.put(mangleId(key),key);
                                        System.err.println("*"+mangleId(key)+" "+key);
                }
            } finally {
                keyIter.close();
            }
            index = newIndex;
        }

        String realId = (String)index.get(id);
        System.err.println(""+id+" "+realId);
        if (realId != null) {
            IDelivery del = (IDelivery) mapFile.get(realId);
            if (del != null) {
                int status = del.getStatus();

                switch (status) {
                case IDelivery.WAITING: // waiting
                    return -4;
                case IDelivery.SENT: // sent
                    return -5;
                default:
                    break;
                    // discard other delivery states;
                }

            }
        }

        return 4;
    }

    /**
     * Cuts a DELTA_ or CACHE_ id before its second underscore; for example, "DELTA_42_7" becomes
     * "DELTA_42". Ids with no second underscore, or with another prefix, come back unchanged.
     */
    private String mangleId(String id) {
        if (id.startsWith("DELTA_") || id.startsWith("CACHE_")) {
            int i = id.indexOf("_");
            if (i != -1) {
                i = id.indexOf("_",i+1);
                if (i != -1) {
                    id = id.substring(0,i);
                }
            }
        }

        return id;
    }


    /**
     * Rolls back only if getStatus has built the index; before that, no file system has been
     * opened.
     */
    public void close() throws IOException, InterruptedException {
        if (tfs != null) {
            tfs.rollback();
        }
    }

}
