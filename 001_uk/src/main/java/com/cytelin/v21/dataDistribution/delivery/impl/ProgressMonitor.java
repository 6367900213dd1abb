package com.cytelin.v21.dataDistribution.delivery.impl;

/**
 * Represents the progress of an ongoing network activity (e.g. delivery or file
 * send).
 */
public class ProgressMonitor {

	/**
	 * Short description of task
	 */
	private final String description;

	/**
	 * Total amount to be worked on.
	 */
	private final long totalAmount;

	/**
	 * Amount completed.
	 */
	private volatile long currentAmount = 0;

	/**
	 * Create a new progress monitor
	 * 
	 * @param description
	 *            short description of task being worked on
	 * @param total
	 *            amount of work in the task
	 */
	public ProgressMonitor(final String description, final long total) {
		this.description = description;
		this.totalAmount = total;
	}

	/**
	 * currentAmount is volatile, so a reader on another thread, such as the JMX view, sees the
	 * latest value without locking.
	 */
	public long getCurrentAmount() {
		return currentAmount;
	}

	public void setCurrentAmount(long currentAmount) {
		this.currentAmount = currentAmount;
	}

	/**
	 * Gets a {@link String} representation of the percentage of work which is
	 * complete for the progress monitor.
	 * 
	 * @return a {@link String} containing the percentage
	 */
	@Override
	public String toString() {
		// A total of zero or less shows a raw count and avoids dividing by zero. Otherwise, for
		// example, 512 of 2048 gives "(25.0%)".
		if (totalAmount <= 0) {
			return description + " (" + currentAmount + "bytes)";
		}
		return description + " (" + (100.0 * (currentAmount) / totalAmount)
				+ "%)";
	}

}
