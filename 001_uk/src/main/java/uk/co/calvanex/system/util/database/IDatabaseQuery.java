/*
 * Extends IDatabase with fetchQuery, which takes QQuery criteria and returns a Vector.
 */
package uk.co.calvanex.system.util.database;

import java.util.Vector;

import uk.co.calvanex.system.query.QQuery;

public abstract interface IDatabaseQuery extends IDatabase {
	
	public abstract Vector fetchQuery(QQuery criteria);
	
}
