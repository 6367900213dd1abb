/*
 * Persisted business data with an object version and a schema version, deletion and destruction,
 * and fetching by condition, all reporting failure through VException.
 */
package uk.co.calvanex.system.iface;

import java.math.BigDecimal;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.query.QCondition;

public interface IBaseBusinessObject extends IData, IGenericLookup {

    // the object version number
    public BigDecimal getVersionNr();

    public void setVersionNr(BigDecimal version);

    // the object schema version number
    public BigDecimal getSchemaVersionNr();

    public void setSchemaVersionNr(BigDecimal version);

    public void delete() throws VException;

    public void destroy() throws VException;

    /**
     * Results come back in a raw Vector, so callers must cast each element.
     */
    public Vector fetchCondition(QCondition condition) throws VException;

}
