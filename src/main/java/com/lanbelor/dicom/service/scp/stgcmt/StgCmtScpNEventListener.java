package com.lanbelor.dicom.service.scp.stgcmt;

import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

/**
 * Receives the storage commitment reports (N-EVENT-REPORT) that reach a StgCmtScp.
 */
public interface StgCmtScpNEventListener
{
	/**
	 * @param rspCmd the response that will be sent
	 * @param ds the event information: transaction UID, committed and failed SOP instances
	 */
	void stgCmtNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log) throws IOException, DcmServiceException;
}
