package uk.co.calvanex.system.stats.engine;

/**
 * Performance statistics record.  Has methods to query the accumulated
 * statistics for a named entry.
 */
public
interface IPerformanceStats 
{
    /**
     * @return the name of the application
     */
    public String getName();
    
    /**
     * @return the number of operations accumulated
     */
    public int getCount();
    
    /**
     * @return the sum of the time taken by all the operations
     */
    public double getSum();
    
    /**
     * @return the sum of all the times squared
     */
    public double getSquares(); 
    
    /**
     * @return the maximum time taken for a single operation
     */
    public double getMaximum();  
}
