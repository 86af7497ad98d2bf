package com.lanbelor.dicom.service.scp.stgcmt;

import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmHandler;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

/**
 * The SCU side of Storage Commitment Push Model that takes the SCP's reports: each N-EVENT-REPORT
 * goes to the listener and is answered with success, or the status of the listener's
 * DcmServiceException.
 */
public class StgCmtScp implements DcmHandler
{
	public static final String STORAGE_COMMITMENT = "1.2.840.10008.1.20.1";

	private final String deviceName;
	private StgCmtScpNEventListener listener;

	public StgCmtScp(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public void setNEventListener(StgCmtScpNEventListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean accepts(String calledAET, String callingAET, String abstractSyntax)
	{
		return STORAGE_COMMITMENT.equals(abstractSyntax);
	}

	@Override
	public Dimse execute(ActiveAssociation as, Dimse rq) throws IOException, DcmServiceException
	{
		if (rq.getCommand().getCommandField() != Command.N_EVENT_REPORT_RQ)
			throw new DcmServiceException(0x0211, "Unrecognized operation");
		Dimse rsp = rq.newResponse(0, null);
		SpiritLog log = new SpiritLog(new Action("StgCmt N-EVENT-REPORT"), rq.getDataset().getString(0x00081195), "StgCmtScp", deviceName);
		try
		{
			listener.stgCmtNEventReport(as, rq, rsp.getCommand(), rq.getDataset(), log);
		}
		finally
		{
			log.log();
		}
		return rsp;
	}
}
