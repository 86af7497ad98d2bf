/*
 * Stand-in for a DICOM archive: a C-STORE SCP that keeps each instance it receives as <folder>/<SOP instance UID>.dcm,
 * and a Storage Commitment SCP that answers an N-ACTION with an N-EVENT-REPORT, sent on a new association to the
 * requesting AE (its address from the AE map), which commits the requested instances it holds and fails the others.
 * It keeps every N-ACTION, N-CREATE (MPPS, instance availability notification), N-SET and N-EVENT-REPORT it takes
 * as <folder>/<command>.<name>.dcm, named by the transaction UID of its data set, else by its SOP instance UID, else by
 * its study UID, and answers them with success. Over HTTP it takes DICOM files POSTed to any path, kept as
 * <folder>/http/<SOP instance UID>.dcm. It accepts every abstract syntax, in implicit or explicit VR little endian.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.data.FileMetaInfo;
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
	private HttpServer http;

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

	public ArchiveStandIn startHttp(int port) throws IOException
	{
		new File(folder, "http").mkdirs();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			int status = 200;
			try
			{
				Dataset ds = new Dataset();
				ds.readFile(new ByteArrayInputStream(body), FileFormat.DICOM_FILE, -1);
				Files.write(new File(folder, "http/" + ds.getString(0x00080018) + ".dcm").toPath(), body);
			}
			catch (IOException | RuntimeException e)
			{
				status = 400;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		http.start();
		return this;
	}

	public void stop() throws IOException
	{
		server.stop();
		if (http != null)
			http.stop(0);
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
				keep("N-ACTION", rq);
				String callingAET = as.getCallingAET();
				new Thread(() -> report(callingAET, ds)).start();
				return rq.newResponse(0, null);
			case Command.N_CREATE_RQ:
				keep("N-CREATE", rq);
				return rq.newResponse(0, null);
			case Command.N_SET_RQ:
				keep("N-SET", rq);
				return rq.newResponse(0, null);
			case Command.N_EVENT_REPORT_RQ:
				keep("N-EVENT-REPORT", rq);
				return rq.newResponse(0, null);
			default:
				throw new DcmServiceException(0x0211, "Unrecognized operation");
		}
	}

	private void keep(String command, Dimse rq) throws IOException
	{
		Dataset ds = rq.getDataset();
		Command cmd = rq.getCommand();
		String cuid = cmd.getString(cmd.get(0x00000002) != null ? 0x00000002 : 0x00000003);
		String iuid = cmd.getString(cmd.get(0x00001000) != null ? 0x00001000 : 0x00001001);
		String name = ds.getString(0x00081195) != null ? ds.getString(0x00081195) : iuid != null ? iuid : ds.getString(0x0020000D);
		FileMetaInfo fmi = DcmObjectFactory.getInstance().newFileMetaInfo(ds, "1.2.840.10008.1.2");
		fmi.putXX(0x00020002, cuid);
		fmi.putXX(0x00020003, iuid == null ? name : iuid);
		ds.setFileMetaInfo(fmi);
		try (OutputStream out = new FileOutputStream(new File(folder, command + "." + name + ".dcm")))
		{
			ds.writeFile(out, DcmEncodeParam.valueOf("1.2.840.10008.1.2"));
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
		for (int i = 0; requested != null && i < requested.vm(null); i++)
		{
			String iuid = requested.getItem(i).getString(0x00081155);
			boolean held = new File(folder, iuid + ".dcm").exists();
			int tag = held ? 0x00081199 : 0x00081198;
			Dataset item = (report.get(tag) != null ? report.get(tag) : report.putSQ(tag)).addNewItem();
			item.putXX(0x00081150, requested.getItem(i).getString(0x00081150));
			item.putXX(0x00081155, iuid);
			if (!held)
				item.putUS(0x00081197, 0x0112);
		}
		String[] address = aes.getOrDefault(callingAET, ":").split(":");
		try
		{
			ActiveAssociation as = ActiveAssociation.request(new Socket(address[0], Integer.parseInt(address[1])), callingAET, aeTitle,
					new String[] { STORAGE_COMMITMENT }, STORAGE_COMMITMENT);
			try
			{
				Command rq = Command.newRequest(Command.N_EVENT_REPORT_RQ, as.nextMessageID(), STORAGE_COMMITMENT, STORAGE_COMMITMENT + ".1", true);
				rq.putUS(0x00001002, report.get(0x00081198) == null ? 1 : 2);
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
	 * Arguments: port, folder, AE title, then AE title=host:port of each AE to send reports to, and
	 * http=port to take HTTP uploads.
	 */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> aes = new HashMap<String, String>();
		for (int i = 3; i < args.length; i++)
			aes.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		String http = aes.remove("http");
		ArchiveStandIn archive = new ArchiveStandIn(args[2], new File(args[1]), aes).start(Integer.parseInt(args[0]));
		if (http != null)
			archive.startHttp(Integer.parseInt(http));
		System.out.println("Archive stand-in " + args[2] + " listening on port " + args[0] + ", storing into " + args[1]);
		Thread.currentThread().join();
	}
}
