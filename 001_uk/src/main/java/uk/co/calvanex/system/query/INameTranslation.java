/*
 * Gives one table name and database name, and translates public field names.
 */
package uk.co.calvanex.system.query;

public interface INameTranslation {

  String tableName();

  String translateFieldName(String publicName);

  String database();

}
