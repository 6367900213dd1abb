package com.cytelin.v21.databaseId;

import java.math.BigDecimal;
import java.util.Properties;

/**
 * Storage behind the generator. getValue returns null when nothing is stored yet. Changes made by
 * updateValue may be held until commit.
 */
public interface IPersistence
{
    /**
     * Type codes for getCurrentValue.
     */
    int START_SEQUENCE=1;
    int END_SEQUENCE=2;
    int WINDOW_SEQUENCE=3;


    /**
     *
     * @param propertiesFile
     */
    public void initialize(Properties props,String propertiesFile)throws Exception;

    /**
     * Commit pending changes
     */
    public void commit()throws Exception;

    /**
     *
     * @param value
     */
    public void updateValue(String table,BigDecimal value)throws Exception;


    /**
     *
     * @param table The table to get the value for
     */
    public BigDecimal getValue(String table)throws Exception;

    /**
     *
     * @param table
     */
    public BigDecimal getCurrentValue(String table,int type);


}
