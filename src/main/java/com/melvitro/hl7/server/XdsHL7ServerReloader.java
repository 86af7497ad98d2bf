/*
 * Lets the configuration reload framework restart the HL7 server: cfgReload delegates to the
 * running service's reloadConfiguration and reports the outcome as a status.
 */
package com.melvitro.hl7.server;

import com.lanbelor.cfg.reload.CfgReloader;
import com.lanbelor.cfg.reload.define.ReloadStatus;

public class XdsHL7ServerReloader implements CfgReloader {

	@Override
	public ReloadStatus cfgReload() {
		try {
			System.out.println("XdsHL7ServerReloader.reloadConfiguration !!!!!!");
			XdsHL7ServerService.getInstance().reloadConfiguration();
			return ReloadStatus.SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including the one getInstance throws when no service is running,
			// becomes FAILED.
			return ReloadStatus.FAILED;
		}

	}

	@Override
	public String getName() {
		return "XdsHL7Server";
	}

}
