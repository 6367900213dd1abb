/*
 * Checks that Translation rewrites a condition written with field names into SQL with column
 * names. It takes those names from a Names object that hands off to two generated table servers.
 * The database reported by Names decides how literals are written: for example, 5 comes out as '5'
 * when database is null and as 5 under "odbc". Faulty input comes back as a TranslationException
 * whose param1 carries the message.
 */
package uk.co.calvanex.system.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import uk.co.calvanex.system.till.server.Beanstore.ScratchGroupServer;
import uk.co.calvanex.system.till.server.Beanstore.ScratchTillServer;

public class TranslationTest {
	/**
	 * Hands names on to the generated table servers, as BasicServerImpl.TranslationHelper does
	 * with the servers it finds.
	 */
	static class Names implements INameTranslationEx {
		/**
		 * main answers for the table that the condition is about, and till answers for ScratchTill
		 * when it is named.
		 */
		private final INameTranslation main = new ScratchGroupServer();
		private final INameTranslation till = new ScratchTillServer();
		private final String database;

		Names(String database) {
			this.database = database;
		}
		public String database() {
			// A null database falls back to the group server's own.
			return database != null ? database : main.database();
		}
		public String tableName() {
			return main.tableName();
		}
		public String translateFieldName(String name) {
			return main.translateFieldName(name);
		}
		public String translateFieldName(String table, String name) {
			// Fields of any table other than ScratchTill pass through unchanged.
			return table.equals("ScratchTill") ? till.translateFieldName(name) : name;
		}
		public String translateTableName(String table) {
			return table.equals("ScratchTill") ? till.tableName() : table;
		}
	}

	@Test
	public void conditionBecomesServerSqlWithColumnNames() throws Exception {
		// Lowercase "and" becomes AND, the spaces around operators go, and the number is quoted
		// under the default database; under odbc, "&" is read as AND too.
		assertEquals("GROUPNAME='North' AND OUTOFDATECOUNT>'5'",
			Translation.translateCondition("groupName = 'North' and outOfDateCount > 5", new Names(null)));
		assertEquals("GROUPNAME='North' AND OUTOFDATECOUNT>5",
			Translation.translateCondition("groupName = 'North' & outOfDateCount > 5", new Names("odbc")));
	}

	@Test
	public void nullTestsNegationLikeAndFunctions() throws Exception {
		Names oracle = new Names(null);
		assertEquals("GROUPNAME IS NOT NULL OR OUTOFDATECOUNT IS NULL",
			Translation.translateCondition("groupName IS NOT NULL OR outOfDateCount IS NULL", oracle));
		assertEquals("NOT (GROUPNAME='a' OR GROUPNAME='b') AND NOT LOWER(GROUPNAME) LIKE 'n%'",
			Translation.translateCondition("NOT (groupName = 'a' OR groupName = 'b') AND LCASE(groupName) NOT LIKE 'n%'", oracle));
		// completeUpdateUpdateID becomes UPDATEID, the unary minus stays, and each number literal
		// is quoted.
		assertEquals("OUTOFDATECOUNT*'2'-'1'>=-UPDATEID",
			Translation.translateCondition("outOfDateCount * 2 - 1 >= -completeUpdateUpdateID", oracle));
		assertEquals("OUTOFDATECOUNT=1", Translation.translateCondition("outOfDateCount = TRUE", oracle));
	}

	@Test
	public void emptyLiteralIsKept() throws Exception {
		assertEquals("GROUPNAME='' OR GROUPNAME='North'",
			Translation.translateCondition("groupName = '' OR groupName = 'North'", new Names(null)));
	}

	@Test
	public void joinNamesOtherTablesAndTheirAliases() throws Exception {
		// "ScratchTill t" becomes SCRATCHTILL t, and t.groupGroupName goes through the till server
		// to t.GROUPNAME. ScratchTill.online is written through the alias as t."ONLINE" and
		// compared with 1, while the unqualified groupName goes through main to GROUPNAME.
		assertEquals(",SCRATCHTILL t WHERE t.GROUPNAME=GROUPNAME AND t.\"ONLINE\"=1",
			Translation.translateConditionEx(", ScratchTill t WHERE t.groupGroupName = groupName AND ScratchTill.online = TRUE",
				new Names(null)));
	}

	@Test
	public void badConditionsAndUnknownDatabasesAreRefused() {
		// Each case holds the condition, the database (null for the default) and a piece of text
		// that param1 must contain.
		String[][] cases = {
			{ "(groupName = 'a'", null, "Mismatched parentheses" },
			{ "groupName = 'a", null, "Mismatched quotes" },
			{ "groupName IS 'a'", null, "Expected 'NULL' after 'IS'" },
			{ "groupName = 'a'", "db2", "Cannot load database-specific translation for database db2" },
		};
		for (String[] c : cases) {
			try {
				Translation.translateCondition(c[0], new Names(c[1]));
				fail(c[0] + " was translated");
			} catch (TranslationException e) {
				// String.valueOf turns a missing param1 into "null", so the case fails through
				// fail() instead of throwing NullPointerException.
				if (String.valueOf(e.getValue("param1")).indexOf(c[2]) < 0)
					fail(c[0] + ": " + e.getValue("param1"));
			}
		}
	}
}
