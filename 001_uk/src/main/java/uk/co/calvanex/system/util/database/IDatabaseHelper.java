/*
 * Converts keys and data to and from object streams. The read methods declare
 * ClassNotFoundException, which ObjectInput.readObject can throw.
 */
package uk.co.calvanex.system.util.database;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public interface IDatabaseHelper {
IIndexableKey readKey(ObjectInput in) throws IOException, ClassNotFoundException;
void writeKey(ObjectOutput out, IIndexableKey key) throws IOException;
Object readData(ObjectInput in) throws IOException, ClassNotFoundException;
void writeData(ObjectOutput out, Object data) throws IOException;
}
