/*
 * Reads back values in a tagged format, such as the one DataOutputStreamEx writes: one tag byte
 * decides which bytes follow and which object readObject builds. The four imported value types are
 * filled by readExternal on a fresh instance, and tag 0x7f uses standard Java deserialization.
 */
package uk.co.calvanex.system.util.database;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public class DataInputStreamEx
        extends DataInputStream
        implements ObjectInput {

    public DataInputStreamEx(InputStream in) {
        super(in);
    }

    public Object readObject()
            throws IOException, ClassNotFoundException {
        // At end of stream read() returns -1, which reaches the default case, so an empty stream
        // raises StreamCorruptedException rather than EOFException.
        int ch = read();
        switch (ch) {
            case 0x00:
                return null;
            case 0x01:
                // The long is epoch milliseconds, as produced by getTime on the writing side.
                return new Date(readLong());
            case 0x02:
                return new Time(readLong());
            case 0x03:
                return new Timestamp(readLong());
            case 0x04:
                LocalDate localDate = new LocalDate();
                // readExternal fills the empty instance from the bytes after the tag, and the
                // object itself decides how many it consumes.
                localDate.readExternal(this);
                return localDate;
            case 0x05:
                LocalTime localTime = new LocalTime();
                localTime.readExternal(this);
                return localTime;
            case 0x06:
                LocalTimestamp localTimestamp = new LocalTimestamp();
                localTimestamp.readExternal(this);
                return localTimestamp;
            case 0x07:
                ScaledNumber scaledNumber = new ScaledNumber();
                scaledNumber.readExternal(this);
                return scaledNumber;
            case 0x08:
                return new Byte(readByte());
            case 0x09:
                return new Short(readShort());
            case 0x0A:
                return new Integer(readInt());
            case 0x0B:
                return new Long(readLong());
            case 0x0C:
                return new Float(readFloat());
            case 0x0D:
                return new Double(readDouble());
            case 0x0E:
                return new Boolean(readBoolean());
            case 0x0F:
                return new Character(readChar());
            case 0x10:
                return new String(readUTF());
            case 0x7f:
                // Each 0x7f value carries its own serialization stream header, so a new
                // ObjectInputStream is needed for each value to read that header.
                return new ObjectInputStream(this).readObject();
            default:
                throw new StreamCorruptedException();
        }
    }

}
