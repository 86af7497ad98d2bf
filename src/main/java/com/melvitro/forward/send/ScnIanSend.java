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
 * Sends instance availability notifications to the destination by N-CREATE, on an association
 * that it closes itself.
 */
public class ScnIanSend extends ForwardAssoc {

	static final String IAN = "1.2.840.10008.5.1.4.33";

	private final StoreForwardGroupCfg cfg;

	public ScnIanSend(StoreForwardGroupCfg cfg, ArchiveLogMessage log) throws Exception {
		super(log);
		this.cfg = cfg;
		socketFac = cfg.getDcmSrvSocketFac();
	}

	protected String[] abstractSyntaxes() {
		return new String[] { IAN };
	}

	/**
	 * Notifies that the instance of the dataset is available at retrieveAet.
	 * @param availability the instance availability, ONLINE when null
	 * @param retrieveLocationUid the retrieve location UID, left out when null
	 */
	public void sendScnIan(Dataset ds, ForwardObj obj, String calling, String retrieveAet, String availability, String retrieveLocationUid) throws Exception {
		Dataset ian = new Dataset();
		ian.putSQ(Tags.ReferencedPerformedProcedureStepSequence);
		Dataset series = ian.putSQ(Tags.ReferencedSeriesSequence).addNewItem();
		Dataset sop = series.putSQ(Tags.ReferencedSOPSequence).addNewItem();
		sop.putXX(Tags.RetrieveAETitle, retrieveAet);
		sop.putXX(0x00080056, availability == null ? "ONLINE" : availability);
		sop.putXX(Tags.ReferencedSOPClassUID, ds.getString(Tags.SOPClassUID));
		sop.putXX(Tags.ReferencedSOPInstanceUID, ds.getString(Tags.SOPInstanceUID));
		if (retrieveLocationUid != null)
			sop.putXX(Tags.RetrieveLocationUID, retrieveLocationUid);
		series.putXX(Tags.SeriesInstanceUID, ds.getString(Tags.SeriesInstanceUID));
		ian.putXX(Tags.StudyInstanceUID, ds.getString(Tags.StudyInstanceUID));
		send(ian, obj, calling);
	}

	/**
	 * Forwards the order's data file, a notification, as it is.
	 */
	public void sendScnIanOrder(ForwardObj obj) throws Exception {
		send(new Util().byteAToDataset(obj.getDto().getDataFile()), obj, obj.getDto().getCalled());
	}

	private void send(Dataset ian, ForwardObj obj, String calling) throws Exception {
		try {
			openForwardAssociation(AeDataMap.getAeData(obj.getDto().getDestination()), cfg.getConnectSettings(), obj, calling);
			invoke(Command.N_CREATE_RQ, IAN, null, 0, ian);
		} finally {
			closeAssoc();
		}
	}
}
