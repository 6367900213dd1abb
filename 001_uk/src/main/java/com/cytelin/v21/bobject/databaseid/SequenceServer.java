/*
 * Hands out the next value of a named database sequence by running a NEXTVAL query and reading
 * column one of its first row. getDatabaseId checks the name, builds the SQL through the
 * overridable getSQL, and retries doIt once after freeServer. The result-set field is shared
 * between doIt and the finally block that closes it, so the method is synchronized.
 */
package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.regex.Pattern;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.iface2.ILogHandler;

public class SequenceServer extends BaseRawDatabase implements IDatabaseId {
    private static final ILogHandler log = IDebug.debug.getLogHandler(SequenceServer.class.getName());

    /**
     * Only letter-first identifiers pass, optionally dotted. The name is spliced into SQL text, so
     * anything else is refused before a query is built.
     */
    private static final Pattern SEQUENCE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)*");

    ISQLFixResult rs;

    private BigDecimal doIt(String sql) throws SQLException {
        ISQLFix sqlFix = getServer().getStatement(sql, false);
        rs = sqlFix.executeQueryEx();
        rs.next();
        return rs.getBigDecimal(1);
    }

    public synchronized BigDecimal getDatabaseId(String sequenceName) throws VException {
        // Cleared first so the finally block never closes a result set left over from an earlier
        // call.
        rs = null;
        if (sequenceName == null || !SEQUENCE_NAME.matcher(sequenceName).matches()) {
            throw new VException("Invalid sequence name");
        }
        String sql = getSQL(sequenceName);

        try {
            return doIt(sql);
        } catch (SQLException sqle1) {
            //try again
            freeServer();

            try {
                return doIt(sql);
            } catch (SQLException sqle2) {
                //something is really wrong
                throw new VException("Could not get next sequence nr", sqle2);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.closeResultSet();
                } catch (SQLException sqle3) {
                    throw new VException("Could not close result set", sqle3);
                }
            }
        }
    }

    protected String getSQL(String sequenceName) {
        // For example, app.ORDER_SEQ becomes select app.ORDER_SEQ.NEXTVAL from DUAL.
        return "select " + sequenceName + ".NEXTVAL from DUAL";
    }
}
