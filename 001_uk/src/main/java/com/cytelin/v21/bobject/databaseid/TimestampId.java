package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;

import uk.co.calvanex.system.base.BasicRemoteSupport;

public class TimestampId extends BasicRemoteSupport implements IDatabaseId {
    @Override
    public String getName() {
        return "DatabaseId";
    }

    public BigDecimal getDatabaseId(String table) {
        return getDatabaseId();
    }

    public synchronized BigDecimal getDatabaseId() {
        return new BigDecimal("" + System.currentTimeMillis());
    }
}
