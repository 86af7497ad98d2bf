package com.melvitro.archive.log;

/**
 * A timer that is asked for does not exist.
 */
public class TimerException extends Exception {

	public TimerException(String msg) {
		super(msg);
	}
}
