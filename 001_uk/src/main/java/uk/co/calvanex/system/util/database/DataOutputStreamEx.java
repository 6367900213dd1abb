/*
 * Writes each value as a one-byte tag followed by a payload, in the format
 * DataInputStreamEx.readObject reads back. Null is the bare tag 0x00, while dates, primitive
 * wrappers, strings and four imported value types get compact fixed encodings. Anything else falls
 * back to tag 0x7f plus standard Java serialization.
 */
package uk.co.calvanex.system.util.database;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public class DataOutputStreamEx
        extends DataOutputStream
        implements ObjectOutput {

    public DataOutputStreamEx(OutputStream out) {
        super(out);
    }

    /**
     * Within each branch, subtypes are tested before their supertype, and every tag must equal the
     * reader's case for that type; for example, Integer 5 becomes the bytes 0A 00 00 00 05.
     */
    public void writeObject(Object obj)
            throws IOException {
        if (obj == null) {
            write(0x00);
        } else if (obj instanceof Date) {
            if (obj instanceof java.sql.Date) {
                write(0x01);
                writeLong(((java.sql.Date) obj).getTime());
            } else if (obj instanceof Time) {
                write(0x02);
                writeLong(((Time) obj).getTime());
            } else if (obj instanceof Timestamp) {
                write(0x03);
                writeLong(((Timestamp) obj).getTime());
            } else {
                write(0x7f);
                // A fresh ObjectOutputStream writes its own header, which matches the reader's
                // fresh ObjectInputStream. Calling flush rather than close pushes the buffered
                // bytes out without closing the underlying stream.
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(this);
                objectOutputStream.writeObject(obj);
                objectOutputStream.flush();
            }
        } else if (obj instanceof LocalDateTime) {
            if (obj instanceof LocalDate) {
                write(0x04);
                ((LocalDate) obj).writeExternal(this);
            } else if (obj instanceof LocalTime) {
                write(0x05);
                ((LocalTime) obj).writeExternal(this);
            } else if (obj instanceof LocalTimestamp) {
                write(0x06);
                ((LocalTimestamp) obj).writeExternal(this);
            } else {
                // Any other LocalDateTime has no compact tag.
                write(0x7f);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(this);
                objectOutputStream.writeObject(obj);
                objectOutputStream.flush();
            }
        } else if (obj instanceof ScaledNumber) {
            write(0x07);
            ((ScaledNumber) obj).writeExternal(this);
        } else if (obj instanceof Number) {
            if (obj instanceof Byte) {
                write(0x08);
                writeByte(((Byte) obj).byteValue());
            } else if (obj instanceof Short) {
                write(0x09);
                writeShort(((Short) obj).shortValue());
            } else if (obj instanceof Integer) {
                write(0x0a);
                writeInt(((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                write(0x0b);
                writeLong(((Long) obj).longValue());
            } else if (obj instanceof Float) {
                write(0x0c);
                writeFloat(((Float) obj).floatValue());
            } else if (obj instanceof Double) {
                write(0x0d);
                writeDouble(((Double) obj).doubleValue());
            } else {
                // Other Number types, such as BigDecimal, fall back to Java serialization.
                write(0x7f);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(this);
                objectOutputStream.writeObject(obj);
                objectOutputStream.flush();
            }
        } else if (obj instanceof Boolean) {
            write(0x0e);
            writeBoolean(((Boolean) obj).booleanValue());
        } else if (obj instanceof Character) {
            write(0x0f);
            writeChar(((Character) obj).charValue());
        } else if (obj instanceof String) {
            write(0x10);
            // writeUTF writes modified UTF-8 and throws UTFDataFormatException when the encoding
            // exceeds 65535 bytes.
            writeUTF((String) obj);
        } else {
            // Any object that is not Serializable fails here with NotSerializableException, after
            // the 0x7f tag has already been written.
            write(0x7f);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(this);
            objectOutputStream.writeObject(obj);
            objectOutputStream.flush();
        }

    }

}
