/*
 * Declares the organisational context of a server: a level, codes for store, company and operator,
 * BigDecimal ids for org units, countries and system clients, and Vectors for the geographic
 * region hierarchy and the site store and company lists.
 */
package uk.co.calvanex.system.iface.server;

import java.math.BigDecimal;
import java.util.Vector;

public interface IServerEx {
	/**
	 * Level constants are STORE 2, COMPANY 4 and SYSTEM_CLIENT 5, and no constant here takes 1 or
	 * 3.
	 */
	public static final int STORE=2, COMPANY=4, SYSTEM_CLIENT=5;
	public int getLevel();
	public void setLevel(int level);
	/**
	 * getOrguId is the only value here that has no matching setter.
	 */
	public BigDecimal getOrguId();
	public String getStoreCode();
	public void setStoreCode(String code);
	public String getCompanyCode();
	public void setCompanyCode(String code);
	public BigDecimal getCompanyOrgUnitId();
	public void setCompanyOrgUnitId(BigDecimal sid);
	public BigDecimal getZoneOrgUnitId();
	public void setZoneOrgUnitId(BigDecimal sid);
	public BigDecimal getStoreOrgUnitId();
	public void setStoreOrgUnitId(BigDecimal sid);
	public BigDecimal getStoreCountryId();
	public void setStoreCountryId(BigDecimal sid);
	public BigDecimal getCountryCompanyId();
	public void setCountryCompanyId(BigDecimal sid);
	public BigDecimal getSystemClientId();
	public void setSystemClientId(BigDecimal scid);
	public BigDecimal getCountrySystemClientId();
	public void setCountrySystemClientId(BigDecimal scid);
	public String getOperatorCode();
	public void setOperatorCode(String ocode);
	public Vector getGeogRegionHierarchy();
	public void setGeogRegionHierarchy(Vector list);
  public Vector getSiteStoreList();
  public void setSiteStoreList(Vector list);
  public Vector getSiteCompanyList();
  public void setSiteCompanyList(Vector list);
}
