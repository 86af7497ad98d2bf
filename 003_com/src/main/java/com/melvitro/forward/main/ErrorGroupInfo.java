package com.melvitro.forward.main;

/**
 * Why a forward group counts as an error group: the retry count of its failed order and when that
 * order failed.
 */
public class ErrorGroupInfo {

	private final Integer retry;
	private final long touchedTime;

	public ErrorGroupInfo(Integer retry, long touchedTime) {
		this.retry = retry;
		this.touchedTime = touchedTime;
	}

	public Integer getRetry() {
		return retry;
	}

	public long getTouchedTime() {
		return touchedTime;
	}
}
