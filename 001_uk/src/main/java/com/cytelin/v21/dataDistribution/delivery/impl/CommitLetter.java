package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.InetAddress;

/**
 * <p>Title: Control letter that tells the recipient to commit a set of letters
 * to a given type.</p>
 */
public class CommitLetter
    extends ControlLetter
    implements Serializable, Externalizable {

  private String[] ids;
  private InetAddress sender;
  private String depends;
  private String type;

  /**
   * @param deliveryId String
   * @param type String
   * @param letters ILetter[]
   * @param sender InetAddress
   * @param depends String
   * @throws IOException
   */
  public CommitLetter( String deliveryId, String type,
                       ILetter[] letters, InetAddress sender, String depends )
      throws IOException {
    super( deliveryId );
    ids = new String[ letters.length ];
    for ( int i = 0; i < letters.length; i++ ) {
      ids[ i ] = letters[ i ].getId();
    }
    this.sender = sender;
    this.depends = depends;
    this.type = type;
  }

  /**
   * Only used for deserialisation
   */
  public CommitLetter() {
  }

  /**
   * Return commit letter id
   * @return String
   */
  public String getId() {
    return "_C" + deliveryId;
  }

  /**
   * returns letter ids to commit
   * @return String[]
   */
  public String[] getIds() {
    return ids;
  }

  /**
   * returns sender address
   * @return InetAddress
   */
  public InetAddress getSender() {
    return sender;
  }

  /**
   * Returns the type we are depending on
   * @return String
   */
  public String getDepends() {
    return depends;
  }

  /**
   * Returns the destination type
   * @return String
   */
  public String getType() {
    return type;
  }

  public String toString() {
    String s = "CommitLetter(" + getDeliveryId() + ";type=" + type + ";ids={";

    for ( int i = 0; i < ids.length; i++ ) {
      s += ( ids[ i ] + ",");
    }
    return s+"})";
  }

  public void readExternal( ObjectInput ois ) throws IOException,
      ClassNotFoundException {
    // version, not used
    ois.readInt();
    deliveryId = ois.readUTF();
    sender = ( InetAddress ) ois.readObject();
    if ( ois.readBoolean() ) {
      depends = ois.readUTF();
    }
    type = ois.readUTF();
    ids = new String[ ois.readInt() ];
    for ( int i = 0; i < ids.length; i++ ) {
      ids[ i ] = ois.readUTF();
    }
  }

  public void writeExternal( ObjectOutput oos ) throws IOException {
    oos.writeInt( ControlLetter.VERSION2 );
    oos.writeUTF( getDeliveryId() );
    oos.writeObject( sender );
    if ( depends != null ) {
      oos.writeBoolean( true );
      oos.writeUTF( depends );
    }
    else {
      oos.writeBoolean( false );
    }
    oos.writeUTF( type );
    oos.writeInt( ids.length );
    for ( int i = 0; i < ids.length; i++ ) {
      oos.writeUTF( ids[ i ] );
    }
  }
}
