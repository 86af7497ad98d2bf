/*
 * Holds the name of a forward group, fixed at construction.
 */
package com.melvitro.archive.config.forward;

public class BaseForwardCfg {

	private final String groupName;

	public BaseForwardCfg(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
