/*
 * Returns a new numeric id for the given name, which some implementations ignore.
 */
package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;

import uk.co.calvanex.system.error.VException;

public interface IDatabaseId
{
   public BigDecimal getDatabaseId(String tablename) throws VException;
}
