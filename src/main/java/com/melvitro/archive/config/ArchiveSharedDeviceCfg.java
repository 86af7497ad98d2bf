/*
 * Reads settings shared by the archive's devices from system properties through a single instance.
 */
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

	public int getForwardManagerRetryCnt() {
		// The value is read on each call, so a changed property applies at once; without it the
		// default is 3.
		return ConfigProps.getInt("ForwardManagerRetryCnt", 3);
	}
}
