/*
 * Base for letters that carry control data instead of a payload. A letter turns itself into a byte
 * stream through getInputStream, and decode reverses that with Java serialization, so subclasses
 * must stay serializable. Static factories build the commit and status kinds. Equality and hashing
 * use only the delivery id.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public abstract class ControlLetter implements ILetter, Serializable {
  /**
   * Fixed so that serialized control letters stay readable while the class changes compatibly.
   */
  private static final long serialVersionUID = -4452055535133662969L;

  public static final int VERSION1 = 1;
  public static final int VERSION2 = 2;

  private static final ILogHandler log = IDebug.debug.getLogHandler(ControlLetter.class.getName());

  /**
   * Identifies the delivery this control message belongs to; equals and hashCode depend on it, so
   * it must be set before the letter goes into a hashed collection.
   */
  protected String deliveryId;

  public static CommitLetter commit(String deliveryId, String type, ILetter[] letters,
                                    InetAddress sender, String depends) throws IOException {
    return new CommitLetter(deliveryId, type, letters, sender, depends);
  }


  public static StatusLetter status(String delivery, InetAddress receiver,
                                    int status, Serializable result) throws IOException {
    return new StatusLetter(delivery, receiver, status, result);
  }

  /**
   * Reads exactly one serialized object from the letter's stream and closes the stream in every
   * case; a letter holding another object type fails the cast with ClassCastException.
   */
  public static ControlLetter decode(ILetter letter) throws IOException {
    InputStream is = letter.getInputStream();
    try {
      ObjectInputStream ois =  new ObjectInputStream(is);
      return (ControlLetter) ois.readObject();
    }
    catch (ClassNotFoundException e) {
      log.logError("Could not deserialize ControlLetter", e);
      throw new RuntimeException("This can't happen");
    }
    finally {
      is.close();
    }
  }

  protected ControlLetter(String deliveryId) throws IOException {
    this.deliveryId = deliveryId;
  }

  public ControlLetter() {
  }

  /**
   * The letter's bytes are its own serialized form, which decode reads back.
   */
  public InputStream getInputStream() throws IOException {
    return new SerializableInputStream(this);
  }

  /**
   * Size -1 since the serialized length is not known in advance.
   */
  public long getSize() {
    return -1;
  }

  /**
   * this is the id with which the control letter is associated
   * @return String
   */
  public String getDeliveryId() {
    return deliveryId;
  }

  /**
   * Only the delivery id is compared, so a commit and a status letter for the same delivery are
   * equal.
   */
  public boolean equals(Object o) {
    if (o != null && o instanceof ControlLetter) {
      return deliveryId.equals(((ControlLetter) o).deliveryId);
    }
    else {
      return false;
    }
  }

  public int hashCode() {
    return deliveryId.hashCode();
  }

}
