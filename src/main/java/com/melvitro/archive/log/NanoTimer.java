package com.melvitro.archive.log;

/**
 * Sums nanoseconds, either measured between start and stop or added directly.
 */
public class NanoTimer {

	protected long nanos = 0;
	protected long started = -1;

	public void start() {
		started = System.nanoTime();
	}

	public void stop() {
		if (started >= 0) {
			nanos += System.nanoTime() - started;
			started = -1;
		}
	}

	public long getMilliTime() {
		return nanos / 1000000L;
	}
}
