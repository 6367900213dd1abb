package uk.co.calvanex.system.iface;

import java.math.BigDecimal;

/**
 * The database id is a BigDecimal. Compare ids with compareTo, since equals also checks scale.
 */
public interface IDatabaseId {

	//============================================================================
	// return the database id
	//
	// return:  database id
	//============================================================================
	public BigDecimal getDatabaseId();

} // IDatabaseId
