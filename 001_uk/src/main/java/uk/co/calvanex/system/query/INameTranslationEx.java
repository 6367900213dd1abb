/*
 * Adds translating public table names, and field names within a named table.
 */
package uk.co.calvanex.system.query;

public interface INameTranslationEx extends INameTranslation {

  String translateTableName(String publicTableName);

  String translateFieldName(String tableName, String publicFieldName);

}
