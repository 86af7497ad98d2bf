package com.melvitro.forward.main;

/**
 * Why a forward group counts as an error group: the retry count of its failed order.
 */
public class ErrorGroupInfo {

	private final Integer retry;

	public ErrorGroupInfo(Integer retry, long touchedTime) {
		this.retry = retry;
	}

	public Integer getRetry() {
		return retry;
	}
}
