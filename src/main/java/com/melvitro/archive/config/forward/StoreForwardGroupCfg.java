package com.melvitro.archive.config.forward;

import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

/**
 * Configuration of a forward group that sends DICOM: the setting "StoreForwardGroup.&lt;name&gt;"
 * names such a group; its value tells whether a storage commitment releases the C-STORE
 * association.
 */
public class StoreForwardGroupCfg extends BaseForwardCfg {

	private final boolean releaseCStoreBySendingStgCmt;
	private final JallaTroSettings connectSettings = new JallaTroSettings();
	private final DcmSrvSocketFac socketFac = new DcmSrvSocketFac();

	public StoreForwardGroupCfg(String groupName, boolean releaseCStoreBySendingStgCmt) {
		super(groupName);
		this.releaseCStoreBySendingStgCmt = releaseCStoreBySendingStgCmt;
	}

	public boolean isReleaseCStoreBySendingStgCmt() {
		return releaseCStoreBySendingStgCmt;
	}

	public JallaTroSettings getConnectSettings() {
		return connectSettings;
	}

	public DcmSrvSocketFac getDcmSrvSocketFac() {
		return socketFac;
	}
}
