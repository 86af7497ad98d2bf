/*
 * Keeps named, insertion-ordered timers, each holding a run count and total nanoseconds.
 * startTimer/stopTimer time a run and create the timer on first use. switchLastNanoTimer moves the
 * latest run from one name to another, and setNanoTimerMapToTransactionTimer copies the totals
 * into a TransactionTimer tree. Every map method is synchronized on the map.
 */
package com.melvitro.archive.log;

import com.melvitro.archive.log.transaction.TransactionTimer;

import java.util.LinkedHashMap;

/**
 * Named timers of a forward group, each counting its runs and summing their time.
 */
public class NanoTimerMap {

	private final LinkedHashMap<String, NanoTimerForMap> map = new LinkedHashMap<>();

	/**
	 * A timer of the map: time and count of the runs under one name.
	 */
	public class NanoTimerForMap extends NanoTimer {

		private String name;
		/**
		 * When true, stop() leaves the count alone and the caller counts runs through
		 * increaseCount().
		 */
		private final boolean counting;
		private int count = 0;
		/**
		 * Time of the latest run, read by switchLastNanoTimer to move exactly that run.
		 */
		private long lastNanos = 0;

		/**
		 * An inner class, so it is built through a map instance, as in map.new
		 * NanoTimerForMap(...).
		 */
		public NanoTimerForMap(String name, boolean start, boolean counting) {
			this.name = name;
			this.counting = counting;
			if (start)
				start();
		}

		public void increaseCount() {
			count++;
		}

		public void increaseNanoTime(long n) {
			nanos += n;
			lastNanos = n;
		}

		public void stop() {
			long before = nanos;
			super.stop();
			// Measured as the change in the total, so a stop without a running start gives
			// lastNanos 0.
			lastNanos = nanos - before;
			if (!counting)
				count++;
		}

		public String toString() {
			return name + " : " + count + " x, " + getMilliTime() + ".ms";
		}
	}

	public synchronized boolean nanoTimerExists(String name) {
		return map.containsKey(name);
	}

	public synchronized NanoTimerForMap getNanoTimer(String name) {
		return map.get(name);
	}

	public synchronized void renameNanoTimer(String from, String to) throws TimerException {
		NanoTimerForMap t = map.remove(from);
		if (t == null)
			throw new TimerException("no timer :" + from);
		t.name = to;
		map.put(to, t);
	}

	public synchronized void addTimer(String name, NanoTimerForMap t) {
		map.put(name, t);
	}

	public synchronized void startTimer(String name, boolean counting) {
		NanoTimerForMap t = map.get(name);
		if (t == null) {
			// Created unstarted and started just below, so first use and later use time the same
			// way.
			t = new NanoTimerForMap(name, false, counting);
			map.put(name, t);
		}
		t.start();
	}

	public synchronized void stopTimer(String name) {
		NanoTimerForMap t = map.get(name);
		if (t != null)
			t.stop();
	}

	/**
	 * Moves the last run counted under one name to another.
	 */
	public synchronized void switchLastNanoTimer(String from, String to) throws TimerException {
		NanoTimerForMap f = getNanoTimer(from);
		if (f == null)
			throw new TimerException("no timer :" + from);
		NanoTimerForMap t = map.get(to);
		if (t == null) {
			t = new NanoTimerForMap(to, false, true);
			map.put(to, t);
		}
		// Example: "send" with count 3 and last run 2 ms becomes count 2, while the target gains
		// count 1 and 2 ms.
		f.count--;
		f.nanos -= f.lastNanos;
		t.increaseCount();
		t.increaseNanoTime(f.lastNanos);
		// A timer whose runs have all been moved away is dropped from the map.
		if (f.count <= 0)
			map.remove(from);
	}

	public synchronized void setNanoTimerMapToTransactionTimer(TransactionTimer tt) {
		for (NanoTimerForMap t : map.values())
			tt.addChild(t.toString()).setMilliTime(t.getMilliTime());
	}
}
