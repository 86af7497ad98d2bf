package com.melvitro.log.base;

/**
 * The action a log message is written for.
 */
public class Action {

	private final String name;

	public Action(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
