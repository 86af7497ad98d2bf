// Stand-in for dcm4che 1.x's org.dcm4che.data.Command: a DIMSE command set (PS3.7), encoded in implicit VR little endian with its group length.
package org.dcm4che.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Command extends Dataset
{
	public static final int C_STORE_RQ = 0x0001;
	public static final int N_EVENT_REPORT_RQ = 0x0100;
	public static final int N_SET_RQ = 0x0120;
	public static final int N_ACTION_RQ = 0x0130;
	public static final int N_CREATE_RQ = 0x0140;
	public static final int RSP = 0x8000;
	private static final int NO_DATASET = 0x0101;
	private static final DcmEncodeParam IMPLICIT = DcmEncodeParam.valueOf(IMPLICIT_VR_LE);

	/**
	 * A request; N-SET and N-ACTION name the SOP class and instance in the requested tags, the
	 * others in the affected ones. A null instance UID is left out.
	 */
	public static Command newRequest(int commandField, int messageID, String sopClassUID, String sopInstanceUID, boolean hasDataset)
	{
		boolean requested = commandField == N_SET_RQ || commandField == N_ACTION_RQ;
		Command command = new Command();
		command.putXX(requested ? 0x00000003 : 0x00000002, sopClassUID);
		command.putUS(0x00000100, commandField);
		command.putUS(0x00000110, messageID);
		if (commandField == C_STORE_RQ)
			command.putUS(0x00000700, 0);
		command.putUS(0x00000800, hasDataset ? 0 : NO_DATASET);
		if (sopInstanceUID != null)
			command.putXX(requested ? 0x00001001 : 0x00001000, sopInstanceUID);
		return command;
	}

	/**
	 * The response to this request, with its SOP class and instance as the affected ones and its
	 * event or action type.
	 */
	public Command newResponse(int status, boolean hasDataset)
	{
		Command rsp = new Command();
		rsp.putXX(0x00000002, getString(get(0x00000002) != null ? 0x00000002 : 0x00000003));
		rsp.putUS(0x00000100, getCommandField() | RSP);
		rsp.putUS(0x00000120, getMessageID());
		rsp.putUS(0x00000800, hasDataset ? 0 : NO_DATASET);
		rsp.putUS(0x00000900, status);
		String iuid = getString(get(0x00001000) != null ? 0x00001000 : 0x00001001);
		if (iuid != null)
			rsp.putXX(0x00001000, iuid);
		for (int tag : new int[] { 0x00001002, 0x00001008 })
			if (get(tag) != null)
				rsp.putUS(tag, getInt(tag));
		return rsp;
	}

	/**
	 * @return the value of a US element, or -1 if it is absent
	 */
	public int getInt(int tag)
	{
		String value = getString(tag);
		return value == null ? -1 : Integer.parseInt(value);
	}

	public int getCommandField()
	{
		return getInt(0x00000100);
	}

	public int getMessageID()
	{
		return getInt(0x00000110);
	}

	public int getStatus()
	{
		return getInt(0x00000900);
	}

	public boolean hasDataset()
	{
		return getInt(0x00000800) != NO_DATASET;
	}

	public void write(OutputStream out) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeDataset(body, IMPLICIT);
		int length = body.size();
		out.write(new byte[] { 0, 0, 0, 0, 4, 0, 0, 0, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24) });
		body.writeTo(out);
	}

	public static Command read(byte[] encoded) throws IOException
	{
		Command command = new Command();
		command.readDataset(new ByteArrayInputStream(encoded), IMPLICIT);
		return command;
	}
}
