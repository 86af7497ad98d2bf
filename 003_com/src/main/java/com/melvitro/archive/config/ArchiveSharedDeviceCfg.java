package com.melvitro.archive.config;

import com.melvitro.cfg.ConfigProps;

/**
 * Settings shared by the archive's devices.
 */
public class ArchiveSharedDeviceCfg {

	private static final ArchiveSharedDeviceCfg instance = new ArchiveSharedDeviceCfg();

	public static ArchiveSharedDeviceCfg getInstance() {
		return instance;
	}

	/**
	 * How often a failed forward order is retried (setting "ForwardManagerRetryCnt", default 3).
	 */
	public int getForwardManagerRetryCnt() {
		return ConfigProps.getInt("ForwardManagerRetryCnt", 3);
	}
}
