package uk.co.calvanex.system.util.database;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keyed record store with exact fetch, ordered scans from either end or from a key, and insert,
 * update, post and delete by IIndexableKey.
 */
public interface IDatabase {
void setHelper(IDatabaseHelper idbhelper);
void setRollbackMode();
void open(String s) throws FileNotFoundException, IOException, ClassNotFoundException;
void open(String s, String s1) throws FileNotFoundException, IOException, ClassNotFoundException;
void create(String s, Object obj) throws IOException, ClassNotFoundException;
Object header();
boolean hasRolledBack();
Vector fetchBy(String classname, String keyname, Object obj) throws IOException;
Object fetchEqual(IIndexableKey iindexablekey) throws IOException;
Enumeration fetchForward() throws IOException;
Enumeration fetchReverse() throws IOException;
Enumeration fetchNext(IIndexableKey iindexablekey) throws IOException;
Enumeration fetchPrev(IIndexableKey iindexablekey) throws IOException;
boolean insert(IIndexableKey iindexablekey, Object obj) throws IOException;
boolean update(IIndexableKey iindexablekey, Object obj) throws IOException;
/**
 * In the in-memory implementations, post updates an existing key and inserts otherwise.
 */
void post(IIndexableKey iindexablekey, Object obj) throws IOException;
void delete(IIndexableKey iindexablekey, Object obj) throws IOException;
void empty();
void rebuild();
void close() throws IOException;
String fileNames();
void installNewFile(String s) throws FileNotFoundException, IOException;
}
