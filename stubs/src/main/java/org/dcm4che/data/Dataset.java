// Stand-in for dcm4che 1.x's org.dcm4che.data.Dataset: a data set or sequence item, read from and written to DICOM Part 10 files.
package org.dcm4che.data;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

public class Dataset extends DcmObject
{
	private static final int ITEM = 0xFFFEE000;
	private static final int ITEM_DELIMITATION = 0xFFFEE00D;
	private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
	private static final long UNDEFINED = 0xFFFFFFFFL;
	private static final String LONG_VRS = "OB OD OF OL OV OW SQ SV UC UN UR UT UV";

	private FileMetaInfo fileMetaInfo;

	public Dataset setFileMetaInfo(FileMetaInfo fileMetaInfo)
	{
		this.fileMetaInfo = fileMetaInfo;
		return this;
	}

	public FileMetaInfo getFileMetaInfo()
	{
		return fileMetaInfo;
	}

	/**
	 * Reads a DICOM file (the preamble and "DICM" may be missing): the file meta information in
	 * explicit VR little endian, then the data set in the transfer syntax it names (implicit VR
	 * little endian without it), up to the first top-level element at or after stopTag.
	 */
	public void readFile(InputStream in, FileFormat format, int stopTag) throws IOException
	{
		Reader reader = new Reader(in);
		byte[] head = reader.in.readNBytes(132);
		if (head.length < 132 || !"DICM".equals(new String(head, 128, 4, StandardCharsets.ISO_8859_1)))
			reader.in.unread(head);
		FileMetaInfo fmi = new FileMetaInfo();
		read(reader, fmi, -1, 0x00030000);
		String ts = fmi.getTransferSyntaxUID();
		if ("1.2.840.10008.1.2.2".equals(ts))
			throw new IOException("Big endian transfer syntax not supported");
		if (!fmi.elements.isEmpty())
			fileMetaInfo = fmi;
		reader.explicit = ts != null && !IMPLICIT_VR_LE.equals(ts);
		read(reader, this, -1, stopTag);
	}

	/**
	 * Reads a data set without preamble or file meta information, in the given encoding, to the
	 * end of the stream.
	 */
	public void readDataset(InputStream in, DcmEncodeParam param) throws IOException
	{
		Reader reader = new Reader(in);
		reader.explicit = param.explicitVR;
		read(reader, this, -1, -1);
	}

	public void writeDataset(OutputStream out, DcmEncodeParam param) throws IOException
	{
		write(out, this, param.explicitVR);
	}

	private static void read(Reader reader, DcmObject obj, long length, int stopTag) throws IOException
	{
		long end = length < 0 ? Long.MAX_VALUE : reader.pos + length;
		while (reader.pos < end)
		{
			byte[] tagBytes = reader.in.readNBytes(4);
			if (tagBytes.length == 0 && length < 0)
				return;
			reader.in.unread(tagBytes);
			int tag = reader.tag();
			if (tag == ITEM_DELIMITATION)
			{
				reader.u32();
				return;
			}
			if (Integer.compareUnsigned(tag, stopTag) >= 0)
			{
				reader.unread(tagBytes);
				return;
			}
			String vr;
			long valueLength;
			if (reader.explicit)
			{
				vr = new String(reader.bytes(2), StandardCharsets.ISO_8859_1);
				if (LONG_VRS.contains(vr))
					reader.u16();
				valueLength = LONG_VRS.contains(vr) ? reader.u32() : reader.u16();
			}
			else
			{
				vr = DcmElement.vrOf(tag);
				valueLength = reader.u32();
			}
			if (vr.equals("SQ") || valueLength == UNDEFINED && !reader.explicit)
				readItems(reader, obj.putSQ(tag), valueLength);
			else if (valueLength == UNDEFINED)
				throw new IOException("Encapsulated value not supported: " + Integer.toHexString(tag));
			else
				obj.put(DcmElement.read(tag, vr, reader.bytes((int) valueLength), obj.charset()));
		}
	}

	private static void readItems(Reader reader, DcmElement sequence, long length) throws IOException
	{
		long end = length == UNDEFINED ? Long.MAX_VALUE : reader.pos + length;
		while (reader.pos < end)
		{
			int tag = reader.tag();
			long itemLength = reader.u32();
			if (tag == SEQUENCE_DELIMITATION)
				return;
			if (tag != ITEM)
				throw new IOException("Item expected, found " + Integer.toHexString(tag));
			read(reader, sequence.addNewItem(), itemLength == UNDEFINED ? -1 : itemLength, -1);
		}
	}

	/**
	 * Writes the preamble, "DICM" and the file meta information with its group length if it is
	 * set, then the data set with sequences and items of undefined length and no group lengths.
	 */
	public void writeFile(OutputStream out, DcmEncodeParam param) throws IOException
	{
		if (fileMetaInfo != null)
		{
			out.write(new byte[128]);
			out.write("DICM".getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream group = new ByteArrayOutputStream();
			write(group, fileMetaInfo, true);
			header(out, 0x00020000, "UL", 4, true);
			writeInt(out, group.size(), 4);
			group.writeTo(out);
		}
		write(out, this, param.explicitVR);
	}

	private static void write(OutputStream out, DcmObject obj, boolean explicit) throws IOException
	{
		for (DcmElement element : obj.elements.values())
		{
			if ((element.tag & 0xFFFF) == 0)
				continue;
			if (element.items == null)
			{
				byte[] value = element.encode(obj.charset());
				header(out, element.tag, element.vr, value.length, explicit);
				out.write(value);
				continue;
			}
			header(out, element.tag, "SQ", UNDEFINED, explicit);
			for (Dataset item : element.items)
			{
				header(out, ITEM, null, UNDEFINED, false);
				write(out, item, explicit);
				header(out, ITEM_DELIMITATION, null, 0, false);
			}
			header(out, SEQUENCE_DELIMITATION, null, 0, false);
		}
	}

	private static void header(OutputStream out, int tag, String vr, long length, boolean explicit) throws IOException
	{
		writeInt(out, tag >>> 16, 2);
		writeInt(out, tag & 0xFFFF, 2);
		if (!explicit || vr == null)
			writeInt(out, length, 4);
		else
		{
			out.write(vr.getBytes(StandardCharsets.ISO_8859_1));
			if (LONG_VRS.contains(vr))
			{
				writeInt(out, 0, 2);
				writeInt(out, length, 4);
			}
			else
				writeInt(out, length, 2);
		}
	}

	private static void writeInt(OutputStream out, long value, int size) throws IOException
	{
		for (int i = 0; i < size; i++)
			out.write((int) (value >>> 8 * i));
	}

	/**
	 * Little endian input that counts the bytes read.
	 */
	private static final class Reader
	{
		final PushbackInputStream in;
		long pos;
		boolean explicit = true;

		Reader(InputStream in)
		{
			this.in = new PushbackInputStream(in, 132);
		}

		byte[] bytes(int n) throws IOException
		{
			byte[] b = in.readNBytes(n);
			if (b.length < n)
				throw new EOFException();
			pos += n;
			return b;
		}

		void unread(byte[] b) throws IOException
		{
			in.unread(b);
			pos -= b.length;
		}

		long u32() throws IOException
		{
			byte[] b = bytes(4);
			return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFFL) << 24;
		}

		int u16() throws IOException
		{
			byte[] b = bytes(2);
			return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
		}

		int tag() throws IOException
		{
			return u16() << 16 | u16();
		}
	}
}
