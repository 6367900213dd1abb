/*
 * Hands out ids for each named database sequence while going to the database only once per block.
 * For each name it caches the last value returned, the end of the block and the block size. On the
 * first request it reads both the interval and a sequence value; after that it increments locally
 * and fetches again when the end of the block is reached. Database calls use the inherited
 * connection and retry once on a fresh connection after an SQLException. The stopwatch is stopped
 * in finally blocks so that every exit is timed.
 */
package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ModeStopwatch;

public class GenericSequenceServer extends BaseRawDatabase implements IDatabaseId
{
  private static final ILogHandler log = IDebug.debug.getLogHandler(GenericSequenceServer.class.getName());

	/**
	 * Keyed by sequence name: the last value handed out, the end of the block (never returned by
	 * increment) and the block size.
	 */
	private Hashtable sequences = new Hashtable();
	private Hashtable intervals = new Hashtable();
	private Hashtable maxSequences = new Hashtable();

	private BigDecimal ONE = new BigDecimal("1");
	/**
	 * Scratch fields kept between calls; they are written only inside the synchronized
	 * getDatabaseId.
	 */
	private BigDecimal max = null;
	private BigDecimal seq = null;

  private ModeStopwatch sw = ModeStopwatch.getInstance();

	public synchronized BigDecimal getDatabaseId(String sequenceName) throws VException
	{
                sw.modeStart("GenericSequenceServer.getDatabaseId");
		try
		{
		BigDecimal interval = null;
		seq = (BigDecimal) sequences.get(sequenceName);
		max = (BigDecimal) maxSequences.get(sequenceName);
		interval = (BigDecimal) intervals.get(sequenceName);


		// Example: with interval 20 and a database value of 100, the call returns 100 and sets the
		// end to 120. Later calls return 101 to 119, and the call that reaches 120 fetches a new
		// database value and sets its end 20 higher.
		if (seq == null)
		{
			interval = getInterval(sequenceName);
			seq = getSequence(sequenceName);

			log.logTrace("got initial Sequence for " + sequenceName +" .... " + seq);

			sequences.put(sequenceName, seq);
			maxSequences.put(sequenceName, seq.add(interval));
			intervals.put(sequenceName, interval);
		}
		else
		{
			// Stored before the bound check, and overwritten if a fetch follows.
			seq = seq.add(ONE);
			sequences.put(sequenceName, seq);
			if (seq.compareTo(max) >= 0)
			{
				seq = getSequence(sequenceName);
				log.logTrace("got Sequence for " + sequenceName +" .... " + seq);
				sequences.put(sequenceName, seq);
				maxSequences.put(sequenceName, seq.add(interval));
			}
		}

		return seq;
		}
		finally
		{
                sw.modeStop("GenericSequenceServer.getDatabaseId");
		}
	}

	/**
	 * Retrieve the next sequence value, retrying once on a fresh connection
 	 */
 protected BigDecimal getSequence(String sequenceName) throws VException
	{
    sw.modeStart("GenericSequenceServer.getSequence");
    IDatabaseConnection server = getServer();

		try
		{
			BigDecimal retVal = server.getNextSequence(sequenceName);
			server.commit();
			return retVal;
		}
		catch (SQLException e1)
		{
			log.logError("Error getting next value for sequence: " + sequenceName, e1);

			// Drops the failed connection so that getServer creates a new one for the single
			// retry. A second failure becomes a VException.
			freeServer();
			server = getServer();

			try
			{
				BigDecimal retVal = server.getNextSequence(sequenceName);
				server.commit();
				return retVal;
			}
			catch (SQLException e2)
			{
				log.logError("Error getting next value for sequence on second attempt: " + sequenceName, e2);
				throw new VException("Could not get next sequence nr", e2);
			}
		}
    finally
    {
      sw.modeStop("GenericSequenceServer.getSequence");
    }
	}

  /**
   * Retrieve the interval value
   */
  protected BigDecimal getInterval(String sequenceName) throws VException
  {
    sw.modeStart("GenericSequenceServer.getInterval");
    IDatabaseConnection server = getServer();

    try
    {
      BigDecimal retVal = server.getSequenceInterval(sequenceName);
      log.logTrace("Sequence Interval for " + sequenceName + " is " + retVal);
      server.commit();
      return retVal;
    }
    catch (SQLException e1)
    {
      log.logError("Error getting increment value for sequence: " + sequenceName, e1);

      freeServer();
      server = getServer();

      try
      {
        BigDecimal retVal = server.getSequenceInterval(sequenceName);
        server.commit();
        return retVal;
      }
      catch (SQLException e2)
      {
        log.logError("Error getting increment value for sequence on second attempt: " +
                     sequenceName, e2);
        // After two failures the block size falls back to 1, so every later id for that name costs
        // a database fetch.
        return new BigDecimal("1");
      }
    }
    finally
    {
      sw.modeStop("GenericSequenceServer.getInterval");
    }
  }

}
