/*
 * Measures time spent in named sections and logs it. push starts this thread's Timer for the named
 * Clock and puts it on a per-thread stack. split or pop() logs the time since the last start or
 * split and adds it to the Clock's shared total. pop(int) also records a number of transactions
 * and logs the rate in transactions per second. Calls to push and pop must be balanced on each
 * thread.
 */
package uk.co.calvanex.tools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TransStopWatch {
	
	/**
	 * One Clock per name, shared by all threads; it is created when first asked for, under
	 * getClock's lock.
	 */
	private static Map clocks = new HashMap();
	private static ThreadStack context = new ThreadStack();

	public static void push(String name) {
		Timer t = getClock(name).getTimer();
		context.push(t);
		t.start();
	}
	
	/**
	 * Takes the top Timer off this thread's stack. If the stack is empty, LinkedList throws
	 * NoSuchElementException.
	 */
	public static void pop() {
		Timer t = context.pop();
		t.split(); // pop same as split
		t.clock.release();
	}

	public static void pop(int trans) {
		Timer t = context.pop();
		t.pop(trans);
	}
	
	public static void split() {
		context.peek().split();
	}

	private static synchronized Clock getClock(String name) {
		Clock c = (Clock)clocks.get(name);
		if (c==null) {
			c = new Clock(name);
			clocks.put(name, c);
		}
		return c;
	}
	
	private static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Times are in milliseconds, and dividing by 1000 gives seconds.
	 */
	private static int getMultiplier() {
		return 1000;
	}

	private static class ThreadStack {
		/**
		 * The list is static and thread-local, so each thread has one stack no matter how many
		 * ThreadStack objects exist.
		 */
		private static ThreadLocal tl = new ThreadLocal() {
			public Object initialValue() { 
				return new LinkedList();
			}
		};

		public void push(Timer t) {
			LinkedList ll = (LinkedList)tl.get();
			ll.addLast(t);
		}

		public Timer pop() {
			LinkedList ll = (LinkedList)tl.get();
			return (Timer)ll.removeLast();
		}

		public Timer peek() {
			LinkedList ll = (LinkedList)tl.get();
			return (Timer)ll.getLast();
		}
	}

	/**
	 * Each Clock has one Timer per thread. Pushing the same name twice on one thread therefore
	 * pushes the same object twice, and the inner start resets its start time.
	 */
	public static class Timer {
		private long lastStartTime;
		private Clock clock;

		public Timer(Clock clock) {
			this.clock = clock;
		}

		public void start() {
			lastStartTime = TransStopWatch.currentTime();
			clock.push();
		}

		/**
		 * For example, 1500 ms gives "Processing time: 1.5s". The total adds together the splits
		 * of every thread using this clock.
		 */
		public void split() {
			long now = TransStopWatch.currentTime();
			long difference = now-lastStartTime;
			lastStartTime=now;
			long totalTime = clock.add(difference);
			if (clock.log.isLogInfoEnabled()) {
				clock.log.logInfo("Processing time: "+((float)difference)/TransStopWatch.getMultiplier()+"s (total "+((float)totalTime)/TransStopWatch.getMultiplier()+"s)");
			}
		}

		/**
		 * For example, 1 transaction in 4 ms gives 1/0.004 = 250 tps. A difference of 0 ms gives
		 * Infinity, because this is float division.
		 */
		public void pop(int trans) {
			long now = TransStopWatch.currentTime();
			long difference = now-lastStartTime;
			lastStartTime=now;
			long totalTime = clock.pop(trans);
			if (clock.log.isLogInfoEnabled()) {
				float rate = trans/((float)difference/TransStopWatch.getMultiplier());
				float totalRate = clock.transactions/((float)totalTime/TransStopWatch.getMultiplier());
				clock.log.logInfo("Processing rate: "+rate+"tps (total "+totalRate+"tps)");
			}
		}
	}

	public static class Clock {
		private ILogHandler log;
		private long totalTime = 0;
		private int transactions = 0;
		private int currentTimers;
		/**
		 * Set when the count of active timers rises from 0, and moved forward by each pop(int).
		 */
		private long lastStartTime;
		private ThreadLocal timer = new ThreadLocal() {
			public Object initialValue() { 
					return new Timer(Clock.this);
			}
		};

		public Clock(String name) {
			log = IDebug.debug.getLogHandler("StopWatch."+name);
		}

		public synchronized long add(long time) {
			return totalTime+=time;
		}
		
		public synchronized void push() {
			if (currentTimers==0) lastStartTime = TransStopWatch.currentTime();
			currentTimers++;
		}

		private synchronized void release() {
			currentTimers--;
		}

		/**
		 * Adds the wall time since the last pop, or since the clock became active. Overlapping
		 * timers on several threads therefore add each interval only once.
		 */
		public synchronized long pop(int trans) {
			currentTimers--;
			transactions+=trans;
			long currentTime = TransStopWatch.currentTime();
			long difference = currentTime-lastStartTime;
			totalTime+=difference;
			lastStartTime=currentTime;
			return totalTime;
		}

		public Timer getTimer() {
			return (Timer)timer.get();
		}
	}

	/**
	 * Runs five threads, each doing 10000 nested push/pop(1) cycles of "Stt" inside an outer
	 * "TTT". It then prints the total elapsed milliseconds.
	 */
	public static class Test {
		public static void main(String[] args) throws InterruptedException {
			long startTime = currentTime();
			TestThread tt1 = new TestThread();
			tt1.limit=10000;
			tt1.start();
			TestThread tt2 = new TestThread();
			tt2.limit=10000;
			tt2.start();
			TestThread tt3 = new TestThread();
			tt3.limit=10000;
			tt3.start();
			TestThread tt4 = new TestThread();
			tt4.limit=10000;
			tt4.start();
			TestThread tt5 = new TestThread();
			tt5.limit=10000;
			tt5.start();
			tt1.join();
			tt2.join();
			tt3.join();
			tt4.join();
			tt5.join();
			System.err.println(TransStopWatch.currentTime()-startTime);
		}

		public static class TestThread extends Thread {
			int limit;

			public void run() {
				push("TTT");
				for (int i=0; i<limit; i++) {
					push("Stt");
					pop(1);
				}
				pop(10000);
			}
		}
	}
	
}
