/*
 * Declares the store contract for performance-stats records by combining the support and
 * fetch-record interfaces with the engine's lookup type. Callers read records singly, as arrays or
 * through cursor handles, and write them with delete, update, insert, post and deleteAll.
 */
package uk.co.calvanex.system.stats.db;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.stats.engine.IPerformanceStats;

public interface IPerformanceStatsLookup extends ISupport, IFetchRecord, uk.co.calvanex.system.stats.engine.IPerformanceStatsLookup {

	/**
	 * Unlike the other fetch methods, fetchEmpty declares no VException.
	 */
	IPerformanceStats fetchEmpty();

	IPerformanceStats fetchEqual(String name) throws VException;


	IPerformanceStats[] fetchByName(String name) throws VException;

	IPerformanceStats fetchRecord(int what, IPerformanceStats key, int skip) throws VException;


	IPerformanceStats[] fetchAll() throws VException;

	IPerformanceStats[] fetchQuery(QQuery query) throws VException;

	IPerformanceStats[] fetchCondition(QCondition condition) throws VException;

	/**
	 * fetchOpen, fetchQuery(String) and fetchQueryEx each return an int handle. Pass that handle
	 * to fetchNext to step through the results, then to fetchClose.
	 */
	int fetchOpen(boolean forUpdate) throws VException;

	int fetchQuery(String query) throws VException;

	int fetchQueryEx(String query) throws VException;

	IPerformanceStats fetchNext(int handle) throws VException;

	void fetchClose(int handle) throws VException;


	void delete(IPerformanceStats data) throws VException;

	/**
	 * The write methods each take one record, while deleteAll takes no argument.
	 */
	void update(IPerformanceStats data) throws VException;

	void insert(IPerformanceStats data) throws VException;

	void post(IPerformanceStats data) throws VException;


	void deleteAll() throws VException;

}
