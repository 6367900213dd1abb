/*
 * Builds mapping data from a BigDecimal counter and may throw SQLException.
 */
package uk.co.calvanex.system.iface;

import java.math.BigDecimal;
import java.sql.SQLException;

public interface IMappingInit {
    public IMappingData initMapping(BigDecimal counter) throws SQLException;
}
