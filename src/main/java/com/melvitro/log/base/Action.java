package com.melvitro.log.base;

/**
 * The action a log entry records, e.g. "Start StgCmtService".
 */
public class Action
{
	private final String name;

	public Action(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
