package com.lanbelor.xds.query.stored.parameter;

/**
 * Entry UUID or unique id parameter: one quoted id or a list of ids.
 */
public class EntryId extends StoredQueryArgument
{
	public EntryId(String name, String id)
	{
		super(name, quote(id));
	}

	public EntryId(String name, String[] ids)
	{
		super(name, ids);
	}
}
