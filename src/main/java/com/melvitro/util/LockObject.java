package com.melvitro.util;

/**
 * Lets one thread wait until another releases it. A release that comes before the wait is kept,
 * so the wait then returns at once.
 */
public class LockObject {

	private final String name;
	private boolean released = false;

	public LockObject(String name) {
		this.name = name;
	}

	public synchronized void lockAndWait() throws InterruptedException {
		while (!released)
			wait();
		released = false;
	}

	public synchronized void releaseLock() {
		released = true;
		notifyAll();
	}

	public String toString() {
		return name;
	}
}
