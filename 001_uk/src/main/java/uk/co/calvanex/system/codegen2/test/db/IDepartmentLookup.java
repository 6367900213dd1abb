package uk.co.calvanex.system.codegen2.test.db;

import uk.co.calvanex.system.codegen2.test.IDepartment;
import uk.co.calvanex.system.iface.ISupport;

/**
 * Department lookup interface
 */
public interface IDepartmentLookup extends ISupport
{
    public IDepartment fetchEmpty();

    public IDepartment fetchEqual(int number)
        throws uk.co.calvanex.system.error.VException;

    public IDepartment[] fetchAll()
        throws uk.co.calvanex.system.error.VException;

    public void post(IDepartment record)
        throws uk.co.calvanex.system.error.VException;
}
