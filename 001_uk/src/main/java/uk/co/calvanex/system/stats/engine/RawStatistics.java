package uk.co.calvanex.system.stats.engine;

public
class RawStatistics
    implements IRawStatistics
{
    private long            start;
    private int             count;
    private double          sum;
    private double          squares;
    private double          maximum;

    // accumulate container. 
    private boolean                 accumulating;
    /**
     * Several accumulate calls count as one operation when folded in. For example, accumulate(30),
     * accumulate(20), then update() gives count 1, sum 50, squares 2500 and maximum 50.
     */
    private long                    accumulated;

    public
    RawStatistics()
    {
        reset();
    }
    
    // Reset archived statistics for new run.
    public void     reset()
    {
        start = System.currentTimeMillis();
        count = 0;
        maximum = 0;
        squares = 0;
        sum = 0;
    }

    // Account for event in statistics for this bucket.
    public void     accumulate (
        long                    time
        )
    {
        accumulating = true;
        accumulated += time;
    }

    // Update archived statistics for new run - sum in currently accumulating
    // values.
    public void     update()
    {
        if (accumulating)
            update (accumulated);

        // Always cleared, so a second update() without new accumulation adds nothing.
        accumulating = false;
        accumulated = 0;
    }

    // Update the statistics based on an individual time taken
    public void     update (
        long                    time
        )
    {
        // The square is computed in long, so it is exact only while time stays below about 3.04e9.
        update (1, time, time * time, time);
    }

    // Simple summation update
    public void     update (
        int                     cnt,
        double                  s,
        double                  sq,
        double                  max
        )
    {
        count += cnt;
        sum += s;
        squares += sq;
        // The maximum starts at 0, so negative times never raise it.
        if (maximum < max)
            maximum = max;
    }
    
    // Simple access methods.
    public long     getStart()
    {
        return start;
    }

    public int      getCount()
    {
        return count;
    }

    public double   getSum()
    {
        return sum;
    }

    public double   getSquares()
    {
        return squares;
    }

    public double   getMaximum()
    {
        return maximum;
    }
}
