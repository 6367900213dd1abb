/*
 * Declares getters and setters for a record version number and a schema version number.
 */
package uk.co.calvanex.system.iface2;

public interface IVersion {
	int getVersionNr();
	void setVersionNr(int versionNr);
	int getSchemaVersionNr();
	void setSchemaVersionNr(int schemaVersionNr);
}
