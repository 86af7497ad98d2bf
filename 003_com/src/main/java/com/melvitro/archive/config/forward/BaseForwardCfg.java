package com.melvitro.archive.config.forward;

/**
 * Configuration of a forward group.
 */
public class BaseForwardCfg {

	private final String groupName;

	public BaseForwardCfg(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
