package com.lanbelor.xds.metadata;

/**
 * Registry status values used as query arguments.
 */
public class Identifier
{
	/** Every status a stored query can ask for: Approved and Deprecated */
	public static String[] Status_All = { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" };
}
