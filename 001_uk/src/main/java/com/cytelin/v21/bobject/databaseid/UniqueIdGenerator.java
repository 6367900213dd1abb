/*
 * Obtains ids from a generator supplied by DatabaseIDGeneratorFactory, keyed by the sequence name
 * with its _SEQ suffix removed.
 */
package com.cytelin.v21.bobject.databaseid;

import com.cytelin.v21.databaseId.DatabaseIDGeneratorFactory;
import com.cytelin.v21.databaseId.IDatabaseIDGenerator;

import java.math.BigDecimal;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class UniqueIdGenerator extends BasicRemoteSupport implements IDatabaseId {
    private static final ILogHandler log = IDebug.debug.getLogHandler(UniqueIdGenerator.class.getName());

    private IDatabaseIDGenerator instance = null;

    public UniqueIdGenerator() {
        super();
    }

    public BigDecimal getDatabaseId(String sequenceName) throws VException {
        // Fetched on first use and kept; while the factory yields null, each call retries the
        // fetch and then fails.
        if (instance == null) {
            instance = DatabaseIDGeneratorFactory.getInstance();
        }

        if (instance == null) {
            throw new VException("Unable to connect to IDatabaseIDGenerator");
        }

        // Cut at the first _SEQ when it is not at the start: ORDER_SEQ gives ORDER, while _SEQ
        // stays as it is.
        int ptr = sequenceName.indexOf("_SEQ");
        if (ptr > 0) {
            sequenceName = sequenceName.substring(0, ptr);
        }

        try {
            return instance.getUniqueId(sequenceName);
        } catch (Exception e) {
            // Any failure, checked or not, becomes a VException carrying only the message text.
            throw new VException("Failed to get uniqueId. Reason : " + e.toString());
        }
    }

}
