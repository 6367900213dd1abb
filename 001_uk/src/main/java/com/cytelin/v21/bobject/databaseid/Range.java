/*
 * Serializable block of ids, with both min and max inclusive.
 */
package com.cytelin.v21.bobject.databaseid;

import java.io.Serializable;

public class Range implements Serializable
{
  public long min;
  public long max;
}
