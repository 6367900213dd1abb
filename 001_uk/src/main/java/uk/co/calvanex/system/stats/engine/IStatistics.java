package uk.co.calvanex.system.stats.engine;

/**
 * Statistics object.  Has methods to query various statistics
 * for the N buckets since last accumulation.
 */
public
interface IStatistics 
{
        
    /**
     * Returns the total elapsed time in this statistics object
     * @return the number of seconds since this statistics object was started
     */
    public double getElapsed();
    
    /**
     * Returns the total number of things counted
     * @return the total number of things counted
     */
    public double getTotalCount();
    
    /**
     * @return the count per second
     */
    public double getCountPerSecond();
    
    /**
     * @return the total time
     */
    public double getTotalTime();
    
    /**
     * @return the maximum time for a single operation
     */
    public double getMaximumTimePerOperation();
    
    /**
     * @return the time per operation
     */
    public double getTimePerOperation();
    
    /**
     * @return the standard deviation of times
     */
    public double getTimeStandardDeviation();  
}
