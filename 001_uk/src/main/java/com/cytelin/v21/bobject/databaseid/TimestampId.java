package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

import uk.co.calvanex.system.base.BasicRemoteSupport;

public class TimestampId extends BasicRemoteSupport implements IDatabaseId {
    // The last id handed out in this process; the next is the time in ms, or one past the last.
    private static final AtomicLong lastId = new AtomicLong();

    @Override
    public String getName() {
        return "DatabaseId";
    }

    public BigDecimal getDatabaseId(String table) {
        return getDatabaseId();
    }

    public synchronized BigDecimal getDatabaseId() {
        return new BigDecimal("" + lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
    }
}
