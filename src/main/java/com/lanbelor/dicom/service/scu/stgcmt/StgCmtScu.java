package com.lanbelor.dicom.service.scu.stgcmt;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScp;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

/**
 * Asks a Storage Commitment SCP to commit SOP instances (N-ACTION); the SCP's report comes back
 * to the StgCmtScp of the calling AE.
 */
public class StgCmtScu
{
	private static final String WELL_KNOWN_INSTANCE = "1.2.840.10008.1.20.1.1";

	private ActiveAssociation assoc;

	public void open(AEDataBase ae, String callingAE, JallaTroSettings settings, DcmSrvSocketFac socketFactory) throws IOException
	{
		assoc = ActiveAssociation.request(socketFactory.createSocket(ae.getHost(), ae.getPort(), false, settings.getTimeout()),
				ae.getAETitle(), callingAE, new String[] { StgCmtScp.STORAGE_COMMITMENT });
	}

	/**
	 * @param actionInfo the transaction UID and the referenced SOP instances
	 * @throws DcmServiceException if the SCP answers with a status other than success
	 */
	public void sendStgCmt(Dataset actionInfo) throws IOException, DcmServiceException
	{
		Command rq = Command.newRequest(Command.N_ACTION_RQ, assoc.nextMessageID(), StgCmtScp.STORAGE_COMMITMENT, WELL_KNOWN_INSTANCE, true);
		rq.putUS(0x00001008, 1);
		int status = assoc.invoke(new Dimse(assoc.getPresContextID(StgCmtScp.STORAGE_COMMITMENT), rq, actionInfo)).getCommand().getStatus();
		if (status != 0)
			throw new DcmServiceException(status, "Storage commitment request failed");
	}

	public void closeAssoc() throws IOException
	{
		if (assoc != null)
			assoc.release();
		assoc = null;
	}
}
