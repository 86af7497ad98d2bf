package com.melvitro.forward.send;

import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.util.Util;

import config.AeDataMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;

/**
 * Sends storage commitment results by N-EVENT-REPORT, taking the SCP role on its association: the
 * result of a request this archive took (CMT_SCP), or a result that another archive sent for a
 * forwarded request, back to its caller (CMT_FORW_ANSWER, M_CMT_FORW_ANSW).
 */
public class StgCmtScpReslutSend extends ForwardAssoc {

	private final ForwardObj obj;
	private Dataset report;

	public StgCmtScpReslutSend(ForwardObj obj, DcmSrvSocketFac socketFactory, ArchiveLogMessage log) throws Exception {
		super(log);
		this.obj = obj;
		socketFac = socketFactory;
	}

	protected String[] abstractSyntaxes() {
		return new String[] { StgCmtScuSend.STGCMT };
	}

	protected String[] scpRoles() {
		return abstractSyntaxes();
	}

	/**
	 * Merges into one report the results of all M_CMT_FORW_ANSW orders of the group for the
	 * order's patient UID, the id of the forwarded request.
	 * @return whether there is a result to send
	 */
	public boolean initMultiStgCmtOrder(ForwardOrderSender sender) throws Exception {
		try (DtoConnect c = new DtoConnect()) {
			c.create(1);
			try (PreparedStatement ps = c.getConnection().prepareStatement("SELECT data_file FROM forward_order WHERE forward_type = ? "
					+ "AND forward_group = ? AND pat_uid = ? AND active = 1 AND data_file IS NOT NULL")) {
				ps.setString(1, "M_CMT_FORW_ANSW");
				ps.setString(2, obj.getDto().getForwardGroup());
				ps.setString(3, obj.getDto().getPatUid());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Dataset ds = new Util().byteAToDataset(rs.getBytes(1));
						if (report == null) {
							report = new Dataset();
							report.putXX(0x00081195, ds.getString(0x00081195));
						}
						for (int tag : new int[] { 0x00081199, 0x00081198 }) {
							DcmElement seq = ds.get(tag);
							for (int i = 0; seq != null && i < seq.vm(null); i++) {
								String reason = seq.getItem(i).getString(0x00081197);
								addItem(tag, seq.getItem(i).getString(0x00081150), seq.getItem(i).getString(0x00081155),
										reason == null ? 0 : Integer.parseInt(reason));
							}
						}
					}
				}
			}
		}
		return report != null;
	}

	public void handleForwardedMultiStgCmtOrder(ForwardOrderSender sender) throws Exception {
		sendReport();
		sender.addCheckedMultiStgCmt(obj.getDto().getPatUid());
	}

	/**
	 * Answers the request in the order's data file: the SOP instances that the archive's file
	 * locations hold are committed, the others fail with reason 0112 (no such object instance).
	 */
	public void handleNormalOrder(StoreForwardGroupCfg cfg) throws Exception {
		Dataset rq = new Util().byteAToDataset(obj.getDto().getDataFile());
		report = new Dataset();
		report.putXX(0x00081195, rq.getString(0x00081195));
		DcmElement refs = rq.get(0x00081199);
		try (DtoConnect c = new DtoConnect()) {
			c.create(1);
			try (PreparedStatement ps = c.getConnection().prepareStatement("SELECT 1 FROM file_location WHERE sop_iuid = ?")) {
				for (int i = 0; refs != null && i < refs.vm(null); i++) {
					ps.setString(1, refs.getItem(i).getString(0x00081155));
					try (ResultSet rs = ps.executeQuery()) {
						boolean held = rs.next();
						addItem(held ? 0x00081199 : 0x00081198, refs.getItem(i).getString(0x00081150), refs.getItem(i).getString(0x00081155),
								held ? 0 : 0x0112);
					}
				}
			}
		}
		openForwardAssociation(AeDataMap.getAeData(obj.getDto().getDestination()), cfg.getConnectSettings(), obj, obj.getDto().getCalled());
		sendReport();
	}

	/**
	 * Sends the report in the order's data file as it is.
	 */
	public void handleForwardedOrder() throws Exception {
		report = new Util().byteAToDataset(obj.getDto().getDataFile());
		sendReport();
	}

	private void addItem(int tag, String cuid, String iuid, int reason) {
		DcmElement seq = report.get(tag) != null ? report.get(tag) : report.putSQ(tag);
		Dataset item = seq.addNewItem();
		item.putXX(0x00081150, cuid);
		item.putXX(0x00081155, iuid);
		if (reason != 0)
			item.putUS(0x00081197, reason);
	}

	private void sendReport() throws Exception {
		invoke(Command.N_EVENT_REPORT_RQ, StgCmtScuSend.STGCMT, StgCmtScuSend.STGCMT + ".1", report.get(0x00081198) == null ? 1 : 2, report);
	}
}
