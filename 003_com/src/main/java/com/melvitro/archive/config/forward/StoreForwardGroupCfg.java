package com.melvitro.archive.config.forward;

/**
 * Configuration of a forward group that sends DICOM: the setting "StoreForwardGroup.&lt;name&gt;"
 * names such a group; its value tells whether a storage commitment releases the C-STORE
 * association.
 */
public class StoreForwardGroupCfg extends BaseForwardCfg {

	private final boolean releaseCStoreBySendingStgCmt;

	public StoreForwardGroupCfg(String groupName, boolean releaseCStoreBySendingStgCmt) {
		super(groupName);
		this.releaseCStoreBySendingStgCmt = releaseCStoreBySendingStgCmt;
	}

	public boolean isReleaseCStoreBySendingStgCmt() {
		return releaseCStoreBySendingStgCmt;
	}

	public Object getConnectSettings() {
		throw new UnsupportedOperationException("not yet: issue 12");
	}

	public Object getDcmSrvSocketFac() {
		throw new UnsupportedOperationException("not yet: issue 12");
	}
}
