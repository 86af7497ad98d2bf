/*
 * Presents a fixed byte array under a given name as a read-only DataSource. Each getInputStream
 * call opens a fresh stream at the first byte, so the data can be read any number of times.
 */
package com.lanbelor.adapter.forward.proxy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Bytes as a named attachment.
 */
public class ProxyByteArrayDataHandler implements DataSource {

	private final byte[] data;
	private final String name;

	public ProxyByteArrayDataHandler(byte[] data, String name) {
		this.data = data;
		this.name = name;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() {
		throw new UnsupportedOperationException("read only");
	}

	public String getContentType() {
		// Every instance reports generic binary content, whatever the bytes hold.
		return "application/octet-stream";
	}

	public String getName() {
		return name;
	}
}
