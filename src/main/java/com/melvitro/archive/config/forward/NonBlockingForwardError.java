package com.melvitro.archive.config.forward;

/**
 * An error text that, found in an order's error, gives the order its own error handling type.
 */
public class NonBlockingForwardError {

	private final String nonBlockingErrorTxt;
	private final String errorHandlingType;

	public NonBlockingForwardError(String nonBlockingErrorTxt, String errorHandlingType) {
		this.nonBlockingErrorTxt = nonBlockingErrorTxt;
		this.errorHandlingType = errorHandlingType;
	}

	public String getNonBlockingErrorTxt() {
		return nonBlockingErrorTxt;
	}

	public String getErrorHandlingType() {
		return errorHandlingType;
	}

	public String toString() {
		return "'" + nonBlockingErrorTxt + "' -> " + errorHandlingType;
	}
}
