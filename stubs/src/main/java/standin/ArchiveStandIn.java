/*
 * Stand-in for a DICOM archive: a C-STORE SCP that keeps each instance it receives as <folder>/<SOP instance UID>.dcm,
 * and a Storage Commitment SCP that answers an N-ACTION with an N-EVENT-REPORT, sent on a new association to the
 * requesting AE (its address from the AE map), which commits the requested instances it holds and fails the others.
 * It accepts every abstract syntax, in implicit or explicit VR little endian.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmHandler;
import org.dcm4che.net.DcmServer;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class ArchiveStandIn implements DcmHandler
{
	private static final String STORAGE_COMMITMENT = "1.2.840.10008.1.20.1";

	private final String aeTitle;
	private final File folder;
	/** AE title to "host:port", where storage commitment reports go. */
	private final Map<String, String> aes;
	private DcmServer server;

	public ArchiveStandIn(String aeTitle, File folder, Map<String, String> aes)
	{
		this.aeTitle = aeTitle;
		this.folder = folder;
		this.aes = aes;
	}

	public ArchiveStandIn start(int port) throws IOException
	{
		folder.mkdirs();
		server = new DcmServer(new ServerSocket(port), this);
		server.start();
		return this;
	}

	public void stop() throws IOException
	{
		server.stop();
	}

	@Override
	public boolean accepts(String calledAET, String callingAET, String abstractSyntax)
	{
		return true;
	}

	@Override
	public Dimse execute(ActiveAssociation as, Dimse rq) throws IOException, DcmServiceException
	{
		Dataset ds = rq.getDataset();
		switch (rq.getCommand().getCommandField())
		{
			case Command.C_STORE_RQ:
				ds.setFileMetaInfo(DcmObjectFactory.getInstance().newFileMetaInfo(ds, "1.2.840.10008.1.2"));
				try (OutputStream out = new FileOutputStream(new File(folder, ds.getString(0x00080018) + ".dcm")))
				{
					ds.writeFile(out, DcmEncodeParam.valueOf("1.2.840.10008.1.2"));
				}
				return rq.newResponse(0, null);
			case Command.N_ACTION_RQ:
				String callingAET = as.getCallingAET();
				new Thread(() -> report(callingAET, ds)).start();
				return rq.newResponse(0, null);
			default:
				throw new DcmServiceException(0x0211, "Unrecognized operation");
		}
	}

	/**
	 * Sends the storage commitment report (event type 1 if all were committed, else 2).
	 */
	private void report(String callingAET, Dataset action)
	{
		Dataset report = new Dataset();
		report.putXX(0x00081195, action.getString(0x00081195));
		DcmElement requested = action.get(0x00081199);
		DcmElement committed = null;
		DcmElement failed = null;
		for (int i = 0; requested != null && i < requested.vm(null); i++)
		{
			String iuid = requested.getItem(i).getString(0x00081155);
			boolean held = new File(folder, iuid + ".dcm").exists();
			DcmElement sequence = held ? committed : failed;
			if (sequence == null)
				sequence = report.putSQ(held ? 0x00081199 : 0x00081198);
			Dataset item = sequence.addNewItem();
			item.putXX(0x00081150, requested.getItem(i).getString(0x00081150));
			item.putXX(0x00081155, iuid);
			if (held)
				committed = sequence;
			else
			{
				item.putUS(0x00081197, 0x0112);
				failed = sequence;
			}
		}
		String[] address = aes.getOrDefault(callingAET, ":").split(":");
		try
		{
			ActiveAssociation as = ActiveAssociation.request(new Socket(address[0], Integer.parseInt(address[1])), callingAET, aeTitle,
					new String[] { STORAGE_COMMITMENT }, STORAGE_COMMITMENT);
			try
			{
				Command rq = Command.newRequest(Command.N_EVENT_REPORT_RQ, as.nextMessageID(), STORAGE_COMMITMENT, STORAGE_COMMITMENT + ".1", true);
				rq.putUS(0x00001002, failed == null ? 1 : 2);
				as.invoke(new Dimse(as.getPresContextID(STORAGE_COMMITMENT), rq, report));
			}
			finally
			{
				as.release();
			}
		}
		catch (IOException | RuntimeException e)
		{
			System.err.println("Storage commitment report to " + callingAET + " failed: " + e);
		}
	}

	/**
	 * Arguments: port, folder, AE title, then AE title=host:port of each AE to send reports to.
	 */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> aes = new HashMap<String, String>();
		for (int i = 3; i < args.length; i++)
			aes.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		new ArchiveStandIn(args[2], new File(args[1]), aes).start(Integer.parseInt(args[0]));
		System.out.println("Archive stand-in " + args[2] + " listening on port " + args[0] + ", storing into " + args[1]);
		Thread.currentThread().join();
	}
}
