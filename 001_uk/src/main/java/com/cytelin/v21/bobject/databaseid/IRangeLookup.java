/*
 * Supplies the next reserved block of ids as an inclusive Range.
 */
package com.cytelin.v21.bobject.databaseid;

import uk.co.calvanex.system.error.VException;

public interface IRangeLookup
{
  Range nextRange() throws VException;
}
