package com.lanbelor.xds.query;

/**
 * Reference to a registry object, as returned by an "ObjectRef" query.
 */
public class ObjectRef
{
	private final String uuid;
	private final String home;

	public ObjectRef(String uuid, String home)
	{
		this.uuid = uuid;
		this.home = home;
	}

	public String getUUID()
	{
		return uuid;
	}

	/**
	 * @return the home community id, or null
	 */
	public String getHome()
	{
		return home;
	}
}
