package com.melvitro.forward.send;

import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.util.Util;

import config.AeDataMap;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * Sends the MPPS of an MPPS_FORWARD order, its data file, to the destination: by N-CREATE while
 * its status is IN PROGRESS, else by N-SET; its SOP instance UID names the MPPS.
 */
public class MppsSend extends ForwardAssoc {

	static final String MPPS = "1.2.840.10008.3.1.2.3.3";

	private final StoreForwardGroupCfg cfg;

	public MppsSend(StoreForwardGroupCfg cfg, ArchiveLogMessage log) throws Exception {
		super(log);
		this.cfg = cfg;
		socketFac = cfg.getDcmSrvSocketFac();
	}

	protected String[] abstractSyntaxes() {
		return new String[] { MPPS };
	}

	public void sendMppsOrder(ForwardObj obj) throws Exception {
		Dataset ds = new Util().byteAToDataset(obj.getDto().getDataFile());
		openForwardAssociation(AeDataMap.getAeData(obj.getDto().getDestination()), cfg.getConnectSettings(), obj, obj.getDto().getCalled());
		boolean create = "IN PROGRESS".equals(ds.getString(0x00400252));
		invoke(create ? Command.N_CREATE_RQ : Command.N_SET_RQ, MPPS, ds.getString(Tags.SOPInstanceUID), 0, ds);
	}
}
