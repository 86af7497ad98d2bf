// Stand-in for dcm4che 1.x's org.dcm4che.net.ActiveAssociation: an open DICOM association over a socket (PS3.8 upper layer),
// which carries DIMSE messages in P-DATA: the command in implicit VR little endian, the data set in the negotiated transfer syntax.
package org.dcm4che.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;

/**
 * Unlike dcm4che 1.x, where ActiveAssociation is an interface made through AssociationFactory and
 * a started reader thread delivers incoming messages, this stub is a class opened by its static
 * request and accept methods, and each read blocks the calling thread.
 */
public class ActiveAssociation implements Closeable
{
	/**
	 * Only implicit and explicit VR little endian are proposed or accepted in this stub, whereas
	 * dcm4che negotiates the transfer syntaxes the application sets up.
	 */
	private static final List<String> TRANSFER_SYNTAXES = List.of("1.2.840.10008.1.2", "1.2.840.10008.1.2.1");
	private static final String APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
	private static final String IMPLEMENTATION_CLASS_UID = "2.25.326073907819257979378416413392870647601";
	/**
	 * The maximum PDU length offered is fixed here, while dcm4che takes it from the association
	 * request settings.
	 */
	private static final int MAX_PDU = 16384;

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private String calledAET;
	private String callingAET;
	/** Accepted presentation contexts: id to abstract syntax and transfer syntax. */
	private final Map<Integer, String[]> contexts = new TreeMap<>();
	private int peerMaxPdu;
	private int pduType;
	private int messageID;

	private ActiveAssociation(Socket socket) throws IOException
	{
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/**
	 * Opens an association on the socket, proposing each abstract syntax with implicit and explicit
	 * VR little endian; for those in scpRole this side proposes the SCP role.
	 *
	 * @throws IOException when the peer rejects or aborts the association; the socket is closed
	 */
	public static ActiveAssociation request(Socket socket, String calledAET, String callingAET, String[] abstractSyntaxes,
			String... scpRole) throws IOException
	{
		ActiveAssociation as = new ActiveAssociation(socket);
		try
		{
			as.calledAET = calledAET;
			as.callingAET = callingAET;
			ByteArrayOutputStream items = new ByteArrayOutputStream();
			ByteArrayOutputStream roles = new ByteArrayOutputStream();
			for (int i = 0; i < abstractSyntaxes.length; i++)
			{
				ByteArrayOutputStream pc = new ByteArrayOutputStream();
				pc.write(new byte[] { (byte) (2 * i + 1), 0, 0, 0 });
				item(pc, 0x30, ascii(abstractSyntaxes[i]));
				for (String ts : TRANSFER_SYNTAXES)
					item(pc, 0x40, ascii(ts));
				item(items, 0x20, pc.toByteArray());
				as.contexts.put(2 * i + 1, new String[] { abstractSyntaxes[i], null });
			}
			for (String uid : scpRole)
			{
				byte[] value = ascii(uid);
				item(roles, 0x54, ByteBuffer.allocate(value.length + 4).putShort((short) value.length).put(value).put((byte) 0).put((byte) 1).array());
			}
			as.writeAssociate(0x01, items, roles);
			ByteBuffer pdu = ByteBuffer.wrap(as.readPdu());
			if (as.pduType == 0x03)
				throw new IOException("Association rejected: result " + pdu.get(1) + ", source " + pdu.get(2) + ", reason " + pdu.get(3));
			if (as.pduType != 0x02)
				throw new IOException("Association not accepted, PDU type " + as.pduType);
			for (int i = 68; i < pdu.limit(); i += 4 + (pdu.getShort(i + 2) & 0xFFFF))
			{
				if (pdu.get(i) == 0x21 && pdu.get(i + 6) == 0)
					as.contexts.get(pdu.get(i + 4) & 0xFF)[1] = string(pdu, i + 8);
				else if (pdu.get(i) == 0x50)
					as.peerMaxPdu = maxPdu(pdu, i);
			}
			as.contexts.values().removeIf(context -> context[1] == null);
			return as;
		}
		catch (IOException | RuntimeException e)
		{
			socket.close();
			throw e;
		}
	}

	/**
	 * Answers the association request on the socket: each proposed abstract syntax that the handler
	 * takes is accepted with the first proposed little endian transfer syntax; a request with none
	 * accepted is rejected (permanent, no reason given) and the socket closed.
	 *
	 * @return the association, or null if it was rejected
	 */
	public static ActiveAssociation accept(Socket socket, DcmHandler handler) throws IOException
	{
		ActiveAssociation as = new ActiveAssociation(socket);
		ByteBuffer rq = ByteBuffer.wrap(as.readPdu());
		if (as.pduType != 0x01)
			throw new IOException("Association request expected, PDU type " + as.pduType);
		as.calledAET = new String(rq.array(), 4, 16, StandardCharsets.US_ASCII).trim();
		as.callingAET = new String(rq.array(), 20, 16, StandardCharsets.US_ASCII).trim();
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		ByteArrayOutputStream roles = new ByteArrayOutputStream();
		for (int i = 68; i < rq.limit(); i += 4 + (rq.getShort(i + 2) & 0xFFFF))
		{
			if (rq.get(i) == 0x20)
			{
				int end = i + 4 + (rq.getShort(i + 2) & 0xFFFF);
				String abstractSyntax = null;
				String ts = null;
				for (int j = i + 8; j < end; j += 4 + (rq.getShort(j + 2) & 0xFFFF))
				{
					if (rq.get(j) == 0x30)
						abstractSyntax = string(rq, j);
					else if (ts == null && TRANSFER_SYNTAXES.contains(string(rq, j)))
						ts = string(rq, j);
				}
				int result = !handler.accepts(as.calledAET, as.callingAET, abstractSyntax) ? 3 : ts == null ? 4 : 0;
				ByteArrayOutputStream pc = new ByteArrayOutputStream();
				pc.write(new byte[] { rq.get(i + 4), 0, (byte) result, 0 });
				item(pc, 0x40, ascii(ts == null ? TRANSFER_SYNTAXES.get(0) : ts));
				item(items, 0x21, pc.toByteArray());
				if (result == 0)
					as.contexts.put(rq.get(i + 4) & 0xFF, new String[] { abstractSyntax, ts });
			}
			else if (rq.get(i) == 0x50)
			{
				as.peerMaxPdu = maxPdu(rq, i);
				for (int j = i + 4; j < i + 4 + (rq.getShort(i + 2) & 0xFFFF); j += 4 + (rq.getShort(j + 2) & 0xFFFF))
					if (rq.get(j) == 0x54)
						roles.write(rq.array(), j, 4 + (rq.getShort(j + 2) & 0xFFFF));
			}
		}
		if (as.contexts.isEmpty())
		{
			as.writePdu(0x03, new byte[] { 0, 1, 1, 1 });
			as.close();
			return null;
		}
		as.writeAssociate(0x02, items, roles);
		return as;
	}

	public String getCalledAET()
	{
		return calledAET;
	}

	public String getCallingAET()
	{
		return callingAET;
	}

	public int nextMessageID()
	{
		return ++messageID;
	}

	/**
	 * @return the id of the accepted presentation context of the abstract syntax
	 * @throws IOException if the peer did not accept it
	 */
	public int getPresContextID(String abstractSyntax) throws IOException
	{
		for (Map.Entry<Integer, String[]> context : contexts.entrySet())
			if (context.getValue()[0].equals(abstractSyntax))
				return context.getKey();
		throw new IOException("Abstract syntax not accepted: " + abstractSyntax);
	}

	public String getAbstractSyntax(int presContextID)
	{
		return contexts.get(presContextID)[0];
	}

	public void write(Dimse dimse) throws IOException
	{
		ByteArrayOutputStream command = new ByteArrayOutputStream();
		dimse.getCommand().write(command);
		writePdvs(dimse.getPresContextID(), 1, command.toByteArray());
		if (dimse.getDataset() != null)
		{
			ByteArrayOutputStream dataset = new ByteArrayOutputStream();
			dimse.getDataset().writeDataset(dataset, DcmEncodeParam.valueOf(contexts.get(dimse.getPresContextID())[1]));
			writePdvs(dimse.getPresContextID(), 0, dataset.toByteArray());
		}
	}

	/**
	 * @return the next message, or null when the peer asked for release, which is answered
	 */
	public Dimse read() throws IOException
	{
		ByteArrayOutputStream command = new ByteArrayOutputStream();
		ByteArrayOutputStream dataset = new ByteArrayOutputStream();
		Command cmd = null;
		while (true)
		{
			ByteBuffer pdu = ByteBuffer.wrap(readPdu());
			if (pduType == 0x05)
			{
				writePdu(0x06, new byte[4]);
				return null;
			}
			if (pduType != 0x04)
				throw new IOException(pduType == 0x07 ? "Association aborted by the peer" : "Unexpected PDU type " + pduType);
			int pcid = 0;
			boolean complete = false;
			for (int i = 0; i < pdu.limit(); i += 4 + pdu.getInt(i))
			{
				pcid = pdu.get(i + 4) & 0xFF;
				int control = pdu.get(i + 5);
				((control & 1) != 0 ? command : dataset).write(pdu.array(), i + 6, pdu.getInt(i) - 2);
				if ((control & 3) == 3)
				{
					cmd = Command.read(command.toByteArray());
					complete = !cmd.hasDataset();
				}
				else if ((control & 3) == 2)
					complete = true;
			}
			if (complete)
			{
				if (!cmd.hasDataset())
					return new Dimse(pcid, cmd, null);
				Dataset ds = new Dataset();
				ds.readDataset(new ByteArrayInputStream(dataset.toByteArray()), DcmEncodeParam.valueOf(contexts.get(pcid)[1]));
				return new Dimse(pcid, cmd, ds);
			}
		}
	}

	/**
	 * In dcm4che 1.x invoke returns a FutureRSP at once; this stub blocks until the next message
	 * arrives and returns it without matching its message ID to the request.
	 */
	public Dimse invoke(Dimse rq) throws IOException
	{
		write(rq);
		Dimse rsp = read();
		if (rsp == null)
			throw new IOException("Association released by the peer");
		return rsp;
	}

	/**
	 * Asks for release, waits for the answer and closes the socket.
	 */
	public void release() throws IOException
	{
		// dcm4che's release takes a flag to wait for pending responses; here whatever PDU is read
		// next is taken as the release answer.
		try
		{
			writePdu(0x05, new byte[4]);
			readPdu();
		}
		finally
		{
			close();
		}
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}

	private void writeAssociate(int type, ByteArrayOutputStream presentationContexts, ByteArrayOutputStream roles) throws IOException
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 1, 0, 0 });
		pdu.write(Arrays.copyOf((calledAET + "                ").getBytes(StandardCharsets.US_ASCII), 16));
		pdu.write(Arrays.copyOf((callingAET + "                ").getBytes(StandardCharsets.US_ASCII), 16));
		pdu.write(new byte[32]);
		item(pdu, 0x10, ascii(APPLICATION_CONTEXT));
		presentationContexts.writeTo(pdu);
		ByteArrayOutputStream user = new ByteArrayOutputStream();
		item(user, 0x51, ByteBuffer.allocate(4).putInt(MAX_PDU).array());
		item(user, 0x52, ascii(IMPLEMENTATION_CLASS_UID));
		roles.writeTo(user);
		item(pdu, 0x50, user.toByteArray());
		writePdu(type, pdu.toByteArray());
	}

	private void writePdvs(int presContextID, int control, byte[] data) throws IOException
	{
		int max = (peerMaxPdu == 0 ? MAX_PDU : Math.min(peerMaxPdu, MAX_PDU)) - 6;
		int offset = 0;
		do
		{
			int length = Math.min(max, data.length - offset);
			boolean last = offset + length == data.length;
			ByteBuffer pdv = ByteBuffer.allocate(length + 6).putInt(length + 2).put((byte) presContextID).put((byte) (control | (last ? 2 : 0)));
			writePdu(0x04, pdv.put(data, offset, length).array());
			offset += length;
		}
		while (offset < data.length);
	}

	private void writePdu(int type, byte[] body) throws IOException
	{
		out.write(ByteBuffer.allocate(6 + body.length).put((byte) type).put((byte) 0).putInt(body.length).put(body).array());
		out.flush();
	}

	private byte[] readPdu() throws IOException
	{
		pduType = in.readUnsignedByte();
		in.readUnsignedByte();
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return body;
	}

	private static int maxPdu(ByteBuffer pdu, int userItem)
	{
		int end = userItem + 4 + (pdu.getShort(userItem + 2) & 0xFFFF);
		for (int j = userItem + 4; j < end; j += 4 + (pdu.getShort(j + 2) & 0xFFFF))
			if (pdu.get(j) == 0x51)
				return pdu.getInt(j + 4);
		return 0;
	}

	private static void item(ByteArrayOutputStream out, int type, byte[] value)
	{
		out.write(type);
		out.write(0);
		out.write(value.length >> 8);
		out.write(value.length);
		out.writeBytes(value);
	}

	private static byte[] ascii(String uid)
	{
		return uid.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The value of the item at the position, without trailing padding.
	 */
	private static String string(ByteBuffer pdu, int item)
	{
		return new String(pdu.array(), item + 4, pdu.getShort(item + 2) & 0xFFFF, StandardCharsets.US_ASCII).replaceAll("[\\s\\x00]+$", "");
	}
}
