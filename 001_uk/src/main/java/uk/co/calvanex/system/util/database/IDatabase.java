/*
 * Declares a keyed object store that is opened or created by base name and takes an
 * IDatabaseHelper for key and data conversion. Records are fetched by class and key name, by exact
 * key, in forward or reverse order, or next to or before a given key, and are written through
 * insert, update, post and delete.
 */
package uk.co.calvanex.system.util.database;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public interface IDatabase {
void setHelper(IDatabaseHelper helper);
void setRollbackMode();
/**
 * Open and create declare ClassNotFoundException, the same exception the helper's read methods
 * declare.
 */
void open(String basename) throws FileNotFoundException, IOException, ClassNotFoundException;
void open(String basename, String directory) throws FileNotFoundException, IOException, ClassNotFoundException;
void create(String basename, Object header) throws IOException, ClassNotFoundException;
Object header();
boolean hasRolledBack();
Vector fetchBy(String classname, String keyname, Object key) throws IOException;
Object fetchEqual(IIndexableKey key) throws IOException;
Enumeration fetchForward() throws IOException;
Enumeration fetchReverse() throws IOException;
Enumeration fetchNext(IIndexableKey key) throws IOException;
Enumeration fetchPrev(IIndexableKey key) throws IOException;
boolean insert(IIndexableKey key, Object data) throws IOException;
boolean update(IIndexableKey key, Object data) throws IOException;
void post(IIndexableKey key, Object data) throws IOException;
void delete(IIndexableKey key, Object data) throws IOException;
void empty();
void rebuild();
void close() throws IOException;
String fileNames();
void installNewFile(String directory) throws FileNotFoundException, IOException;
}
