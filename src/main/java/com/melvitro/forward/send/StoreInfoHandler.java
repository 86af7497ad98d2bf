package com.melvitro.forward.send;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;

import java.util.ArrayList;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * Tells of the instances a C-STORE order stored: startNotify hands their SOP instance UIDs to the
 * order and writes them to the group's log.
 */
public class StoreInfoHandler {

	private final ForwardObj obj;
	private final ArchiveLogMessage groupLog;
	private final ArrayList<String> instances = new ArrayList<>();

	public StoreInfoHandler(ForwardObj obj, ArchiveLogMessage groupLog) {
		this.obj = obj;
		this.groupLog = groupLog;
	}

	void stored(Dataset ds) {
		instances.add(ds.getString(Tags.SOPInstanceUID));
	}

	public void startNotify() {
		obj.setListInstances(instances);
		groupLog.addInfo("order " + obj.getDto().getPk() + " stored " + instances.size() + " instances: " + instances);
	}
}
