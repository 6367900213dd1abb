package uk.co.calvanex.system.stats.engine;

import uk.co.calvanex.system.error.PosException;

/** 
 * Indicates the interface of an object used to look up performance statistics.
 */
public
interface IPerformanceStatsLookup
{
    /**
     * Fetch by application name
     * 
     * @param name the name of the application
     * @return the performance statistics for the application name
     * @exception PosException if an error occurred
     */
    public IPerformanceStats fetchEqual(String name) throws PosException;
    
    /**
     * Fetches all the performance statistics
     * @return the performance statistics for all the applications
     * @exception PosException if an error occurred
     */
    public IPerformanceStats[] fetchAll() throws PosException;
}
