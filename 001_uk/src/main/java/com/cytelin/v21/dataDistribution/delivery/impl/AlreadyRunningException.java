/*
 * Checked exception that carries only a message and adds no state.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

public class AlreadyRunningException extends Exception {
  public AlreadyRunningException(String s) {
    super(s);
  }
}
