package com.cytelin.v21.databaseId;

import java.math.BigDecimal;

/**
 * Ids are counted per table name, so two tables may receive the same value.
 */
public interface IDatabaseIDGenerator
{

    /**
     * Get's a new id for the specified table
     * @param table The table name
     */
    public BigDecimal getUniqueId(String table) throws Exception;
}
