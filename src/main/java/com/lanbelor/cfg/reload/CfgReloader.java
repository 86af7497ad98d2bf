package com.lanbelor.cfg.reload;

import com.lanbelor.cfg.reload.define.ReloadStatus;

/**
 * A part of the back end that re-reads its stored configuration on request.
 */
public interface CfgReloader
{
	ReloadStatus cfgReload();

	String getName();
}
