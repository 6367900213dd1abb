package uk.co.calvanex.system.stats.engine;

/**
 * Counters for one bucket. accumulate() gathers a running time, update() folds it in as one
 * operation, and reset() clears what was folded in and restarts the start time; a running time
 * not yet folded in is kept.
 */
public
interface IRawStatistics 
{

    // Reset archived statistics for new run.
    public void reset();
    
    // Account for event in statistics for this bucket.
    public void accumulate(long time);
    
    // Update archived statistics for new run - sum in currently accumulating
    // values.
    public void update();
    
    // Update the statistics based on an individual time taken
    public void update(long time);
    
    // Simple summation update
    public void update(int count, double sum, double squares, double maximum);
    
    // Simple access methods.
    public long getStart();
    public int getCount();
    public double getSum();
    public double getSquares();
    public double getMaximum();

}
