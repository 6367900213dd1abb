/*
 * Serializable keys that compare against one another and redeclare equals and hashCode.
 */
package uk.co.calvanex.system.util.database;

import java.io.Serializable;

public interface IIndexableKey extends Serializable {
int compare(IIndexableKey key);
boolean equals(Object obj);
int hashCode();
}
