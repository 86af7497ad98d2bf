package com.lanbelor.adapter.forward;

/**
 * A forward error that carries its own error handling type.
 */
public class FwExceptionNonBlocking extends Exception {

	private final String errorType;

	public FwExceptionNonBlocking(String msg, String errorType) {
		super(msg);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
