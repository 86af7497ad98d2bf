/*
 * One shared instance that returns a new random UUID on each call.
 */
package com.lanbelor.soap.util;

import java.util.UUID;

public class UUIDFactory {

	private static final UUIDFactory instance = new UUIDFactory();

	public static UUIDFactory getInstance() {
		return instance;
	}

	public UUID newUUID() {
		return UUID.randomUUID();
	}
}
