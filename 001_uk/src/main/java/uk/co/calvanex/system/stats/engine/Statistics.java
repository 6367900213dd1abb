package uk.co.calvanex.system.stats.engine;

import java.io.PrintStream;

import uk.co.calvanex.util.DebugThread;

/**
 * Measure operation performance
 */
public class Statistics {

	/**
	 * static constants
	 */
	final static int N = 5;

	/**
	 * static data
	 */
	static Updater updater = new Updater();

	/**
	 * the buckets
	 */
	IRawStatistics[] buckets = new IRawStatistics[N];

	/**
	 * printing thread
	 */
	Thread printer;

	/**
	 * print stream
	 */
	PrintStream out;

	/**
	 * create this object
	 * 
	 * @param out
	 *            the print stream or null for no printing
	 */
	public Statistics(PrintStream out) {
		this.out = out;
		// Only the newest bucket is filled here. Older slots stay null until the updater shifts
		// them, and readers skip nulls.
		buckets[0] = new RawStatistics();
		if (out != null) {
			printer = new DebugThread(new Printer(), "Statistics");
			printer.setDaemon(true);
			printer.start();
		}
		// Once registered, this object is shifted every 60 seconds by the shared updater thread.
		updater.add(this);
	} // Statistics

	/**
	 * create this object with no printing
	 */
	public Statistics() {
		this(null);
	} // Statistics

	/**
	 * update the statistics
	 * 
	 * @param time
	 *            the time to update with
	 */
	public synchronized void update(long time) {
		buckets[0].update(time);
	} // update

	/**
	 * update the statistics
	 * 
	 * @param count
	 *            the count to update with
	 * @param sum
	 *            the sum to update with
	 * @param squares
	 *            the squares to update with
	 * @param maximum
	 *            the maximum to update with
	 */
	public synchronized void update(int count, double sum, double squares,
			double maximum) {
		buckets[0].update(count, sum, squares, maximum);
	} // update

	/**
	 * return the statistics
	 * 
	 * @return the statistics
	 */
	public IStatistics getStatistics() {
		return (new StatisticsImpl());
	} // getStatistics

	/**
	 * update all the statistics
	 */
	void update() {
		synchronized (this) {
			// Arraycopy treats the overlapping ranges as if copied through a temporary array, so
			// each bucket moves one slot older and slot N-1 drops out. With N = 5 the totals span
			// at most five minutes.
			System
					.arraycopy(buckets, 0, buckets, 1, buckets.length
							- 1);
			buckets[0] = new RawStatistics();
		}
		if (printer != null) {
			// This only wakes the printer if it is already waiting. The monitor must be held for
			// notifyAll.
			synchronized (printer) {
				printer.notifyAll();
			}
		}
	} // update

	/**
	 * print the statistics on each update
	 */
	class Printer implements Runnable {

		/**
		 * run
		 */
		public void run() {
			for (;;) {
				try {
					synchronized (printer) {
						printer.wait();
					}
					IStatistics stats = getStatistics();
					// Elapsed seconds over 60, so 298 s prints as 5.
					out.println("Statistics for last "
							+ (int) Math.rint(stats
									.getElapsed() / 60.0)
							+ " minutes");
					out.println("Number of operations:        "
							+ (int) stats
									.getTotalCount());
					out.println("Operations per second:       "
							+ Math.rint(stats
									.getCountPerSecond()
									* 100)
							/ 100);
					out.println("Total time taken:            "
							+ (int) Math.rint(stats.getTotalTime()));
					if (stats
							.getTotalCount() > 0) {
						// Seconds times 1000, so this line is in milliseconds.
						out
								.println("Average time per operation:  "
										+ (int) Math
												.rint(stats
														.getTimePerOperation()
														* 1000));
						out
								.println("Standard deviation of times: "
										+ (int) Math
												.rint(stats
														.getTimeStandardDeviation()
														* 1000));
					}
				} catch (InterruptedException exc) {
				}
			}
		} // run

	} // Printer

	/**
	 * constantly update statistics
	 */
	static class Updater implements Runnable {

		/**
		 * all statistics
		 */
		private volatile Statistics[] stats = new Statistics[0];

		/**
		 * create this object
		 */
		Updater() {
			Thread t = new DebugThread(this, "Statistics");
			// It runs as a daemon at top priority, so it never keeps the VM alive.
			t.setPriority(Thread.MAX_PRIORITY);
			t.setDaemon(true);
			t.start();
		} // Updater

		/**
		 * add statistics object
		 * 
		 * @param s
		 *            statistics object to add
		 */
		synchronized void add(Statistics s) {
			Statistics[] next = new Statistics[stats.length + 1];
			System.arraycopy(stats, 0, next, 0,
					stats.length);
			next[stats.length] = s;
			stats = next;
		} // add

		/**
		 * runnable
		 */
		public void run() {
			for (;;) {
				try {
					// One shift per minute. An interrupt only restarts the wait.
					Thread.sleep(60000);
					for (int i = 0; i < stats.length; i++) {
						stats[i].update();
					}
				} catch (InterruptedException exc) {
				}
			}
		} // run

	} // Updater

	/**
	 * Statistics implementation
	 */
	public class StatisticsImpl implements IStatistics {

		/**
		 * the accumulators
		 */
		private double count = 0;
		private double sum = 0;
		private double squares = 0;
		private double elapsed = 0;
		private double maximum = 0;

		/**
		 * create this object
		 */
		StatisticsImpl() {
			synchronized (Statistics.this) {
				long now = System.currentTimeMillis();
				for (int i = 0; i < buckets.length; i++) {
					IRawStatistics b = buckets[i];
					if (b != null) {
						count += b.getCount();
						sum += b.getSum();
						squares += b.getSquares();
						// Overwritten on each non-null bucket, so the last one, which is the
						// oldest, sets the span.
						elapsed = now - b.getStart();
						if (maximum < b.getMaximum()) {
							maximum = b.getMaximum();
						}
					}
				}
			}
		} // StatisticsImpl

		/**
		 * return elapsed time
		 * 
		 * @return elapsed time in seconds
		 */
		public double getElapsed() {
			return elapsed / 1000d;
		} // getElapsed

		/**
		 * return the total count
		 * 
		 * @return the total count of operations
		 */
		public double getTotalCount() {
			return count;
		} // getTotalCount

		/**
		 * return the count per second
		 * 
		 * @return the count per second
		 */
		public double getCountPerSecond() {
			return (elapsed == 0.0) ? 0.0 : count * 1000.0 / elapsed;
		} // getCountPerSecond

		/**
		 * return the total time taken
		 * 
		 * @return total time taken in seconds
		 */
		public double getTotalTime() {
			return sum / 1000.0;
		} // getTotalTime

		/**
		 * return the maximum time per operation
		 * 
		 * @return maximum time per operation in seconds
		 */
		public double getMaximumTimePerOperation() {
			return maximum / 1000d;
		} // getMaximumTimePerOperation

		/**
		 * return the average time per operation
		 * 
		 * @return average time per operation in seconds
		 */
		public double getTimePerOperation() {
			return (count == 0.0) ? 0.0 : (sum / (count * 1000.0));
		} // getTimePerOperation

		/**
		 * return the standard deviation of times
		 * 
		 * @return standard deviation of times in seconds
		 */
		public double getTimeStandardDeviation() {
			// Population deviation from E[x²] minus E[x]². Times of 100 and 300 ms give squares
			// 100000, sum 400 and count 2, so sqrt(50000 - 40000) = 100 ms, returned as 0.1 s.
			return (count == 0.0) ? 0.0 : Math.sqrt(squares / count - sum * sum
					/ (count * count)) / 1000;
		} // getTimeStandardDeviation

	} // StatisticsImpl

} // Statistics
