/*
 * Serializable value pairing a handler kind code with a URL. Instances come from
 * DeliveryHandlerFactory, since the constructor is package-private.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import java.io.Serializable;

public class DeliveryHandler implements Serializable {

  private static final long serialVersionUID = 6708410946679597531L;

  /**
   * Kind codes stored in type and returned by getType.
   */
  public static final int CACHE = 1;
  public static final int DELTA = 2;
  public static final int PTF = 3;

  private int type;
  private String url;

  public int getType() {
    return type;
  }

  public String getURL() {
    return url;
  }

  DeliveryHandler(int type, String url) {
    this.type = type;
    this.url = url;
  }

  public String toString() {
    return "DeliveryHandler: Type=" + decodeType() + " URL=" + url;
  }

  /**
   * Gives names only for CACHE and DELTA; any other code prints as "Unknown".
   */
  private String decodeType() {
    if (type == CACHE) {
      return "Cache";
    } else if (type == DELTA) {
      return "Delta";
    } else {
      return "Unknown";
    }
  }

}
