package com.lanbelor.adapter.forward.proxy;

/**
 * Whether a forwarded request's reply is an error, and why.
 */
public class ProxyRspEvaluation {

	private final boolean error;
	private final String text;

	public ProxyRspEvaluation(boolean error, String text) {
		this.error = error;
		this.text = text;
	}

	public boolean isError() {
		return error;
	}

	public String toString() {
		return (error ? "ERROR: " : "OK: ") + text;
	}
}
