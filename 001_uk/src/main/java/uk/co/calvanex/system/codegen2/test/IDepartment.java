/*
 * Declares a department's number, name and maximum currency value as get and set pairs, which the
 * till's DepartmentData implements.
 */
package uk.co.calvanex.system.codegen2.test;

import uk.co.calvanex.system.iface.ICurrency;

/**
 * Department entity interface
 */
public interface IDepartment
{
    public int getNumber();

    public void setNumber(int value);

    public String getName();

    public void setName(String value);

    public ICurrency getMaxValue();

    public void setMaxValue(ICurrency value);
}
