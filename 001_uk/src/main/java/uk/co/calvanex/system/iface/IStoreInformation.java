package uk.co.calvanex.system.iface;

import java.math.BigDecimal;

/**
 * Mapping data describing a store and its organisational relationships.
 */
public interface IStoreInformation extends IMappingData {
  /**
   * Identifiers are returned as BigDecimal; only the store code is a String.
   */
  public BigDecimal getStoreOrgUnitId();
  public BigDecimal getCompanyOrgUnitId();
  public BigDecimal getStoreCountryId();
  public BigDecimal getCountryCompanyId();
  public String getStoreCode();
}
