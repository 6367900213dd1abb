package uk.co.calvanex.system.util;

import uk.co.calvanex.system.error.PosException;

/**
 * Given a predicate for a number that is false up to a point and
 * true thereafter, finds the first non-negative value that is true.
 * If no value is found to be true, Integer.MAX_VALUE is returned.
 * It is assumed that if the predicate is true for n, it will be true
 * for all values larger than n. 
 */
public class FindNextNumber
{
  public static int nextNumber(INumberTester tester) throws PosException
  {
    /**
     * Lower bound (exclusive) of the value searched for.
     */
    int min = -1;
    /**
     * Maximum value that the number will take.
     */
    int max = Integer.MAX_VALUE;

    /*
     * Standard bracketing algorithm
     */
    while ( max>(min+1) )
    {
      // The sum is taken in long so that max + min cannot overflow int near Integer.MAX_VALUE.
      int mid = (int)(((long)max+(long)min)/2L);

      // Invariant: test(max) is true, or max is still Integer.MAX_VALUE. test(min) is false, or
      // min is still -1. This takes about 31 calls to test.
      if ( tester.test(mid) ) max = mid;
      else min = mid;
    }
    
    // The loop ends with max == min + 1, so max is the first true value. It is 0 when test(0) is
    // true.
    return max;
  }

  /**
   * Tester performs some operation on a candidate number and
   * returns a result for it. 
   */
  public interface INumberTester
  {
    /**
     * Test a particular number and return the result. 
     */
    boolean test(int candidate) throws PosException;
  }
  
  
  
  
}
