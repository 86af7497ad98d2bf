/*
 * Reads every file as a DICOM dataset, then opens one association that proposes each distinct SOP
 * class found. It then sends each dataset as a C-STORE in file order and logs its status. The
 * transcript is written with FileWriter in the working directory, which truncates any earlier one.
 * Because all files are read before connecting, an unreadable file aborts the send before any
 * association exists.
 */
package com.lanbelor.exchange.in.dicom.cstore;

import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Dimse;

/**
 * Sends DICOM files to a C-STORE SCP over one association; the transcript of each send replaces
 * ./cstore.log.
 */
public class DicomSend
{
	private static final int TIMEOUT = 10000;

	private final String host;
	private final int port;
	private final String calledAE;
	private final String callingAE;
	private final boolean tls;

	public DicomSend(String host, int port, String calledAE, String callingAE, boolean tls)
	{
		this.host = host;
		this.port = port;
		this.calledAE = calledAE;
		this.callingAE = callingAE;
		this.tls = tls;
	}

	/**
	 * @throws IOException when the files cannot be read or the association fails; the error is
	 *         logged first
	 */
	public void send(File[] files) throws InterruptedException, IOException, GeneralSecurityException
	{
		try (PrintWriter log = new PrintWriter(new FileWriter("cstore.log")))
		{
			log.println("C-STORE from " + callingAE + " to " + calledAE + "@" + host + ":" + port + (tls ? " (TLS)" : ""));
			try
			{
				Dataset[] datasets = new Dataset[files.length];
				// The LinkedHashSet keeps the proposed SOP classes distinct and in first-seen
				// order: three CT images and one MR image propose two classes.
				Set<String> sopClasses = new LinkedHashSet<String>();
				for (int i = 0; i < files.length; i++)
				{
					datasets[i] = new Dataset();
					try (InputStream in = new FileInputStream(files[i]))
					{
						datasets[i].readFile(in, FileFormat.DICOM_FILE, -1);
					}
					sopClasses.add(datasets[i].getString(Tags.SOPClassUID));
				}
				// The tls flag chooses a plain or a TLS socket, and the same 10000 ms timeout
				// bounds both the connect and each read.
				ActiveAssociation as = ActiveAssociation.request(new DcmSrvSocketFac().createSocket(host, port, tls, TIMEOUT),
						calledAE, callingAE, sopClasses.toArray(new String[0]));
				log.println("Association accepted");
				try
				{
					for (int i = 0; i < files.length; i++)
					{
						String cuid = datasets[i].getString(Tags.SOPClassUID);
						String iuid = datasets[i].getString(Tags.SOPInstanceUID);
						Command rq = Command.newRequest(Command.C_STORE_RQ, as.nextMessageID(), cuid, iuid, true);
						// A non-zero status does not stop the loop: it is logged in hex, and the
						// next file is sent.
						int status = as.invoke(new Dimse(as.getPresContextID(cuid), rq, datasets[i])).getCommand().getStatus();
						log.println(files[i] + ": SOP instance " + iuid + (status == 0 ? " stored" : String.format(" failed, status %04X", status)));
					}
				}
				finally
				{
					// The release is in finally, so a failed C-STORE still ends the association
					// before the error reaches the catch below.
					as.release();
				}
				log.println("Association released");
			}
			catch (IOException e)
			{
				log.println("Error: " + e);
				// Only IOExceptions are logged here before being rethrown; the try-with-resources
				// closes the transcript file in every case.
				throw e;
			}
		}
	}
}
